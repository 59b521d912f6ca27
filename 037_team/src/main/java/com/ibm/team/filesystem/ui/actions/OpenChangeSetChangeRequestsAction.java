/*
 * Opens in the browser or workbench the URI targets of the OSLC links attached to the selected
 * change sets. run adapts the selection to change-set wrappers and hands them to openLinks.
 * openLinks queues a background operation that fetches each change set's links from that change
 * set's own repository and keeps only targets that are URI references. It then either shows a
 * "nothing to show" message or opens every collected URI in a single Hyperlinks call.
 */
package com.ibm.team.filesystem.ui.actions;

import com.ibm.team.filesystem.client.internal.calm.OslcLinkUtil;
import com.ibm.team.filesystem.ui.item.AdapterUtil;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetInContextWrapper;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.core.hyperlinks.StandardContextProvider;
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
 * Open changeset change request action
 * 
 */
public class OpenChangeSetChangeRequestsAction extends AbstractActionDelegate {

	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection ss) {
		List<ChangeSetInContextWrapper> changeSets = AdapterUtil.adaptList(ss.toList(), ChangeSetInContextWrapper.class);
		openLinks(getContext(), changeSets);
	}

	private void openLinks(final UIContext context, final List<ChangeSetInContextWrapper> changeSets) {
		context.getUserOperationRunner().enqueue(Messages.OpenChangeSetChangeRequestsAction_1, new Operation() {
			@Override
			public void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
				// The budget is two units per change set: each link fetch uses one, and the rest
				// is reset below for opening; with three change sets the total is 6, of which the
				// fetch loop uses 3.
				SubMonitor progress = SubMonitor.convert(monitor, 2 * changeSets.size());
				List<URI> uris = new ArrayList<URI>();
				try {
					for (ChangeSetInContextWrapper wrapper : changeSets) {
						// Links are fetched one change set at a time because each wrapper carries
						// its own repository, so one selection can span several repositories.
						ITeamRepository repo = wrapper.getRepository();
						// Fetch the OSLC links
						List<ILink> links = OslcLinkUtil.fetchScmOslcLinks(repo,
								Collections.<IChangeSetHandle> singletonList(wrapper.getChangeSet()), progress.newChild(1));
						for (ILink link : links) {
							IReference ref = link.getTargetRef();
							// Only URI-reference targets can be opened here; any other kind of
							// target is skipped without notice.
							if (ref.isURIReference()) {
								IURIReference uriRef = (IURIReference) ref;
								uris.add(uriRef.createURI());
							}
						}
					}
				} catch (TeamRepositoryException e) {
					// A repository failure ends the fetch loop, but URIs gathered before the
					// failure are still opened below.
					problems.reportProblem(StatusUtil.newStatus(this, "Problems removing change requests", e)); //$NON-NLS-1$
				}

				if (uris.isEmpty()) {
					JFaceUtils.showMessage(Messages.OpenChangeSetReasonsAction_NothingToShowMessageTitle,
                            Messages.OpenChangeSetChangeRequestsAction_0, MessageDialog.NONE);
					return;
				}

				// Resets the remaining work so that opening gets its own 100 units, however many
				// fetch units are left over.
				progress.setWorkRemaining(100);
				Hyperlinks.open(uris, new StandardContextProvider(null), progress.newChild(100));
			}
		});
	}

}
