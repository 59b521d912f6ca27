/*
 * Pools Occurrence arrays for reuse: initItem fills each new array with 1000 fresh Occurrence
 * objects, matching DocumentVector's per-array capacity, so that callers can overwrite entries in
 * place without allocating.
 */
package com.ibm.es.nuvo.search.summarizer.documentvectorizer;

import com.ibm.es.nuvo.search.summarizer.util.ObjectPool;

public class OccurencePool extends ObjectPool<Occurrence[]> {

	private static final String copyright = "Examplesoft Confidential OCO Source Materials 5724-R21 © Copyright Examplesoft Inc.  2006, 2007.   All Rights Reserved. The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";

	
	public OccurencePool(int initialSize, int maxPoolSize) {
		super(initialSize, maxPoolSize);
	}
	
	protected Occurrence[] initItem() {
		Occurrence[] occurrences = new Occurrence[1000];
		for(int i=0; i<1000; i++) {
			occurrences[i] = new Occurrence();
		}
		return occurrences;
	}
	
}
