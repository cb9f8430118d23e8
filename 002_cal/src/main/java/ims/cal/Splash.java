package ims.cal;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

import jcl.loader.LoadListener;

/**
 * Splash screen
 */
public class Splash extends JWindow implements LoadListener {
    /**
     * Holds the background image; the window is packed to its size, so all fixed paint coordinates
     * are relative to it.
     */
    private JLabel splashLabel;
    private ImageIcon nameIcon;
    private ImageIcon progressIcon;
    /**
     * One image per icon name given to the constructor, drawn left to right in that order.
     */
    private ImageIcon[] icons;
    private String loadInfo = "© 2005 Copyright by Northwind Labs Ltd. All rights reserved";
    private String app = APP_CAPI;
    private Font progressFont = new Font("Arial", Font.PLAIN, 18);
    /**
     * Last percentage shown, kept in 0..99 by setProgress.
     */
    private int progressVal = 0;
    /**
     * Expected number of load events for the application, used as the 100% point.
     */
    private int progressMax = 100;
   
    public static final String APP_CAPI = "CAPI";
    public static final String APP_CDV  = "CDV";
    public static final String APP_CMI  = "CMI";
    public static final String APP_CSP  = "CSP";
    public static final String APP_MYSH = "MYSH"; 
    public static final String APP_PAPI = "PAPI";
    public static final String APP_QET  = "QET";
    public static final String APP_SCU  = "SCU";
    
    public static final String ICO_CALLSRV = "CallServer";
    public static final String ICO_CAPI    = "Capi";
    public static final String ICO_HOME    = "CatiAtHome";
    public static final String ICO_CAWI    = "Cawi";
    public static final String ICO_ESTAT   = "eStat";
    public static final String ICO_FOBO    = "FoBo";
    public static final String ICO_MOBI    = "Mobi";
    public static final String ICO_MYSH    = "Mysh";

    public Splash(String app, String[] icons) {
        super();

        this.app = app;
        // Must be set before any load event arrives, since loadedClass and loadedResource divide
        // by it.
        this.progressMax = getProgressMax(app);
        this.nameIcon = getNameImg(app);
        this.splashLabel = new JLabel(getSplashImg());
        this.icons = new ImageIcon[icons.length];
        for (int i=0; i<icons.length; i++) 
        	this.icons[i] = getAppImg(icons[i]);
        this.progressIcon = getProgressImg(0); 
        
        getContentPane().add(splashLabel);
        pack();

        // Centres on the screen device the window belongs to; the bounds' x and y keep it right on
        // a secondary monitor.
        Rectangle screenRect = getGraphicsConfiguration().getBounds();
        setLocation(
                screenRect.x + screenRect.width / 2 - getSize().width / 2,
                screenRect.y + screenRect.height / 2 - getSize().height / 2);
        
        setFont(new Font("Arial", Font.PLAIN,11));
        setForeground(new Color(143, 147, 148));
        // The alpha of 0 makes the background fully transparent, so only the image's own pixels
        // show once the window is made non-opaque below.
        setBackground(new Color(0,0,0,0)); // transparent
 
        /** Enable window transparency where AWTUtilities is available */
        try {
        	// Uses reflection so the class still loads where com.sun.awt.AWTUtilities is absent;
        	// any failure is ignored and the window just stays opaque.
        	Class clazz = this.getClass().getClassLoader().loadClass("com.sun.awt.AWTUtilities");
			Method method = clazz.getMethod("setWindowOpaque", new Class[] { Window.class, boolean.class });
	    	method.invoke(null, new Object[] { this, Boolean.FALSE});
        } catch(Exception e) {}
    }    
    
    /**
     * Codes not listed fall back to 100.
     */
    private int getProgressMax(String app) {
    	if (app.equals(APP_CAPI)) 
    		return 1396;
    	else if (app.equals(APP_CDV))
    		return 24;
    	else if (app.equals(APP_CMI))
    		return 1108;
    	else if (app.equals(APP_CSP))
    		return 896;
    	else if (app.equals(APP_MYSH))
    		return 109;
    	else if (app.equals(APP_PAPI))
    		return 1108;
    	else if (app.equals(APP_QET))
    		return 2627;
    	else if (app.equals(APP_SCU))
    		return 474;
    	else return 100;  
    }
    
    private ImageIcon getSplashImg() {
    	URL url = this.getClass().getResource("/ims/cal/images/splash.png");
    	if (url == null) return null;
    	return new ImageIcon(url);
    }
    
    /**
     * Rounds to the nearest ten, e.g. 37 gives 3.7, rounds to 4 and loads preloader_40.png; 0 to 4
     * round to 0 and are raised to 10, and 95 to 99 give 100.
     */
    private ImageIcon getProgressImg(int progress) {
    	int dash = 10*(int)Math.round((double)progress/10);
    	if (dash == 0) dash = 10;
    	URL url = this.getClass().getResource("/ims/cal/images/preloader_" + dash + ".png");
    	if (url == null) return null;
    	return new ImageIcon(url);    	
    }
    
    private ImageIcon getNameImg(String name) {
    	URL url = this.getClass().getResource("/ims/cal/images/nazwa_" + name + ".png");
    	if (url == null) return null;
    	return new ImageIcon(url);
    }
    
    private ImageIcon getAppImg(String name) {
    	URL url = this.getClass().getResource("/ims/cal/images/ic_" + name + ".png");
    	if (url == null) return null;
    	return new ImageIcon(url);
    }    
    
    public String getLoadInfo() {
		return loadInfo;
	}

	private void setLoadInfo(String loadInfo) {
		this.loadInfo = loadInfo;
		// Repaints only the strip holding the info line.
		repaint(10, 280, 340, 15);
	}

    public void setVersion(String version) {
    	System.out.println("setVersion " + version);
    	setLoadInfo("© 2005 Copyright by Northwind Labs Ltd. All rights reserved | " + version);
    	repaint();
    }
	
	/**
	 * Skips work when the value is unchanged; values above 99 are capped so the display never
	 * reaches 100 before the splash closes.
	 */
	public void setProgress(int val) {
		if (progressVal == val) return;
		if (val > 99) val = 99;
		progressIcon = getProgressImg(val);
		progressVal = val;
		// Repaints only the progress image and number area.
		repaint(414, 28, 60, 60);
	}
    
	public void paint(Graphics g) {
		super.paint(g);
		
	    ((Graphics2D)g).setRenderingHint (RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	    
	    g.setFont(this.getFont());
	    g.setColor(this.getForeground());

	    /** Info */
		int w = g.getFontMetrics().stringWidth(getLoadInfo());
		// Centres the info text horizontally, 33 pixels above the bottom edge.
		g.drawString(this.getLoadInfo(), this.getWidth()/2 - w/2, this.getHeight() - 33);
		
		/** Name */
		nameIcon.paintIcon(this, g, this.getWidth()/2 - nameIcon.getIconWidth()/2, 149);		

		/** Icons */
		w = 0;
		// Total width of the row with 25-pixel gaps between icons, e.g. four 48-pixel icons give
		// 4*48+3*25 = 267, so on a 500-pixel window drawing starts at x = 116.
		for (int i=0; i<icons.length; i++) w += icons[i].getIconWidth() + (i==0?0:25); 
		
		int x = (this.getWidth() - w) /2;
		for (int i=0; i<icons.length; i++) {
			icons[i].paintIcon(this, g, x, 202);
			x += icons[i].getIconWidth() + 25;
		}
		
		/** Progress value */
		g.setFont(progressFont);
		g.setColor(new Color(1, 50, 117));
		
		w = g.getFontMetrics().stringWidth(String.valueOf(progressVal));
		// Centres the number on x = 440, inside the progress image drawn at 414.
		g.drawString(String.valueOf(progressVal), 440 - w/2, 65);		
		
		/** Progress */
		progressIcon.paintIcon(this, g, 414, 28);
	}
	
	/**
	 * Number of load events seen; classes and resources share it.
	 */
	int count = 0;
	public void loadedClass(String name) {
		count++;
		// E.g. 698 events with progressMax 1396 give 69800/1396 = 50.
		this.setProgress(count*100 / this.progressMax);
	}
	
	public void loadedResource(String name) {
		count++;
		this.setProgress(count*100 / this.progressMax);
	}

    public void loadedPackage(String name, Manifest mf) {
    	System.out.println("loadedPackage " + name);
    	
    	// Only these package names supply the version; it is read from the manifest section named
    	// "common".
    	if (name.equals("cms") || name.equals("ims.cti.softphone")  || name.equals("ims.cdv.server")) {
	    	Attributes attr = mf.getAttributes("common");
	    	if (attr != null) {
	    		String version = attr.getValue("Implementation-Version");
	    		this.setVersion(version);
	    	}
    	}
    }

	
	public void dispose() {
		// Prints the final event count so it can be used as the application's progressMax.
		System.out.println("close splash at " + count + ". Set progressMax=" + count + " to setup correct progress indication.");
		super.dispose();
	}

    /**
     * Demo run of the SCU splash stepping from 0 to 99 every 100 ms.
     */
    public static void main(String[] args) { 
        try {
            Splash s = new Splash(APP_SCU,  new String[] { ICO_MOBI, ICO_HOME, ICO_CAPI, ICO_CAWI });
            s.setProgress(0);
            s.show(true);
            		
            for (int i=0; i<100; i++) {
        		s.setProgress(i);
        		Thread.sleep(100);
        	}
        } 
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
