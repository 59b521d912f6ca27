package com.ibm.team.internal.repository.rcp.streams;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An {@link OutputStream} filter that only writes certain bytes to the
 * underlying {@link OutputStream}.
 * 
 */
public class RangeOutputStream extends OutputStream {

    /**
     * The underlying {@link OutputStream}.
     */
    protected final OutputStream out;

    /**
     * The number of bytes to skip before writing to the underlying stream.
     */
    protected long bytesUntilStart;

    /**
     * Indicates whether or not we have started writing to the underlying
     * {@link OutputStream}. This means that the byte(s) before the first byte
     * written to the {@link OutputStream} has/have been skipped.
     */
    protected boolean started;

    /**
     * The number of bytes to still write to the underlying {@link OutputStream}.
     */
    protected long toWrite;

    /**
     * Creates a new {@link RangeOutputStream} that writes to the given {@link OutputStream}.
     * 
     * @param out
     *            the {@link OutputStream}.
     * @param start
     *            the first byte that should be written.
     * @param length
     *            the number of bytes that should be written.
     */
    public RangeOutputStream(OutputStream out, long start, long length) {
        // start and length must not be negative; out is taken as given.
        if (start < 0)
            throw new IllegalArgumentException();
        if (length < 0)
            throw new IllegalArgumentException();

        this.out = out;

        bytesUntilStart = start;
        toWrite = length;
    }

    /**
     * Callback indicating that we are about to start writing to the underlying {@link OutputStream}.
     */
    protected void startingWrite() throws IOException {
        // to be over-ridden as needed
    }

    /**
     * Callback indicating that we have done writing to the underlying {@link OutputStream}.
     */
    protected void finishedWrite() throws IOException {
        // to be over-ridden as needed
    }

    /**
     * Change the range for a stream that has already been used.
     * 
     * @param start
     *            the first byte that should be written.
     * @param length
     *            the number of bytes that should be written.
     */
    protected void resetRange(long start, long length) {
        started = false;
        bytesUntilStart = start;
        toWrite = length;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.OutputStream#write(int)
     */
    @Override
    public void write(int b) throws IOException {
        // Leading bytes are dropped one at a time, and startingWrite is not called until the skip
        // count reaches zero.
        if (bytesUntilStart != 0) {
            --bytesUntilStart;
            return;
        }

        if (!started) {
            startingWrite();
            // If startingWrite moves the start through resetRange, this byte is not written and
            // started stays false.
            if (bytesUntilStart != 0)
                return;
            started = true;
        }

        // Once toWrite reaches zero, later bytes are dropped, and finishedWrite runs once on the
        // byte that uses up the range.
        if (toWrite != 0) {
            out.write(b);
            --toWrite;
            if (toWrite == 0)
                finishedWrite();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.OutputStream#write(byte[], int, int)
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        for (;;) {
            if (bytesUntilStart != 0) {
                // For example, with 5 bytes left to skip and len 3, all 3 are dropped and the
                // method returns with 2 still to skip.
                int toSkip = (int) Math.min(bytesUntilStart, len);
                bytesUntilStart -= toSkip;
                if (bytesUntilStart != 0)
                    return;
                len -= toSkip;
                off += toSkip;
            }

            if (len == 0)
                return;

            // started is set after the callback and the loop starts over, so a new skip set by
            // startingWrite applies to the rest of this same array.
            if (!started) {
                startingWrite();
                started = true;
                continue;
            }

            if (toWrite == 0)
                return;

            // For example, with toWrite 4 and len 10, 4 bytes are written, finishedWrite runs, and
            // the next pass returns.
            int writeLen = (int) Math.min(len, toWrite);
            out.write(b, off, writeLen);
            toWrite -= writeLen;
            off += writeLen;
            len -= writeLen;

            if (toWrite == 0)
                finishedWrite();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.OutputStream#flush()
     */
    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
