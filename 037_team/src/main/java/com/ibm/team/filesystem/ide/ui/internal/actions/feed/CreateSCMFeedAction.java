/*
 * Registers a feed channel for the contributor in the selection, using the contributor's name,
 * user id and repository URI. A ContributorWrapper supplies the contributor and repository
 * directly. A contributor handle supplies its origin as the repository and resolves the
 * contributor from its own full state or from the item manager's cache. When that resolution
 * yields nothing, the complete item is fetched in a queued background operation and registered
 * there; otherwise registration happens at once on the calling thread.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.feed;

import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.ui.changes.FeedManagerConfigurer;
import com.ibm.team.filesystem.ui.wrapper.ContributorWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.net.URISyntaxException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class CreateSCMFeedAction extends AbstractActionDelegate {

	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// Only the first selected element is considered; any type other than the two handled below
		// leaves everything null and the action does nothing.
		Object first = selection.getFirstElement();
		IContributorHandle contributorHandle = null;
		IContributor contributor = null;
		ITeamRepository repo = null;

		// Get the contributor and repo object
		if (first instanceof ContributorWrapper) {
			ContributorWrapper wrapper = (ContributorWrapper) first;
			contributor = wrapper.getContributor();
			repo = wrapper.getRepository();
		} else if (first instanceof IContributorHandle) {
			contributorHandle = (IContributorHandle) first;
			// The handle's origin is taken as the repository that is used both for the cache
			// lookup and for any later fetch.
			repo = (ITeamRepository) contributorHandle.getOrigin();
			if (contributorHandle.hasFullState()) {
				contributor = (IContributor)contributorHandle.getFullState();
			} else {
				// A null result here, meaning the item is not cached, is what routes the handle
				// case to the background fetch.
				contributor = (IContributor) repo.itemManager().getSharedItemIfKnown(contributorHandle);
			}
		}

		// Final copies so the anonymous operation can capture them.
		final ITeamRepository finalRepo = repo;
		final IContributorHandle finalContributorHandle = contributorHandle;
		// Only the handle branch sets contributorHandle, so a fetch is only ever attempted for
		// handles; a wrapper with a null contributor is not fetched.
		if (contributor == null && finalRepo != null && finalContributorHandle != null) {
			// Contributor not known locally: fetch it before registering
			getOperationRunner().enqueue(Messages.CreateSCMFeedAction_0, new RepositoryOperation(finalRepo) {
	
				@Override
				public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
					// Executes under the queued operation's monitor; registration happens only
					// after the fetch returns, and fetch exceptions leave repositoryRun without
					// registering.
					IContributor c = (IContributor) finalRepo.itemManager().fetchCompleteItem(finalContributorHandle, 0, monitor);
					registerChannel(c, finalRepo);
				}
			});
		} else {
			// Both values are required; a wrapper lacking either one ends the action silently.
			if (contributor != null && repo != null) {
				registerChannel(contributor, repo);
			}
		}
	}
	
	
	/**
	 * Shared by the immediate and the background path; a URISyntaxException from the configurer is
	 * shown in an error dialog and logged instead of being thrown, using the stream feed action's
	 * URL error message.
	 */
	private static void registerChannel(IContributor contributor, ITeamRepository repo) {
		try {
			FeedManagerConfigurer.registerChannel(contributor.getName(), contributor.getUserId(), repo.getRepositoryURI());
		} catch (URISyntaxException e) {
			IStatus status = FileSystemStatusUtil.getStatusFor(
					IStatus.ERROR, 
					Messages.CreateStreamFeedAction_ErrorConstructingURLError,
					e);
			JFaceUtils.showError(null, null, status);
			StatusUtil.log(status);
		}
	}
	

}
