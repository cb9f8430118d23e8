/*
 * Drives the upload applet end to end in an AppletHost window against a server engine on a free
 * port. A helper thread plays the user in the file dialog, then Check and Send are clicked on the
 * Swing thread. The test then waits for the applet to hand an address to showDocument. One test
 * reads the stored zip back after setFile, another points the root at a plain file and expects
 * setError, and the last pins getBytesHumanReadable's units.
 */
package ims.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import cms.server.engine.ServerEngine;
import ims.examples.AppletHost;

public class UploadAppletTest {

    private static int serverOnFreePort(String settings) throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Callers' settings must end with a line break when not empty, because the port line is
        // appended directly.
        File conf = File.createTempFile("upload", ".settings");
        Files.writeString(conf.toPath(), settings + "port=" + port + "\n");
        // Only the port is returned; the engine object isn't kept.
        new ServerEngine(conf.getPath(), new String[0]);
        return port;
    }

    private static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            // With text null, any component of the type matches. Otherwise a match that isn't a
            // button is cast to JLabel, so callers passing text must ask for a button or label
            // type.
            if (type.isInstance(child) && (text == null || text.equals(child instanceof AbstractButton
                    ? ((AbstractButton) child).getText() : ((JLabel) child).getText())))
                return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Chooses the file in the applet's file dialog as a user would, then Check and Send. */
    private static AppletHost send(int port, File file) throws Exception {
        AppletHost host = new AppletHost("ims.upload.UploadApplet", new URL("http://localhost:" + port + "/"), "q7");
        // Started before the click so it is already polling every 50 ms over the showing windows.
        // It approves the file on the Swing thread and stops at the first chooser it finds.
        Thread user = new Thread(() -> {
            try {
                while (true) {
                    for (Window w : Window.getWindows()) {
                        JFileChooser chooser = w.isShowing() ? find(w, JFileChooser.class, null) : null;
                        if (chooser != null) {
                            SwingUtilities.invokeAndWait(() -> {
                                chooser.setSelectedFile(file);
                                chooser.approveSelection();
                            });
                            return;
                        }
                    }
                    Thread.sleep(50);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        user.start();
        SwingUtilities.invokeAndWait(() -> find(host.applet, AbstractButton.class, "Przegl\u0105daj").doClick());
        // Waits until the file has been approved in the dialog.
        user.join();
        assertEquals(UploadApplet.getBytesHumanReadable(file.length()),
                find(host.applet, JLabel.class, "Wielko\u015b\u0107 pliku:").getParent().getComponent(1).toString().replaceAll(".*text=([^,]*),.*", "$1"));
        SwingUtilities.invokeAndWait(() -> find(host.applet, AbstractButton.class, "Sprawd\u017a").doClick());
        SwingUtilities.invokeAndWait(() -> find(host.applet, AbstractButton.class, "Wy\u015blij").doClick());
        // Waits up to 200 times 50 ms for the applet's first showDocument call.
        for (int i = 0; i < 200 && host.shown.isEmpty(); i++)
            Thread.sleep(50);
        host.frame.dispose();
        return host;
    }

    @Test
    public void sendsTheZippedFileAndHandsTheStoredNameToThePage() throws Exception {
        File file = File.createTempFile("notatka-za\u017c\u00f3\u0142\u0107", ".txt");
        // 300 lines with a non-ASCII letter make the content span many bytes and test the
        // encoding.
        byte[] content = "a line\u0105 to upload\n".repeat(300).getBytes("UTF-8");
        Files.write(file.toPath(), content);

        AppletHost host = send(serverOnFreePort(""), file);

        // The stored name is the innerid, an underscore and the file name with .zip, relative to
        // the working directory.
        String stored = "upload/q7_" + file.getName() + ".zip";
        // the page gets the name as a script string, letters beyond ASCII escaped
        String script = stored.replace("\u017c\u00f3\u0142\u0107", "\\u017c\\u00f3\\u0142\\u0107");
        assertEquals("javascript: setFile(\"" + script + "\");", host.shown.get(0).toString());
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(stored))) {
            // The zip holds the file under its own name, with its bytes unchanged.
            assertEquals(file.getName(), zip.getNextEntry().getName());
            assertArrayEquals(content, zip.readAllBytes());
        }
    }

    @Test
    public void aServerErrorReachesSetError() throws Exception {
        // A plain file given as the server's root makes storing fail with a java.io exception,
        // whose class name starts the setError text.
        File notADirectory = File.createTempFile("root", ".file");
        File file = File.createTempFile("answers", ".txt");

        AppletHost host = send(serverOnFreePort("root=" + notADirectory.getPath() + "\n"), file);

        assertTrue(host.shown.toString(), host.shown.get(0).toString().startsWith("javascript: setError(\"java.io."));
    }

    @Test
    public void bytesAreShownInTheLargestUnitThatTheyExceed() {
        // The next unit is used only above its size: 1024 stays in bytes, and 1536 is 1.5 KB.
        assertEquals("1024 bytes", UploadApplet.getBytesHumanReadable(1024));
        assertEquals("1.5 KB", UploadApplet.getBytesHumanReadable(1536));
        assertEquals("1024 KB", UploadApplet.getBytesHumanReadable(1048576));
        // One byte over 1 MB shows as 1 MB, the tiny fraction dropped, while exactly 1073741824
        // stays 1024 MB.
        assertEquals("1 MB", UploadApplet.getBytesHumanReadable(1048577));
        assertEquals("1024 MB", UploadApplet.getBytesHumanReadable(1073741824L));
        assertEquals("2 GB", UploadApplet.getBytesHumanReadable(2147483648L));
    }
}
