package com.ibm.es.nuvo.client.util;

/**
 * A document to index, named by its id and location.
 */
public interface Document {
    /**
     * Get the id of the document.
     * 
     * @return id of the document.
     */
    public abstract String getId();

    /**
     * Get the location of the document.
     * 
     * @return location of the document.
     */
    public abstract String getLocation();
}
