/*
 * Declares running a SPARQL Update request against the dataset, either alone or together with a
 * Jena Binding or QuerySolution. Each form may fail with UpdateProviderException,
 * DatasetClosedException or DatasetProviderException.
 */
package com.ibm.team.jis.lqe.dataset;

import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.update.UpdateRequest;
import com.ibm.team.jis.lqe.dataset.tdb.DatasetClosedException;

public interface IUpdateProvider
{
    void runUpdate(UpdateRequest update) throws UpdateProviderException, DatasetClosedException, DatasetProviderException;
    void runUpdate(UpdateRequest update, Binding binding) throws UpdateProviderException, DatasetClosedException, DatasetProviderException;
    void runUpdate(UpdateRequest update, QuerySolution querySolution) throws UpdateProviderException, DatasetClosedException, DatasetProviderException;
}
