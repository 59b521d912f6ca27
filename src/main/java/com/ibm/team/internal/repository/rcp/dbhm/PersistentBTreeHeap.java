package com.ibm.team.internal.repository.rcp.dbhm;

import com.ibm.team.internal.repository.rcp.util.FileChannelUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.TreeSet;

/**
 * PersistentBTreeHeap
 * 
 *
 */
public class PersistentBTreeHeap extends BTreeHeap implements PersistentBTreeAllocator {

	public static final long MAGIC = -2401053086532404614L;
	public static final int HEAP_TRAILER_SIZE = 16; // 0: magic.8, 8: postHeapBytes.4, 12: userPostHeapBytes.4
	
	protected boolean mustWriteTrailer;
    protected byte[] originalBTreePersistedBytes;
	protected byte[] originalPersistedBytes;
	protected byte[] bTreeBytesToPersist;
    protected byte[] bytesToPersist;

	protected boolean closed;
    
	protected long origWorkingAreaSize;

    public PersistentBTreeHeap (String path) throws IOException {
        this (new File (path));
    }

    public PersistentBTreeHeap (File f) throws IOException {
        boolean success = false;
        try {
            init (f);
            success = true;
        } finally {
            if (!success && raf != null) {
                try {
                    (raf).getFile().close();
                } catch (IOException e) {}
            }
        }
    }

    @Override
    protected void init (File f) throws IOException{
        doInit (f);
        long len = FileChannelUtil.getLengthUninterrupted(raf);
        if (len != 0) {
            if (len < HEAP_TRAILER_SIZE) {
                // A non-empty file must at least hold the 16-byte trailer.
                throw new BadHeapException ("Not a heap file: " + f.getAbsolutePath());
            }
            long offset = len - HEAP_TRAILER_SIZE;
            ByteBuffer buf = ByteBuffer.allocate (HEAP_TRAILER_SIZE);
            readFully (buf, offset);
            buf.rewind();
            if (buf.getLong () != MAGIC) {
                throw new BadHeapException ("Not a heap file: " + f.getAbsolutePath());
            }
            int dataLen = buf.getInt ();
            // Each length must fit in the bytes before the trailer.
            if (dataLen > offset || dataLen < 0) {
                throw new BadHeapException ("Invalid persisted bytes length in " + f.getAbsolutePath());
            }
            
            // get the length of the subclass data, which is stored after the BTree data
            int userDataLen = buf.getInt ();
            if (userDataLen > offset || userDataLen < 0) {
                throw new BadHeapException ("Invalid user persisted bytes length in " + f.getAbsolutePath());
            }
            // File layout is [working area][BTree data][user data][magic][two lengths]. Example: a
            // 1000-byte file with 16 BTree bytes and no user bytes gives offset 984 and a working
            // area of 968.
            origWorkingAreaSize = workingAreaSize = offset - dataLen - userDataLen;
            
            // read the bytes of the PersistentBTree 
            byte[] data = new byte[dataLen];
            if (dataLen != 0) {
                buf = ByteBuffer.wrap (data);
                readFully (buf, workingAreaSize);
            }
            originalBTreePersistedBytes = data;
            
            
            // same for the subclass data ... located right after the BTree data
            data = new byte[userDataLen];
            if (userDataLen != 0) {
                buf = ByteBuffer.wrap (data);
                readFully (buf, workingAreaSize + dataLen);
            }
            originalPersistedBytes = data;
        } else {
            // if the file is empty, will need to write a trailer later
            mustWriteTrailer = true;
            // An empty file is a new heap with no persisted data.
            originalBTreePersistedBytes = originalPersistedBytes = new byte[0];
        }
        bTreeBytesToPersist = originalBTreePersistedBytes;
        bytesToPersist = originalPersistedBytes;
        freeBlocks = new TreeSet<> ();
        // Must run last, because the PersistentBTree constructor reads its state through
        // getBTreePersistedData(), which needs bTreeBytesToPersist set.
        freeTable = getBTreeImpl();
    }

    /**
     * clear 
     * 
     * frees the Heap and the persisted BTree data.  
     * After calling this method, the next persist will save the cleared heap data.
     */
    @Override
    public void clear() throws IOException {
    	// The original is cleared too, so the emptied BTree bytes alone do not count as a change.
    	originalBTreePersistedBytes = bTreeBytesToPersist = new byte[0];
    	
    	super.clear();
    }
    
	/**
	 * getBTreeImpl 
	 * 
	 * BTreeHeap uses a BTree of its own for maintaining the freelist
	 * 
	 * @return a PersistentBTree for the freelist
	 */
	@Override
	protected BTree getBTreeImpl() throws IOException {
		return new PersistentBTree (16, 8192, ByteBTreeComparator.CMP, this, raf);
	}
    
	/**
	 * allocateAtEnd 
	 *
	 * Marks the trailer for rewriting when the working area grows past its persisted size.
	 */
    @Override
    protected long allocateAtEnd (long size) throws IOException {
        long result = super.allocateAtEnd (size);
        // workingAreaSize is still the old end here, since allocate raises it after this returns.
        // metaDataChanged() also sees the growth at persist time.
        if (workingAreaSize > origWorkingAreaSize) {
            mustWriteTrailer = true;
        }
        return result;
    }

    /**
     * close 
     * 
     * persists the byte streams and closes the file
     *
     * @throws DBHMException if persisting fails 
     */
    public void close () throws IOException {
        
    	// On any persist failure the file is still closed and closed is set, so finalize does not
    	// retry. The cause is rethrown wrapped.
    	try {
            persist ();
        } catch (IllegalStateException e) {
            raf.getFile().close();
            closed = true;
            throw new DBHMException(e);
        } catch (IOException e) {
            raf.getFile().close();
            closed = true;
            throw new DBHMException(e);
        }
        
        raf.getFile().close();
        closed = true;
    }

    /**
     * persist
     * 
     * Syncs the free table and writes the trailer after the working area if anything changed.
     */
    public void persist () throws IOException {
    	
        // Sync first: it stores the free table's state through setBTreePersistentData, changing
        // bTreeBytesToPersist before the comparison below.
        freeTable.sync();

    	if ((mustWriteTrailer || persistedBytesChanged() || metaDataChanged())) {
            // Trailer layout: BTree data, user data, magic, BTree data length, user data length
            ByteBuffer buf = ByteBuffer.allocate (HEAP_TRAILER_SIZE + bytesToPersist.length + bTreeBytesToPersist.length);
            buf.put(bTreeBytesToPersist);
            buf.put(bytesToPersist);
            buf.putLong (MAGIC);
            buf.putInt (bTreeBytesToPersist.length);
            buf.putInt (bytesToPersist.length);
            buf.flip();
            // The trailer starts right at workingAreaSize, replacing any old trailer. Setting the
            // length then drops stale bytes when the working area shrank.
            writeFully (buf, workingAreaSize);
            FileChannelUtil.setLengthUninterrupted(raf,  workingAreaSize + HEAP_TRAILER_SIZE + bytesToPersist.length + bTreeBytesToPersist.length);
            // Subsequent flushes do not have to rewrite the metadata, only if the metadata is changed or the file(s) extended
            mustWriteTrailer = false; 
            // Records what was written, so the next persist skips the trailer unless something
            // changes again.
            writtenMetaData();
            writtenBytesChanged();
        }
        
    }
    
    protected void writtenBytesChanged() {
        originalPersistedBytes = bytesToPersist;
        originalBTreePersistedBytes = bTreeBytesToPersist;
    }
    
    protected boolean persistedBytesChanged() { 
    	if (Arrays.equals(bytesToPersist, originalPersistedBytes)&& Arrays.equals(bTreeBytesToPersist, originalBTreePersistedBytes)) 
    		return false;
    	
        return true;
    }
    
    protected void writtenMetaData() {
        origWorkingAreaSize = workingAreaSize;
    }
    
    protected boolean metaDataChanged() {
        if (workingAreaSize != origWorkingAreaSize) {
            return true;
        }
        return false;
    }
    

    @Override
    protected void finalize() throws Throwable {
        // Persists and closes if the heap is collected without close().
        if (!closed) {
            try {
            	close ();
            } catch (IOException e) {}
        }
        super.finalize();
    }
    
    /**
     * getPersistedData 
     * 
     * @return a copy of the persisted data 
     */
    public byte[] getPersistedData() {
    	// Returns a copy, so callers cannot change the pending bytes.
    	byte[] copy = new byte[bytesToPersist.length];
    	System.arraycopy(bytesToPersist, 0, copy, 0, copy.length);
    	return copy;
    }

    /**
     * setPersistedData Indicate what data needs to be persisted
     */
    public void setPersistedData (byte[] toPersist) {
        // Copied, so later changes to the caller's array do not alter what is persisted.
        bytesToPersist = new byte[toPersist.length];
        System.arraycopy(toPersist, 0, bytesToPersist, 0, toPersist.length);
    }

    /* PersistentBTreeAllocator interface */
    @Override
    public byte[] getBTreePersistedData() {
    	byte[] copy = new byte[bTreeBytesToPersist.length];
    	System.arraycopy(bTreeBytesToPersist, 0, copy, 0, bTreeBytesToPersist.length);
    	return copy;
    }

    @Override
    public void setBTreePersistentData(byte[] btreePersistentData) {
    	bTreeBytesToPersist = new byte[btreePersistentData.length];
        System.arraycopy(btreePersistentData, 0, bTreeBytesToPersist, 0, btreePersistentData.length);    	
    }

}
