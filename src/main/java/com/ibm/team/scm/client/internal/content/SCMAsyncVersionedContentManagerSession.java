/*
 * A content session that passes every call to BasicAsyncVersionedContentManagerSession.
 * SCMVersionedContentManager.createAsyncSession builds it with a handler-thread count and a
 * fail-fast flag. Its methods mainly delegate to the superclass under the
 * IVersionedContentManagerSession signatures.
 */
package com.ibm.team.scm.client.internal.content;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.content.BasicAsyncVersionedContentManagerSession;
import com.ibm.team.scm.client.content.IVersionedContentManagerSession;
import com.ibm.team.scm.client.content.SCMDownloadHandler;
import com.ibm.team.scm.client.content.SCMUploadHandler;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IVersionedContent;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Content manager session that will process requests asynchronously with one or
 * more threads.
 */
public class SCMAsyncVersionedContentManagerSession 
	extends BasicAsyncVersionedContentManagerSession<Object, Object>
	implements IVersionedContentManagerSession {

	/**
	 * The arguments go to the superclass unchanged and in order. numWorkers is the handler-thread
	 * count passed in by createAsyncSession.
	 */
	public SCMAsyncVersionedContentManagerSession(int numWorkers,
			boolean forbidFailure, String sessionName, long expectedTransferSize,
			SCMVersionedContentManager contentManager,
			IProgressMonitor prog) {
		
		super(numWorkers, forbidFailure, sessionName, expectedTransferSize,
				contentManager, prog);
	}

	public void decrementTransferCount(long howMuch) {
		super.decrementTransferCount(howMuch);
	}

	public IStatus[] getErrorStatus() {
		return super.getErrorStatus();
	}

	public boolean isCanceled() {
		return super.isCanceled();
	}

	public void join() throws TeamRepositoryException {
		super.join();
	}

	public void retrieveContent(IVersionableHandle handle, IVersionedContent content,
			SCMDownloadHandler handler) throws TeamRepositoryException {
		// The superclass form takes a fourth argument that this interface does not expose, so null
		// is always passed for it.
		super.retrieveContent(handle, content, handler, null);
	}

	public void storeContent(SCMUploadHandler handler) throws TeamRepositoryException {
		super.storeContent(handler);
	}
}
