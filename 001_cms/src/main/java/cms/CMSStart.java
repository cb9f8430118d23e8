/*
 * Starts the server engine: the first argument is taken as the config file and the rest are
 * forwarded. cms.server.engine.ServerEngine is built by reflection through a JCLCl loader, which
 * is this class's loader, the system loader, or a new JCLCl wrapping the system loader. The JVM
 * default encoding is printed afterwards.
 */
package cms;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;

import jcl.loader.JCLCl;

import sun.io.CharToByteConverter;

public class CMSStart
{
	public CMSStart(String host, String[] args) throws Exception
	{
		String 			confFile = null;
		ArrayList 		al;
		JCLCl 			cl = null;
		Class 			c;
		Constructor 	m;

		confFile = (args.length > 0) ? args[0] : null;

		// the remaining arguments (without the config file) go to the engine
		al = new ArrayList(Arrays.asList(args));
		// ArrayList.remove(0) throws on an empty list, so with no arguments confFile stays null
		// and the engine gets an empty array.
		if(!al.isEmpty())
			al.remove(0);

		// the server engine is loaded through a JCL class loader
		if(getClass().getClassLoader() instanceof JCLCl)
			cl = (JCLCl)getClass().getClassLoader();

		if(cl == null)
		{
			cl = (ClassLoader.getSystemClassLoader() instanceof JCLCl)
				? (JCLCl)ClassLoader.getSystemClassLoader()
				: new JCLCl(ClassLoader.getSystemClassLoader());
		}

		c = cl.loadClass("cms.server.engine.ServerEngine");

		// If the engine has no public (String, String[]) constructor, an exception propagates to
		// main.
		m = c.getConstructor(new Class[] {String.class, String[].class});

		m.newInstance(new Object[] {confFile, al.toArray(new String[0])});

		System.gc();

		try
		{
			// A failure here is only printed, since the engine has already been constructed.
			System.out.println("JVM default encoding is : "+CharToByteConverter.getDefault().getCharacterEncoding());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void main(String[] args)
	{
		try
		{
			new CMSStart("localhost", args);
		}
		catch(Exception	e)
		{
			System.err.println("CMSStart not started! "+e.getMessage());

			e.printStackTrace();
		}
	}

	public static FileOutputStream 	os;

	public static PrintStream 		ps;
}
