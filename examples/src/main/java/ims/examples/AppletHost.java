// Example: the browser's part for the upload applet. It loads the applet class by name, gives it
// a code base and the innerid parameter, shows it in a window and prints the javascript: addresses
// that the applet hands to showDocument.
package ims.examples;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;

public class AppletHost implements AppletStub {

    static {
        // The page's script calls arrive as javascript: addresses, which Java has no handler for.
        URL.setURLStreamHandlerFactory(protocol -> !"javascript".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) {
                throw new UnsupportedOperationException(u.toString());
            }
        });
    }

    private final URL codeBase;
    private final String innerId;
    /** The addresses that showDocument received, oldest first. */
    public final List<URL> shown = new CopyOnWriteArrayList<>();
    public final Applet applet;
    public final JFrame frame;

    public AppletHost(String className, URL codeBase, String innerId) throws Exception {
        this.codeBase = codeBase;
        this.innerId = innerId;
        applet = (Applet) Class.forName(className).getDeclaredConstructor().newInstance();
        applet.setStub(this);
        applet.init();
        frame = new JFrame(applet.getAppletInfo());
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.add(applet);
        frame.pack();
        frame.setVisible(true);
        applet.start();
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public URL getDocumentBase() {
        return codeBase;
    }

    @Override
    public URL getCodeBase() {
        return codeBase;
    }

    @Override
    public String getParameter(String name) {
        return "innerid".equals(name) ? innerId : null;
    }

    @Override
    public AppletContext getAppletContext() {
        return (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {AppletContext.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("showDocument")) {
                        System.out.println("showDocument " + args[0]);
                        shown.add((URL) args[0]);
                    }
                    return null;
                });
    }

    @Override
    public void appletResize(int width, int height) {
    }

    /** Arguments: the server's address (http://localhost:8750/) and the question's innerid (q1). */
    public static void main(String[] args) throws Exception {
        new AppletHost("ims.upload.UploadApplet", new URL(args.length > 0 ? args[0] : "http://localhost:8750/"),
                args.length > 1 ? args[1] : "q1");
    }
}
