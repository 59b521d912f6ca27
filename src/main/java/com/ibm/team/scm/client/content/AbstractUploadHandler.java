package com.ibm.team.scm.client.content;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.ContentHash;
import com.ibm.team.scm.common.IVersionedContent;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * 
 * This is a handler for uploads through a content manager session.
 * 
 * @param <K>
 *            Context
 */
public abstract class AbstractUploadHandler<K> {

	/**
	 * Called before the upload process starts so the context can be aquired.
	 * 
	 * @throws TeamRepositoryException
	 */
	public abstract K getContext() throws TeamRepositoryException;
	
	/**
	 * Called before the upload process starts.
	 * 
	 * @throws TeamRepositoryException
	 */
	public abstract AbstractVersionedContentManagerInputStreamProvider getStreamProvider() throws TeamRepositoryException;
	
	/**
	 * Predecessor hint can be used to enable delta content.
	 * 
	 * @return Content hash of predecessor version or {@code null} if this is the first version without predecessor
	 * @throws TeamRepositoryException
	 *             if the predecessor hint could not be provided
	 * @see IVersionedContentManagerSession#storeContent(SCMUploadHandler)
	 * @see IVersionedContentManager#storeContent(AbstractVersionedContentManagerInputStreamProvider, ContentHash, IProgressMonitor)
	 */
	public abstract ContentHash getPredecessorHintHash() throws TeamRepositoryException;
	
	/**
	 * Called if an upload is completed.
	 * 
	 * @param result the resulting versioned content
	 * @throws TeamRepositoryException
	 */
	public void uploadCompleted(IVersionedContent result) throws TeamRepositoryException {
	}
	
	
	/**
	 * Called if the upload has failed, including when it was canceled with an {@link OperationCanceledException}.
	 * <br>
	 * Returning {@link UploadFailureDirection#CONTINUE} treats the failure as success; returning {@link UploadFailureDirection#FAIL} reports it in the session's error status.
	 * An exception thrown by this method is added to the error status as well.
	 * 
	 * @param t
	 *            throwable indicating the failure
	 * @param monitor 
	 *            progress monitor for the failure handling
	 * @return indicates whether the whole upload should fail or not.
	 */
	public UploadFailureDirection uploadFailed(Exception t, IProgressMonitor monitor) {
		// The default treats every failure, cancellation included, as fatal. The asynchronous
		// session then returns its error status as the task result, and the synchronous session
		// adds it to its error status. An override returning CONTINUE makes the asynchronous task
		// report OK and makes the synchronous session record nothing.
		return UploadFailureDirection.FAIL;
	}

	/**
	 * This direction indicates how to continue after an upload failure.
	 */
	public static enum UploadFailureDirection {
		/**
		 * Abort the whole upload.
		 */
		FAIL, 
		/**
		 * Continue uploading
		 */
		CONTINUE;
	}
	

	
	
	/**
	 * Called if an upload is being canceled.
	 * 
	 * @throws TeamRepositoryException
	 */
	public void uploadCanceled() throws TeamRepositoryException {
	}
	
	/**
	 * Called if the upload is started.
	 * 
	 * @throws TeamRepositoryException
	 */
	public void uploadStart() throws TeamRepositoryException {
	}
}
