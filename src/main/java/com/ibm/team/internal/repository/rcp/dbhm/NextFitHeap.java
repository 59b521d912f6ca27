package com.ibm.team.internal.repository.rcp.dbhm;

import com.ibm.team.internal.repository.rcp.streams.UnsynchronizedByteArrayInputStream;
import com.ibm.team.internal.repository.rcp.streams.UnsynchronizedByteArrayOutputStream;
import com.ibm.team.internal.repository.rcp.util.FileChannelUtil;
import com.ibm.team.internal.repository.rcp.util.RAFWrapper;
import com.ibm.team.repository.common.util.NLS;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class NextFitHeap {

    /**
     * 
     * Heap implementation that uses a next-fit allocation strategy.
     *
     */
	
	private static final String INVALID_LOCATION_PASSED_TO_FREE = "Invalid location passed to free(): {0}";
	private static final String THE_HEAP_IS_CORRUPT = "The heap is corrupt";

    /**
     * Each block starts with a 16-byte header: size at 0, and for free blocks the next free block
     * at 8. Addresses handed out point just past this header.
     */
    protected static final int BLOCK_HEADER_SIZE = 16;           // sizeof (size) + sizeof (nextFreeBlock)
    protected static final int NEXT_FREE_BLOCK_OFFSET = 8;       // sizeof (size)
    /**
     * Requests below this are rounded up, and a split always leaves a free remainder of at least
     * this size.
     */
    protected static final int MIN_BLOCK_SIZE = 32;

    protected RAFWrapper raf;

    /**
     * Head of the free list, or -1 when empty. Free blocks are kept in ascending address order and
     * never touch each other, which free() and nextFit() check while walking.
     */
    protected long firstFreeBlock;
    /**
     * Resume point of the circular search, or -1 to restart at firstFreeBlock. predNextSearchBlock
     * is its list predecessor, needed to unlink it.
     */
    protected long nextSearchBlock;
    protected long predNextSearchBlock;
    /**
     * End of the used part of the file. Appending allocations grow it, and freeing the last block
     * shrinks it.
     */
    protected long workingAreaSize;
    protected long walkLengths;  // for measurement

    private final UnsynchronizedByteArrayOutputStream headerOut = new UnsynchronizedByteArrayOutputStream(BLOCK_HEADER_SIZE);
    private final DataOutputStream headerDataOut = new DataOutputStream(headerOut);
    private final byte[] headerBuf = new byte[BLOCK_HEADER_SIZE];
    private final UnsynchronizedByteArrayInputStream headerIn = new UnsynchronizedByteArrayInputStream(headerBuf);
    private final DataInputStream headerDataIn = new DataInputStream(headerIn);

    
    protected NextFitHeap () {
        clear ();
    }

    public void clear () {
        firstFreeBlock = -1;
        nextSearchBlock = -1;
        predNextSearchBlock = -1;
        workingAreaSize = 0;
    }

    /**
     * Returns the data address of a block of at least max(requested, 32) bytes. Example on an
     * empty heap: allocate(10) returns 16 and sets workingAreaSize to 48.
     */
    public long allocate (long requested) throws IOException {
        long size = requested;
        if (size < 0)
            throw new IllegalArgumentException ("Invalid size: " + size);
        if (size < MIN_BLOCK_SIZE)
            size = MIN_BLOCK_SIZE;
        long loc;
        if (firstFreeBlock == -1) {
            loc = allocateAtEnd (size);
        } else  {
            loc = nextFit (size);
        }
        // loc already excludes the header, so loc + size is the block's end. Reusing a hole inside
        // the area does not move it.
        if (loc + size > workingAreaSize) {
            workingAreaSize = loc + size;
        }
        return loc;
    }

    /**
     * Only the size is written here. The caller raises workingAreaSize.
     */
    protected long allocateAtEnd (long size) throws IOException {
        long offset = workingAreaSize;
        writeLongAt (offset, size);
        return offset + BLOCK_HEADER_SIZE;
    }

    

    protected long nextFit (long size) throws IOException {
    	
    	if (nextSearchBlock == -1) {
			nextSearchBlock = firstFreeBlock;
			predNextSearchBlock = -1;
		}
		// The search is circular: it starts where the last one stopped, wraps from the list end to
		// firstFreeBlock, and gives up after one full lap.
		long currentPos = nextSearchBlock;
		long prevPos = predNextSearchBlock;
	
		do {
			// Read block size and the pointer to the next free block.
			BlockHeader header = readBlockHeader(currentPos);
			
			// does the free block extend past the end of the working area?
			if ( header.getBlockSize() + currentPos + BLOCK_HEADER_SIZE > workingAreaSize)
				throw new IllegalStateException(THE_HEAP_IS_CORRUPT);
			//  are any two adjacent free-blocks not coalesced?
			if ( header.getNextFreeBlock() != -1 && (currentPos + BLOCK_HEADER_SIZE + header.getBlockSize()) >= header.getNextFreeBlock() ) 
				throw new IllegalStateException(THE_HEAP_IS_CORRUPT);
			
			// A free block that ends exactly at workingAreaSize is treated as unbounded, and
			// allocateAt resizes it to the requested size.
			long blockSize = header.getBlockSize();
			// if the free block abuts the end of the working area, it can grow without limit, so make its size MAX
			if ( currentPos + BLOCK_HEADER_SIZE + header.getBlockSize() == workingAreaSize)
				blockSize = Long.MAX_VALUE;

			// Is the block big enough?
			if (blockSize >= size) 
			{
				// yes, we found a free block that fits ... now allocate within the free block, and return the position of the block
				long allocatedAt = allocateAt(currentPos, prevPos, header.getNextFreeBlock(), blockSize, size);
				
				nextSearchBlock = header.getNextFreeBlock();
				// A split leaves currentPos in the list, so it becomes the predecessor of the next
				// search point. Otherwise the block was unlinked and prevPos stays the
				// predecessor.
				if ( allocatedAt != (currentPos+BLOCK_HEADER_SIZE))
					predNextSearchBlock = currentPos;
				else
					predNextSearchBlock = prevPos;

				return allocatedAt;
			}

			// not big enough for the allocation size, so skip to the next free block
			prevPos = currentPos;
			currentPos = header.getNextFreeBlock();
			// At the end of the list, wrap to the head, which has no predecessor.
			if (currentPos == -1) {
				currentPos = firstFreeBlock;
				prevPos = -1;
			}

		} while (currentPos != nextSearchBlock);

		// we didn't find a hole to fit within ... extend the working area and return pos of newly allocated block
		return allocateAtEnd(size);
	}
    
    protected long allocateAt (long position, long freePredecessor, long freeSuccessor, long givenBlockSize, long size) throws IOException {
        // position points to the location in which the allocation is to occur
    	long blockSize = givenBlockSize;
    	
        // An unbounded tail block is cut to exactly size and then unlinked like a whole-block fit.
        // allocate raises workingAreaSize to its new end.
        if (blockSize == Long.MAX_VALUE) {
            blockSize = size;
            writeLongAt (position, blockSize);  // the block grows into the end of the working area; write its new size
        } else {        	
        	// see if the block can be split into two pieces to be more space efficient ... some room has to remain 
            // over after the split and the allocation
            if (size + BLOCK_HEADER_SIZE + MIN_BLOCK_SIZE <= blockSize) {
                // Block fits!  Split it.
                long newSize = blockSize - size - BLOCK_HEADER_SIZE;
                // The free part keeps the front and the allocation is carved from the tail, so the
                // free list links stay untouched. Example: a 100-byte free block and size 32 give
                // newSize 52, the new header at position + 68, and a return of position + 84.
                writeLongAt (position, newSize);  // update the free block's size 
                writeLongAt (position + BLOCK_HEADER_SIZE + newSize, size);  // write the allocated block (to-be) size
                return position + BLOCK_HEADER_SIZE + newSize + BLOCK_HEADER_SIZE;
            }
        } 
        // Close up the list: removed node (i.e. free node that was allocated) is pointed to by the free predecessor
        if (freePredecessor == -1) 
            firstFreeBlock = freeSuccessor; 
        else
            writeLongAt (freePredecessor + NEXT_FREE_BLOCK_OFFSET, freeSuccessor);
        return position + BLOCK_HEADER_SIZE;
      
    }

    /**
     * Encodes one big-endian long and writes 8 bytes. The reset lets the next call, or
     * writeFreeBlock, start from an empty buffer.
     */
    protected void writeLongAt (long position, long value) throws IOException {
        headerDataOut.writeLong (value);
        headerDataOut.flush ();
        writeFully (headerOut.toByteArray (), position);
        headerOut.reset ();
    }

    /**
     * Reads only the size field into the first 8 bytes of headerBuf. The reset returns the decoder
     * to the start for the next read.
     */
    protected long readLongAt (long position) throws IOException {
        readFully (headerBuf, 0, 8, position);
        long value = headerDataIn.readLong ();
        headerDataIn.reset ();
        return value;
    }

    /**
     * Writes a full 16-byte header: size, then next-free link.
     */
    protected void writeFreeBlock (long position, long size, long nextFree) throws IOException {
    	headerDataOut.writeLong(size);
    	headerDataOut.writeLong(nextFree);
        headerDataOut.flush ();
        writeFully (headerOut.toByteArray(), position);
        headerOut.reset ();

    }

    protected BlockHeader readBlockHeader (long position) throws IOException {
        readFully (headerBuf, position);
        long blockSize = headerDataIn.readLong ();
        long nextFree = headerDataIn.readLong ();
        headerDataIn.reset ();
        return new BlockHeader (blockSize, nextFree);
    }

    protected void readFully (byte[] buf, long position) throws IOException {
        readFully(buf, 0, buf.length, position);
    }
    
    protected void readFully (byte[] buf, int off, int len, long position) throws IOException {
        FileChannelUtil.readFully (buf, off, len, position, raf, false);
    }

    protected void writeFully (byte[] buf, long position) throws IOException {
        writeFully(buf, 0, buf.length, position);
    }

    protected void writeFully (byte[] buf, int off, int len, long position) throws IOException  {
        FileChannelUtil.writeFully(buf, off, len, position, raf, false);
    }
    
    @Override
    protected void finalize() throws Throwable {
        // Closes the file if the heap is collected while still open.
        if (raf != null) {
            try {
                raf.getFile().close();
            } catch (IOException e) {
            }
        } 
        super.finalize();
    }


    /**
     * free
     * @param location - the position to deallocate, as returned by allocate.
     * @throws IOException
     */
    public void free (long location) throws IOException {
    	long offset = location;
        // After the header is subtracted, the offset must be 0 or at least 16. Any other value
        // cannot be a block start returned by allocate.
        if ((offset < BLOCK_HEADER_SIZE) || ((offset - BLOCK_HEADER_SIZE < BLOCK_HEADER_SIZE) && (offset != BLOCK_HEADER_SIZE)))
            throw new IllegalArgumentException (NLS.bind(INVALID_LOCATION_PASSED_TO_FREE, Long.valueOf (offset)));
    	
        boolean coalescedWithPred, coalescedWithSucc;
        offset -= BLOCK_HEADER_SIZE;

        long blockSize = readLongAt (offset);
        if (offset + blockSize + BLOCK_HEADER_SIZE > workingAreaSize)
            throw new IllegalArgumentException (NLS.bind(INVALID_LOCATION_PASSED_TO_FREE, Long.valueOf (offset)));

        long predecessor, prePredecessor;
        long predecessorSize;
		predecessor= -1;
		prePredecessor= -1;
		predecessorSize = -1;
		long successor = firstFreeBlock;
        
		// walk the free list until we hit the block ... we hit the location to be freed when successor > offset
		while (successor!=-1 && successor<offset) {	
			
			walkLengths++;
			// The walk stops at the first free block at or after offset. predecessor ends as the
			// last free block below it.
			BlockHeader header = readBlockHeader(successor);
			
			if (successor + header.getBlockSize() + BLOCK_HEADER_SIZE> workingAreaSize)
				throw new IllegalStateException(THE_HEAP_IS_CORRUPT);
			if (header.getNextFreeBlock() != -1 && header.getNextFreeBlock() <= (successor + BLOCK_HEADER_SIZE + header.getBlockSize()) ) 
				throw new IllegalStateException(THE_HEAP_IS_CORRUPT);

			prePredecessor = predecessor;
			predecessor = successor; // remember predecessor because we are going to traverse to find free block after the one we are trying to free to achieve coalescing
			predecessorSize = header.getBlockSize();
			successor = header.getNextFreeBlock();
		}

		// see if the free list is corrupted
		if ((predecessor!=-1)&&(predecessor + predecessorSize + BLOCK_HEADER_SIZE > offset))
			throw new IllegalStateException (THE_HEAP_IS_CORRUPT);
		
		// A successor that starts inside the block being freed means the range is already on the
		// free list.
		if ((successor!=-1)&&(successor < offset + BLOCK_HEADER_SIZE + blockSize)) // Check for double-free attempts
			throw new IllegalStateException ("Error: Likely double free() attempt?");
		
        // Coalesce with predecessor
        coalescedWithPred = false;
        // With no predecessor the sum is -1 + -1 + 16 = 14. That never equals a valid offset (0 or
        // at least 16), so the sentinels cannot cause a merge.
        if ((predecessor + predecessorSize + BLOCK_HEADER_SIZE) == offset) {
            offset = predecessor;
            blockSize += predecessorSize + BLOCK_HEADER_SIZE;
            coalescedWithPred = true;
        }
        // Coalesce with successor
        long nextFreeBlock;
        coalescedWithSucc = false;
        if (successor == offset + blockSize + BLOCK_HEADER_SIZE) {
            BlockHeader header = readBlockHeader(successor);
            if (successor + header.getBlockSize() + BLOCK_HEADER_SIZE > workingAreaSize)
                throw new IllegalStateException (THE_HEAP_IS_CORRUPT);
            if (header.getNextFreeBlock() != -1 && header.getNextFreeBlock() <= (successor + header.getBlockSize() + BLOCK_HEADER_SIZE))
                throw new IllegalStateException (THE_HEAP_IS_CORRUPT);
            blockSize += header.getBlockSize() + BLOCK_HEADER_SIZE;
            nextFreeBlock = header.getNextFreeBlock();
            coalescedWithSucc = true;
        } else {
            nextFreeBlock = successor;
        }
        
        // if the free block is at the end, remove it from the list and restore predecessor to be the new end of the list
        if (offset + blockSize + BLOCK_HEADER_SIZE == workingAreaSize) {
            // The predecessor absorbed the freed block, so the list must now end at the node
            // before it.
            if (coalescedWithPred) {
                if (prePredecessor == -1)
                    firstFreeBlock = -1;
                else 
                    writeLongAt (prePredecessor + NEXT_FREE_BLOCK_OFFSET, -1);
            } else if (coalescedWithSucc) {
                // Only the successor was absorbed. The predecessor, which linked to it, becomes
                // the last node.
                if (predecessor == -1)
                    firstFreeBlock = -1;
                else 
                    writeLongAt (predecessor + NEXT_FREE_BLOCK_OFFSET, -1);
            }
            // Shrinking drops the freed region. A freed block that merged with nothing was never
            // in the list, so there was nothing to unlink.
            workingAreaSize = offset;
            // Might have deleted the next search block.  Have to start search over again...
            if (nextSearchBlock >= offset) nextSearchBlock = -1;
        } else {
            // Write the header of the (possibly coalesced) free block
            if (coalescedWithPred) {
                // Only the size changes, because the predecessor's next link already points to the
                // successor.
                if (!coalescedWithSucc) {
                    writeLongAt (offset, blockSize);
                } else {
                    writeFreeBlock (offset, blockSize, nextFreeBlock);
                }
            } else if (coalescedWithSucc) {
                writeFreeBlock (offset, blockSize, nextFreeBlock);
            } else {
                // An allocated block already holds its size, so only the next link is written.
                writeLongAt (offset + NEXT_FREE_BLOCK_OFFSET, nextFreeBlock);
            }      
            // Link the predecessor (or the list head) to the new free block
            if (!coalescedWithPred) {
                // Nothing merged in front, so either the list head or the predecessor's link must
                // now point here.
                if (predecessor == -1) {
                    firstFreeBlock = offset;
                } else {
                    writeLongAt (predecessor + NEXT_FREE_BLOCK_OFFSET, offset);
                }
            }
            // The search point may have been absorbed into the merged block. Move it to the merged
            // start so it still names a listed block.
            if (nextSearchBlock >= offset && (nextSearchBlock < offset + BLOCK_HEADER_SIZE + blockSize)) {
                nextSearchBlock = offset;
                // If deleted next search block, point to previous so it can be updated correctly
                if(predNextSearchBlock == offset){
                    // predNextSearchBlock equal to offset means the predecessor merged with the
                    // old search block. The merged block's list predecessor is therefore
                    // prePredecessor.
                    predNextSearchBlock = prePredecessor;
                }
            }else if (predNextSearchBlock >= offset && predNextSearchBlock < offset + BLOCK_HEADER_SIZE+blockSize) {
                // The predecessor of the search point was absorbed, so the merged block takes its
                // place.
                predNextSearchBlock = offset;
            }
        }
    }  // end of free

    /**
     * Positional stream over the heap file. Each read starts at readOffset and advances it,
     * independent of other streams.
     */
    protected class FileHeapInputStream extends InputStream {

        protected ByteBuffer ONE_BYTE_BUF;
        protected long readOffset;

        public FileHeapInputStream (long offset) {
            this.readOffset = offset;
        }
        @Override
        public int read () throws IOException {
            if (ONE_BYTE_BUF == null) {
                ONE_BYTE_BUF = ByteBuffer.allocate(1);
            } else {
                ONE_BYTE_BUF.rewind ();
            }

            int bytesRead;
            try {
                do {
                    // Retries until the channel yields the byte or reports end of file.
                    bytesRead = FileChannelUtil.readUninterrupted (ONE_BYTE_BUF, readOffset, raf);
                } while (bytesRead == 0);
            } finally {
                // In finally, so a byte already read still advances readOffset when the read
                // throws.
                readOffset += ONE_BYTE_BUF.position();
            }
            if (bytesRead == -1) {
                return -1;
            }
            return (ONE_BYTE_BUF.get(0) & 0xFF);
        }

        @Override
        public int read (byte b[], int off, int len) throws IOException {
            if (b == null) {
                throw new NullPointerException();
            } else if (off < 0 || len < 0 || (off + len) > b.length) {
                throw new ArrayIndexOutOfBoundsException();
            }
            ByteBuffer buf = ByteBuffer.wrap(b, off, len);
            try {
                return FileChannelUtil.readUninterrupted (buf, readOffset, raf);
            } finally {
                // The wrapped buffer's position starts at off, so position - off is the number of
                // bytes read.
                readOffset += buf.position() - off;
            }
        }

        @Override
        public long skip (long n) throws IOException {
            // Never skips past the current file length.
            n = Math.min (n, FileChannelUtil.getLengthUninterrupted (raf) - readOffset);
            readOffset += n;
            return n;
        }
    }

    protected class FileHeapOutputStream extends OutputStream {
        protected final byte[] ONE_BYTE_BUF = new byte[1];
        protected long  writeOffset;

        public FileHeapOutputStream (long offset) {
            this.writeOffset = offset;
        }

        @Override
        public void write (int b) throws IOException {
            ONE_BYTE_BUF[0] = (byte)b;
            try {
                writeFully (ONE_BYTE_BUF, writeOffset);
                writeOffset += 1;
            } catch(InterruptedIOException e) {
                // Keeps writeOffset in step with the bytes the exception reports as written before
                // rethrowing.
                writeOffset += e.bytesTransferred;
                throw e;
            }
        }

        @Override
        public void write (byte b[], int off, int len) throws IOException {
            if (b == null) {
                throw new NullPointerException();
            } else if (off < 0 || len < 0 || (off + len) > b.length) {
                throw new ArrayIndexOutOfBoundsException();
            }
            try {
            writeFully (b, off, len, writeOffset);
                writeOffset += len;
            } catch(InterruptedIOException e) {
                writeOffset += e.bytesTransferred;
                throw e;
            }
        }
    }

    public InputStream getInputStream (long offset) {
        return new FileHeapInputStream (offset);
    }

    public OutputStream getOutputStream (long offset) {
        return new FileHeapOutputStream (offset);
    }

    /**
     * Immutable copy of a header read from disk.
     */
    static protected class BlockHeader {
        private final long blockSize;
        private final long nextFreeBlock;

        public BlockHeader (long blockSize, long nextFree) {
            this.blockSize = blockSize;
            this.nextFreeBlock = nextFree;
        }

        public long getBlockSize () {
            return blockSize;
        }

        public long getNextFreeBlock () {
            return nextFreeBlock;    
        }
    }

}
