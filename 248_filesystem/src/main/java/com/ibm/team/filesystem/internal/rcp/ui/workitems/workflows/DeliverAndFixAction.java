/*
 * Delivers the chosen outgoing change sets and updates their linked work items after the user
 * fills in a deliver-and-fix wizard. Work runs in two queued repository operations: the first
 * initializes the work item creator and opens the wizard on the display thread, and the second
 * runs only if the user pressed OK. The second groups the activities by their resolved target
 * workspace, fetching one sync report per target, and runs one deliver-and-fix operation for each
 * group using the values the wizard collected. Whether work items are resolved comes from
 * resolveOnDeliver, which is true unless set otherwise before execute is called.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.workflows;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.workitems.IWorkItemOperationFactory;
import com.ibm.team.filesystem.client.workitems.operations.DeliverAndFixParameter;
import com.ibm.team.filesystem.client.workitems.operations.IDeliverAndFixOperation;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.util.WarnDeliverAndFix;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SyncCache;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.ILightWeightWorkItemCreator;
import com.ibm.team.workitem.rcp.ui.LightweightWorkItemCreationContext;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class DeliverAndFixAction extends RemoteActivityInputAction {
	
	private boolean resolveOnDeliver = true;
	
	public DeliverAndFixAction() {
		super();
	}

	public DeliverAndFixAction(Shell shell, IRemoteActivity[] activities) {
		super(shell, activities);
	}
	
	public DeliverAndFixAction(Shell shell, IChangeSet[] changeSets, IWorkspaceConnection outgoingTeamPlace) {
		super(shell, changeSets, outgoingTeamPlace);
	}
	
	/**
	 * Has effect only if called before execute, because the wizard takes this value when it is
	 * constructed.
	 */
	public void setResolveWorkItems(boolean resolveOnDeliver) {
		this.resolveOnDeliver = resolveOnDeliver;
	}

	/**
	 * One deliver request per target workspace: the source and target connections, the sync report
	 * between them, and the change sets and work items gathered from every activity that goes to
	 * that target.
	 */
	private class DeliverAndFixInfo {
		public IWorkspaceConnection source;
		public IWorkspaceConnection target;
		/**
		 * Keyed by the work item's UUID string, so a work item linked from several activities is
		 * added once.
		 */
		public Map<String, IWorkItemHandle> workItems = new HashMap<String, IWorkItemHandle>();
		public IChangeHistorySyncReport syncReport;
		public Collection<IChangeSetHandle> changeSets = new HashSet<IChangeSetHandle>();
	}
	@Override
	protected void execute(final Collection<IRemoteActivity> activities) {
		final IOperationRunner operationRunner = getOperationRunner();
		final ITeamRepository repo = getComponentSyncContext().localTeamRepository();
		
		final IProjectAreaHandle project = getProject();
		// Without a project area nothing runs and no wizard is shown.
		if (project==null) {
			return;
		}
		
		final LightweightWorkItemCreationContext context = new LightweightWorkItemCreationContext(project);
		final ILightWeightWorkItemCreator creator = (ILightWeightWorkItemCreator)Adapters.getAdapter(context, ILightWeightWorkItemCreator.class);
		
		final IShellProvider sp = this;
		// Built here, outside both operations, so the inner operation can read the user's answers
		// from the same instance after the dialog closes.
		final DeliverAndFixWizard wizard = new DeliverAndFixWizard(repo, project, getChanges(), resolveOnDeliver, creator);
		
		operationRunner.enqueue(Messages.DeliverAndFixOperation_0, new RepositoryOperation(repo) {
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
					throws TeamRepositoryException, FileSystemException, OperationFailedException {
				IStatus status = creator.init(context, monitor);
				// If the creator fails to initialize, the wizard is never opened and the action
				// ends with no message.
				if (!status.isOK()) {
					return;
				}
				final WizardDialog dialog = new WizardDialog(DeliverAndFixAction.this.getShell(), wizard);
				Runnable r = new Runnable() {
					public void run() {
						// Everything below is queued only after the user confirms; cancelling the
						// dialog delivers nothing.
						if (dialog.open() == Window.OK) {
							operationRunner.enqueue(Messages.DeliverAndFixOperation_0, new RepositoryOperation(repo) {
								@Override
								public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
										throws TeamRepositoryException, FileSystemException, OperationFailedException {
									WarnDeliverAndFix warnDeliverAndFix = new WarnDeliverAndFix(DeliverAndFixAction.this.getShell(), Messages.DeliverAndFixOperation_0);
									Map<UUID, DeliverAndFixInfo> deliverAndResolveRequests = new HashMap<UUID, DeliverAndFixInfo>();
									for (IRemoteActivity activity : activities) {
										IComponentSyncContext componentContext = activity.getActivitySource().getModel();
										IWorkspaceConnection target = componentContext.getRemoteOutgoingTeamPlace();
										// Requests are keyed by the target's resolved workspace
										// item ID. Example: three activities, two delivering to
										// workspace A and one to B, give two requests and so two
										// operations.
										DeliverAndFixInfo request = deliverAndResolveRequests.get(target.getResolvedWorkspace().getItemId());
										if (request == null) {
											request = new DeliverAndFixInfo();
											request.source = componentContext.getOutgoingTeamPlace();
											request.target = target;
											// The sync report is fetched only when a target is
											// first seen, so it is fetched once per target, not
											// once per activity.
											request.syncReport = SyncCache.get().fetch(request.source, request.target, 0, monitor).syncReport;
										}		
										request.changeSets.add(activity.getChangeSetHandle());
										for (IFileSystemWorkItem wi : activity.getWorkItems()) {
											IWorkItemHandle workItem = (IWorkItemHandle)wi.getWorkItemHandle();
											if (workItem != null) {
												request.workItems.put(workItem.getItemId().getUuidValue(), workItem);
											}
										}								
										// Putting the request back under the same key is harmless
										// for an existing request and stores a new one.
										deliverAndResolveRequests.put(request.target.getResolvedWorkspace().getItemId(), request);
									}
									for (Iterator<UUID> targetUUIDs = deliverAndResolveRequests.keySet().iterator(); targetUUIDs.hasNext();) {
										IDeliverAndFixOperation operation = IWorkItemOperationFactory.instance.getDeliverAndResolveOperation(warnDeliverAndFix);
										DeliverAndFixInfo deliverAndFixInfo = deliverAndResolveRequests.get(targetUUIDs.next());
										// The work item picked or created in the wizard is added
										// to every target's set, alongside the items already
										// linked to its change sets.
										IWorkItemHandle workItemToAssign = wizard.getWorkItemToAssign();
										if (workItemToAssign!=null) {
											deliverAndFixInfo.workItems.put(workItemToAssign.getItemId().getUuidValue(), workItemToAssign);
										}
										DeliverAndFixParameter deliverAndFixParameter =
											new DeliverAndFixParameter(deliverAndFixInfo.changeSets, wizard.getComment(), wizard.getSubject(),
													   wizard.getPickedReviewers(), deliverAndFixInfo.workItems.values(), deliverAndFixInfo.syncReport, deliverAndFixInfo.source, deliverAndFixInfo.target,
													   wizard.getShouldResolveWorkItems(), wizard.getDueDate());
										operation.deliverAndFix(deliverAndFixParameter);	
										try {
											operation.run(monitor);
										} catch (TeamRepositoryException e) {
											// A failure on one target is reported, and the loop
											// goes on with the remaining targets.
											problems.reportException(e);
										}
									}
								}
							});
						}
					}
				};
				// The dialog must be opened on the display thread, since this code runs inside a
				// repository operation.
				SWTUtil.runOnce(sp.getShell().getDisplay(), r);
			}
		});
	}
	
}
