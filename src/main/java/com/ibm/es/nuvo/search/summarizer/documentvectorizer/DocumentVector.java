/*
 * Holds an append-only list of (position, query term index) occurrences in fixed 1000-element
 * arrays taken from an OccurrenceArrayFactory, addressed by BufferIndex pairs (bufferId,
 * indexInBuffer). addOccurrence writes at the length cursor and adds an array only when the last
 * one is full. getNextOccurrence and getNextOccurrencePosition move a separate read cursor forward
 * and assume the occurrences were added in nondecreasing position order. loadMoreOccurrences is a
 * hook that a subclass can use to append more entries when the reader reaches the end.
 * releaseBuffers hands the arrays back to the factory.
 */
package com.ibm.es.nuvo.search.summarizer.documentvectorizer;

import java.util.LinkedList;
import java.util.List;

public class DocumentVector {

	private static final String copyright = "Examplesoft Confidential OCO Source Materials 5724-R21 © Copyright Examplesoft Inc.  2006, 2007.   All Rights Reserved. The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";

	protected List<Occurrence[]> occurrences = new LinkedList<Occurrence[]>();
	private OccurrenceArrayFactory occurrenceArrayFactory;

	private BufferIndex bufferIndex = new BufferIndex();

	protected BufferIndex bufferIterator = new BufferIndex(); // current position in occurrences iteration
	protected BufferIndex length = new BufferIndex(); // number of occurrences added so far


	public DocumentVector(OccurrenceArrayFactory occurrenceArrayFactory) {
		this.occurrenceArrayFactory = occurrenceArrayFactory;
	}


	protected void addBuffer() {
		occurrences.add(occurrenceArrayFactory.getOccurrenceArray());
	}

	private void calcBufferIndex(int index, BufferIndex result) {
		// Example: index 2345 gives buffer 2, slot 345.
		result.bufferId = index / 1000;
		result.indexInBuffer = index % 1000;
	}

	public void addOccurrence(int pos, int queryTermIndex) {
		Occurrence o = addOccurrence();
		o.pos = pos;
		o.queryTermIndex = queryTermIndex;
	}
	
	public Occurrence addOccurrence() 
	{
		// Fetches a new array only when the write cursor has passed the last one; the returned
		// object is reused in place, and the caller sets its fields.
		if(length.bufferId == occurrences.size())
			addBuffer();
		Occurrence o = occurrences.get(length.bufferId)[length.indexInBuffer];

		length.increment();
		return o;
	}

	public Occurrence getOccurrence(int index) 
	{
		calcBufferIndex(index,bufferIndex);
		return occurrences.get(bufferIndex.bufferId)
				[bufferIndex.indexInBuffer]
	     ;
	}

	public int length() {
		return length.getValue();
	}

	/**
	 * Skips entries below pos, returns the term index of the first entry equal to pos and moves
	 * past it, and stops without consuming at a greater pos. Repeated calls with one pos therefore
	 * return each term at that position, and callers must ask for positions in nondecreasing
	 * order.
	 */
	public int getNextOccurrence(int pos) {
		while (bufferIterator.compareTo(length)<0) {
			Occurrence o = occurrences.get(bufferIterator.bufferId)[bufferIterator.indexInBuffer];
			if (pos == o.pos) {
				bufferIterator.increment();
				return o.queryTermIndex;
			}
			if (pos < o.pos) return -1;
			bufferIterator.increment();
		}
		if (loadMoreOccurrences())
			return getNextOccurrence(pos);
		return -1;
	}
	
	public int getNextOccurrencePosition() 
	{
		if (bufferIterator.compareTo(length)<0) {
			return occurrences.get(bufferIterator.bufferId)[bufferIterator.indexInBuffer].pos;
		}
		if (loadMoreOccurrences())
			return getNextOccurrencePosition();
		return -1;
	}


	/**
	 * Returns false here, so reading ends at the stored length.
	 */
	protected boolean loadMoreOccurrences() {
		return false;
	}

	public void resetOccurrenceIterator() {
		bufferIterator.reset();
	}

	public void releaseBuffers() {
		while(!occurrences.isEmpty()) {
			occurrenceArrayFactory.releaseOccurrenceArray(occurrences.remove(0));
		}
	}


	/**
	 * Flat index split by 1000: increment carries into bufferId at 1000, and getValue rebuilds the
	 * flat value.
	 */
	protected final static class BufferIndex implements Comparable {
		int bufferId = 0;
		int indexInBuffer = 0;

		void increment() {
			indexInBuffer++;
			if(indexInBuffer==1000) {
				indexInBuffer = 0;
				bufferId++;
			}
		}

		void decrement() {
			indexInBuffer--;
			if(indexInBuffer<0) {
				indexInBuffer = 999;
				bufferId--;
			}
		}
		
		void reset() {
			bufferId = 0;
			indexInBuffer = 0;
		}
		
		int getValue() {
			return bufferId*1000 + indexInBuffer;
		}

		public int compareTo(Object o) {
			BufferIndex other = (BufferIndex)o;
			if(bufferId < other.bufferId) return -1;
			if(bufferId > other.bufferId) return 1;
			if(indexInBuffer < other.indexInBuffer) return -1;
			if(indexInBuffer > other.indexInBuffer) return 1;
			return 0; //equal    
		}
	}
}
