/*
 * Hands out Occurrence arrays from a single OccurencePool owned by one shared, lazily created
 * instance, and takes them back through releaseOccurrenceArray so that later documents reuse
 * arrays instead of allocating new ones.
 */
package com.ibm.es.nuvo.search.summarizer.documentvectorizer;

public class PooledOccurrenceArrayFactory implements OccurrenceArrayFactory {

	private static final String copyright = "Examplesoft Confidential OCO Source Materials 5724-R21 © Copyright Examplesoft Inc.  2006, 2007.   All Rights Reserved. The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";
	
	private static OccurrenceArrayFactory instance = null;
	private PooledOccurrenceArrayFactory() {
	}
	
	/**
	 * Creates the instance on the first call; later calls return the same object, so every caller
	 * draws from one pool.
	 */
	public static OccurrenceArrayFactory instance() {
		if(instance==null) {
			instance = new PooledOccurrenceArrayFactory();
		}
		return instance;
	}
	
	private OccurencePool arrayPool = new OccurencePool(200,500);
	

	/**
	 * the number of occurrences in an array is 1000
	 */
	public Occurrence[] getOccurrenceArray() {
		return arrayPool.requestItem();
	}
	
	public void releaseOccurrenceArray(Occurrence[] occurrences) {
		arrayPool.releaseItem(occurrences);
	}
	
}
