package com.ibm.team.scm.client.content;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IVersionedContent;

import org.eclipse.core.runtime.IStatus;

/**
 * Session based mechanism to upload or download files to/from the server.
 * <p>
 * Transfers are added with {@link #retrieveContent(IVersionableHandle, IVersionedContent, SCMDownloadHandler)} and {@link #storeContent(SCMUploadHandler)}
 * and the session is then finished with {@link #join()}. Failures of the handlers are available through {@link #getErrorStatus()}.
 * 
 * 
 */
public interface IVersionedContentManagerSession {

	
	/**
	 * Retrieves the content referenced by a single IVersionedContent. The handler receives the downloaded content.
	 * 
	 * @param fileitem
	 *            The FileItem handle to download content for.
	 * @param versionedContent
	 *            The IVersionedContent to retrieve.
	 * @param handler
	 *            The handler to handle the downloaded content
	 * @throws TeamRepositoryException
	 */
	public void retrieveContent(IVersionableHandle fileitem, IVersionedContent versionedContent, SCMDownloadHandler handler) throws TeamRepositoryException;


	/**
	 * Stores unversioned content. The handler receives the versioned result.
	 * 
	 * @param handler
	 *            The reference handler to handle the upload
	 * @throws TeamRepositoryException
	 */

	public void storeContent(SCMUploadHandler handler) throws TeamRepositoryException;

	
	/**
	 * checks if this session is canceled.
	 * 
	 * @return whether the session is canceled
	 */
	public boolean isCanceled();
	
	
	/**
	 * Waits for the transfers of this session to finish.
	 * 
	 */
	
	public void join() throws TeamRepositoryException;
	
	/**
	 * decrements the transfer counter for this session.
	 * <br>
	 * Should be used if fewer transfers are done than were planned when the session was created.
	 * 
	 * @param count the number of transfers less than was planned by the initializer of this session.
	 */
	public void decrementTransferCount(long count);
	
	/**
	 * This method returns the error status from the handlers.
	 * 
	 * @return An IStatus array in case there are handler execution errors. when no handler has failed it is empty.
	 */
	public IStatus[] getErrorStatus();
	
}
