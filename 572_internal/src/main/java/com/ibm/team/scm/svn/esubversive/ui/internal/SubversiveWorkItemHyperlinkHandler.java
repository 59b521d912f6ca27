/*
 * Handles work item hyperlinks that point at SVN revisions by opening the history view for the
 * repository folder at that revision. It also reports whether the SVN client classes can be
 * loaded, so the link is offered only when they can. Folders are resolved through the shared
 * adapter instance.
 */
package com.ibm.team.scm.svn.esubversive.ui.internal;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.scm.svn.rcp.ui.internal.workitems.SVNWorkItemAdapter;
import com.ibm.team.scm.svn.rcp.ui.internal.workitems.WorkItemHyperlinkHandler;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.svn.core.resource.IRepositoryFolder;
import org.eclipse.team.ui.TeamUI;

public class SubversiveWorkItemHyperlinkHandler extends WorkItemHyperlinkHandler {

    protected SVNWorkItemAdapter getWorkItemAdapter() {
        return SubversiveWorkItemAdapter.getInstance();
    }

    protected IStatus showRevision(Shell shell, String repoUrl, String revision, ContextProvider provider )
            throws FileSystemException {
        // The folder is found or created for the URL and pinned to the given revision, which must
        // parse as a long.
        IRepositoryFolder folder = ((SubversiveWorkItemAdapter)getWorkItemAdapter()).getRemoteFolder(repoUrl, revision);
        TeamUI.showHistoryFor(getPage(provider.getUIContext()), folder, null);
        return Status.OK_STATUS;
    }
    
    protected boolean isClientAvailable() {
        try {
            // Fails with NoClassDefFoundError when the Subversive client is not installed
            IRepositoryFolder.class.getName();
            return true;
        } catch (NoClassDefFoundError e) {
            // client not available
        }
        return false;
    }

}
