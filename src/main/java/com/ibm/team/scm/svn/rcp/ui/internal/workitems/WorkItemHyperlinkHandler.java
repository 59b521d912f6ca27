/*
 * Recognises revision links to an SVN repository and opens them in the UI. A URI qualifies only
 * when the subclass reports its client available, the scheme starts with "svn+", and the fragment
 * is a non-negative whole number. Opening schedules a user-visible UI job. That job finds a shell,
 * splits the URI into repository URI and revision number, and passes them to the subclass's
 * showRevision. open2 reports success at once, so failures appear only as the job's result.
 */
package com.ibm.team.scm.svn.rcp.ui.internal.workitems;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.svn.common.SvnLogEntry;
import com.ibm.team.scm.svn.rcp.ui.internal.SVNRCPMessages;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

@SuppressWarnings("restriction")
public abstract class WorkItemHyperlinkHandler extends HyperlinkHandler {

    @Override
    public boolean handles(URI uri) {
        // The client check runs first, so the URI is not parsed when no client is available.
        if (isClientAvailable() && isSVNUri(uri))
            return true;
        else
            return false;
    }

    protected abstract boolean isClientAvailable();

    private boolean isSVNUri(URI uri) {
        String revisionString = uri.getFragment();
        if (revisionString == null || revisionString.length() == 0) {
            return false;
        }
        long revision;
        try {
            revision = Long.parseLong(revisionString);
        } catch (NumberFormatException nfe) {
            return false;
        }
        // NB: no upper bound
        if (revision < 0) {
            return false;
        }
        // The prefix test is case-sensitive, and a plain "svn" scheme without "+" is rejected.
        if (uri.getScheme() == null || !uri.getScheme().startsWith("svn+")) {
            return false;
        }
        return true;
    }

    @Override
    public IStatus open2(final URI uri, final ContextProvider provider, IProgressMonitor monitor) {
        // The shell lookup and showRevision touch SWT widgets, so they run on the UI thread inside
        // this job rather than in the caller.
        UIJob job= new UIJob(SVNRCPMessages.WorkItemHyperlinkHandler_0) {
            @Override
            public IStatus runInUIThread(IProgressMonitor monitor) {
                try {
                    final Shell shell = getShell(provider.getUIContext());

                    URI repoUri = SvnLogEntry.getRepositoryUriFromRevisionUri(uri);
                    return showRevision(shell, repoUri.toString(), SvnLogEntry.getRevisionNumberFromRevisionUri(uri), provider);
                } catch (URISyntaxException e) {
                    return StatusUtil.newStatus(WorkItemHyperlinkHandler.this, SVNRCPMessages.WorkItemHyperlinkHandler_1, e);
                } catch (FileSystemException e) {
                    return StatusUtil.newStatus(WorkItemHyperlinkHandler.this, SVNRCPMessages.WorkItemHyperlinkHandler_2, e);
                }
            }
        };
        // Marking the job as a user job lets the workbench show its progress to the user.
        job.setUser(true);
        job.schedule();
        return Status.OK_STATUS;
    }

    protected abstract IStatus showRevision(Shell shell, String uri, String revisionNumber, ContextProvider provider) throws FileSystemException;

    /**
     * A Shell context is used as is, and a page context yields its active part's shell. Any other
     * context falls back to the active window's active page.
     */
    private Shell getShell(Object context) {
        if (context instanceof Shell) {
            return (Shell)context;
        } else if (context instanceof IWorkbenchPage) {
            return ((IWorkbenchPage)context).getActivePart().getSite().getShell();

        }
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart().getSite().getShell();
    }

    public IWorkbenchPage getPage(Object context) {
        if (context instanceof IWorkbenchPage) {
            return (IWorkbenchPage)context;
        }
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    protected abstract SVNWorkItemAdapter getWorkItemAdapter();
}
