package com.ibm.team.coverage.internal.common.report;

import com.ibm.team.coverage.internal.common.CoverageMessages;

import java.io.DataInput;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An abstract implementation of a generic interface for dynamically loaded
 * element data associated with a coverable element.
 */
abstract class AbstractCoverableElementInfo implements IElementInfo {
	
	/** A debugging flag. */
	static final boolean DEBUG= false;

	/**
	 * A null output stream.
	 */
	private static final class NullOutputStream extends OutputStream {
		
		/**
		 * Constructs a new null output stream object.
		 */
		NullOutputStream() {
		}
		
		/*
		 * (non-Javadoc)
		 * @see java.io.OutputStream#write(int)
		 */
		@Override
		public void write(int b) {
			// null.
		}
		
	}
	
	/** A null output stream. */
	private static final NullOutputStream NULL_STREAM= new NullOutputStream();
	
	/** The element info pointers. */
	/* package */ ElementInfoPointer[] pointers= new ElementInfoPointer[0];
	
	/** The size of the element info array. */
	/* package */ int size= 0;
	
	/**
	 * Creates a new element info pointer.
	 * 
	 * @param name
	 *            the name of the specified element
	 * @param elementInfo
	 *            the element info
	 * @return the new info pointer
	 */
	public ElementInfoPointer addElementInfo(IElementInfo elementInfo, String name) {
		// The pointer keeps only the name; the info itself lives in ElementInfoCache, keyed by the
		// pointer.
		ElementInfoPointer pointer= new ElementInfoPointer();
		pointer.name= name.intern();
		
		addPointer(pointer);
		
		ElementInfoCache.getInstance().cache(pointer, elementInfo);
		
		return pointer;
	}

	/**
	 * Adds an info pointer to the set of contained pointers.
	 *
	 * @param pointer The element info pointer.
	 */
	private void addPointer(ElementInfoPointer pointer) {
		int length= pointers.length;
		if ( size >= length ) {
			ElementInfoPointer[] oldPointers= pointers;
			// Capacity starts at 8 and then doubles (8, 16, 32), so pointers.length can exceed
			// size.
			pointers= new ElementInfoPointer[length != 0 ? length * 2 : 8];
			if ( length > 0 ) {
				System.arraycopy(oldPointers, 0, pointers, 0, length);
			}
		}
		
		pointers[size++]= pointer;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.coverage.internal.common.report.IElementInfo#read(java.io.DataInput)
	 */
	public void read(final DataInput input) throws IOException {
		// A negative count is rejected as corrupt input; the array is sized exactly to the count
		// read.
		size= input.readInt();
		if ( size == 0 ) {
			// Done: no pointers to read.
		}
		else if ( size < 0 ) {
			throw new IOException(CoverageMessages.getString("AbstractCoverableElementInfo_0")); //$NON-NLS-1$
		}
		else {
			pointers= new ElementInfoPointer[size];
			for ( int i= 0; i < size; i++ ) {
				pointers[i]= new ElementInfoPointer();
				pointers[i].read(input);
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.coverage.internal.common.report.IElementInfo#write(com.ibm.team.coverage.internal.common.report.IElementInfoOutput, boolean)
	 */
	public void write(final IElementInfoOutput output, final boolean isBlock) throws IOException {
		// The size is written first, matching the order that read expects.
		output.writeInt(size);
		if ( size == 0 ) {
			return; // No pointers to write.
		}
		else if ( size < 0 ) {
			throw new IOException(CoverageMessages.getString("AbstractCoverableElementInfo_0")); //$NON-NLS-1$
		}
		
		final ElementInfoCache cache= ElementInfoCache.getInstance();
		
		// Block write elements that haven't been processed.
		if ( isBlock && ! cache.isProcessed(this) ) {
			// A dry run into a discarding stream, starting at the current offset, computes where
			// each child info will land before anything real is written.
			IElementInfoOutput temp= new ElementInfoOutputStream(NULL_STREAM, output.getOffset());
			
			// Write a temporary block of pointers to determine placement.
			for ( int i= 0; i < size; i++ ) {
				pointers[i].write(temp, false);
			}
			
			// Write the element elementInfo.
			for ( int i= 0; i < size; i++ ) {
				IElementInfo elementInfo= cache.getCachedInfo(pointers[i]);
				// Every child info must still be in the cache; an evicted one makes the write
				// fail.
				if ( elementInfo == null ) {
					throw new IOException(CoverageMessages.getString("AbstractCoverableElementInfo_1")); //$NON-NLS-1$
				}
				
				pointers[i].offset= temp.getOffset();
				elementInfo.write(temp, false);
			}
			
			// Marked so that the sizing pass runs only once for this info.
			cache.markAsProcessed(this);
		}
		
		// Write the contained pointers.
		for ( int i= 0; i < size; i++ ) {
			// All pointers come before all child infos; this order must match the reading side.
			pointers[i].write(output, isBlock);
		}
		
		// Write the element elementInfo.
		for ( int i= 0; i < size; i++ ) {
			IElementInfo elementInfo= cache.getCachedInfo(pointers[i]);
			if ( elementInfo == null ) {
				throw new IOException(CoverageMessages.getString("AbstractCoverableElementInfo_1")); //$NON-NLS-1$
			}
			elementInfo.write(output, isBlock);
		}
	}
	
}
