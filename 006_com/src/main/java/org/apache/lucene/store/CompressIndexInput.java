/*
 * Reads a file stored as compressed blocks and presents it as one contiguous stream of
 * uncompressed bytes. Subclasses supply the block count, the last block's length, and each block's
 * start and end offsets. loadBlock reads a block's bytes, decompresses them into a CompressBlock
 * and caches it. Block maps are shared by all inputs on the same file through a static cache keyed
 * by modification time, length and path, which a daemon timer prunes every 15 minutes. The read
 * position is kept as a block number plus an offset inside that block.
 */
package org.apache.lucene.store;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.collections.ReferenceMap;

public abstract class CompressIndexInput extends BufferedIndexInput 
{
    /**
     * Bounded stream over an IndexInput that stops at end, so decompression sees only one block's
     * compressed bytes.
     */
    private static class IndexInputStream extends InputStream
    {
        private final IndexInput input;
        private final long end;

        IndexInputStream(IndexInput input, long end)
        {
            this.input = input;
            this.end = Math.min(end, input.length());
        }

        public int read(byte[] b, int off, int len)
                throws IOException
        {
            long available;
            
            if ((available = (end - input.getFilePointer())) <= 0) 
                return -1;
                
            // A request is cut to the bytes left before end; for example, with 10 bytes left a len
            // of 100 reads only 10.
            len = (int) Math.min(len, available);
            input.readBytes(b, off, len);
            return len;
        }

        public int read() throws IOException 
        {
            return (input.getFilePointer() < end)
                       ? input.readByte() & 0xFF : -1;
        }
    }

    // For global cleanup of cache.
    private static final Map<String, Map<Long, CompressBlock>> globalCache;
    /**
     * Maps a file's absolute path to its current key in globalCache, so a changed file can drop
     * its old block map.
     */
    private static final Map<String, String> globalFileCache; 
    private static final Timer timer;

    static 
    {
        globalCache = new ReferenceMap();
        globalFileCache = new ReferenceMap();

        timer = new Timer("CompressCacheCleanupTimer", true); // daemon thread
        long timeout = 15 * (60 * 1000L);
        timer.schedule(new TimerTask() 
        {
            @Override
            public void run()
            {
                clean();
            }
        }, timeout, timeout);
    }

    final FSDirectory.FSIndexInput input;
    final long numBlocks;
    private SoftReference<Decompressor> decompressorRef;
    private final int lastBlockLength;
    private Map<Long, CompressBlock> cache;
    private boolean isClone = false;
    private SoftReference<CompressBlock> currBlockRef;

    private long currBlockNum;
    private int currBufStart;

    public CompressIndexInput(File path) throws IOException 
    {
        super();

        // Runs before any field here is set, so an override must not rely on input, cache or block
        // state.
        subInitiliaze();

        this.input = new FSDirectory.FSIndexInput(path);
        this.cache = getCache(path);

        // Restore the file pointer after reading the number of blocks.
        long pos = this.input.getFilePointer();
        this.numBlocks = loadNumBlocks(this.input); 
        // loadNumBlocks may move the file pointer, so the pointer is put back and
        // readLastBlockLength starts from the same position.
        this.input.seek(pos);

        this.lastBlockLength = readLastBlockLength(this.input);

        // Blocks are numbered from 1.
        if (this.numBlocks != 0) 
            this.currBlockNum = 1;
    }

    private static Map<Long, CompressBlock> getCache(File file)
    {
        // The key joins last-modified time, length and path, so rewriting a file changes its key
        // and the file gets a fresh block map.
        StringBuilder key = new StringBuilder();
        key.append(file.lastModified()).append('.')
           .append(file.length()).append('.');

        // Path is appended in reverse order.
        String path = file.getAbsolutePath();
        for (int i = path.length() - 1; i >= 0; i--)
            key.append(path.charAt(i));

        return getCache(file, key.toString());
    }

    private static synchronized Map<Long, CompressBlock> getCache(File file, String key)
    {
        Map<Long, CompressBlock> result = globalCache.get(key);
        if (result == null) 
        {
            // A new key for a known path means the file changed, so the block map under its old
            // key is dropped before a new one is made.
            removeFile(file);
            // The map is synchronized because every input opened on the same file shares it.
            result = Collections.synchronizedMap(new ReferenceMap());
            globalCache.put(key, result);
        }
        globalFileCache.put(file.getAbsolutePath(), key);
        return result;
    }

    public static synchronized void removeFile(File file)
    {
        String oldKey = globalFileCache.remove(file.getAbsolutePath());
        if (oldKey != null)
            globalCache.remove(oldKey);
    }

    // Drops caches no longer referenced by any file path.
    private static synchronized void quickClean()
    {
        globalCache.keySet().retainAll(globalFileCache.values());
    }

    private static synchronized Set<String> getFilePaths()
    {
        // Returns a copy, so clean can call removeFile while iterating without holding the lock.
        return new HashSet<String>(globalFileCache.keySet());
    }

    private static void clean()
    {
    	// Start by using fast cleanup method to eliminate any stale caches
    	quickClean();

        Set<String> filePaths = getFilePaths();
        for (String path : filePaths)
        {
        	// Then for each path in our cache set, validate that the backing file still exists
            File file = new File(path);
            if (!file.exists()) 
                removeFile(file);
        }
    }

    private Decompressor loadDecompressor()
    {
        // The decompressor is held softly and is rebuilt on demand if the garbage collector has
        // reclaimed it.
        Decompressor result = (decompressorRef == null) ? null : decompressorRef.get();
        if (result != null) 
            return result;

        result = new LZ1226Codec();
        decompressorRef = new SoftReference<Decompressor>(result);
        return result;
    }

    private CompressBlock loadCurrBlock() 
            throws IOException
    {
        return loadCurrBlock(currBlockNum);
    }

    private CompressBlock loadCurrBlock(long blockNum) 
            throws IOException
    {
        CompressBlock result = (currBlockRef == null) ? null : currBlockRef.get();
        if ((result != null) && (result.blockNum == blockNum)) 
            return result;

        result = loadBlock(blockNum);
        currBlockRef = new SoftReference<CompressBlock>(result);

        // loadBlock resets bufStart to 0, so reloading the same block restores the saved offset,
        // while moving to another block takes its start and number as the new position.
        if (result.blockNum == currBlockNum)
            result.bufStart = currBufStart;
        else
        {
            currBufStart = result.bufStart;
            currBlockNum = result.blockNum;
        }
        return result;
    }

    protected void subInitiliaze()
    {
    }

    abstract long loadNumBlocks(FSDirectory.FSIndexInput in) 
            throws IOException;

    abstract int readLastBlockLength(FSDirectory.FSIndexInput in) 
            throws IOException;

    protected void readInternal(byte[] b, int offset, int length) 
            throws IOException
    {
        int numToRead;
        CompressBlock currBlock = loadCurrBlock();

        while (length > 0) 
        {
            // Example with BLOCK_SIZE 524288: a non-final block that decompressed to 524000 bytes,
            // read at offset 523990 for 100 bytes, copies 10 real bytes; the next pass finds
            // nothing left and fills 90 zeros up to the block boundary.
            numToRead = Math.min(length, currBlock.bufLength - currBufStart);
            if (numToRead != 0)
                System.arraycopy(currBlock.buffer, currBufStart, b, offset, numToRead);
            else if (currBlock.blockNum != numBlocks) // Null bytes before EOF. 
            {
                numToRead = Math.min(length, CompressBlock.BLOCK_SIZE - currBufStart);
                Arrays.fill(b, offset, offset + numToRead, (byte) 0);
            }

            currBufStart += numToRead;
            // Reaching BLOCK_SIZE moves to the next block, which loadCurrBlock makes current at
            // offset 0.
            if (currBufStart == CompressBlock.BLOCK_SIZE) 
                // All read out.
                currBlock = loadCurrBlock(currBlock.blockNum + 1);
            length -= numToRead;
            offset += numToRead;
        }
    }

    public Object clone() 
    {
        CompressIndexInput clone = (CompressIndexInput) super.clone();
        // A clone shares the underlying file input, so this flag keeps close on a clone from
        // closing the input the original still uses.
        clone.isClone = true;
        return clone;
    }

    public void close() 
            throws IOException
    {
        if (!isClone) 
            input.close();

        // Release references for garbage collection.
        cache = null;
        currBlockRef = null;
        decompressorRef = null;
    }

    protected void seekInternal(final long pos) 
            throws IOException
    {
        // Example: pos 600000 gives block 1 + 600000 / 524288 = 2 and offset 600000 - 524288 =
        // 75712; the block itself is loaded on the next read.
        long blockNum = 1 + pos / CompressBlock.BLOCK_SIZE;
        this.currBlockNum = blockNum;
        this.currBufStart = (int) (pos - Math.max(0, blockNum - 1) * CompressBlock.BLOCK_SIZE);
    }

    public long length() 
    {
        // All blocks but the last count as full; for example, 3 blocks with a last length of 1000
        // give 2 * 524288 + 1000 = 1049576.
        return (Math.max(0, numBlocks - 1) * CompressBlock.BLOCK_SIZE) + lastBlockLength;
    }

    abstract long getStartingOffset(long blockNum) 
            throws IOException;

    abstract long getEndingOffset(long blockNum) 
            throws IOException;

    CompressBlock loadBlock(long blockNum) 
            throws IOException
    {
        // Block numbers run from 1 to numBlocks.
        if ((blockNum <= 0) || (blockNum > this.numBlocks))
            throw new RuntimeException("Bad block num " + blockNum + ". Legal range is 1 - " + this.numBlocks);

        Long key = new Long(blockNum);
        CompressBlock block = this.cache.get(key);
        if (block != null) 
        {
            block.bufStart = 0; // Reset for future use.
            return block;
        }
        else 
        {
            block = new CompressBlock();
            block.blockNum = blockNum;
        }

        long startingOffset = getStartingOffset(blockNum);
        long endOffset = getEndingOffset(blockNum);
        // Equal offsets mean a stored empty block, which gets length 0 and is returned without
        // being cached.
        if ((startingOffset == endOffset) || (blockNum == 0))
        {
            block.bufLength = 0;
            block.bufStart = 0;
            return block; // Nothing to read.
        }

        // Else, there is something to read.
        this.input.seek(startingOffset);
        InputStream in = new IndexInputStream(this.input, endOffset);

        int offset = 0;
        try
        {
            int length;
            // Compressed bytes are read into the block's own buffer, at most MAX_INPUT_SIZE of
            // them, until the bounded stream reports end.
            while ((length = in.read(block.buffer,
                                     offset,
                                     CompressBlock.MAX_INPUT_SIZE - offset)) != -1) 
                offset += length;
        }
        catch (Exception e) 
            { e.printStackTrace(); }
        finally 
            { in.close(); }

        Decompressor decompressor = loadDecompressor();
        decompressor.decompress(block.buffer, 0, offset);
        // The decompressed output is copied back over the compressed bytes in the same buffer, so
        // a block needs only one array.
        System.arraycopy(decompressor.getOutput(), 0, block.buffer, 0, decompressor.count());

        // Set buffer length and start;
        block.bufLength = decompressor.count();
        block.bufStart = 0;

        // Fill null bytes after buffer length within block.
        Arrays.fill(block.buffer, decompressor.count(), CompressBlock.BLOCK_SIZE, (byte) 0);
            
        // Cache the block.
        this.cache.put(key, block);

        return block;
    }
}
