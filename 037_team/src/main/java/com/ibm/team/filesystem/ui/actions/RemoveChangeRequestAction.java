/*
 * Removes OSLC change-request links from change sets after the user confirms, removing the back
 * link on the change-request side before deleting each link. run unwraps the selected
 * OslcLinkWrapper items into links. removeOslcLinks, which RemoveChangeSetChangeRequestsAction
 * also calls, asks for confirmation and queues a background operation that tries each back link.
 * If all back links are removed, the links are deleted directly; otherwise a UI job asks whether
 * to delete the links whose back links failed as well, and queues a second operation to do the
 * deletions.
 */
package com.ibm.team.filesystem.ui.actions;

import com.ibm.team.filesystem.client.internal.calm.OslcLinkUtil;
import com.ibm.team.filesystem.rcp.core.internal.oslc.OslcLinkWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.progress.UIJob;

/**
 * UI for removing Change Requests
 * 
 */
public class RemoveChangeRequestAction extends AbstractActionDelegate {

	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection ss) {
		// The selection is expected to hold only OslcLinkWrapper elements; they are cast, not
		// adapted.
		removeLinks(getContext(), (List<OslcLinkWrapper>)ss.toList());
	}

	void removeLinks(UIContext context, List<OslcLinkWrapper> wrappers) {
		List<ILink> links = new ArrayList<ILink>();
		for(OslcLinkWrapper wrapper : wrappers) {
			links.add(wrapper.getLink());
		}
		
		removeOslcLinks(context, links);
	}

	public static void removeOslcLinks(final UIContext context, final List<ILink> links) {
		// If the user declines, the method returns before anything is queued.
		if (!MessageDialog.openQuestion(context.getShell(), Messages.RemoveChangeSetChangeRequestsAction_0,
				Messages.RemoveChangeSetChangeRequestsAction_1))
			return;

		context.getUserOperationRunner().enqueue(Messages.RemoveChangeSetChangeRequestsAction_2, new Operation() {
			@Override
			public void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
				SubMonitor progress = SubMonitor.convert(monitor, links.size());
				// The empty-list message appears only after the user has already confirmed.
				if (links.size() == 0) {
					JFaceUtils.showMessage(Messages.RemoveChangeSetChangeRequestsAction_3,
							Messages.RemoveChangeSetChangeRequestsAction_4, MessageDialog.NONE);
					return;
				}

				List<ILink> backLinkFailures = new ArrayList<ILink>();
				List<ILink> backLinkSuccess = new ArrayList<ILink>();

				for (ILink link : links) {
					// Links of any other type are skipped completely: they get neither back-link
					// removal nor deletion in either branch below.
					if (!link.getLinkTypeId().equals("com.ibm.team.filesystem.oslc_cm.change_request.change_set")) { //$NON-NLS-1$
						continue;
					}
					ITeamRepository repo = (ITeamRepository) link.getOrigin();
					// The link source is taken to be an item reference to the change set, and the
					// referenced item is cast to IChangeSetHandle for the back-link call.
					IChangeSetHandle changeSet = (IChangeSetHandle) ((IItemReference) link.getSourceRef()).getReferencedItem();
					// Each link is passed on its own, so a non-empty result means exactly this
					// link's back link failed.
					List<ILink> failed = RemoveChangeSetChangeRequestsAction.removeOslcCMBackLinks(repo, Collections.singletonList(link), changeSet, progress
							.newChild(1));
					if (!failed.isEmpty()) {
						backLinkFailures.addAll(failed);
					} else {
						backLinkSuccess.add(link);
					}
				}

				// When every back link succeeded, the links are deleted right here with no further
				// prompt; a failed deletion is reported and the loop moves on to the next link.
				if (backLinkFailures.isEmpty()) {
					for (ILink link : backLinkSuccess) {
						ITeamRepository repo = (ITeamRepository) link.getOrigin();
						try {
							// Remove the OSLC links
							OslcLinkUtil.deleteScmOslcLinks(repo, Collections.<ILink> singletonList(link), progress.newChild(1));
						} catch (TeamRepositoryException e) {
							problems
									.reportProblem(StatusUtil.newStatus(this, "Problems removing change requests", e)); //$NON-NLS-1$
						}
					}
					return;
				}

				// Some back links could not be removed, so ask the user whether to also remove
				// the links whose back links failed.
				UIJob job = new UIJob(context.getDisplay(), Messages.RemoveChangeRequestAction_0) {

					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						// Open the dialog
						MessageBox dialog = new MessageBox(context.getShell(), SWT.OK | SWT.CANCEL | SWT.ICON_WARNING);
						dialog.setText(Messages.RemoveChangeRequestAction_1);
						dialog.setMessage(Messages.RemoveChangeRequestAction_2);
						// toLink is the same list object as backLinkSuccess, so adding the
						// failures grows that list.
						final List<ILink> toLink = backLinkSuccess;

						// If confirmed, also remove the links whose back links failed
						if (dialog.open() == SWT.OK)
							toLink.addAll(backLinkFailures);

						// If the user cancels, only links whose back links were removed get
						// deleted; if there are none, nothing is queued.
						if (!toLink.isEmpty()) {
							// Deletion is queued as a new operation, so the repository calls are
							// not made inside runInUIThread.
							context.getUserOperationRunner().enqueue(Messages.RemoveChangeRequestAction_3, new Operation() {
								@Override
								public void run(IProgressMonitor monitor, IStatusCollector problems)
										throws OperationFailedException {
									SubMonitor progress = SubMonitor.convert(monitor, toLink.size());
									for (ILink link : toLink) {
										ITeamRepository repo = (ITeamRepository) link.getOrigin();
										try {
											// Remove the OSLC links
											OslcLinkUtil.deleteScmOslcLinks(repo, Collections.<ILink> singletonList(link), progress
													.newChild(1));
										} catch (TeamRepositoryException e) {
											problems.reportProblem(StatusUtil.newStatus(this, "Problems removing change requests", e)); //$NON-NLS-1$
										}
									}
								}
							});
						}
						return Status.OK_STATUS;
					}
				};

				// The outer operation returns once the job is scheduled; the prompt and the second
				// deletion happen later, after this operation has finished.
				job.schedule();
			}
		});
	}
}
