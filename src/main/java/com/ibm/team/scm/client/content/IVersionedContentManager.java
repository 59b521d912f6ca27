package com.ibm.team.scm.client.content;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.ContentHash;
import com.ibm.team.scm.common.ContentStatusResponse;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IVersionedContent;

import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Handle for versioned content management of a {@link ITeamRepository}.
 * 
 * 
 */
public interface IVersionedContentManager {

	/**
	 * Status code to indicate that the requested content has been deleted.
	 * 
	 */
	public static final String CONTENT_DELETED = "content_deleted";
 
	/**
	 * Returns the team repository handle for this manager.
	 * 
	 * @return team repository
	 */
	public ITeamRepository teamRepository();

	/**
	 * Stores unversioned content and returns the versioned result.
	 * <p>
	 * If provided, the predecessor hint hash can be used for delta content.
	 * 
	 * @param provider
	 *            the wrapper around the actual input stream. call {@link AbstractVersionedContentManagerInputStreamProvider#dispose()} after upload to close the underlying stream
	 * 
	 * @param predecessorHintHash
	 *            the content hash of the hinted predecessor
	 * @param monitor
	 *            a progress monitor to show progress and to handle cancellation of the operation
	 * @return The new {@link IVersionedContent} for this content.
	 * @throws TeamRepositoryException
	 */

	public IVersionedContent storeContent(AbstractVersionedContentManagerInputStreamProvider provider, ContentHash predecessorHintHash, IProgressMonitor monitor)
			throws TeamRepositoryException;

	/**
	 * Retrieves the content referenced by a single IVersionedContent.
	 * 
	 * @param fileitem
	 *            The FileItem handle to download content for.
	 * @param versionedContent
	 *            The IVersionedContent to retrieve.
	 * @param target
	 *            The {@link OutputStream} to write the content into.
	 * @param monitor
	 *            a progress monitor to show progress and to handle cancellation of the operation
	 * @throws TeamRepositoryException
	 *             if the content could not be retrieved
	 */
	public void retrieveContent(IVersionableHandle fileitem, IVersionedContent versionedContent, OutputStream target, IProgressMonitor monitor) throws TeamRepositoryException;

	
	/**
	 * Retrieves the content referenced by a single IVersionedContent as a stream.
	 * <p>
	 * This method is similar to {@link IVersionedContentManager#retrieveContent(IVersionableHandle, IVersionedContent, OutputStream, IProgressMonitor)}, but the content is returned as a stream.
	 * 
	 * @param fileitem
	 *            The FileItem handle to download content for.
	 * @param versionedContent
	 *            The IVersionedContent to retrieve.
	 * @param monitor
	 *            a progress monitor to show progress and to handle cancellation of the operation
	 * @return the content stream
	 * @throws TeamRepositoryException
	 *             if the content could not be retrieved
	 */
	
	public InputStream retrieveContentStream(IVersionableHandle fileitem, IVersionedContent versionedContent, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Creates a new {@link IVersionedContentManagerSession} to batch content transfers in to or out of the {@link IVersionedContentManager}. To make use of the session
	 * {@link IVersionedContentManagerSession#retrieveContent(IVersionableHandle, IVersionedContent, SCMDownloadHandler)} and {@link IVersionedContentManagerSession#storeContent(SCMUploadHandler)} must be
	 * called. The session must then be {@link IVersionedContentManagerSession#join()}'ed.
	 * <p>
	 * To check the handler status {@link IVersionedContentManagerSession#getErrorStatus()}.
	 * 
	 * @param taskname
	 *            A useful name for the task
	 * @param failOnDownloadException
	 *            whether the session should fail on a transfer exception
	 * @param totalWork
	 *            the expected number of transfers. This value is used to signal the progress monitor about the expected work.
	 * @param monitor
	 *            the progress monitor to use to signal progress and handle cancellation.
	 * @return a new session
	 */
	public IVersionedContentManagerSession createSession(String taskname, boolean failOnDownloadException, long totalWork, IProgressMonitor monitor);

	/**
	 * Gets the time span (in milliseconds) in which content might still be unclaimed, i.e., ready for deletion under some conditions. After this time however, the deletion is unconditional.
	 * 
	 * @param monitor
	 *            a progress monitor
	 * @return the time span during which content might still be unclaimed, or 0 if there is no guarantee that content will remain in the repository that long.
	 * @throws TeamRepositoryException
	 */
	public long getUnclaimedContentCleanupPeriod(IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Deletes a {@link ContentHash}'s content.
	 * 
	 * @param hash
	 *            the hash of the content to delete.
	 * @param force
	 *            whether to force the deletion
	 * @param monitor
	 *            a progress monitor
	 * @throws TeamRepositoryException
	 *             if the content cannot be deleted
	 */
	public void deleteContent(ContentHash hash, boolean force, IProgressMonitor monitor) throws TeamRepositoryException; 

	/**
	 * Gets the status of the given pieces of content.
	 *  
	 * @param itemsHandles
	 * @param itemsContentsHashes
	 * @param monitor
	 * @return an array of ContentStatusResponse objects
	 * @throws TeamRepositoryException
	 */
	public ContentStatusResponse[] getContentStatus(IVersionableHandle[] itemsHandles, ContentHash[] itemsContentsHashes, IProgressMonitor monitor) throws TeamRepositoryException;
	
}
