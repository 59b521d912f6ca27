package com.ibm.team.fulltext.client;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.fulltext.common.model.IScoredResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This client library can be used to interact with the full text service.
 */
public interface IFullTextClientLibrary {

	/**
	 * Find artifacts by text search.
	 * 
	 * @param text           The text to search for, must not be <code>null<code>!
	 * @param searchScope    The list of item types to restrict the search to, null means no restriction
	 * @param constrainType  The item type to constraint the search to, null means no constrain
	 * @param monitor        The monitor to report progress to
	 * @return               A list of search results
	 * @throws TeamRepositoryException
	 */
	public IScoredResult[] find(String text, String[] searchScope, String constrainType, IProgressMonitor monitor)
			throws TeamRepositoryException;
		
	/**
	 * Search for duplicate artifacts.
	 * 
	 * @param uri            The URI reference pointing to the artifact to search duplicates for, must not be <code>null<code>!
	 * @param name           The name to check for duplicates, may be <code>null<code>!
	 * @param content        The content to check for duplicates, may be <code>null<code>!
	 * @param searchScope    The list of item types to restrict the search to, null means no restriction
	 * @param projects       The list of project UUIDs to restrict the search to, null means no restriction
	 * @param monitor        The monitor to report progress to
	 * @return               A list of search results
	 * @throws TeamRepositoryException
	 */
	public IScoredResult[] findDuplicate(URIReference uri, String name, String content, String[] searchScope,
			UUID[] projects, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Search for duplicate artifacts.
	 * 
	 * @param name           The name to check for duplicates, may be <code>null<code>!
	 * @param content        The content to check for duplicates, may be <code>null<code>!
	 * @param type           The type of the artifact to check for duplicates, must not be <code>null<code>!
	 *                       The type should have the form [prefix].[artifact type name] e.g. org.eclipse.rdt.codereview.artifact.ReviewArtifact
	 * @param searchScope    The list of item types to restrict the search to, null means no restriction
	 * @param projects       The list of project UUIDs to restrict the search to, null means no restriction
	 * @param monitor        The monitor to report progress to
	 * @return               A list of search results
	 * @throws TeamRepositoryException
	 */
	public IScoredResult[] findDuplicate(String name, String content, String type, String[] searchScope,
			UUID[] projects, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Find documents that are related to the given artifact.
	 * @param uri            The URI reference pointing to the artifact to search related items for, must not be <code>null<code>!
	 * @param monitor        The monitor to report progress to
	 * @return               A list of search results
	 * @throws TeamRepositoryException
	 */
	public IScoredResult[] findRelated(URIReference uri, IProgressMonitor monitor)
			throws TeamRepositoryException;
	
	/**
	 * Find documents that are related to the given name and/or content.
	 * @param name           The name to search for related items, may be <code>null<code>,
	 *                       at least name OR content must not be <code>null<code>!
	 * @param content        The content to search for related items, may be <code>null<code>,
	 *                       at least name OR content must not be <code>null<code>!
	 * @param monitor        The monitor to report progress to
	 * @return               A list of search results
	 * @throws TeamRepositoryException
	 */
	public IScoredResult[] findRelated(String name, String content,
			IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Search for duplicate artifacts. The returned list will not contain the artifact that matches the given uri.
	 * 
	 * @param uri            The URI reference pointing to the artifact to search duplicates for, must not be <code>null<code>!
	 * @param searchScope    The list of item types to restrict the search to, null means no restriction
	 * @param monitor        The monitor to report progress to
	 * @return               A list of search results
	 * @throws TeamRepositoryException
	 */
	public IScoredResult[] findDuplicate(URIReference uri, String[] searchScope, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Search for duplicate artifacts.
	 * 
	 * @param name           The name to check for duplicates, may be <code>null<code>!
	 * @param content        The content to check for duplicates, may be <code>null<code>!
	 * @param type           The type of the artifact to check for duplicates. The type should have the form [prefix].[artifact type name] e.g. org.eclipse.rdt.codereview.artifact.ReviewArtifact
	 * @param searchScope    The list of item types to restrict the search to, null means no restriction
	 * @param monitor        The monitor to report progress to
	 * @return               A list of search results
	 * @throws TeamRepositoryException
	 */
	public IScoredResult[] findDuplicate(String name, String content, String type,
			String[] searchScope, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * return the name of the full text index file
	 * @return full text index name
	 * @throws TeamRepositoryException
	 */
	public String getFullTextIndexName() throws TeamRepositoryException;
}
