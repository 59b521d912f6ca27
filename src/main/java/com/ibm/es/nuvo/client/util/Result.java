package com.ibm.es.nuvo.client.util;

/**
 * One search hit. The score is returned as a String, not as a number.
 */
public interface Result {
    /**
     * Return the id of the document in the search result.
     * 
     * @return String id of the document in the search result.
     */
    public abstract String getDocumentId();

    /**
     * Get the score for the document in the search result.
     * 
     * @return String score for the search result.
     */
    public abstract String getScore();

    /**
     * Get the title of the document in the search result.
     * 
     * @return String title of the document in the search result.
     */
    public abstract String getTitle();
}
