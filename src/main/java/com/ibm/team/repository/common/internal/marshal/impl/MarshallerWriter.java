/*
 * Wraps another Writer, forwarding every write, append, flush and close to it while keeping a
 * running total of the characters passed through, which getBytes reports. Each method adds to the
 * count before calling the delegate, so the total includes characters from a call that then threw.
 */
package com.ibm.team.repository.common.internal.marshal.impl;

import java.io.IOException;
import java.io.Writer;

public class MarshallerWriter
    extends Writer
{
    private final Writer writer;
    /**
     * Sum of char counts, not encoded bytes, so a surrogate pair adds two.
     */
    private int bytes;
    
    public MarshallerWriter(Writer writer)
    {
        this.writer = writer;
    }
    
    public void write(char[] cbuf, int off, int len) throws IOException
    {
        bytes += len;
        writer.write(cbuf, off, len);
    }
    
    public void write(char[] cbuf) throws IOException
    {
        bytes += cbuf.length;
        writer.write(cbuf);
    }
    
    public void write(int c) throws IOException
    {
        bytes += 1;
        writer.write(c);
    }
    
    public void write(String str, int off, int len) throws IOException
    {
        bytes += len;
        writer.write(str, off, len);
    }
    
    public void write(String str) throws IOException
    {
        bytes += str.length();
        writer.write(str);
    }

    public Writer append(CharSequence csq) throws IOException
    {
        bytes += csq.length();
        return writer.append(csq);
    }

    public Writer append(char c) throws IOException
    {
        bytes += 1;
        return writer.append(c);
    }

    public Writer append(CharSequence csq, int start, int end) throws IOException
    {
        // For start 2 and end 5, three characters are counted.
        bytes += (end - start);
        return writer.append(csq, start, end);
    }

    public void flush() throws IOException
    {
        writer.flush();
    }

    public void close() throws IOException
    {
        writer.close();
    }

    /**
     * The total covers everything since construction; nothing resets it, and close leaves it
     * unchanged.
     */
    public int getBytes()
    {
        return bytes;
    }
}
