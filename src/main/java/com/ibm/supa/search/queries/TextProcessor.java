package com.ibm.supa.search.queries;

/**
 * The type of the processors that turn a text into the text of a query, such as
 * SimpleTextProcessor.
 */
public interface TextProcessor {
}
