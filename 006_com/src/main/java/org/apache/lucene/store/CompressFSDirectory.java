/*
 * File-system directory whose inputs and outputs go through compressing streams. The first
 * openInput or createOutput call on an instance deletes any leftover subdirectories whose names
 * start with PREFIX. Each output is given a distinct temporary name built from PREFIX and a
 * counter. Writes stop with IndexWriterInterruptException once the directory reports it is
 * interrupted.
 */
package org.apache.lucene.store;

import com.ibm.es.nuvo.indexer.ExtendedIndexWriter;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class CompressFSDirectory extends ExtendedIndexWriter.ExtendedFSDirectory 
{
    private static final String PREFIX = "cmpFS-";
    private final AtomicLong tmpCounter;
    private final AtomicBoolean needsCleaning;

    protected CompressFSDirectory()
    {
        this.tmpCounter = new AtomicLong();
        // Starts true so that cleanup runs once; getAndSet lets only the first caller, on any
        // thread, perform it.
        this.needsCleaning = new AtomicBoolean(true);
    }

    /**
     * The buffer size is ignored.
     */
    public IndexInput openInput(String name, int bufferSize) throws IOException 
    {
        return openInput(name);
    }

    @Override
    public IndexInput openInput(String name) throws IOException 
    {
        IndexInput result;
        
        if (needsCleaning.getAndSet(false)) 
            clean();
        
        result = new SimpleCompressIndexInput(new File(super.getFile(), name));
        return result;
    }

    @Override
    public IndexOutput createOutput(String name) throws IOException 
    {
        if (needsCleaning.getAndSet(false)) 
            clean();
        
        File dir = super.getFile();
        File file = new File(dir, name);
        // An existing file is deleted before writing; if the deletion fails, the call throws
        // instead of writing over the file.
        if (file.exists() && !file.delete()) 
            throw new IOException("Cannot overwrite: " + file);

        return new CompressIndexOutput(file, PREFIX + Long.toString(tmpCounter.getAndIncrement()))
        {
            @Override
            protected void flushBuffer(byte[] b, int offset, int len) throws IOException
            {
                // Checked before each buffer flush, so an interrupted write stops at the next
                // flush.
                if (CompressFSDirectory.this.isInterrupted()) 
                    throw new ExtendedIndexWriter.IndexWriterInterruptException();

                super.flushBuffer(b, offset, len);
            }
        };
    }

    @Override
    public long fileLength(String name) 
    {
        // Opens the file only to read the length the input reports; any IOException gives 0.
        long result = 0;
        
        try 
        {
            IndexInput input = openInput(name);
            try 
                { result = input.length(); }
            finally 
                { input.close(); }
        } 
        catch (IOException e) {}
        
        return result;
    }

    private void clean()
    {
        File dir = super.getFile();
        File[] files = dir.listFiles(new FileFilter() 
        {    
             public boolean accept(File pathname) {
                return ((pathname.isDirectory()) && (pathname.getName().startsWith(PREFIX)));
             }
        });
        for (File f : files) 
            clean(f);
    }

    /**
     * Deletes a directory tree depth first, emptying and removing children before the directory
     * itself; a plain file passed in is left alone.
     */
    private static void clean(File file)
    {
        if (!file.isDirectory())
            return;

        File[] files = file.listFiles();
        for (File f : files) 
        {
            clean(f);
            f.delete();
        }
        file.delete();
    }
}
