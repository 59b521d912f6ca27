package com.ibm.es.nuvo.api.index;

/**
 * Adds a URI accessor to the com.ibm.siapi document interface.
 */
public interface Document  extends com.ibm.siapi.index.Document {

    /**
     * Gets document URI.
     *
     * @return document URI
     */
    public String getUri();
}
