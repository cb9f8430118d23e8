/*
 * Launches another program named by the first argument behind a splash screen. It picks the splash
 * application code from that class name and the next argument, shows the splash, checks write
 * access to the lock directory and the lock file, then builds a JCLCl loader from a jar list
 * parsed out of a platform-specific params file. The splash is registered as the loader's
 * listener, so each class and resource loaded while the target starts advances the progress. The
 * target's main is invoked with the remaining arguments, and the splash is closed afterwards or on
 * failure.
 */
package ims.cal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import jcl.loader.JCLCl;

/**
 * Starter
 */
public class Start {
	public static Splash splashScreen;
	
	/**
	 * Cases are checked in order, and cms.CMSStart is told apart by the first argument, e.g.
	 * "cms.CMSStart" with "capi.settings" gives CAPI. A null class and any unknown combination
	 * give SCU.
	 */
	private static String getApp4Class(String clazz, String first) {
		if (clazz == null) return Splash.APP_SCU;
		
		if (clazz.equals("ims.scu.configurator.ScuStart"))
			return Splash.APP_SCU;
		else
		if (clazz.equals("cms.CMSStart") && "pbroker.qet.properties".equals(first))
			return Splash.APP_QET;		
		else
		if (clazz.equals("cms.CMSStart") && "capi.settings".equals(first))
			return Splash.APP_CAPI;
		else
		if (clazz.equals("cms.CMSStart") && "cmi.settings".equals(first))
			return Splash.APP_CMI;
		else
		if (clazz.equals("cms.CMSStart") && "papi.postgres".equals(first))
			return Splash.APP_PAPI;
		else
		if (clazz.equals("ims.cdv.server.CDVStart"))
			return Splash.APP_CDV;
		else
		if (clazz.equals("ims.cti.softphone.SoftPhone"))
			return Splash.APP_CSP;
		else
	    if (clazz.equals("ims.mysh.config.ConfigDialog"))
	    	return Splash.APP_MYSH;
	    else
			return Splash.APP_SCU;				
	}

	/**
	 * Always returns four icon names; unknown codes get the same set as SCU.
	 */
	private static String[] getIcons4App(String app) {
    	if (app.equals(Splash.APP_CAPI)) 
    		return new String[]{Splash.ICO_CAPI, Splash.ICO_CAWI, Splash.ICO_MOBI, Splash.ICO_ESTAT};
    	else if (app.equals(Splash.APP_QET)) 
    		return new String[]{Splash.ICO_CAPI, Splash.ICO_CAWI, Splash.ICO_MOBI, Splash.ICO_HOME};
    	else if (app.equals(Splash.APP_SCU)) 
    		return new String[]{Splash.ICO_CAPI, Splash.ICO_CAWI, Splash.ICO_MOBI, Splash.ICO_HOME};
    	else if (app.equals(Splash.APP_CMI)) 
    		return new String[]{Splash.ICO_CAPI, Splash.ICO_CAWI, Splash.ICO_MOBI, Splash.ICO_HOME};
    	else if (app.equals(Splash.APP_CDV)) 
    		return new String[]{Splash.ICO_CAPI, Splash.ICO_CAWI, Splash.ICO_CALLSRV, Splash.ICO_HOME};
    	else if (app.equals(Splash.APP_CSP)) 
    		return new String[]{Splash.ICO_CAPI, Splash.ICO_CAWI, Splash.ICO_CALLSRV, Splash.ICO_HOME};
    	else if (app.equals(Splash.APP_MYSH)) 
    		return new String[]{Splash.ICO_CAPI, Splash.ICO_CAWI, Splash.ICO_ESTAT, Splash.ICO_MYSH};
    	else if (app.equals(Splash.APP_PAPI)) 
    		return new String[]{Splash.ICO_CAPI, Splash.ICO_CAWI, Splash.ICO_ESTAT, Splash.ICO_MYSH};
    	else 
    		return new String[]{Splash.ICO_CAPI, Splash.ICO_CAWI, Splash.ICO_MOBI, Splash.ICO_HOME};
	}
	
	public static void main(String[] args) {
		for (int i=0; i<args.length; i++) {
			System.out.println("args[" + i + "]=" + args[i]);
		}
		
		// With no target class there is nothing to launch, so it exits before any splash appears.
		if (args.length == 0) return;
		
		/** Java version check */
    	System.out.println(System.getProperty("java.vm.name") + " " + System.getProperty("java.vm.version"));
    	try {
    		String version = System.getProperty("java.vm.version");
    		// Keeps one digit after the first dot, e.g. "1.8.0_181" becomes "1.8" because 1+2 < 9;
    		// a string failing the check is parsed whole.
    		if (version.indexOf('.') > 0 && version.indexOf('.') + 2  < version.length())
    			version = version.substring(0, version.indexOf('.') + 2);	
			// Any parse failure is caught below, so the launch goes on without a warning.
			if (new Double(version) < 1.6)
				JOptionPane.showMessageDialog(null, System.getProperty("java.vm.name") + " " + System.getProperty("java.vm.version") + " nie jest już wspierana. Zaistaluj nowszą wersję SCU lub JAVY.", "Northwind", JOptionPane.WARNING_MESSAGE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		String first = args.length > 1?args[1]:null; 
    	String app = getApp4Class(args[0], first);
    	System.out.println("app=" + app);
    	splashScreen = new Splash(app, getIcons4App(app));
    	splashScreen.show();
    	try {Thread.sleep(1000);} catch(InterruptedException e) {}
    	
    	try {
    		
    		// Resolved against the working directory.
    		File file = new File("../../cmsdb/data.lck");
    		if (file.getParentFile().exists()) {
	    		boolean raiseException = false;
	    		try {
	    			File check = null;
	    			// Probes write access by creating and deleting a file; a false result, meaning
	    			// the file already exists, is treated the same as an exception.
	    			if ((check = new File(file.getParentFile(), "check")).createNewFile())
	    				check.delete();
	    			else
	    				raiseException = true;
	    		} catch(Exception e) {raiseException = true;}
	    		if (raiseException) {
	    			splashScreen.setVisible(false);
		    		JOptionPane.showMessageDialog(splashScreen, "Application can only be run as root or administrator", "Northwind", JOptionPane.ERROR_MESSAGE);
		    		splashScreen.dispose();
		    		return;
	    		}
    		}
    		
    		// A failure to open or write the existing lock file is reported as a second running
    		// instance.
    		if (file.exists()) {
        		System.out.print("Checking " + file.getCanonicalPath() + "...");
    			FileOutputStream fos = new FileOutputStream(file);
    			fos.write(new byte[]{'c'});
    			fos.close();
    		}  
    		System.out.println("OK");
    	}
    	catch(Exception e) {
    		System.out.println("FAILED");
    		splashScreen.setVisible(false);
    		JOptionPane.showMessageDialog(splashScreen, "You can not run two instances of the application", "Northwind", JOptionPane.ERROR_MESSAGE);
    		splashScreen.dispose();
    		return;
    	}
    	
    	try {Thread.sleep(1000);} catch(InterruptedException e) {}
    	
    	/** Loader */
    	try {
	        // Reuses the system loader when it is already a JCLCl, otherwise wraps it as parent.
	        JCLCl cl = ClassLoader.getSystemClassLoader() instanceof JCLCl?
	                  (JCLCl)ClassLoader.getSystemClassLoader():
	                  new JCLCl(ClassLoader.getSystemClassLoader());
	        // Registered before jars are added so every following load counts toward the splash.
	        cl.addLoadListener(splashScreen);

	        String[] libs = getJars();
	        for (int i=0; i<libs.length; i++) {
	            try {
	                File file = new File(libs[i]);
	                // Missing entries are only logged, and an exception for one jar does not stop
	                // the others.
	                if (file.isFile() && file.exists())
	                	cl.addFile(file);
	                else
	                	System.err.println("Cannot load jar file " + file.getAbsolutePath());
	            } catch(Exception e) {
	            	e.printStackTrace();
	            }
	        }
	        
	        // Loading through cl makes the target and its dependencies report to the splash.
	        Class c = cl.loadClass(args[0]);
	        Method m = c.getMethod("main", new Class[] {String[].class});
	        
	        List list = new ArrayList(Arrays.asList(args));
	        // Drops the class name, e.g. ["cms.CMSStart", "capi.settings"] becomes
	        // ["capi.settings"].
	        list.remove(0);
	        args = (String[])list.toArray(new String[0]);
	        
			for (int i=0; i<args.length; i++) {
				System.out.println("args[" + i + "]=" + args[i]);
			}	        
	       
	        System.out.println("invoke " + m.getName());
	        // Static call with a null receiver; it blocks until the target's main returns, so the
	        // splash stays open until then. Anything it throws arrives wrapped and lands in the
	        // catch below.
	        m.invoke(null, new Object[] {args});
	        System.out.println("invoked " + m.getName());
	        
	        cl.remLoadListener(splashScreen);
	        splashScreen.dispose();
	        splashScreen = null;
    	}
    	catch(Exception e) {
    		splashScreen.dispose();
			e.printStackTrace();
    	}
	}

	private static String[] getJars() {
		String cp = getClassPath();
		ArrayList ret = new ArrayList();
		// Splits on ';' only and converts backslashes to the platform separator, e.g.
		// "lib\a.jar;lib\b.jar" on Linux gives "lib/a.jar" and "lib/b.jar". An empty string gives
		// an empty array.
		StringTokenizer st = new StringTokenizer(cp, ";");
		while (st.hasMoreTokens()) {
			String jarName = st.nextToken();
			jarName = jarName.replace('\\', File.separatorChar);
			ret.add(jarName);
		}
		return (String[]) ret.toArray(new String[0]);
	}

	private static String getParams() {
		// The file name is relative to the working directory; unrecognised systems use "params".
		String osName = System.getProperty("os.name").toLowerCase();
		if (osName.startsWith("windows"))
			return "params";
		if (osName.startsWith("mac os x"))
			return "mac.params";
		if (osName.startsWith("linux"))
			return "linux.params";
		return "params";
	}

	/**
	 * @return String with classpath 
	 */	
	private static String getClassPath() {
		File file = new File(getParams());
		try (FileInputStream fis = new FileInputStream(file)) {
			// Reads the file with a single read into a buffer sized to its length, decoded with
			// the platform charset.
			byte[] buffer = new byte[(int)file.length()];
			fis.read(buffer);
			String cp = new String(buffer);
			// Without "-cp" no jars are added to the loader.
			if (cp.indexOf("-cp") == -1) 
				return ""; 
			// Skips "-cp" and the character after it. For -cp "a.jar;b.jar" Main this leaves
			// "a.jar;b.jar after cutting at the closing quote, then a.jar;b.jar once the opening
			// quote is dropped. Without quotes the class path ends at the first white space.
			cp = cp.substring(cp.indexOf("-cp") + 4);
			cp = cp.trim();
			// Searches from index 1 so an opening quote at index 0 is not taken as the closing
			// one.
			if (cp.indexOf("\"", 1) != -1)
				cp = cp.substring(0, cp.indexOf("\"", 1));
			if (cp.startsWith("\""))
				cp = cp.substring(1);
			else
				cp = cp.split("\\s")[0];
			return cp; 
		}
		catch (Exception e) {
			// Any read or parse error yields an empty class path.
			e.printStackTrace();
		}
		return "";
	}	
}
