/*
 * Declares a vocabulary identified by a URI, with a title, a prefix, a local path and an RDF
 * Model. The model can be loaded from the local copy or a remote source, replaced with a given
 * model, or removed. The title can then be refreshed from the model. Each model method declares
 * DatasetProviderException.
 */
package com.ibm.team.jis.lqe.config;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.jis.lqe.dataset.DatasetProviderException;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public interface IVocabulary {

	public String getUri();
	
	public String getTitle();
	
	public void setTitle(String title);
	
	public String getLocalPath();
	
	public String getPrefix();
	
	public void setPrefix(String prefix);
	
	public boolean hasModel() throws DatasetProviderException;
	
	public Model getModel() throws DatasetProviderException;
	
	public void updateFromLocalModel() throws IOException, DatasetProviderException;
	
	/**
	 * Declares HttpClient's ClientProtocolException as well as IOException.
	 */
	public void updateFromRemoteModel() throws ClientProtocolException, IOException, DatasetProviderException;
	
	public void updateModel(Model model) throws DatasetProviderException;
	
	public void removeModel() throws DatasetProviderException;

	public void updateTitleFromModel() throws DatasetProviderException;
}
