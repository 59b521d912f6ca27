/*
 * Unlocks the selected files in their streams by building a batch of lock entries grouped by
 * repository. That batch is handed to the IDE unlock action's enqueueUnlockOperation. The
 * selection is split into three kinds: remote change summaries, local changes, and file-system
 * item wrappers. For the first two kinds, the stream is the context's outgoing target, and it is
 * used only if it is a stream that holds the context's component. Item wrappers must be locked and
 * carry a lock context connection, and their component is fetched from the item's workspace.
 * Enablement depends only on LockAction.containsOnlyFiles.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.lock.LockEntry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.ICurrentComponentInfo;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class UnlockAction extends AbstractActionDelegate {

	public void run(Shell shell, IWorkbenchPage activePage, final IStructuredSelection selection) {
		// Captured here, before the operation is queued, so every LockEntry built inside the
		// operation gets the realm of the thread that called run.
		final Realm realm = Realm.getDefault();
		// The operation is scoped to the team repositories reached from the selection.
		getOperationRunner().enqueue(Messages.UnlockAction_JOB_NAME, new RepositoryOperation(ComponentSyncUtil.getTeamRepositories(selection.toList())) {
			public void repositoryRun(IProgressMonitor monitor,	IStatusCollector problems) throws TeamRepositoryException,
					FileSystemException, OperationFailedException {
				
				// Each array slot collects the selected elements matching the class at the same
				// position, so the three loops below each read one kind.
				Set[] result = ComponentSyncUtil.filter(selection.toList(), new Class[] { 
						IRemoteChangeSummary.class, 
				        ILocalChange.class,
				        AbstractFileSystemItemWrapper.class});
				
				// the lock entries that will be unlocked, grouped by repository
				Map<ITeamRepository, List<LockEntry>> repoBatch = new HashMap<ITeamRepository, List<LockEntry>>();
				
				for (Object o: result[0]) {
					if (o instanceof IRemoteChangeSummary) {
						IRemoteChangeSummary rcs = (IRemoteChangeSummary)o;
						IVersionableHandle versionableHandle = rcs.getItem();
						
						// A summary with no sync context is skipped silently.
						IComponentSyncContext context = ComponentSyncUtil.getContext(rcs);
						if (context != null) {
							IWorkspaceConnection outgoingConnection = context.getRemoteOutgoingTeamPlace();
							
							// unlock only if the outgoing target is a stream holding the component
							if (outgoingConnection!=null && outgoingConnection.isStream() && hasComponent(outgoingConnection, context.getComponent())) {
								addLockEntry(repoBatch, realm, versionableHandle, outgoingConnection, context.getComponent(), outgoingConnection.teamRepository());
							}
						}
					}
				}
				
				// Local changes are mapped to their context through the global component sync
				// model rather than directly, as summaries are.
				for (Object o: result[1]) {
					if (o instanceof ILocalChange) {
						ILocalChange localChange = (ILocalChange)o;
						IVersionableHandle versionableHandle = localChange.getTarget();
						
						IComponentSyncContext context = ComponentSyncUtil.getContext(FileSystemResourcesPlugin.getComponentSyncModel(), localChange);
						if (context != null) {
							IWorkspaceConnection outgoingConnection = context.getRemoteOutgoingTeamPlace();
							if (outgoingConnection!=null && outgoingConnection.isStream() && hasComponent(outgoingConnection, context.getComponent())) {
								addLockEntry(repoBatch, realm, versionableHandle, outgoingConnection, context.getComponent(), outgoingConnection.teamRepository());
							}
						}
					}
				}
				
				for (Object o: result[2]) {
					if (o instanceof AbstractFileSystemItemWrapper) {
						AbstractFileSystemItemWrapper item = (AbstractFileSystemItemWrapper)o;
						AbstractFileSystemItemWrapper.LockInfo lockInfo = item.getLockInfo();

						// Unlocked items, and locked items without a lock context connection, add
						// no entry.
						if (lockInfo.isLocked() && lockInfo.getLockContextConnetion() != null) { 
							IWorkspaceConnection wc = lockInfo.getLockContextConnetion();
							
							// calculate component for item
							ItemId<IComponent> componentId = item.getWorkspace().fetchComponentId(monitor);
							// A null component id reports a problem through the collector, and the
							// loop then continues with that id's handle.
							if (componentId.equals(ItemId.getNullItem(IComponent.ITEM_TYPE))) {
								problems.reportProblem(FileSystemStatusUtil.getStatusFor(4, Messages.LockAction_4));
							}
							
							IComponentHandle componentHandle = (IComponentHandle) componentId.toHandle();
								
							addLockEntry(repoBatch, realm, (IVersionableHandle) item.getItem().toHandle(), wc, componentHandle, wc.teamRepository());
						}
					}
				}
				
				//Call perform unlock 
				com.ibm.team.filesystem.ide.ui.internal.actions.team.UnlockAction.enqueueUnlockOperation(UnlockAction.this.getOperationRunner(), repoBatch, UnlockAction.this.getContext());
				
			}});
	}

	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);

		List list = ((IStructuredSelection) selection).toList();

		// Enablement uses only the file check, not the kinds that run groups into lock entries.
		action.setEnabled(LockAction.containsOnlyFiles(list));
	}

	/**
	 * Creates the repository's list the first time that repository is seen. Two entries for the
	 * same repository therefore share one list, which keeps the batch grouped per repository.
	 */
	public static void addLockEntry(Map<ITeamRepository, List<LockEntry>> repoBatch, Realm realm, IVersionableHandle handle, IWorkspaceConnection stream, IComponentHandle component, ITeamRepository repo) { 

		List<LockEntry> entries = repoBatch.get(repo);
		if (entries == null) {
			entries = new ArrayList<LockEntry>();
			repoBatch.put(repo, entries);
		}
		
		// The entry records the stream's resolved workspace rather than the connection itself, and
		// leaves the other two fields null.
		entries.add(new LockEntry(realm, null,	repo, stream.getResolvedWorkspace(), component, handle, null));

	}
	
	/**
	 * Returns true only when the connection reports component info for the component.
	 */
	public static boolean hasComponent(IWorkspaceConnection connection, IComponent component) {
		
		try {
			ICurrentComponentInfo info = connection.getComponentInfo(component);
			if (info == null) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		
	}
}
