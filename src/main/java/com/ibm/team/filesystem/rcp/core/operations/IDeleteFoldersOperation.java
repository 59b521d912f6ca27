package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.operations.IFileSystemOperation;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * An operation to handle prechecking and batching of delete requests
 * Multiple requests to delete are batched and performed as a single atomic repository
 * operation.
 * 
 * @noimplement
 */
public interface IDeleteFoldersOperation extends IFileSystemOperation {

	/**
	 * Add a delete request. 
	 * @param shareables
	 * @throws TeamRepositoryException
	 */
	public void addDeleteRequest(IShareable[] shareables) throws TeamRepositoryException;

	/**
	 * Flag to delete all content in the folders
	 * 
	 * @param deleteContent
	 */
	public void setDeleteContent(boolean deleteContent);

}
