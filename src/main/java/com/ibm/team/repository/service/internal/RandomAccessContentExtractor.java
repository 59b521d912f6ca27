/*
 * Copies one stored content's bytes into a random-access source, held either as an in-memory byte
 * array or as a temporary file. The size limits and the temp directory are fixed at construction.
 * extract does the copy and replaces the source, which contentSource returns; it is null before
 * the first extract.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.internal.content.ByteArrayContentSource;
import com.ibm.team.repository.common.internal.content.FileContentSource;
import com.ibm.team.repository.common.internal.content.RandomAccessContentSource;
import com.ibm.team.repository.service.internal.db.filestorage.StoredContent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RandomAccessContentExtractor implements IStoredContentExtractor {

    /**
     * Content longer than this never stays in memory.
     */
    private long fMaxInMemorySize;
    /**
     * Content up to this length always stays in memory, whatever the free heap, even when this
     * exceeds the maximum.
     */
    private int fInMemoryBufferSize;
    private File fCompressionTempDir;
    private RandomAccessContentSource fContentSource;
    
    public RandomAccessContentExtractor(long inMemoryMax, int bufferSize, File tempDir) {
        maxInMemorySize(inMemoryMax);
        inMemoryBufferSize(bufferSize);
        compressionTempDir(tempDir);
    }
    
    public RandomAccessContentSource contentSource() {
        return fContentSource;
    }
    
    private void contentSource(RandomAccessContentSource source) {
        fContentSource = source;
    }
    
    private long maxInMemorySize() {
        return fMaxInMemorySize;
    }
    
    private int inMemoryBufferSize() {
        return fInMemoryBufferSize;
    }
    
    private void maxInMemorySize(long maxSize) {
        fMaxInMemorySize = maxSize;
    }
    
    private void inMemoryBufferSize(int bufferSize) {
        fInMemoryBufferSize = bufferSize;
    }
    
    private File compressionTempDir() {
        return fCompressionTempDir;
    }
    
    private void compressionTempDir(File tempDir) {
        fCompressionTempDir = tempDir;
    }

    /**
     * Content that passes okToBufferInMemory is pumped into a byte array; otherwise it goes into a
     * new file with prefix "base" in the compression temp dir. Each output stream is closed in a
     * finally block, even when pumping fails.
     */
    public void extract(StoredContent content) throws IOException, FileNotFoundException {
        if (okToBufferInMemory(content.size())) {
            ByteArrayOutputStream byteout = new ByteArrayOutputStream();
            try {
                BytePump.pumpFromContent(content, byteout);
            } finally {
                byteout.close();
            }
            contentSource(new ByteArrayContentSource(byteout.toByteArray()));
        } else {
            File baseFile = File.createTempFile("base", null, compressionTempDir()); 
            FileOutputStream baseout = new FileOutputStream(baseFile);
            try {
                BytePump.pumpFromContent(content, baseout);
            } finally {
                baseout.close();
            }
            contentSource(new FileContentSource(baseFile, true));
        }
    }

    /**
     * Between the two limits, the length must be at most 1% of the JVM's currently free heap: with
     * 400 MB free the limit is 4 MB, so 3 MB is buffered and 5 MB goes to a file.
     */
    private boolean okToBufferInMemory(long length) {
        //files smaller than this buffer size are always OK
        if (length <= inMemoryBufferSize()) {
            return true;
        }
        //files larger than this maximum size are NEVER OK
        if (length > maxInMemorySize()) {
            return false;
        }
        /*
         * Only if available memory is sufficient do we satisfy the file length.
         */
        long freeMemory = Runtime.getRuntime().freeMemory();
        long onePct = freeMemory / 100L;
        boolean ok = length <= onePct;
        return ok;
    }
    
}
