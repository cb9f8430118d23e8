package cms;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Runs code with standard output and error caught, for the tests to read. */
public class Output
{
	public interface Code
	{
		void run() throws Exception;
	}

	public static synchronized String of(Code code) throws Exception
	{
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintStream both = new PrintStream(buffer, true);
		System.setOut(both);
		System.setErr(both);
		try
		{
			code.run();
		}
		finally
		{
			System.setOut(out);
			System.setErr(err);
		}
		return buffer.toString();
	}
}
