/*
 * Declares reads and writes of named graphs keyed by string: get, existence check, set and delete
 * for one graph. Batch forms set a list of NamedModel, delete a set of keys, or apply
 * NamedModelUpdate entries that carry isDelete and isReplace flags.
 */
package com.ibm.team.jis.lqe.dataset;

import com.hp.hpl.jena.rdf.model.Model;

import java.util.List;
import java.util.Set;

public interface IGraphStoreProvider
{
    Model getNamedModel(String graphKey) throws DatasetProviderException;
    boolean containsNamedModel(String graphKey) throws DatasetProviderException;

    void setNamedModel(String graphKey, Model graph) throws DatasetProviderException;
    void deleteNamedModel(String graphKey) throws DatasetProviderException;

    void setNamedModels(List<NamedModel> graphs) throws DatasetProviderException;
    void deleteNamedModels(Set<String> graphKeys) throws DatasetProviderException;
    void updateNamedModels(List<NamedModelUpdate> graphs) throws DatasetProviderException;
}
