/*
 * Client-side full-text contract. Artifacts are indexed as a batch and deleted singly by reference
 * and container; the index can be searched or cleared. Every method takes a progress monitor and
 * reports failures as FulltextException.
 */
package com.ibm.team.fulltext.client;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.fulltext.common.FulltextException;
import com.ibm.team.fulltext.common.model.IInformationArtifact;
import com.ibm.team.fulltext.common.model.IScoredResult;
import com.ibm.team.repository.common.UUID;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IClientFullText {
	public void index(Collection<IInformationArtifact> artifacts,
			IProgressMonitor monitor) throws FulltextException;

	public void delete(URIReference uri, URIReference parentURI, IProgressMonitor monitor)
			throws FulltextException;

	/**
	 * In ClientFullTextImpl this overload passes a null language, and the next one passes null
	 * additional container URIs, before reaching the full form.
	 */
	public List<IScoredResult> find(String queryString, String[] scopes,
			String constrainType, UUID [] projects, boolean sortByDate, IProgressMonitor monitor)
			throws FulltextException;

	public List<IScoredResult> find(String queryString, String language,
			String[] scopes, String constrainType, UUID [] projects, boolean sortByDate, IProgressMonitor monitor)
			throws FulltextException;

	public List<IScoredResult> find(String queryString, String language, String[] scopes,
			String constrainType, UUID [] projects, String [] additionalContainerUris, boolean sortByDate, IProgressMonitor monitor)
			throws FulltextException;

	/**
	 * Removes the whole client index contents.
	 */
	public void clear(IProgressMonitor monitor) throws FulltextException;
}
