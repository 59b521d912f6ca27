package com.ibm.team.internal.repository.rcp.streams;

import java.io.InputStream;

/**
 * A non-thread-safe {@link InputStream} implementation that reads directly off
 * a byte array.
 * 
 */
public class UnsynchronizedByteArrayInputStream extends InputStream {

    private byte[] buf;

    /**
     * A <code>pos</code> value equal to {@link #limit} indicates the
     * <code>EOF</code> condition.
     */
    private int pos;

    /**
     * A <code>pos</code> value equal to {@link #limit} indicates the
     * <code>EOF</code> condition. Any input after position
     * <code>limit - 1</code> is not allowed.
     */
    private int limit;

    private int mark;

    /**
     * Creates an {@link UnsynchronizedByteArrayInputStream} that uses a byte
     * array as its buffer.
     * 
     * @param buf
     *            the byte array to use
     */
    public UnsynchronizedByteArrayInputStream(byte[] buf) {
        // The array is used as given, not copied, so later changes to it show through.
        this.buf = buf;
        limit = buf.length;
    }

    public UnsynchronizedByteArrayInputStream(byte[] buf, int offset, int length) {
        this.buf = buf;
        pos = offset;
        // limit is an exclusive end. For example, offset 4 and length 10 give bytes 4 to 13.
        limit = offset + length;
        // Calling reset with no earlier mark returns to offset.
        mark = offset;
    }

    @Override
    public int read() {
        if (pos == limit)
            return -1;
        return buf[pos++] & 0xff;
    }

    @Override
    public int read(byte b[]) {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte b[], int off, int len) {
        // End of data returns -1 even when len is 0.
        if (limit == pos)
            return -1;

        int bytesRead = Math.min(len, limit - pos);
        System.arraycopy(buf, pos, b, off, bytesRead);
        pos += bytesRead;
        return bytesRead;
    }

    @Override
    public long skip(long n) {
        if (n <= 0)
            return 0;
        // For example, with 5 bytes left, skip(100) returns 5.
        long bs = Math.min(n, limit - pos);
        int bytesSkipped = (int) bs;
        pos += bytesSkipped;
        return bytesSkipped;
    }

    @Override
    public int available() {
        return limit - pos;
    }

    /**
     * close has no effect, and reads still work afterwards.
     */
    @Override
    public void close() {
        // Not Implemented
    }

    @Override
    public void mark(int readlimit) {
        // readlimit is ignored; the mark holds until it is replaced.
        this.mark = pos;
    }

    @Override
    public void reset() {
        this.pos = mark;
    }

    @Override
    public boolean markSupported() {
        return true;
    }
}
