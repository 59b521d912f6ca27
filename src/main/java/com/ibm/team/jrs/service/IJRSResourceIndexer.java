package com.ibm.team.jrs.service;

import com.ibm.team.jrs.IIndexEntryHandle;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.util.List;

/**
 * This interface defines the method used to index JRS Resources
 *
 */
public interface IJRSResourceIndexer {

	/**
	 * Index the new resource after the change has been committed.
	 * 
	 * @param resource
	 * @return the indexed entries to commit ( or null )
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	public List<IIndexEntryHandle> onPostCreate(Resource resource)
			throws IOException, TeamRepositoryException;
	
	/**
	 * Index the new resource after the change has been committed.
	 * 
	 * @param resource
	 * @return the indexed entries to commit ( or null )
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	public List<IIndexEntryHandle> onPostCreateChangeEvent(Resource resource)
			throws IOException, TeamRepositoryException;

	/**
	 * Index the removal of the dependencies of the resource before it is updated.
	 * 
	 * @param originalResource
	 * @return the indexed entries to delete ( or null )
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	public List<IIndexEntryHandle> onPreUpdate(Resource originalResource)
			throws IOException, TeamRepositoryException;

	/**
	 * Index the creation of the dependencies of the resource after the change has been committed.
	 * 
	 * @param originalResource
	 * @return the indexed entries to commit ( or null )
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	public List<IIndexEntryHandle> onPostUpdate(Resource originalResource)
			throws IOException, TeamRepositoryException;

	/**
	 * Index the removal of the dependencies of the resource.
	 * 
	 * @param originalResource
	 * @return the indexed entries to delete ( or null )
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	public List<IIndexEntryHandle> onPreDelete(Resource originalResource)
			throws IOException, TeamRepositoryException;

	/**
	 * 
	 * @param resource
	 * @return a list of entries to delete ( or null )
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	public List<IIndexEntryHandle> getEntriesToDelete(Resource resource)
			throws IOException, TeamRepositoryException;
	
	/**
	 * Handle the indexing of a dependent of a resource with the action to be
	 * performed.
	 * 
	 * @param affected
	 *            the resource of the dependent
	 * @param dependent
	 * @return the indexed entries to commit ( or null )
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	public List<IIndexEntryHandle> onPostAddDependent(Resource affected, Resource dependent)
			throws IOException, TeamRepositoryException;

	/**
	 * Reindex the resource.
	 * 
	 * @param resource
	 * @return the indexed entries to commit ( or null )
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	public List<IIndexEntryHandle> onReindex(Resource resource)
			throws IOException, TeamRepositoryException;

}
