/*
 * Declares a full-text index writer with an open, close and invalidate lifecycle, flush, commit
 * and optimize steps, per-graph updates from a NamedModel, and a RunningStat returned by
 * getWriteStat.
 */
package com.ibm.team.jis.lqe.dataset;

import com.ibm.team.jis.lqe.util.RunningStat;

public interface ILuceneIndexBuilder
{
    boolean isOpen();

    void open() throws DatasetProviderException;
    void close() throws DatasetProviderException;
    void invalidate() throws DatasetProviderException;

    void flush() throws DatasetProviderException;
    void commit() throws DatasetProviderException;
    void optimize() throws DatasetProviderException;

    void updateNamedModel(NamedModel graph) throws DatasetProviderException;

    RunningStat getWriteStat();
}
