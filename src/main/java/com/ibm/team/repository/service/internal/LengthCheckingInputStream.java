package com.ibm.team.repository.service.internal;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Passes on the bytes of a stream whose length is declared beforehand and fails when the stream
 * does not have exactly that many bytes: a read that finds the end of the stream before the
 * declared length, or finds more bytes after it, throws an IOException. Reads never go past the
 * declared length, so the caller sees the end of the stream there once the stream has shown it
 * has no more bytes.
 */
public class LengthCheckingInputStream extends FilterInputStream {

    private final long expectedLength;
    private long count;

    public LengthCheckingInputStream(InputStream in, long expectedLength) {
        super(in);
        this.expectedLength = expectedLength;
    }

    @Override
    public int read() throws IOException {
        int b = in.read();
        if (b == -1) {
            checkEnd();
            return -1;
        }
        if (count >= expectedLength) {
            throw tooLong();
        }
        count++;
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        long remaining = expectedLength - count;
        if (remaining <= 0) {
            // only the end of the stream may follow
            int next = in.read();
            if (next != -1) {
                throw tooLong();
            }
            checkEnd();
            return -1;
        }
        int n = in.read(b, off, (int) Math.min(len, remaining));
        if (n == -1) {
            checkEnd();
            return -1;
        }
        count += n;
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = in.skip(Math.min(n, Math.max(0, expectedLength - count)));
        count += skipped;
        return skipped;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public synchronized void mark(int readlimit) {
        // not supported: a reset would spoil the count
    }

    @Override
    public synchronized void reset() throws IOException {
        throw new IOException("mark/reset not supported"); //$NON-NLS-1$
    }

    private void checkEnd() throws IOException {
        if (count != expectedLength) {
            throw new IOException("The content ended after " + count + " bytes, but " + expectedLength + " bytes were declared"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    private IOException tooLong() {
        return new IOException("The content is longer than the " + expectedLength + " bytes declared"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
