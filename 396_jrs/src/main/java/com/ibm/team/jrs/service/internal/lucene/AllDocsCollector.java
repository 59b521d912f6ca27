package com.ibm.team.jrs.service.internal.lucene;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.search.HitCollector;

/**
 * HitCollector implementation that collects all matching documents in the search
 * query.
 */
public class AllDocsCollector extends HitCollector {
	
	/** Document id and score of a single hit. */
	private class Hit {
		public int id = 0;
		public float score = 0;
		
		public Hit(int id, float score) {
			this.id = id;
			this.score = score; 
		}
	};
	
	/** Ordered list of query results. */
	private List<Hit> hits = new ArrayList<Hit>();
	
	/** Called for each item returned by the query.  Add each hit to a List. */
	@Override
	public void collect(int doc, float score) {
		this.hits.add(new Hit(doc, score));
	}
	
	public final int length() {  
		return this.hits.size();
	}

	/**
	 * n is a 0-based position in arrival order. An out-of-range n throws
	 * IndexOutOfBoundsException.
	 */
	public final float score(int n) {
		return this.hits.get(n).score;
	}

	public final int id(int n) {
		return this.hits.get(n).id;
	}
}
