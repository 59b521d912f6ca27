/*
 * Serves reads from the bytes that an output stream places in a shared byte-array buffer, feeding
 * that output stream from an input stream only while the buffer is empty. posn marks how much of
 * the buffer has been handed out, and the buffer is reset once it is fully consumed. At end of
 * input, out is closed and set to null. From then on, an empty buffer means end of stream.
 */
package com.ibm.team.internal.repository.rcp.streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A {@link InputStream} that writes the bytes it reads to an associated
 * {@link OutputStream} and returns what that stream puts into a buffer.
 * 
 */
public class OutputStreamFilterInputStream extends InputStream {

    private static final String STREAM_IS_CLOSED = "OutputStreamFilterInputStream is closed";

    private InputStream in;
    private UnsynchronizedByteArrayOutputStream buffer;
    private OutputStream out;
    /**
     * Index of the next unread byte in buffer; it stays below buffer.size() and returns to 0
     * whenever buffer is reset.
     */
    private int posn;

    /**
     * Scratch array for bulk reads from in, used by read(byte[], int, int) and skip.
     */
    private byte[] buf;

    /**
     * Create a new {@link OutputStreamFilterInputStream}.
     * 
     * @param in
     *            the {@link InputStream} from which to read
     * @param out
     *            the {@link OutputStream} to which the read bytes are written
     * @param sync
     *            the buffer from which the returned bytes are taken
     */
    public OutputStreamFilterInputStream(InputStream in, OutputStream out, UnsynchronizedByteArrayOutputStream sync) {
        if (in == null)
            throw new IllegalArgumentException();
        if (out == null)
            throw new IllegalArgumentException();
        if (sync == null)
            throw new IllegalArgumentException();

        this.in = in;
        buffer = sync;
        this.out = out;

        buf = new byte[8192];
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.InputStream#read()
     */
    @Override
    public int read() throws IOException {
        // in is set to null only by close(), so it doubles as the closed flag.
        if (in == null)
            throw new IOException(STREAM_IS_CLOSED);

        int size; // the size of the buffer
        // One input byte may yield no output bytes, so input keeps being pumped until out has put
        // something in the buffer or input has ended.
        while ((size = buffer.size()) == 0) {
            if (out == null)
                return -1;
            int read = in.read();
            if (read == -1) {
                // Closing out lets it write any pending bytes into the buffer; the null then makes
                // the next pass return -1 once the buffer is empty.
                out.close();
                out = null;
            } else {
                out.write(read);
                out.flush();
            }
        }
        byte result = buffer.getBuffer()[posn];
        ++posn;
        // Once every buffered byte is consumed, the buffer is emptied so it does not keep growing;
        // e.g. with size 3, the third read makes posn 3 and triggers the reset.
        if (posn == size) {
            buffer.reset();
            posn = 0;
        }
        return result & 0xff;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.InputStream#read(byte[], int, int)
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (b == null)
            throw new NullPointerException();
        if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0)
            throw new IndexOutOfBoundsException();
        if (len == 0)
            return 0;
        if (in == null)
            throw new IOException(STREAM_IS_CLOSED);

        int size; // the size of the buffer
        while ((size = buffer.size()) == 0) {
            if (out == null)
                return -1;
            int read = in.read(buf);
            if (read == -1) {
                out.close();
                out = null;
            } else {
                out.write(buf, 0, read);
                out.flush();
            }
        }
        // Only what is already buffered is returned; e.g. size 10, posn 4 and len 100 give 6
        // bytes.
        len = Math.min(len, size - posn);
        System.arraycopy(buffer.getBuffer(), posn, b, off, len);
        posn += len;
        if (posn == size) {
            buffer.reset();
            posn = 0;
        }
        return len;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.InputStream#available()
     */
    @Override
    public int available() throws IOException {
        if (in == null)
            throw new IOException(STREAM_IS_CLOSED);

        // Counts unread buffered bytes plus at most 1 for pending input, since how many bytes out
        // produces from it is unknown.
        return buffer.size() - posn + (in.available() > 0 ? 1 : 0);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.InputStream#markSupported()
     */
    @Override
    public boolean markSupported() {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.InputStream#close()
     */
    @Override
    public void close() throws IOException {
        if (in != null) {
            buffer = null;
            buf = null;
            if (out != null) {
                out.close();
                out = null;
            }
            in.close();
            in = null;
        }
    }

    @Override
    public long skip(long n) throws IOException {
        if (in == null)
            throw new IOException(STREAM_IS_CLOSED);

        long skipped = 0;
        if (n <= 0)
            return 0;
        // Consumes buffered bytes first, then pumps more input; e.g. n 5 with 3 buffered skips 3,
        // leaves n at 2 and reads again.
        for (;;) {
            int size = buffer.size();
            int len = size - posn;
            if (len >= n) {
                if (len == n) {
                    buffer.reset();
                    posn = 0;
                } else
                    posn += n;
                skipped += n;
                break;
            } else { // len < n
                buffer.reset();
                posn = 0;
                skipped += len;
                n -= len;
                // With out gone no more bytes can arrive, so a count smaller than requested is
                // returned.
                if (out == null)
                    break;

                int read = in.read(buf);
                if (read == -1) {
                    out.close();
                    out = null;
                } else {
                    out.write(buf, 0, read);
                    out.flush();
                }
            }
        }
        return skipped;
    }

}
