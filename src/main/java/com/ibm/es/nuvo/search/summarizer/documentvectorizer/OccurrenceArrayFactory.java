/*
 * Supplies the arrays that DocumentVector stores occurrences in and takes them back.
 */
package com.ibm.es.nuvo.search.summarizer.documentvectorizer;

public interface OccurrenceArrayFactory {
	Occurrence[] getOccurrenceArray();
	void releaseOccurrenceArray(Occurrence[] occurrences);
}
