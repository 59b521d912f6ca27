/*
 * Background job that checks that a work item has at least one completed change set and then opens
 * its code review through a handler found in the extension registry. run lists the work item's
 * change sets through the code review client library and fetches them in full. It stops with a
 * warning if there are none or if every one is still active. Otherwise it loads the handlers
 * contributed to the openCodeReviewHandler extension point and prefers an enabled custom one over
 * OpenCodeReviewInWeb.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.editor.parts;

import com.ibm.team.filesystem.client.workitems.ICodeReviewClient;
import com.ibm.team.filesystem.ide.ui.internal.util.DisplayHelper;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.filesystem.rcp.ui.workitems.codereview.AbstractOpenCodeReviewHandler;
import com.ibm.team.filesystem.reviews.common.ICodeReview;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

class OpenCodeReviewJob extends Job {

	/**
	 * Set once by the constructor and read by run on the job's thread.
	 */
	private final ITeamRepository repo;
	private final IWorkItem workItem;
	private final ICodeReview codeReview;
	private final Shell shell;

	OpenCodeReviewJob(String name, ITeamRepository repo, IWorkItem workItem, Shell shell, ICodeReview codeReview) {
		super(name);
		this.repo = repo;
		this.workItem = workItem;
		this.shell = shell;
		this.codeReview = codeReview;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// The 100 units split into 25 for listing change sets, 25 for fetching them, and the
		// remaining 50, which are reset before the handler lookup.
		final SubMonitor progress = SubMonitor.convert(monitor, 100);
		ICodeReviewClient crClient = (ICodeReviewClient) repo.getClientLibrary(ICodeReviewClient.class);
		// Without the client library nothing can be checked, so the job ends with an error status.
		if (crClient == null) {
			return new Status(IStatus.ERROR, "com.ibm.team.filesystem.rcp.ui.workitems", //$NON-NLS-1$
					"Couldn't find the code review client library."); //$NON-NLS-1$
		}
		try {
			IChangeSetHandle[] originChangeSets = crClient.getChangeSetsFromWorkItem(workItem, progress.newChild(25));
			List<IChangeSetHandle> changeSetHandles = Arrays.asList(originChangeSets);
			// With no linked change sets the job warns and ends with OK, so the job itself reports
			// no error.
			if (changeSetHandles.isEmpty()) {
				DisplayHelper.asyncExec(shell, new Runnable() {
					public void run() {
						String title = Messages.CodeReviewPresentationPart_CannotOpenDialogTitle;
						String message = Messages.CodeReviewPresentationPart_NoChangeSetsDialogMessage;
						MessageDialog.openWarning(shell, title, message);
					}
				});
				return Status.OK_STATUS;
			}
			boolean found = false;
			IFetchResult treeResult = repo.itemManager().fetchCompleteItemsPermissionAware(changeSetHandles,
					1, progress.newChild(25));
			List<IChangeSet> changeSets = treeResult.getRetrievedItems();
			// Items that are not change sets are skipped; the search ends at the first change set
			// that is no longer active.
			for (Object o : changeSets) {
				if (!(o instanceof IChangeSet)) {
					continue;
				}
				IChangeSet cs = (IChangeSet)o;
				if (cs.isActive()) {
					continue;
				}
				found = true;
				break;
			}
			if (!found) {
				DisplayHelper.asyncExec(shell, new Runnable() {
					public void run() {
						String title = Messages.CodeReviewPresentationPart_CannotOpenDialogTitle;
						String message = Messages.CodeReviewPresentationPart_NoCompletedChangeSetsDialogMessage;
						MessageDialog.openWarning(shell, title, message);
					}
				});
				return Status.OK_STATUS;
			}
		} catch (TeamRepositoryException e) {
			// A repository failure while listing or fetching ends the job with an error status
			// that carries the exception.
			return new Status(IStatus.ERROR, "com.ibm.team.filesystem.rcp.ui.workitems", "Couldn't open code review.", e); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Sets the remaining work to 50 whether or not the earlier children used all their units.
		progress.setWorkRemaining(50);

		OpenCodeReviewInWeb prefHandler = null;
		AbstractOpenCodeReviewHandler overrideHandler = null;
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IExtensionPoint point = reg.getExtensionPoint("com.ibm.team.filesystem.rcp.ui.workitems.openCodeReviewHandler"); //$NON-NLS-1$
		if (point != null && point.getExtensions() != null) {
			extloop: for (IExtension ext : point.getExtensions()) {
				if (ext.getConfigurationElements() == null) {
					continue;
				}
				for (IConfigurationElement conf : ext.getConfigurationElements()) {
					try {
						Object element = conf.createExecutableExtension("class"); //$NON-NLS-1$
						// The OpenCodeReviewInWeb test must come first: that class is itself an
						// AbstractOpenCodeReviewHandler whose isEnabled always returns true, so
						// swapping the branches would make it an override. A later contribution of
						// either kind replaces an earlier one.
						if (element instanceof OpenCodeReviewInWeb) {
							prefHandler = (OpenCodeReviewInWeb) element;
						} else if (element instanceof AbstractOpenCodeReviewHandler) {
							AbstractOpenCodeReviewHandler handler = (AbstractOpenCodeReviewHandler) element;
							if (handler.isEnabled()) {
								overrideHandler = handler;
							}
						}
						// Once both kinds are found, the scan of the remaining extensions stops.
						if (prefHandler != null && overrideHandler != null) {
							break extloop;
						}
					} catch (CoreException e) {
						// skip handlers that cannot be instantiated
					}
				}
			}
			// An enabled custom handler wins over OpenCodeReviewInWeb; failures from either are
			// only logged, and the job still returns OK.
			if (overrideHandler != null) {
				try {
					overrideHandler.openCodeReview(shell, repo, workItem, codeReview, monitor);
				} catch (TeamRepositoryException e) {
					StatusUtil.log(this, e);
				}
			} else if (prefHandler != null) {
				try {
					prefHandler.openCodeReview(shell, repo, workItem, codeReview, monitor);
				} catch (TeamRepositoryException e) {
					StatusUtil.log(this, e);
				}
			}
		}
		return Status.OK_STATUS;
	}
	
}
