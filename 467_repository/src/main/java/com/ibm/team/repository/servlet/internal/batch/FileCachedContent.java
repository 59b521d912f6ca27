/*
 * Buffers bytes in a temporary file created at construction: bytes are written one at a time, then
 * read back in blocks, after which the file is deleted. Calls must go write, closeOutput, read,
 * closeInput. Output is buffered and only reaches the file when closed, and closeInput deletes the
 * file.
 */
package com.ibm.team.repository.servlet.internal.batch;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCachedContent
{
    private File file;
    private OutputStream outputStream;
    private InputStream inputStream;

    public FileCachedContent() throws IOException
    {
        file = createCacheFile();
    }

    private File createCacheFile() throws IOException
    {
        // With a null suffix, createTempFile uses .tmp and places the file in the default
        // temporary directory.
        File cacheFile = File.createTempFile("com.ibm.team.repository.servlet.batch.cache.", null);
        return cacheFile;
    }

    public void closeInput() throws IOException
    {
        if (inputStream != null)
        {
            inputStream.close();
        }
        file.delete();
    }

    public void closeOutput() throws IOException
    {
        if (outputStream != null)
        {
            outputStream.close();
        }
    }

    public int read(byte[] b) throws IOException
    {
        if (inputStream == null)
        {
            inputStream = new BufferedInputStream(new FileInputStream(file));
        }
        return inputStream.read(b);
    }

    public void write(int b) throws IOException
    {
        if (outputStream == null)
        {
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
        }
        outputStream.write(b);
    }

}
