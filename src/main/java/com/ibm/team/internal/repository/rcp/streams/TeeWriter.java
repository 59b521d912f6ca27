package com.ibm.team.internal.repository.rcp.streams;

import java.io.IOException;
import java.io.Writer;

/**
 * A {@link Writer} that writes everything it is given to one or more associated
 * {@link Writer}.
 * 
 */
public class TeeWriter extends Writer {

    /**
     * The streams to which to write the bytes that are given.
     */
    protected final Writer[] out;

    /**
     * Creates a new {@link TeeWriter}.
     * 
     * @param out
     *            the {@link Writer}s to which the given bytes are written
     */
    public TeeWriter(Writer[] out) {
        if (out == null)
            throw new IllegalArgumentException();
        if (out.length == 0)
            throw new IllegalArgumentException();

        // At least one writer, and no nulls; the array is kept as given, not copied.
        for (int i = out.length; i-- != 0;)
            if (out[i] == null)
                throw new IllegalArgumentException();

        this.out = out;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.Writer#write(int)
     */
    @Override
    public void write(int b) throws IOException {
        // Writers are called from last to first, so if one throws, those at lower indexes miss the
        // data.
        for (int i = out.length; i-- != 0;)
            out[i].write(b);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.Writer#write(char[])
     */
    @Override
    public void write(char[] b) throws IOException {
        for (int i = out.length; i-- != 0;)
            out[i].write(b);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.Writer#write(char[], int, int)
     */
    @Override
    public void write(char[] b, int off, int len) throws IOException {
        for (int i = out.length; i-- != 0;)
            out[i].write(b, off, len);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.Writer#write(java.lang.String)
     */
    @Override
    public void write(String str) throws IOException {
        for (int i = out.length; i-- != 0;)
            out[i].write(str);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.Writer#write(java.lang.String, int, int)
     */
    @Override
    public void write(String str, int off, int len) throws IOException {
        for (int i = out.length; i-- != 0;)
            out[i].write(str, off, len);
    }

    @Override
    public Writer append(char c) throws IOException {
        for (int i = out.length; i-- != 0;)
            out[i].append(c);
        // This TeeWriter is returned, not the result of any underlying append, so chained calls
        // still reach every writer.
        return this;
    }

    @Override
    public Writer append(CharSequence csq) throws IOException {
        for (int i = out.length; i-- != 0;)
            out[i].append(csq);
        return this;
    }

    @Override
    public Writer append(CharSequence csq, int start, int end) throws IOException {
        for (int i = out.length; i-- != 0;)
            out[i].append(csq, start, end);
        return this;
    }

    @Override
    public void flush() throws IOException {
        for (int i = out.length; i-- != 0;)
            out[i].flush();
    }

    @Override
    public void close() throws IOException {
        // Every writer gets a close attempt even if one fails, and the first failure seen, at the
        // highest failing index, is rethrown.
        Exception firstException = null;
        for (int i = out.length; i-- != 0;)
            try {
                out[i].close();
            } catch (Exception e) {
                if (firstException == null)
                    firstException = e;
            }
        // Any checked exception from Writer.close must be an IOException, so the cast holds.
        if (firstException != null)
            if (firstException instanceof RuntimeException)
                throw (RuntimeException) firstException;
            else
                throw (IOException) firstException;
    }
}
