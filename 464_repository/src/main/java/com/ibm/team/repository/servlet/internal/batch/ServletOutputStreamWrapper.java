/*
 * Passes bytes to the batch response's output stream until maxSize bytes have been counted since
 * the last flush, then diverts later bytes into a FileCachedContent. That cache is copied to the
 * real stream on the next flush or close. count, maxSize and the cache form shared state across
 * write and flush, and the copy loop reuses one 8192-byte buffer.
 */
package com.ibm.team.repository.servlet.internal.batch;

import java.io.IOException;

import javax.servlet.ServletOutputStream;

public class ServletOutputStreamWrapper extends ServletOutputStream
{
    ServletOutputStream servletOutput;
    FileCachedContent cacheContent;
    /**
     * Bytes written since the last flush; flush resets it and close does not.
     */
    int count = 0;
    int maxSize = 0;
    byte[] buffer = new byte[8192];

    ServletOutputStreamWrapper(ServletOutputStream output, int size) throws IOException
    {
        servletOutput = output;
        maxSize = size;
    }

    /**
     * Copies the cache out in chunks of up to 8192 bytes until read returns 0 or less, then closes
     * it. The next overflow creates a fresh cache.
     */
    private void flushCachedContent() throws IOException
    {
        if(cacheContent == null)
        {
            return;
        }
        
        int len = cacheContent.read(buffer);
        while(len > 0)
        {
            servletOutput.write(buffer, 0, len);
            len = cacheContent.read(buffer);
        }
        
        cacheContent.close();
        cacheContent = null;       
    }
    
    @Override
    public void close() throws IOException
    {
        if(cacheContent != null)
        {
            flushCachedContent();
        }
        
        servletOutput.close();
    }

    @Override
    public void flush() throws IOException
    {
        if(cacheContent != null)
        {
            flushCachedContent();
        }
        
        servletOutput.flush();
        count = 0;
    }
    
    /**
     * Only single-byte write is overridden, so array writes inherited from OutputStream arrive
     * here one byte at a time. With maxSize 8192, bytes 1 to 8191 pass straight through and byte
     * 8192 onward is cached; with maxSize 0 every byte is cached until flush.
     */
    @Override
    public void write(int b) throws IOException
    {
        count ++;
        // once the servlet buffer size is reached, further bytes go to a file cache until the next flush
        if(count >= maxSize)
        {
            if(cacheContent == null)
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
