package com.ibm.es.nuvo.crawler.security.model;

import java.util.Iterator;

/**
 * This interface wraps the data structures containing
 * document search results.  This structure can store
 * only the documents as part of the Boolean or other
 * handles to a data structure whose elements are
 * structured document responses.
 */
public interface DocumentResultSet extends Iterable<DocumentResult> {
	
	public void setBlockSize(int blockSize);
	
	public int getBlockSize();
	
	/**
	 * Redeclared from Iterable, so a result set works directly in a for-each loop over
	 * DocumentResult.
	 */
	public Iterator<DocumentResult> iterator();
	
}
