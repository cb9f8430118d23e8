package ims.upload;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes every byte on to the wrapped stream and counts them for the "sent" label. Closing it
 * only flushes: the wrapped stream stays open for the multipart end that follows the zip.
 */
public class MapperOutputStream extends FilterOutputStream {

    private long length = 0;

    public MapperOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        length++;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        length += len;
    }

    @Override
    public void close() throws IOException {
        flush();
    }

    public long getLength() {
        return length;
    }
}
