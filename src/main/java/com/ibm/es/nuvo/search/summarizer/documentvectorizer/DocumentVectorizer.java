package com.ibm.es.nuvo.search.summarizer.documentvectorizer;

/**
 * Yields one document's query-term hits one at a time; nextOccurrence fills the caller's object.
 */
public interface DocumentVectorizer {

	/**
	 * return true if there are more term occurrences available
	 */
	boolean hasNextOccurrence();
	
	/**
	 * advance to the next term occurrence
	 */
	void nextOccurrence(Occurrence occurrence);
}
