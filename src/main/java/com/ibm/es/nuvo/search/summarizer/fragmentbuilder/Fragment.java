package com.ibm.es.nuvo.search.summarizer.fragmentbuilder;

/**
 * A passage of a document that a summary shows: the tokens from the start token to the end token,
 * both included.
 */
public interface Fragment {

    public int getStartToken();

    public int getEndToken();
}
