// Stand-in for sun.io.CharToByteConverter, which is gone from the JDK: only what CMSStart calls.
package sun.io;

import java.nio.charset.Charset;

public class CharToByteConverter
{
	public static CharToByteConverter getDefault()
	{
		return new CharToByteConverter();
	}

	public String getCharacterEncoding()
	{
		return Charset.defaultCharset().name();
	}
}
