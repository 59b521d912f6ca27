package com.ibm.team.jrs.service;

/**
 * This interface defines a basic event used to initiate recording changes to be indexed.
 */
public interface IJRSIndexEvent {

    /**
     * Called to register all the pending changes that should be used to index the repository to Lucene.
     *
     * @param logger
     */
    public void registerIndexingChanges(IJRSIndexRecorder logger);
}
