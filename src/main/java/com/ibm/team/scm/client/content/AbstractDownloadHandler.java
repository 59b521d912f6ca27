package com.ibm.team.scm.client.content;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IVersionedContent;

import java.io.InputStream;

/**
 * Handler for {@link IVersionedContentManagerSession#retrieveContent(IVersionableHandle, IVersionedContent, SCMDownloadHandler)}.
 * 
 * @param <K>
 *            Context
 */
public abstract class AbstractDownloadHandler<K> {
	/**
	 * Called by the session right after it starts the download.
	 * 
	 * @param handle
	 *            handle of the {@link IVersionable} item
	 * @param content
	 *            the {@link IVersionedContent} which will be retrieved
	 * @param context
	 *            the context for this call
	 * @throws TeamRepositoryException
	 */
	public void downloadStart(IVersionableHandle handle, IVersionedContent content, K context) throws TeamRepositoryException {
	}

	/**
	 * Called by the session after it has retrieved the content stream.
	 * 
	 * @param handle
	 *            handle of the {@link IVersionable} item
	 * @param content
	 *            the {@link IVersionedContent} which will be retrieved
	 * @param context
	 *            the context for this call
	 * @param in
	 *            The {@link InputStream} from which to read the content. The session closes it after this call returns.
	 * @throws TeamRepositoryException
	 */
	public void downloadStreamAcquired(IVersionableHandle handle, IVersionedContent content, K context, InputStream in) throws TeamRepositoryException {
	}

	/**
	 * Called when the session detects that the download was canceled.
	 * 
	 * @param handle
	 *            handle of the {@link IVersionable} item
	 * @param content
	 *            the {@link IVersionedContent} which will be retrieved
	 * @param context
	 *            the context for this call
	 */
	public void downloadCanceled(IVersionableHandle handle, IVersionedContent content, K context) {
	}

	/**
	 * If the download is completed.
	 * 
	 * @param handle
	 *            handle of the {@link IVersionable} item
	 * @param content
	 *            the {@link IVersionedContent} which will be retrieved
	 * @param context
	 *            the context for this call
	 */
	public void downloadCompleted(IVersionableHandle handle, IVersionedContent content, K context) throws TeamRepositoryException {
	}

	/**
	 * Called when the download failed, including when it was canceled with an {@link OperationCanceledException}.
	 * <br>
	 * The failure is reported in the session's error status. An exception thrown by this method is added to that status as well.
	 * 
	 * @param handle
	 *            handle of the {@link IVersionable} item
	 * @param content
	 *            the {@link IVersionedContent} which will be retrieved
	 * @param context
	 *            the context for this call
	 * @param t
	 *            the exception
	 */
	public void downloadFailed(IVersionableHandle handle, IVersionedContent content, K context, Exception t) {
	}

}
