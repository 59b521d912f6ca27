/*
 * Opens Subversion revisions named in work-item hyperlinks in the team history view through
 * Subversive, using the shared adapter.
 */
package com.ibm.team.scm.svn.psubversive.ui.internal;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.scm.svn.rcp.ui.internal.workitems.SVNWorkItemAdapter;
import com.ibm.team.scm.svn.rcp.ui.internal.workitems.WorkItemHyperlinkHandler;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.ui.TeamUI;
import org.polarion.team.svn.core.resource.IRepositoryFolder;

public class SubversiveWorkItemHyperlinkHandler extends WorkItemHyperlinkHandler {

	@Override
	protected SVNWorkItemAdapter getWorkItemAdapter() {
		return SubversiveWorkItemAdapter.getInstance();
	}
	
	@Override
	protected IStatus showRevision(Shell shell, String svnUrl, String svnRevision, ContextProvider provider) throws FileSystemClientException {

		// Builds a remote folder for the URL pinned to the given revision, then shows its history
		// in the page of the hyperlink's UI context.
		IRepositoryFolder folder = ((SubversiveWorkItemAdapter) getWorkItemAdapter()).getRemoteFolder(svnUrl, svnRevision);
		TeamUI.showHistoryFor(getPage(provider.getUIContext()), folder, null);
		return Status.OK_STATUS;
	}

	@Override
	protected boolean isClientAvailable() {
		// Referring to IRepositoryFolder forces its class to load. A NoClassDefFoundError means
		// Subversive's classes are absent, so the handler reports the client as unavailable.
		try {
			IRepositoryFolder.class.getName();
			return true;
		} catch (NoClassDefFoundError e) {
			return false;
		}
	}	

}
