/*
 * Maintains a full-text Lucene index of named graphs. It has an open, close and isOpen lifecycle,
 * and writes either a whole graph model or a NamedModelPatch against one graph node. It also has
 * flush, commit, optimize and invalidate steps, and exposes write timings as a RunningStat.
 */
package com.ibm.team.integration.lqe.lib.dataset;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.integration.lqe.lib.utils.RunningStat;

public interface ILuceneIndexBuilder {

    public boolean isOpen();

    public void open() throws DatasetProviderException;

    public void close() throws DatasetProviderException;

    public void invalidate() throws DatasetProviderException;

    public void flush() throws DatasetProviderException;

    public void commit() throws DatasetProviderException;

    public void optimize() throws DatasetProviderException;

    public void updateNamedModel(String graphURI, Model model) throws DatasetProviderException;

    public void updatePatch(NamedModelPatch patch, Node graphNode) throws DatasetProviderException;

    public RunningStat getWriteStat();
}
