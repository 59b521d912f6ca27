package com.ibm.team.internal.repository.rcp.streams;

import java.io.IOException;
import java.io.InputStream;

/**
 * A non-thread-safe, buffered {@link InputStream} implementation for single
 * threaded reads.
 * 
 */
public class UnsynchronizedBufferedInputStream extends InputStream {

    /**
     * buffer is set to null on close, and every method that checks buffer for null uses this
     * message.
     */
    private static final String STREAM_IS_CLOSED = "Stream is closed";
    private final InputStream in;

    private byte[] buffer;

    /**
     * The position of the next byte to read from {@link #buffer}.
     */
    private int pos;

    /**
     * {@link #buffer} may contain "garbage" bytes. <code>limit - 1</code> is
     * the last "good" byte.
     */
    private int limit;

    /**
     * The maximum limit of bytes that can be read before the mark position
     * becomes invalid.
     */
    private int markLimit;

    /**
     * The marked position in {@link #buffer}, or -1 if there is no valid mark
     * and the buffered bytes are free to be discarded.
     */
    private int mark;

    /**
     * Creates an {@link UnsynchronizedBufferedInputStream} using a 8K buffer.
     * 
     * @param in
     *            the input stream to read from
     */
    public UnsynchronizedBufferedInputStream(InputStream in) {
        this(in, 8192);
    }

    /**
     * Creates a new {@link UnsynchronizedBufferedInputStream}.
     * 
     * @param in
     *            the input stream to read from
     * @param bufferSize
     *            the size of the internal buffer
     */
    public UnsynchronizedBufferedInputStream(InputStream in, int bufferSize) {
        if (in == null)
            throw new IllegalArgumentException();
        this.in = in;

        buffer = new byte[bufferSize];
        mark = -1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.InputStream#read()
     */
    @Override
    public int read() throws IOException {
        if (buffer == null)
            throw new IOException(STREAM_IS_CLOSED);

        // fillBuffer can return 0 without reaching end of input, so it is called again until at
        // least one byte arrives.
        if (pos == limit) {
            int read;
            do {
                read = fillBuffer();
                if (read == -1)
                    return -1;
            } while (read == 0);
        }
        return buffer[pos++] & 0xff;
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
        if (buffer == null)
            throw new IOException(STREAM_IS_CLOSED);

        if (len == 0)
            return 0;

        if (pos != limit) {
            int toRead = Math.min(len, limit - pos);
            System.arraycopy(buffer, pos, b, off, toRead);
            pos += toRead;
            return toRead;
        }

        // With no mark to keep and a request at least as large as the buffer, data goes straight
        // into the caller's array without an extra copy.
        if (mark == -1 && buffer.length <= len)
            return in.read(b, off, len);

        int read = fillBuffer();
        if (read == -1)
            return -1;
        int toRead = Math.min(len, limit - pos);
        System.arraycopy(buffer, pos, b, off, toRead);
        pos += toRead;
        return toRead;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.InputStream#skip(long)
     */
    @Override
    public long skip(long n) throws IOException {
        if (buffer == null)
            throw new IOException(STREAM_IS_CLOSED);

        if (n <= 0)
            return 0;
        // Buffered bytes are skipped first, and one call never skips past the buffer into in. For
        // example, with 3 bytes buffered and n 10, it returns 3.
        int skipped = (int) Math.min(n, limit - pos);
        if (skipped != 0) {
            pos += skipped;
            return skipped;
        }

        if (mark == -1)
            return in.skip(n);
        // Once the mark is more than markLimit bytes back it is dropped, so the buffer no longer
        // needs to hold skipped bytes.
        if (pos - mark >= markLimit) {
            mark = -1;
            return in.skip(n);
        }
        // While a mark is valid, skipped bytes must stay buffered so reset can return to them.
        fillBuffer();
        skipped = (int) Math.min(n, limit - pos);
        pos += skipped;
        return skipped;
    }

    /**
     * Makes room for the next read. Without a mark the buffer is discarded, an expired mark is
     * dropped, otherwise the bytes from mark on are moved to index 0, and a full buffer with mark
     * 0 grows.
     */
    private int fillBuffer() throws IOException {
        if (mark == -1) {
            pos = limit = 0;
        } else if (limit - mark >= markLimit) {
            pos = limit = 0;
            mark = -1;
        } else if (mark != 0) {
            // For example, with mark 100, pos 250 and limit 300, 200 bytes move down, pos becomes
            // 150 and limit 200.
            System.arraycopy(buffer, mark, buffer, 0, limit - mark);
            pos -= mark;
            limit -= mark;
            mark = 0;
        } else if (limit == buffer.length) {
            // The branch before this means limit < markLimit here, so the new array is larger. For
            // example, 8192 with markLimit 10000 grows to 10000.
            byte[] tmp = new byte[Math.min(limit * 2, markLimit)];
            System.arraycopy(buffer, 0, tmp, 0, limit);
            buffer = tmp;
        }
        // Given a non-zero buffer size, each branch leaves at least one free byte, so the read is
        // not asked for zero bytes.
        int read = in.read(buffer, limit, buffer.length - limit);
        if (read != -1)
            limit += read;
        return read;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.InputStream#available()
     */
    @Override
    public int available() throws IOException {
        if (buffer == null)
            throw new IOException(STREAM_IS_CLOSED);

        // Buffered bytes plus whatever in reports.
        return limit - pos + in.available();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.InputStream#close()
     */
    @Override
    public void close() throws IOException {
        if (buffer != null) {
            InputStream input = in;
            input.close();
            buffer = null;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.InputStream#mark(int)
     */
    @Override
    public void mark(int readlimit) {
        // mark is an index into buffer, and markLimit counts bytes from there.
        mark = pos;
        markLimit = readlimit;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.InputStream#reset()
     */
    @Override
    public void reset() throws IOException {
        if (buffer == null)
            throw new IOException(STREAM_IS_CLOSED);
        if (mark == -1)
            throw new IOException("Cannot reset");
        // This is valid only while the bytes from mark on are still in buffer, which fillBuffer
        // keeps until markLimit is passed.
        pos = mark;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.InputStream#markSupported()
     */
    @Override
    public boolean markSupported() {
        return true;
    }
}
