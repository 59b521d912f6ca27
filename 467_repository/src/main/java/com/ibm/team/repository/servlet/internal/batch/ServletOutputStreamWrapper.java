/*
 * Sends output to a servlet stream but spills it to a temporary file once a byte count is reached.
 * write counts bytes since the last flush, passes them straight through below maxSize, and caches
 * the rest in FileCachedContent. flush and close copy the cached bytes to the servlet stream in
 * 8192-byte blocks and delete the file, so byte order is kept.
 */
package com.ibm.team.repository.servlet.internal.batch;

import java.io.IOException;

import javax.servlet.ServletOutputStream;

public class ServletOutputStreamWrapper extends ServletOutputStream
{
    ServletOutputStream servletOutput;

    FileCachedContent cacheContent;
    int count = 0;
    int maxSize = 0;
    byte[] buffer  = new byte[8192];

    ServletOutputStreamWrapper(ServletOutputStream output, int size) throws IOException
    {
        servletOutput = output;
        maxSize = size;
    }

    private void flushCachedContent() throws IOException
    {
        if (cacheContent == null)
        {
            return;
        }
        cacheContent.closeOutput();

        int len = cacheContent.read(buffer);
        while ( len > 0)
        {
            servletOutput.write(buffer,0,len);
            len = cacheContent.read(buffer);
        }
        cacheContent.closeInput();
        cacheContent = null;
    }

    @Override
    public void close() throws IOException
    {
        if (cacheContent != null)
        {
            flushCachedContent();
        }
        servletOutput.close();
    }

    @Override
    public void flush() throws IOException
    {
        if (cacheContent != null)
        {
            flushCachedContent();
        }
        servletOutput.flush();
        count = 0;
    }

    @Override
    public void write(int b) throws IOException
    {
        count++;
        // With maxSize 4, bytes 1 to 3 go straight out, and byte 4 onward is cached until flush
        // resets count.
        if (count >= maxSize)
        {
            if (cacheContent == null)
            {
                cacheContent = new FileCachedContent();
            }
            cacheContent.write(b);
        }
        else
        {
            servletOutput.write(b);
        }
    }
}
