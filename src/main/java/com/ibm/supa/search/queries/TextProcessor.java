package com.ibm.supa.search.queries;

/**
 * Turns a text into the text of a query.
 */
public interface TextProcessor {

	String process(String text);
}
