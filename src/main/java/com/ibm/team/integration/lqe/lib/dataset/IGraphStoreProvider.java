/*
 * Reads and writes named RDF graphs keyed by graph URI, with single-graph get, contains, set and
 * delete calls. Batch forms set a list of NamedModel, delete a set of URIs, or apply a list of
 * NamedModelUpdate records, each marked as delete, replace or patch.
 */
package com.ibm.team.integration.lqe.lib.dataset;

import com.hp.hpl.jena.rdf.model.Model;

import java.util.List;
import java.util.Set;

public interface IGraphStoreProvider {

    public Model getNamedModel(String graphURI) throws DatasetProviderException;

    public boolean containsNamedModel(String graphURI) throws DatasetProviderException;

    public void setNamedModel(String graphURI, Model model) throws DatasetProviderException;

    public void deleteNamedModel(String graphURI) throws DatasetProviderException;

    public void setNamedModels(List<NamedModel> namedModel) throws DatasetProviderException;

    public void deleteNamedModels(Set<String> namedModels) throws DatasetProviderException;

    public void updateNamedModels(List<NamedModelUpdate> namedModelUpdates) throws DatasetProviderException;
}
