/*
 * Reverses change sets by passing them, wrapped with a namespace, to ApplyPatchUtil.applyAsPatch
 * with a standard apply-patch dilemma handler inside an enqueued user operation. run gathers
 * change sets from selected history entries and calls reverseChanges. reverseActivities does the
 * same for remote activities. Inside its job it first fetches change sets that are only available
 * as handles and pairs each with its activity's workspace namespace. It refuses when a component
 * is tracked by more than one context. hasActiveChanges reports whether a component's active
 * change sets in a workspace connection hold any changes.
 */
package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.ui.changes.actions.StandardApplyPatchDilemmaHandler;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.item.Repositories;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetInContextWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.patches.ApplyPatchUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.internal.util.ItemLists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class HistoryReverseChangesAction extends AbstractActionDelegate {

	@Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection ss) {
		List<ChangeSetInContextWrapper> changeSets = new ArrayList<ChangeSetInContextWrapper>();
		for (Object object : ss.toArray()) {
			IHistoryEntry entry = (IHistoryEntry) object;
			ChangeSetWrapper csw = entry.getChangeSet();
			if (csw == null) {
				MessageDialogFactory.showMessage(shell, 1, Messages.HistoryReverseChangesAction_invalidSelectionErrorMessage, Messages.HistoryReverseChangesAction_noChangeSetFoundErrorMessage);
				return;
			}
			if (csw instanceof ChangeSetInContextWrapper) {
				changeSets.add((ChangeSetInContextWrapper) csw);
			} else {
				changeSets.add(new ChangeSetInContextWrapper(entry.getDynamicContext().getNamespace(), csw.getChangeSet()));
			}
		}

		HistoryReverseChangesAction.reverseChanges(getContext(), changeSets);
	}

	/**
	 * The operation's repository is taken from the first change set alone, so the list must be
	 * non-empty; the list itself is read later, when the queued job runs.
	 */
	public static void reverseChanges(final UIContext context, final List<? extends ChangeSetWrapper> changeSets) {
		final ITeamRepository repository = (changeSets.iterator().next()).getRepository();
		String name = Messages.HistoryReverseChangesAction_reversingJobName;
		context.getUserOperationRunner().enqueue(name, new RepositoryOperation(repository) {
			@Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
				ApplyPatchUtil.applyAsPatch(new StandardApplyPatchDilemmaHandler(context), changeSets, true, true, monitor);
			}
		});
	}
	
	/**
	 * The operation's repository is taken from the first activity, so the list must be non-empty.
	 */
	public static void reverseActivities(final UIContext context, final List<IRemoteActivity> activities) {
		final ITeamRepository repository = Repositories.getRepository(activities.iterator().next());
		String name = Messages.HistoryReverseChangesAction_reversingJobName;
		context.getUserOperationRunner().enqueue(name, new RepositoryOperation(repository) {
			@Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
				List<IChangeSetHandle> handles = new ArrayList<IChangeSetHandle>();
				List<ChangeSetWrapper> changeSets = new ArrayList<ChangeSetWrapper>();
				HashMap<UUID, IComponent> components = new HashMap<UUID, IComponent>();
				ITeamRepository repo = null;
				// Activities with a loaded change set are wrapped immediately. Those with only a
				// handle are gathered for one batch fetch, and repo keeps the repository of the
				// last such activity, which is then used for the whole fetch.
				for (IRemoteActivity activity : activities) {
					IChangeSet changeSet = activity.getChangeSet();
					if (changeSet == null) {
						handles.add(activity.getChangeSetHandle());
						repo = Repositories.getRepository(activity);
					} else {
						IComponentSyncContext syncContext = ComponentSyncUtil.getContext(activity);
						WorkspaceNamespace namespace = WorkspaceNamespace.create(syncContext.getWorkspaceSyncContext().getLocal(), syncContext.getComponent());
						changeSets.add(new ChangeSetInContextWrapper(namespace, changeSet));
						components.put(syncContext.getComponent().getItemId(), syncContext.getComponent());
					}
				}
				// repo is non-null only when at least one activity lacked a loaded change set. In
				// that case the monitor is split 1 for the fetch and 9 for applying, and the
				// remaining 9 units replace the monitor passed to applyAsPatch.
				if (repo != null) {
					SubMonitor subMonitor = SubMonitor.convert(monitor,10);
					List<IChangeSet> items = repo.itemManager().fetchCompleteItems(handles, 0, subMonitor.newChild(1));
					// The labeled continue stops the activity scan once a fetched change set
					// matches by item id, so each fetched change set is wrapped once, with the
					// first matching activity's context. Fetched change sets are appended after
					// the preloaded ones, so the list order can differ from the activity order.
					next: for (IChangeSet changeSet : items) {
						for (Object candidate : activities) {
							IRemoteActivity activity = (IRemoteActivity) candidate;
							if (changeSet.sameItemId(activity.getChangeSetHandle())) {
								IComponentSyncContext syncContext = ComponentSyncUtil.getContext(candidate);
								WorkspaceNamespace namespace = WorkspaceNamespace.create(syncContext.getWorkspaceSyncContext().getLocal(), syncContext.getComponent());
								changeSets.add(new ChangeSetInContextWrapper(namespace, changeSet));
								components.put(syncContext.getComponent().getItemId(), syncContext.getComponent());
								continue next;
							}
						}
					}
					monitor = subMonitor.newChild(9);
				}
				// The map is keyed by component item id, so each component is checked once. If any
				// component has more than one tracked context, the operation fails before any
				// patch is applied.
				for (IComponent component : components.values()) {
					Collection<IComponentSyncContext> contexts = ComponentSyncUtil.getTrackedContexts(component, true, true);
					if (contexts.size() > 1) {
						throw new OperationFailedException(StatusUtil.newStatus(this, Messages.HistoryReverseChangesAction_multipleWorkspacesMessage));
					}
				}
				ApplyPatchUtil.applyAsPatch(new StandardApplyPatchDilemmaHandler(context), changeSets, true, true, monitor);
			}
		});
	}

	/**
	 * Fetches the current state of the component's active change sets in the connection. Returns
	 * true at the first one with a non-empty change list, and false when there are none or all are
	 * empty.
	 */
	protected boolean hasActiveChanges(IWorkspaceConnection connection, IComponentHandle component, IProgressMonitor monitor) throws TeamRepositoryException {
		List<IChangeSetHandle> activeChangeSets = connection.activeChangeSets(component);
		Collection<IChangeSet> changeSets = RepoFetcher.fetchCurrents(connection.teamRepository(), ItemLists.handlesToIds(activeChangeSets), monitor).values();
		for (IChangeSet cs : changeSets) {
			if (!cs.changes().isEmpty()) {
				return true;
			}
		}
		return false;
	}

}
