/*
 * An action on a selected SVN repository node that asks the team server to scan revisions for work
 * item links, with a local update as the fallback when that scan fails. run enqueues a repository
 * operation that resolves the team repository from the selection, requests the scan, and passes
 * any error message or exception to handleRemoteScanFailure. That method reads the client
 * library's record for the URL to choose a starting revision and builds an UpdateLinksOperation.
 * It then asks the user on the UI thread whether to update locally, and if so runs the local
 * update and writes the latest revision back to the record. If no local operation can be built,
 * the failure is raised as an exception.
 */
package com.ibm.team.scm.svn.rcp.ui.internal.workitems;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.svn.client.ISvnClientLibrary;
import com.ibm.team.scm.svn.common.ISvnRepository;
import com.ibm.team.scm.svn.rcp.ui.internal.ActionDelegate;
import com.ibm.team.scm.svn.rcp.ui.internal.SVNRCPMessages;
import com.ibm.team.scm.svn.rcp.ui.internal.view.SvnRepositoryWrapper;

import java.net.URISyntaxException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class UpdateLinksAction extends ActionDelegate {

    public UpdateLinksAction() {
	super();
    }

    public void run(Shell shell, IWorkbenchPage page, final IStructuredSelection selection) {
	final UIContext context = getContext();
	context.getUserOperationRunner().enqueue(SVNRCPMessages.UpdateLinksAction_0, new RepositoryOperation() {

	    public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
		// Progress is split as 10 ticks for finding the team repository, 40 for the remote scan
		// and 50 for failure handling.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		ITeamRepository teamRepository = getTeamRepository(context, selection, progress.newChild(10));
		// With no SvnRepositoryWrapper selected there is no team repository, and the operation
		// ends without doing anything.
		if (teamRepository == null)
		    return;
		try {
		    ISvnClientLibrary client = getClientLibrary(teamRepository);
		    try {
			ISvnRepository repository = getSvnRepository(selection);
			if (repository != null) {
			    ISvnRepository result = client.requestRevisionScan(repository, progress
				    .newChild(40));
			    String errorMessage = result.getErrorMessage();
			    // A non-null error message on the scan result is handled the same way as a thrown
			    // failure.
			    if (errorMessage != null) {
				if (!handleRemoteScanFailure(teamRepository, selection, errorMessage,
					progress.newChild(50))) {
				    // Reached only when handleRemoteScanFailure could not build a local update
				    // operation.
				    throw new TeamRepositoryException(NLS.bind(SVNRCPMessages.UpdateLinksAction_6,
					    errorMessage));
				}
			    }
			}
		    } catch (TeamRepositoryException e) {
			if (!handleRemoteScanFailure(teamRepository, selection, e.getLocalizedMessage(),
				progress.newChild(50))) {
			    throw e;
			}
			// When the failure was handled by the local fallback or declined by the user, it is
			// only logged and the operation completes normally.
			StatusUtil.log(this, e);
		    }

		} catch (URISyntaxException e) {
		    throw new FileSystemException(SVNRCPMessages.UpdateLinksAction_1, e);
		} finally {
		    monitor.done();
		}
	    }

	    private boolean handleRemoteScanFailure(ITeamRepository teamRepository, IStructuredSelection selection, final String errorMessage, SubMonitor progress) throws URISyntaxException, TeamRepositoryException {
		String url = getSvnRepositoryUrl(selection);
		final ISvnRepository repoRecord = fetchSvnRepositoryRecord(teamRepository, url, progress.newChild(10));
		// Starts at 0 unless the record holds a non-negative revision. For example, a recorded -1
		// gives 0, and a recorded 1200 gives 1200.
		long startingRevision = 0;
		if (repoRecord != null) {
		    long revision = repoRecord.getRevision();
		    if (revision >= 0)
			startingRevision = repoRecord.getRevision();
		}
		final UpdateLinksOperation updateOperation = createUpdateOperation(teamRepository, url, startingRevision);
		// Returning false makes the caller raise the original failure.
		if (updateOperation == null)
		    return false;
		// The one-element array carries the answer out of the UI-thread runnable; syncExec blocks
		// this worker thread until the question dialog is closed.
		final boolean runLocal[] = new boolean[1];
		Display.getDefault().syncExec(new Runnable() {
		    public void run() {
			runLocal[0] = MessageDialog.openQuestion(null, SVNRCPMessages.UpdateLinksAction_4, NLS.bind(SVNRCPMessages.UpdateLinksAction_5, errorMessage));
		    }
		});
		if (runLocal[0]) {
		    runLocalUpdate(updateOperation, repoRecord, progress);
		}
		// Returns true even when the user declines, so the remote failure is not raised in that
		// case.
		return true;
	    }

	    private void runLocalUpdate(UpdateLinksOperation operation, ISvnRepository repoRecord, SubMonitor progress) throws URISyntaxException, TeamRepositoryException {
		long latestRevision = updateWorkItemLinks(operation, progress.newChild(5));
		// Storing the latest revision in the record lets a later update start from it instead of
		// from 0.
		updateSvnRepositoryRecord(operation.getTeamRepository(), operation.getUrl(), repoRecord, latestRevision, progress.newChild(5));
	    }

	    private void updateSvnRepositoryRecord(ITeamRepository teamRepository, String url, ISvnRepository repoRecord, long latestRevision, IProgressMonitor monitor) throws TeamRepositoryException {
		ISvnClientLibrary client = getClientLibrary(teamRepository);
		if (client == null)
		    throw new TeamRepositoryException(SVNRCPMessages.UpdateLinksAction_2);

		// A missing record needs 100 ticks, 50 to create it and 50 to update it; an existing
		// record needs only the 50 for the update.
		SubMonitor progress = SubMonitor.convert(monitor, repoRecord == null ? 100 : 50);
		if (repoRecord == null) {
		    repoRecord = client.createRepository(url, progress.newChild(50));
		}
		client.updateRepositoryRevision(repoRecord, latestRevision, progress.newChild(50));
	    }

	    private ISvnRepository fetchSvnRepositoryRecord(ITeamRepository teamRepository, String url, IProgressMonitor monitor) throws TeamRepositoryException {
		ISvnClientLibrary client = getClientLibrary(teamRepository);
		if (client == null)
		    throw new TeamRepositoryException(SVNRCPMessages.UpdateLinksAction_3);
		return client.getRepository(url, true, monitor);
	    }

	});
    }

    /**
     * Update the work item links. Return the revision associated with
     * the last changeset that was processed.
     * The default implementation delegates to the local update of the given operation.
     * @param operation the operation contiaining necessary information
     * @param monitor a progress monitor
     * @return the latest revision processed
     * @throws TeamRepositoryException
     */
    protected long updateWorkItemLinks(UpdateLinksOperation operation, IProgressMonitor monitor) throws TeamRepositoryException {
	// The operation's latest revision changes only when a local operation exists and has run;
	// otherwise it keeps its initial value of 0.
	operation.runLocalUpdate(monitor);
	return operation.getLatestRevision();
    }

    protected UpdateLinksOperation createUpdateOperation(ITeamRepository teamRepository, String url, long startingRevision) {
	try {
	    UpdateLinksOperation op = new UpdateLinksOperation(teamRepository, url, startingRevision);
	    // A null local operation means no extension supplied a factory, and the caller treats the
	    // fallback as unavailable.
	    if (op.getLocalUpdateOperation() == null)
		return null;
	    return op;
	} catch (NoClassDefFoundError e) {
	    // Required classes are not available
	    return null;
	}
    }

    protected String getSvnRepositoryUrl(IStructuredSelection selection) throws URISyntaxException {
	// Only the first selected element is considered, here and in the other selection readers.
	Object object = selection.getFirstElement();
	if (object instanceof SvnRepositoryWrapper) {
	    SvnRepositoryWrapper wrapper = (SvnRepositoryWrapper) object;
	    return wrapper.getSvnRepository().getUrl();
	}
	return null;
    }

    protected ISvnRepository getSvnRepository(IStructuredSelection selection) {
	Object object = selection.getFirstElement();
	if (object instanceof SvnRepositoryWrapper) {
	    SvnRepositoryWrapper wrapper = (SvnRepositoryWrapper) object;
	    return wrapper.getSvnRepository();
	}
	return null;
    }

    protected ITeamRepository getTeamRepository(UIContext context, IStructuredSelection selection, IProgressMonitor monitor) throws TeamRepositoryException {
	Object object = selection.getFirstElement();
	if (object instanceof SvnRepositoryWrapper) {
	    SvnRepositoryWrapper wrapper = (SvnRepositoryWrapper) object;
	    return wrapper.getRepository();
	}
	return null;
    }

    @Override
    public boolean isEnabled() {
	try {
	    // Enabled only when the first selected element is an SvnRepositoryWrapper whose repository
	    // has a non-null URL; a URISyntaxException disables the action.
	    if (getSvnRepositoryUrl(getSelection()) != null)
		return true;
	} catch (URISyntaxException e) {
	    // Ignore
	}
	return false;
    }
}
