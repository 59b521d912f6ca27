package com.ibm.team.internal.repository.rcp.streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An {@link InputStream} that copies all bytes that it reads to one or more
 * associated {@link OutputStream}.
 * 
 */
public class TeeInputStream extends InputStream {

    /**
     * The input stream from which to read.
     */
    protected final InputStream in;

    /**
     * The output streams to which to write the bytes that are read.
     */
    protected final OutputStream[] out;

    /**
     * The number of bytes that have been read from the {@link InputStream}
     * since {@link #mark} or {@link #reset}. Bytes already written to the
     * {@link OutputStream}s are not written again until this catches up with
     * {@link #writtenSinceMark}. This allows {@link #mark} and {@link #reset}
     * to work.
     */
    protected long readSinceReset;

    /**
     * The number of bytes that have been written to the {@link OutputStream}
     * since {@link #mark}.
     */
    protected long writtenSinceMark;

    /**
     * Creates a new {@link TeeInputStream}.
     * 
     * @param in
     *            the {@link InputStream} from which to read
     * @param out
     *            the {@link OutputStream}s to which the read bytes are written
     */
    public TeeInputStream(InputStream in, OutputStream[] out) {
        if (in == null)
            throw new IllegalArgumentException();
        if (out == null)
            throw new IllegalArgumentException();
        if (out.length == 0)
            throw new IllegalArgumentException();

        // Every output must be non-null; the array is kept as given, not copied.
        for (int i = out.length; i-- != 0;)
            if (out[i] == null)
                throw new IllegalArgumentException();

        this.in = in;
        this.out = out;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.InputStream#read()
     */
    @Override
    public int read() throws IOException {
        int read = in.read();
        if (read != -1) {
            // After reset, bytes read again up to the furthest point already written are not
            // copied a second time.
            if (writtenSinceMark == readSinceReset) {
                // Outputs are written from the last index to the first.
                for (int i = out.length; i-- != 0;)
                    out[i].write(read);
                ++readSinceReset;
                ++writtenSinceMark;
            } else
                ++readSinceReset;
        }
        return read;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.InputStream#read(byte[])
     */
    @Override
    public int read(byte[] b) throws IOException {
        int read = in.read(b);
        if (read != -1) {
            if (writtenSinceMark < readSinceReset + read) {
                // start is the index in b of the first byte not yet written. For example, with
                // writtenSinceMark 10, readSinceReset 6 and read 8, start is 4 and 4 bytes are
                // written.
                int start = (int) (writtenSinceMark - readSinceReset), len = read - start;
                for (int i = out.length; i-- != 0;)
                    out[i].write(b, start, len);
                readSinceReset += read;
                writtenSinceMark += len;
            } else
                readSinceReset += read;
        }
        return read;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.InputStream#read(byte[], int, int)
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int read = in.read(b, off, len);
        if (read != -1) {
            if (writtenSinceMark < readSinceReset + read) {
                // Same as in read(byte[]), but shifted by off into the caller's array.
                int start = (int) (writtenSinceMark - readSinceReset) + off, partLen = read - (start - off);
                for (int i = out.length; i-- != 0;)
                    out[i].write(b, start, partLen);
                readSinceReset += read;
                writtenSinceMark += partLen;
            } else
                readSinceReset += read;
        }
        return read;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.InputStream#available()
     */
    @Override
    public int available() throws IOException {
        return in.available();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.InputStream#close()
     */
    @Override
    public void close() throws IOException {
        // Only in is closed; the outputs stay open.
        in.close();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.InputStream#mark(int)
     */
    @Override
    public void mark(int readlimit) {
        in.mark(readlimit);
        // Both counters start over at the new mark, because everything before it has already been
        // written.
        readSinceReset = 0;
        writtenSinceMark = 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.InputStream#reset()
     */
    @Override
    public void reset() throws IOException {
        in.reset();
        // writtenSinceMark is kept so that re-read bytes are not copied again.
        readSinceReset = 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.InputStream#markSupported()
     */
    @Override
    public boolean markSupported() {
        return in.markSupported();
    }
}
