/*
 * Shows a multi-select list of the synchronization rules not yet associated with a process area's
 * project area. The constructor shows a placeholder entry and starts a background job. The job
 * loads all rules and the associated ones, keeps the difference by item id, fetches the full
 * items, and hands them to the list on the UI thread. Closing the dialog cancels the job.
 */
package com.ibm.team.interop.rcp.ui.internal;

import com.ibm.team.interop.client.IInteropManager;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.interop.rcp.ui.InteropRcpUiPlugin;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class SyncRuleAssociateSelectionDialog extends ElementListSelectionDialog {

	public SyncRuleAssociateSelectionDialog(Shell parent, ILabelProvider renderer, IProcessArea processArea) {
		super(parent, renderer);
		fProcessArea = processArea;
		// A placeholder entry; the job replaces it with the rules or with an error entry.
		this.setElements(new String[] { Messages.SyncRuleAssociateSelectionDialog_FETCHING_NOTIFICATION });

		this.setTitle(Messages.SyncRuleAssociateSelectionDialog_ASSOCIATE_DIALOG_TITLE);
		this.setMessage(Messages.SyncRuleAssociateSelectionDialog_ASSOCIATE_DIALOG_DESCRIPTION);
		this.setEmptyListMessage(Messages.SyncRuleAssociateSelectionDialog_ASSOCIATE_DIALOG_EMPTY_LIST_MESSAGE);
		this.setMultipleSelection(true);
		
		fFetchingJob = new Job(Messages.SyncRuleAssociateSelectionDialog_FETCHING_SYNCRULES_JOB_NAME) {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					
					// Uses the repository the process area came from, for both the rule queries
					// and the item fetch.
					ITeamRepository repository = (ITeamRepository)fProcessArea.getOrigin();
					IInteropManager interopManager = (IInteropManager)repository.getClientLibrary(IInteropManager.class);
					
					// Find all the synchronization rules that are available
					ISyncRuleHandle[] syncRuleHandles = interopManager.getAllSyncRules(monitor);
					
					// Get a list of all of the synchronization rules associated with this project area
					IProjectAreaHandle projectAreaHandle = fProcessArea.getProjectArea();
					ISyncRuleHandle[] associatedItemHandles = interopManager.findSyncRulesByProjectArea(projectAreaHandle, monitor);
					// Matching by UUID compares rules by item id, not by handle object. For
					// example, with rules A, B and C where B is associated, only A and C are
					// offered.
					Set<UUID> associatedUUIDs = new HashSet<UUID>(associatedItemHandles.length);
					for (IItemHandle itemHandle : associatedItemHandles) {
						associatedUUIDs.add(itemHandle.getItemId());
					}
					
					// Only choose the ones that aren't associated right now to offer to the user
					List<ISyncRuleHandle> syncRuleHandleList = new ArrayList<ISyncRuleHandle>();
					for (ISyncRuleHandle syncRuleHandle : syncRuleHandles) {
						if (!associatedUUIDs.contains(syncRuleHandle.getItemId())) {
							syncRuleHandleList.add(syncRuleHandle);
						}
					}
					
					// Checked after the queries and before the costlier full-item fetch.
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					
					// Skips the fetch and the update when the parent shell is already gone.
					if (!getParentShell().isDisposed()) {
						final Object[] elements;
						if (syncRuleHandleList.size() != 0) {
							List syncRuleItems = repository.itemManager().fetchCompleteItems(
									syncRuleHandleList,
									0, monitor);
							elements = syncRuleItems.toArray();
						} else {
							// An empty array makes the list show the empty-list message set above.
							elements= new Object[0];
						}
						// The list widget must be updated on the display thread, so the update is
						// queued there from the job's thread.
						getParentShell().getDisplay().asyncExec(new Runnable() {
							public void run() {
								setListElements(elements);
							}
						});
					}
				} catch(TeamRepositoryException e) {
					// On a server error the placeholder becomes an error entry and the failure is
					// logged.
					getParentShell().getDisplay().asyncExec(new Runnable() {
						public void run() {
							setListElements(new String[] { Messages.SyncRuleAssociateSelectionDialog_ERROR_FETCHING_NOTIFICATION });
						}
					});
					InteropRcpUiPlugin.getDefault().log(Messages.SyncRuleAssociateSelectionDialog_ERROR_FETCHING_SYNCRULE, e);
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			}
		};
		
		fFetchingJob.setSystem(false);
		fFetchingJob.schedule();
	}

	
	@Override
	public boolean close() {
		// cancel only requests a stop; the job notices it at the monitor check, or through the
		// monitor passed to the server calls.
		fFetchingJob.cancel();
		return super.close();
	}

	private final IProcessArea fProcessArea;
	private Job fFetchingJob;
}
