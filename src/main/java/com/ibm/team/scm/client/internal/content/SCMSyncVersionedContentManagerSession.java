/*
 * A content session that passes every call to BasicSynchronousVersionedContentManagerSession.
 * createSyncSession receives terminateUponAnyFailure but cannot pass it on, since this constructor
 * has no fail-fast or thread-count parameter.
 */
package com.ibm.team.scm.client.internal.content;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.content.BasicSynchronousVersionedContentManagerSession;
import com.ibm.team.scm.client.content.IVersionedContentManagerSession;
import com.ibm.team.scm.client.content.SCMDownloadHandler;
import com.ibm.team.scm.client.content.SCMUploadHandler;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IVersionedContent;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Content manager session that does all processing synchronously when requests are made
 */
public class SCMSyncVersionedContentManagerSession
	extends 
		BasicSynchronousVersionedContentManagerSession<Object, Object>
	implements IVersionedContentManagerSession {

	public SCMSyncVersionedContentManagerSession(String sessionName,
			long expectedTransferSize,
			SCMVersionedContentManager contentManager,
			IProgressMonitor prog) {
		// Only the name, the expected size, the manager and the monitor reach the superclass.
		super(sessionName, expectedTransferSize, contentManager, prog);		
	}

	public void retrieveContent(IVersionableHandle handle, IVersionedContent content, SCMDownloadHandler handler) throws TeamRepositoryException {
		// As in the asynchronous session, the extra fourth superclass argument is always null.
		super.retrieveContent(handle, content, handler, null);
	}

	public void storeContent(SCMUploadHandler handler) throws TeamRepositoryException {
		super.storeContent(handler);
	}

	public void decrementTransferCount(long howMuch) {
		super.decrementTransferCount(howMuch);
	}

	public IStatus[] getErrorStatus() {
		return super.getErrorStatus();
	}

	public boolean isCanceled() {
		// The superclass result is returned unchanged.
		final boolean ret = super.isCanceled();
		return ret;
	}
}
