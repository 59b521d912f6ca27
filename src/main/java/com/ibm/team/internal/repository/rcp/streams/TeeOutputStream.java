package com.ibm.team.internal.repository.rcp.streams;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An {@link OutputStream} that writes everything it is given to one or more
 * associated {@link OutputStream}.
 * 
 */
public class TeeOutputStream extends OutputStream {

    /**
     * The streams to which to write the bytes that are given.
     */
    protected final OutputStream[] out;

    /**
     * Creates a new {@link TeeOutputStream}.
     * 
     * @param out
     *            the {@link OutputStream}s to which the given bytes are written
     */
    public TeeOutputStream(OutputStream... out) {
        if (out == null)
            throw new IllegalArgumentException();
        if (out.length == 0)
            throw new IllegalArgumentException();

        // At least one stream, and no nulls; the array is kept as given, not copied.
        for (int i = out.length; i-- != 0;)
            if (out[i] == null)
                throw new IllegalArgumentException();

        this.out = out;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.OutputStream#write(int)
     */
    @Override
    public void write(int b) throws IOException {
        // Streams are written from last to first, so if one throws, those at lower indexes do not
        // get the bytes.
        for (int i = out.length; i-- != 0;)
            out[i].write(b);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.OutputStream#write(byte[])
     */
    @Override
    public void write(byte[] b) throws IOException {
        for (int i = out.length; i-- != 0;)
            out[i].write(b);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.OutputStream#write(byte[], int, int)
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        for (int i = out.length; i-- != 0;)
            out[i].write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        for (int i = out.length; i-- != 0;)
            out[i].flush();
    }

    @Override
    public void close() throws IOException {
        // Every stream gets a close attempt even if one fails, and the first failure seen, at the
        // highest failing index, is rethrown.
        Exception firstException = null;
        for (int i = out.length; i-- != 0;)
            try {
                out[i].close();
            } catch (Exception e) {
                if (firstException == null)
                    firstException = e;
            }
        // Any checked exception from OutputStream.close must be an IOException, so the cast holds.
        if (firstException != null)
            if (firstException instanceof RuntimeException)
                throw (RuntimeException) firstException;
            else
                throw (IOException) firstException;
    }
}
