package com.ibm.team.fulltext.common.internal.index;

/**
 * Receives named numeric increments, such as indexing metrics, as longs.
 */
public interface IIndexingCounter {

    /**
     * increments a counter
     * @param counterName name of a counter / metric
     * @param increment amount to add
     */
    void incrementCounter(String counterName, long increment);
}
