package com.ibm.team.internal.repository.rcp.streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * A non-thread-safe {@link OutputStream} implementation that maintains its
 * buffer in memory in a single array.
 * 
 */
public class UnsynchronizedByteArrayOutputStream extends OutputStream {

    protected byte[] buffer;

    protected int pos;

    /**
     * Creates an {@link UnsynchronizedByteArrayOutputStream} with a new byte
     * array of size 32 as its buffer.
     */
    public UnsynchronizedByteArrayOutputStream() {
        this(32);
    }

    /**
     * Creates an {@link UnsynchronizedByteArrayOutputStream} with a new byte
     * array of the specified size as its buffer.
     * 
     * @param initialSize
     *            the initial size
     */
    public UnsynchronizedByteArrayOutputStream(int initialSize) {
        allocateBuffer(initialSize);
    }

    /**
     * Hook for overriding the buffer creation.
     * 
     * @param size
     */
    protected void allocateBuffer(int size) {
        buffer = new byte[size];
    }

    /**
     * Hook for overriding the buffer reallocation.
     * 
     * @param size
     */
    protected void reallocate(int size) {
        byte[] tmp = buffer;
        allocateBuffer(size);
        // Only the first pos bytes are copied; an override of allocateBuffer must make an array of
        // at least size bytes.
        System.arraycopy(tmp, 0, buffer, 0, pos);
    }

    @Override
    public void write(int b) {
        if (pos == buffer.length)
            reallocate(Math.max(pos * 2, pos + 1));
        buffer[pos++] = (byte) b;
    }

    @Override
    public void write(byte[] b) {
        write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) {
        if (buffer.length - pos < len)
            reallocate(Math.max(pos + len, buffer.length * 2));
        System.arraycopy(b, off, buffer, pos, len);
        pos += len;
    }

    /**
     * Writes the contents of the internal buffer to the given output stream.
     * 
     * @param out
     * @throws java.io.IOException
     */
    public void writeTo(OutputStream out) throws IOException {
        out.write(buffer, 0, pos);
    }

    /**
     * Discards all currently buffered input.
     */
    public void reset() {
        // The array is kept, and old bytes past size() stay in it until overwritten.
        pos = 0;
    }

    @Override
    public void flush() {
        // Not Implemented
    }

    @Override
    public void close() {
        // Not Implemented
    }

    /**
     * Creates a new byte array using the valid contents of the buffer.
     * 
     * @return the contents as a byte array
     */
    public byte[] toByteArray() {
        byte[] buf = new byte[pos];
        System.arraycopy(buffer, 0, buf, 0, pos);
        return buf;
    }

    /**
     * Provides non-copied access to the internal buffer.
     */
    public byte[] getBuffer() {
        // Only the first size() bytes are valid, and a later write may swap in a new array, so an
        // earlier reference can go stale.
        return buffer;
    }

    /**
     * Returns the number of bytes in the buffer.
     * 
     * @return the number of bytes
     */
    public int size() {
        return pos;
    }

    /**
     * Returns the contents, using the platform default character encoding.
     * 
     * @return the contents of this stream as a string
     */
    @Override
    public String toString() {
        // Decodes with the platform default charset, so the result can differ between systems.
        return new String(buffer, 0, pos);
    }

    /**
     * Returns the contents, using the given character encoding.
     * 
     * @param charset
     *            the character set name to use when creating the
     *            <code>String</code>
     * @return the contents of this stream in the named character set
     * @throws UnsupportedEncodingException
     *             thrown if the requested character set is not supported
     */
    public String toString(String charset) throws UnsupportedEncodingException {
        return new String(buffer, 0, pos, charset);
    }

    /**
     * Reads the contents of the given input stream into this output stream
     * until the end of the stream is reached.
     * 
     * @param in
     *            the input stream to read from
     * @throws IOException
     */
    public void readFrom(InputStream in) throws IOException {
        for (;;) {
            // At least 32768 free bytes are kept before each read. For example, capacity 40000
            // with pos 10000 grows to max(42768, 80000) = 80000.
            if (buffer.length - pos < 32768)
                reallocate(Math.max(pos + 32768, buffer.length * 2));
            int read = in.read(buffer, pos, buffer.length - pos);
            // Reads go on until in reports end of input, so a stream that never ends keeps this
            // call running.
            if (read == -1)
                break;
            pos += read;
        }
    }
}
