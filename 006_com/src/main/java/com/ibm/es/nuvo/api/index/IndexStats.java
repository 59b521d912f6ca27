package com.ibm.es.nuvo.api.index;

/**
 * Adds the index size and the free disk space left for the index to grow.
 */
public interface IndexStats extends com.ibm.siapi.index.IndexStats {

    /**
     * Gets index size.
     *
     * @return index size
     */
    public long getIndexSize();

    /**
     * Gets free disk space.
     *
     * <p>Returns free disk space available for index size expansion.
     *
     * @return free disk space
     */
    public long getFreeSpace();

}
