package com.ibm.team.internal.repository.rcp.streams;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A non-thread-safe, buffered {@link OutputStream} implementation for single
 * threaded writes.
 * 
 */
public class UnsynchronizedBufferedOutputStream extends FilterOutputStream {

    private static final String STREAM_IS_CLOSED = "Stream is closed";

    private byte[] buffer;

    /**
     * {@link #buffer} in the position from 0 to <code>pos</code> should be
     * written to the underlying {@link OutputStream}.
     */
    private int pos;

    /**
     * Creates an {@link UnsynchronizedBufferedOutputStream} using an 8K buffer.
     * 
     * @param out
     *            the {@link OutputStream} to write to
     */
    public UnsynchronizedBufferedOutputStream(OutputStream out) {
        this(out, 8192);
    }

    /**
     * Creates a new {@link UnsynchronizedBufferedOutputStream}.
     * 
     * @param out
     *            the {@link OutputStream} to write to
     * @param bufferSize
     *            the size of the buffer to use
     */
    public UnsynchronizedBufferedOutputStream(OutputStream out, int bufferSize) {
        super(out);
        buffer = new byte[bufferSize];
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.FilterOutputStream#write(int)
     */
    @Override
    public void write(int b) throws IOException {
        if (buffer == null)
            throw new IOException(STREAM_IS_CLOSED);
        buffer[pos++] = (byte) b;
        // Flushing as soon as the buffer is full keeps pos below buffer.length between calls.
        if (pos == buffer.length)
            flushToStream();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.FilterOutputStream#write(byte[], int, int)
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (buffer == null)
            throw new IOException(STREAM_IS_CLOSED);
        if (b == null)
            throw new NullPointerException();
        if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0)
            throw new IndexOutOfBoundsException();
        if (len == 0)
            return;

        // The strict comparison means a copy here never leaves the buffer full.
        if (buffer.length - pos > len) {
            System.arraycopy(b, off, buffer, pos, len);
            pos += len;
        } else if (pos == 0)
            out.write(b, off, len);
        else {
            // The free space is filled and written out first, which keeps byte order; the rest is
            // then written directly if it is at least one buffer long, or buffered otherwise.
            int copied = buffer.length - pos;
            System.arraycopy(b, off, buffer, pos, copied);
            pos = buffer.length;
            flushToStream();
            len -= copied;
            off += copied;
            if (len >= buffer.length)
                out.write(b, off, len);
            else {
                System.arraycopy(b, off, buffer, pos, len);
                pos += len;
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.FilterOutputStream#close()
     */
    @Override
    public void close() throws IOException {
        if (buffer != null) {
            flushToStream();
            buffer = null;
            // out is set to null only after the buffer has been written, and a second close does
            // nothing.
            OutputStream stream = out;
            out = null;
            stream.close();
        }
    }

    /**
     * Writes internal buffer out to {@link #out}.
     * 
     * @throws IOException
     */
    public void flushToStream() throws IOException {
        // Writes the buffered bytes without calling flush on out.
        if (pos != 0) {
            out.write(buffer, 0, pos);
            pos = 0;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.FilterOutputStream#flush()
     */
    @Override
    public void flush() throws IOException {
        if (buffer == null)
            throw new IOException(STREAM_IS_CLOSED);
        flushToStream();
        // The buffered bytes must reach out before out itself is flushed.
        out.flush();
    }
}
