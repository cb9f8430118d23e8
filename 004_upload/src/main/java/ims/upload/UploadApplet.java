/*
 * Provides an in-page upload control that picks a local file, opens it with the desktop's default
 * handler for checking, and then sends it to the server. The upload zips the file on the fly into
 * a multipart POST aimed at the code base's host, on a worker thread so the dialog stays
 * responsive. The worker updates the progress bar and the sent-size label as it goes, then reports
 * the server's answer to the page through calls to setFile or setError in the page's JavaScript.
 * The buttons enforce the order choose, check, send, and destroy() closes any streams the worker
 * left open.
 */
package ims.upload;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessControlException;
import java.text.DecimalFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class UploadApplet extends Applet implements ActionListener {

    /**
     * Last path segment of the file being sent, set by the worker before streaming and shown in
     * the progress text.
     */
    private String name;
    private JProgressBar progress;
    private JLabel fileLabel;
    private JButton chooseButton;
    private JButton sendButton;
    private File selectedFile;
    private JLabel fileSize;
    private JLabel sendSize;
    /**
     * Request body stream, set by the worker once connected and closed in destroy() if the applet
     * is torn down mid-upload.
     */
    public OutputStream dos = null;
    /**
     * Zip stream wrapping the request body; the worker creates it after the multipart header is
     * written.
     */
    public ZipOutputStream zos = null;
    /**
     * Response stream of the upload request, kept in a field so destroy() can reach it.
     */
    public InputStream is = null;
    private JButton checkButton;

    public static String getJavaVersion() {
        return System.getProperty("java.version");
    }

    @Override
    public void destroy() {
        // Each stream is closed in its own try block so that one failing close does not skip the
        // others.
        System.out.println("destroy " + getCodeBase().getFile() + " - closing streams ");
        try {
            if (dos != null) {
                dos.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            if (zos != null) {
                zos.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        super.destroy();
    }

    @Override
    public void init() {

        System.out.println("init " + getCodeBase().getFile() + " " + getCodeBase().getPath());

        setLayout(new BorderLayout(5, 5));

        JPanel status = new JPanel();
        status.add(new JLabel("Wielko\u015b\u0107 pliku:"));
        status.add(fileSize = new JLabel("0 KB"));
        // A fixed preferred width keeps the status row from reflowing as the size text changes.
        fileSize.setPreferredSize(new Dimension(60, fileSize.getPreferredSize().height));
        status.add(new JLabel("Wys\u0142ano (skompresowany plik):"));
        status.add(sendSize = new JLabel("0 KB"));
        sendSize.setPreferredSize(new Dimension(60, sendSize.getPreferredSize().height));
        add(status, BorderLayout.NORTH);

        progress = new JProgressBar(0, 100);
        progress.setStringPainted(true);
        progress.setBorder(new EmptyBorder(0, 0, 0, 0));
        progress.setBorderPainted(false);
        progress.setPreferredSize(new Dimension(120, 40));
        progress.setFont(this.getFont());
        progress.setString("");
        add(progress, BorderLayout.CENTER);

        JPanel line = new JPanel(new FlowLayout());
        fileLabel = new JLabel("Wybierz plik:");
        fileLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        fileLabel.setBorder(new EmptyBorder(0, 0, 0, 0));
        fileLabel.setPreferredSize(new Dimension(150, fileLabel.getPreferredSize().height));
        line.add(fileLabel);
        chooseButton = new JButton("Przegl\u0105daj");
        chooseButton.addActionListener(this);
        line.add(chooseButton);
        checkButton = new JButton("Sprawd\u017a");
        checkButton.addActionListener(this);
        // Check and Send start disabled; choosing a file enables Check, and checking enables Send.
        checkButton.setEnabled(false);
        line.add(checkButton);
        sendButton = new JButton("Wy\u015blij");
        sendButton.addActionListener(this);
        sendButton.setEnabled(false);
        line.add(sendButton);

        // The applet background takes the panel's colour so the two blend.
        setBackground(line.getBackground());
        add(line, BorderLayout.SOUTH);

    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public String getAppletInfo() {
        return "Upload Applet";
    }

    @Override
    public String[][] getParameterInfo() {
        // No parameters are declared, although the worker reads the innerid parameter.
        return null;
    }

    /**
     * Values below 100 show the percentage with the file name; 100 or more shows the completion
     * text.
     */
    private void updateProgress(final int value) {
        progress.setValue(value);
        if (value < 100) {
        	progress.setString("Wysy\u0142anie pliku " + name + " (" + value + "%)...");
        } else {
        	progress.setString("Wysy\u0142anie pliku zako\u0144czone");
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The button that fired the event decides the step, compared by identity with the three
        // fields.
        if (e.getSource() == chooseButton) {
            try {
                JFileChooser chooser = new JFileChooser();
                if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                    selectedFile = chooser.getSelectedFile();
                    fileLabel.setText(selectedFile.getName());
                    fileSize.setText(getBytesHumanReadable(selectedFile.length()));
                    checkButton.setEnabled(true);
                }
            } catch (AccessControlException ace) {
                JOptionPane.showMessageDialog(this, "Aby u\u017cy\u0107 tej funcji musisz zaakceptowa\u0107 certifikat tw\u00f3rcy oprogramowania.\n\n" +
                		"U\u017cyj wolnego przesy\u0142ania lub zamknij wszystkie okna przegl\u0105darki i zaloguj si\u0119 ponownie.\n" +
                		"Przy uruchomieniu wysy\u0142ki pliku potwierdz ch\u0119\u0107 u\u017cycia tego oprogramowania.", "Ceryfikat", JOptionPane.ERROR_MESSAGE);
                ace.printStackTrace();
            }
        } else if (e.getSource() == checkButton) {
            try {
                // An IOException from launching the viewer is only logged, and Send is enabled
                // regardless.
                shellExecute(selectedFile);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            sendButton.setEnabled(true);
        } else if (e.getSource() == sendButton) {
            // The buttons are disabled before the worker starts, so a second click (or Check, which
            // enables Send) cannot start a second upload while this one runs.
            chooseButton.setEnabled(false);
            checkButton.setEnabled(false);
            sendButton.setEnabled(false);
            // The upload runs off the event thread; SendFileThread re-enables the buttons when it
            // ends.
            Thread t = new Thread(new SendFileThread(selectedFile, this));
            t.start();
        }
    }

    /**
     * Opens the file with an OS-specific command; on an OS whose name starts with none of windows,
     * mac os x or linux it does nothing.
     */
    public void shellExecute(File f) throws IOException {
        String os = System.getProperty("os.name");
        os = os.toLowerCase();
        // The test is case-insensitive; on Windows only .pdf and .xls names reach the per-OS branch.
        if (os.startsWith("windows") && !f.getName().toLowerCase().endsWith(".pdf") && !f.getName().toLowerCase().endsWith(".xls")) {
            // Windows
            Runtime.getRuntime().exec("cmd /K" + " \"" + f.getPath() + "\"");
        } else {
            // The array forms of exec pass the path as a single argument, so spaces in it do not
            // split it.
            if (os.startsWith("windows")) {
                // Windows
                Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler \"" + f.getPath() + "\"");
            } else if (os.startsWith("mac os x")) {
                // Mac OS X
                Runtime.getRuntime().exec(new String[] {"open", f.getPath()});
            } else if (os.startsWith("linux")) {
                // Linux
                Runtime.getRuntime().exec(new String[] {"xdg-open", f.getPath()});
            }
        }
    }

    /**
     * Uses strictly-greater thresholds, so 1024 yields "1024 bytes" while 1536 gives 1536 / 1024.0
     * = 1.5, formatted with at most one decimal in the default locale as "1.5 KB".
     */
    public static String getBytesHumanReadable(long val) {
        if (val > 1073741824L) {
            return new DecimalFormat("#,###,###,####.#").format(val / 1073741824.0) + " GB";
        } else if (val > 1048576L) {
            return new DecimalFormat("#,###,###,####.#").format(val / 1048576.0) + " MB";
        } else if (val > 1024L) {
            return new DecimalFormat("#,###,###,####.#").format(val / 1024.0) + " KB";
        } else {
            return val + " bytes";
        }
    }

    /**
     * Runnable that holds the chosen file and the applet; as an inner class it also writes the
     * applet's stream fields, name and status labels.
     */
    protected final class SendFileThread implements Runnable {

        private UploadApplet applet = null;
        private File file = null;

        public SendFileThread(File file, UploadApplet applet) {
            this.file = file;
            this.applet = applet;
        }

        @Override
        public void run() {
            InputStream fis = null;
            try {
                file.canRead();
                // The file is opened here and closed both on the normal path and in the finally
                // block, so a failure while sending still releases it.
                fis = new FileInputStream(file);
                sendFileToServer(fis, file.getAbsolutePath());
                fis.close();
            } catch (SecurityException se) {
                // Security failures print only their message; any other exception prints a full
                // stack trace.
                System.out.println(se.getMessage());
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Whether the upload succeeded or failed, the buttons come back and the applet repaints.
            chooseButton.setEnabled(true);
            checkButton.setEnabled(true);
            sendButton.setEnabled(true);
            // Repaint with no delay so the re-enabled buttons show at once.
            applet.repaint(0);
        }

        @SuppressWarnings("deprecation")
        private void sendFileToServer(final InputStream fis, final String filePath) {
            try {
                    String boundary = randomBoundary();
                    System.out.print("Sending file " + filePath + "...");
                    URL destURL = new URL(getCodeBase().getProtocol() + "://" + getCodeBase().getHost()
                            + (getCodeBase().getPort() != -1 ? ":" + getCodeBase().getPort() : "")
                            + "/_execute/ims.execute.IMSUploadEx");
                    String innerId = getParameter("innerid");
                    HttpURLConnection urlConn = (HttpURLConnection) destURL.openConnection();
                    String begDisp = "";
                    String endDisp = "";
                    int bufferLen = 1024;
                    // The body has three parts, innerId, isApplet set to true, and file0, whose
                    // file name is the full local path with ".zip" added.
                    begDisp += "-----------------------------" + boundary + "\r\n";
                    begDisp += "Content-Disposition: form-data; name=\"innerId\"\r\n";
                    begDisp += "\r\n";
                    begDisp += innerId + "\r\n";
                    begDisp += "-----------------------------" + boundary + "\r\n";
                    begDisp += "Content-Disposition: form-data; name=\"isApplet\"\r\n";
                    begDisp += "\r\n";
                    begDisp += "true" + "\r\n";
                    begDisp += "-----------------------------" + boundary + "\r\n";
                    begDisp += "Content-Disposition: form-data; name=\"file0\"; filename=\"" + filePath + ".zip\"\r\n";
                    begDisp += "Content-Type: text/plain\r\n";
                    begDisp += "\r\n";
                    endDisp += "\r\n";
                    endDisp += "-----------------------------" + boundary + "--" + "\r\n";
                    urlConn.setAllowUserInteraction(true);
                    urlConn.setDoOutput(true);
                    urlConn.setDoInput(true);
                    urlConn.setUseCaches(false);
                    // Chunked streaming sends the body in 1024-byte chunks rather than buffering
                    // it all in memory first.
                    urlConn.setChunkedStreamingMode(bufferLen);
                    urlConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=---------------------------" + boundary);
                    urlConn.setRequestProperty("Content-Length", "" + (begDisp.length() + fis.available() + endDisp.length()));
                    urlConn.connect();
                    dos = urlConn.getOutputStream();
                    dos.write(begDisp.getBytes());
                    // Separators are normalised to '/' before taking the last segment, so
                    // C:\docs\a.pdf becomes a.pdf, the name of the single zip entry.
                    name = filePath.replace(File.separatorChar, '/');
                    if (name.lastIndexOf("/") != -1) {
                    	name = name.substring(name.lastIndexOf("/") + 1);
                    }
                    long total = 0;
                    // The byte count read before streaming is the denominator of the percentage.
                    long size = fis.available();
                    dos.flush();
                    MapperOutputStream mos = new MapperOutputStream(dos);
                    // Zip data passes through mos to dos; mos.getLength() feeds the "sent" label.
                    zos = new ZipOutputStream(mos);
                    zos.putNextEntry(new ZipEntry(name));
                    int read = 0;
                    byte[] buffer = new byte[bufferLen];
                    // Each pass reads up to 1024 bytes, zips them and flushes; after 512 of 2048
                    // bytes the bar shows 100 * 512 / 2048 = 25.
                    while ((read = fis.read(buffer, 0, bufferLen)) != -1) {
                    	zos.write(buffer, 0, read);
                    	zos.flush();
                    	total += read;
                    	try {
                            updateProgress((int) (100L * total / size));
                            sendSize.setText(getBytesHumanReadable(mos.getLength()));
                            // A 10 ms pause per chunk; an exception from this block is logged and
                            // the loop continues.
                            Thread.sleep(10);
                        } catch (Exception ie) {
                        	ie.printStackTrace();
                        }
                    }
                    // The zip entry and stream are finished before the closing boundary is written
                    // after the zipped data.
                    zos.closeEntry();
                    zos.close();        
                    dos.write(endDisp.getBytes());
                    dos.flush();
                    dos.close();
                    updateProgress(100);
                    is = urlConn.getInputStream();
                    // This reads from the applet's is field, not run()'s fis, so destroy() can
                    // close the response stream.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line = null;
                    String message = null;
                    String code = null;
                    try {
                        // Both tags of a pair must sit on one line to match; a later matching line
                        // overwrites an earlier value.
                        while ((line = reader.readLine()) != null) {
                        	int start = line.indexOf("<code>");
                        	int end = line.indexOf("</code>");
                            if (start != -1 && end != -1) {
                            	code = line.substring(start + "<code>".length(), end);
                                }
                            	start = line.indexOf("<message><![CDATA[");
                            	end = line.indexOf("]]></message>");
                                if (start != -1 && end != -1) {
                                	message = line.substring(start + "<message><![CDATA[".length(), end);
                                }
                        }
                        reader.close();
                    } catch (IOException ioex) {
                        ioex.printStackTrace();
                    }
                    System.out.println("result: " + code + " " + message);
                    // The page is told only when both a code and a message were found; otherwise
                    // FAILED is only printed.
                    if (code != null && message != null) {
                    	try {
                    		if (code.equals("OK")) {
                    			// A code of exactly OK calls the page's setFile, any other code
                    			// calls setError, and the message is escaped first and loaded into
                    			// the current frame.
                    			URL url = new URL("javascript: setFile(\"" + toScriptString(message) + "\");");
                    			applet.getAppletContext().showDocument(url, "_self");
                    		} else {
                    			URL url = new URL("javascript: setError(\"" + toScriptString(message) + "\");");
                    			applet.getAppletContext().showDocument(url, "_self");
                    		}
                    	} catch (MalformedURLException me) {
                    		me.printStackTrace();
                    		}
                    	System.out.println("OK");
                    	} else {
                    		System.out.println("FAILED");
                    	}
            } catch (Exception ex) {
                System.out.println("FAILED");
                System.out.println(ex.getMessage());
                ex.printStackTrace();
                // The page learns of the failure as it does of a server's error.
                try {
                    // Any failure during the request reaches the page through setError;
                    // String.valueOf turns a null message into the text "null".
                    applet.getAppletContext().showDocument(new URL("javascript: setError(\"" + toScriptString(String.valueOf(ex.getMessage())) + "\");"), "_self");
                } catch (MalformedURLException me) {
                    me.printStackTrace();
                }
            }
        }

        private String toScriptString(String value) {
            StringBuilder sb = new StringBuilder(value.length());
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                        || c == ' ' || c == '.' || c == '_' || c == '-' || c == '/') {
                    sb.append(c);
                } else {
                    sb.append(String.format("\\u%04x", (int) c));
                }
            }
            return sb.toString();
        }

        /**
         * Concatenates thirteen values of (int) (10 * random - 1), truncated toward zero, each
         * usually a digit from 0 to 8.
         */
        private String randomBoundary() {
            String ret = "";
            for (int i = 0; i < 13; i++) {
                ret += (int) (10 * Math.random() - 1);
            }
            return ret;
        }

    }
}
