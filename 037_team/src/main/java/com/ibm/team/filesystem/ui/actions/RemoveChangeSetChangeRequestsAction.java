/*
 * Removes every OSLC change-request link from the selected change sets, and provides the back-link
 * removal step that RemoveChangeRequestAction depends on. run adapts the selection, and
 * removeLinks asks for confirmation and then queues an operation that fetches each change set's
 * links. The combined list goes to RemoveChangeRequestAction.removeOslcLinks, which asks again and
 * does the deleting. removeOslcCMBackLinks removes the change-request-side back link of each given
 * link and returns the links whose removal failed.
 */
package com.ibm.team.filesystem.ui.actions;

import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.calm.OslcLinkUtil;
import com.ibm.team.filesystem.ui.item.AdapterUtil;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Remove changeset change request action
 * 
 */
public class RemoveChangeSetChangeRequestsAction extends AbstractActionDelegate {

	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection ss) {
		List<ChangeSetWrapper> changeSets = AdapterUtil.adaptList(ss.toList(), ChangeSetWrapper.class);
		removeLinks(getContext(), changeSets);
	}

	void removeLinks(final UIContext context, final List<ChangeSetWrapper> changeSets) {

		// This first question is asked before the links are fetched; removeOslcLinks asks its own
		// question again once the links are known.
		if (!MessageDialog.openQuestion(context.getShell(), Messages.RemoveChangeSetChangeRequestsAction_0, Messages.RemoveChangeSetChangeRequestsAction_1))
			return;

		context.getUserOperationRunner().enqueue(Messages.RemoveChangeSetChangeRequestsAction_2, new Operation() {
			@Override
			public void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
				SubMonitor progress = SubMonitor.convert(monitor, changeSets.size());
				List<ILink> allLinks = new ArrayList<ILink>();
				try {
					for (ChangeSetWrapper wrapper : changeSets) {
						ITeamRepository repo = wrapper.getRepository();
						// Fetch the OSLC links
						List<ILink> links = OslcLinkUtil.fetchScmOslcLinks(repo,
								Collections.<IChangeSetHandle> singletonList(wrapper.getChangeSet()), progress.newChild(1));
						allLinks.addAll(links);
					}

					// If none of the selected change sets has a link, this message is shown
					// instead of the second confirmation.
					if (allLinks.isEmpty()) {
						JFaceUtils.showMessage(Messages.RemoveChangeSetChangeRequestsAction_3,
								Messages.RemoveChangeSetChangeRequestsAction_4, MessageDialog.NONE);
						return;
					}
					RemoveChangeRequestAction.removeOslcLinks(context, allLinks);

				} catch (TeamRepositoryException e) {
					// A fetch failure on any change set abandons the whole removal, including the
					// links already fetched.
					problems.reportProblem(StatusUtil.newStatus(this, "Problems removing change requests", e)); //$NON-NLS-1$
				}
			}
		});
	}


	/**
	 * Returns, in input order, the links whose back-link removal threw TeamRepositoryException; an
	 * empty result means every back link was removed. A link whose target is not a URI reference
	 * throws IllegalArgumentException and stops the loop.
	 */
	public static List<ILink> removeOslcCMBackLinks(ITeamRepository repo, List<ILink> links, IChangeSetHandle changeSet,
			IProgressMonitor monitor) {

		SubMonitor progress = SubMonitor.convert(monitor, links.size());

		List<ILink> failed = new ArrayList<ILink>();
		for (ILink link : links) {
			IReference reference = link.getTargetRef();
			if (!reference.isURIReference()) {
				throw new IllegalArgumentException();
			}
			IURIReference ref = (IURIReference) reference;
			URI uri = ref.getURI();
			ITeamRepository uriRepo = null;
			try {
				// The target repository is read from the reference's extra info; on IOException it
				// stays null, and the removal is still attempted with that null repository.
				uriRepo = OslcLinkUtil.deserializeExtraInfo(ref.getExtraInfo(), IRepositoryResolver.EXISTING_SHARED);
			} catch (IOException e1) {
			}
			
			try {
				OslcLinkUtil.removeOslcCMBacklink(repo, changeSet, uriRepo, uri, progress.newChild(1));
			} catch (TeamRepositoryException e) {
				// Failures are logged and collected instead of thrown, so the remaining links are
				// still tried.
				StatusUtil.log(RemoveChangeSetChangeRequestsAction.class, e);
				failed.add(link);
			}
		}

		return failed;
	}
}
