package ims.upload;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes every byte on to the wrapped stream and counts them for the "sent" label. Closing it
 * only flushes: the wrapped stream stays open for the multipart end that follows the zip.
 */
public class MapperOutputStreem extends FilterOutputStream {

    private long lenght = 0;

    public MapperOutputStreem(OutputStream out) {
        super(out);
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        lenght++;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        lenght += len;
    }

    @Override
    public void close() throws IOException {
        flush();
    }

    public long getLenght() {
        return lenght;
    }
}
