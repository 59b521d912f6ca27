/*
 * Opens Subversion revision links in the Subclipse history view through the shared adapter, and
 * reports whether the Subclipse classes can be loaded.
 */
package com.ibm.team.scm.svn.subclipse.ui.internal;

import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.scm.svn.rcp.ui.internal.workitems.SVNWorkItemAdapter;
import com.ibm.team.scm.svn.rcp.ui.internal.workitems.WorkItemHyperlinkHandler;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Shell;
import org.tigris.subversion.subclipse.core.ISVNRemoteFolder;

public class SubclipseWorkItemHyperlinkHandler extends WorkItemHyperlinkHandler {


	@Override
	protected IStatus showRevision(final Shell shell, String repoUrl,
			String revision, ContextProvider provider) {
		// The workbench page comes from the provider's UI context.
		return ((SubclipseWorkItemAdapter) getWorkItemAdapter()).showRevision(getPage(provider.getUIContext()), repoUrl, revision);
	}

	@Override
	protected SVNWorkItemAdapter getWorkItemAdapter() {
		return SubclipseWorkItemAdapter.getInstance();
	}

	@Override
	protected boolean isClientAvailable() {
		try {
			// Resolving the class literal fails with NoClassDefFoundError when Subclipse is not
			// installed, which makes this method return false.
			ISVNRemoteFolder.class.getName();
			return true;
		} catch (NoClassDefFoundError e) {
			return false;
		}
	}
}
