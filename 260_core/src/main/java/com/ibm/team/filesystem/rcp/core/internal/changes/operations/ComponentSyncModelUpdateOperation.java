/*
 * Rebuilds a component sync model's workspace and component sync contexts from the workspaces and
 * component syncs its sync manager reports now. It also provides static helpers that add one
 * context, or that initialize and dispose contexts. execute builds fresh contexts and reconciles
 * them against copies of the model's sets. It then initializes added component contexts, disposes
 * removed ones, installs the reconciled sets on the model, and queues one add or remove event per
 * kind of change. updateComponentContexts is shared by execute and create and does its work while
 * holding the model.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.operations;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.operations.FileSystemOperation;
import com.ibm.team.filesystem.client.internal.utils.ConnectionFacade;
import com.ibm.team.filesystem.client.internal.utils.FlowTableUtil;
import com.ibm.team.filesystem.client.operations.DilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.ActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.QueryCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentConflictUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineSetSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IMultiComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ModelUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.WorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.ItemCache;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.PropertyChangeEvent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.ConnectionDescriptor;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IWorkspace;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class ComponentSyncModelUpdateOperation extends FileSystemOperation {
	/**
	 * Model to rebuild; update must set it before execute runs.
	 */
	ComponentSyncModel model;
	
	public ComponentSyncModelUpdateOperation(DilemmaHandler handler) {
		super(handler);
	}

	public void update(ComponentSyncModel model) {
		this.model = model;		
	}

	protected void execute(IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
		// Of 100 units, 10 go to connection facades, 7 to creating component contexts, 1 to each
		// of the three reconciliations, and 80 to initializing and refreshing contexts.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		
		Collection<IWorkspaceConnection> loaded = model.getComponentSyncManager().getLoadedWorkspaces();
		ComponentSyncInfo[] infos = model.getComponentSyncManager().getComponentSyncs();

		// Reconciliation works on these copies. They replace the model's sets only after added
		// contexts have been initialized and removed ones disposed.
		Set<IWorkspaceSyncContext> workspaceContexts = new HashSet<IWorkspaceSyncContext>(model.workspaceContexts);
		Set<IComponentSyncContext> componentContexts = new HashSet<IComponentSyncContext>(model.componentContexts);
		Set<ITeamRepository> teamRepositories = new HashSet<ITeamRepository>(model.teamRepositories);

		Set<IWorkspaceSyncContext> newWorkspaceContexts = Collections.synchronizedSet(new HashSet<IWorkspaceSyncContext>());
		Set<IComponentSyncContext> newComponentContexts = Collections.synchronizedSet(new HashSet<IComponentSyncContext>());
		Set<ITeamRepository> newTeamRepositories = new HashSet<ITeamRepository>();
		Map<IWorkspaceConnection, WorkspaceSyncContext> newConnection2WorkspaceContext = new HashMap<IWorkspaceConnection, WorkspaceSyncContext>();
		
		// Two units per loaded workspace, one per collaboration facade. With 4 workspaces, the 10
		// units are spread over 8 steps.
		SubMonitor subProgress = SubMonitor.convert(progress.newChild(10), 2*loaded.size());
		for (final Iterator<IWorkspaceConnection> iterator = loaded.iterator(); iterator.hasNext();) {
			IWorkspaceConnection wc = iterator.next();
			IActiveWorkspaceManager manager = ActiveWorkspaceManager.getInstance();
			IWorkspace workspace = wc.getResolvedWorkspace();
			boolean isTracked = manager.isWorkspaceTracked(workspace);
			if (ModelUtil.TRACE_REFRESH) ModelUtil.log(String.format("%s.execute(): Updating loaded workspace -- %s (%s)", getClass().getSimpleName(), wc.getNameDebug(), isTracked ? "tracked" : "not tracked"));
			ConnectionFacade incomingCollaborationConnection = getConnectionFacade(wc, isTracked, true, subProgress.newChild(1));
			ConnectionFacade outgoingCollaborationConnection = getConnectionFacade(wc, isTracked, false, subProgress.newChild(1));
			
			final WorkspaceSyncContext wsc = new WorkspaceSyncContext(model,
					wc.teamRepository(), wc, incomingCollaborationConnection, outgoingCollaborationConnection);
			newWorkspaceContexts.add(wsc);
			newConnection2WorkspaceContext.put(wc, wsc);
			newTeamRepositories.add(wc.teamRepository());
		}
		
		subProgress = SubMonitor.convert(progress.newChild(7), infos.length);
		for (ComponentSyncInfo info : infos) {
			// A component sync whose local workspace is not among the loaded connections gets no
			// context, so it drops out of the model.
			WorkspaceSyncContext wsc = (WorkspaceSyncContext)newConnection2WorkspaceContext.get(info.getLocal());
			if (wsc != null) {
				ComponentSyncContext context = ComponentSyncContext.create(info, model, model.getEventManager(), new ItemCache(), wsc);
				newComponentContexts.add(context);
			}
			subProgress.worked(1);
		}
		
		final Map<IWorkspaceSyncContext, IWorkspaceSyncContext> updates = new HashMap<IWorkspaceSyncContext, IWorkspaceSyncContext>();
		
		// For a workspace context found in both sets, records the pair keyed by the second
		// argument. The loop below uses it to look up parents of added component contexts.
		ComponentConflictUtil.UpdateItem<IWorkspaceSyncContext> wUpdateItem = new ComponentConflictUtil.UpdateItem<IWorkspaceSyncContext>() {
			@Override
			public void updateSameItem(IWorkspaceSyncContext object, IWorkspaceSyncContext other) {
				updates.put(other, object);
			}
		};
		wUpdateItem.setTrack(true);
		ComponentConflictUtil.update(workspaceContexts, newWorkspaceContexts, wUpdateItem);
		progress.worked(1);

		// Component contexts are matched by ComponentSyncInfo and repositories by ID. A rebuilt
		// context for the same sync info therefore counts as the same item, not as an addition.
		ComponentConflictUtil.UpdateItem<IComponentSyncContext> cUpdateItem = new ComponentConflictUtil.UpdateItem<IComponentSyncContext>(s->((IComponentSyncContext) s).getComponentSyncInfo());
		cUpdateItem.setTrack(true);
		ComponentConflictUtil.update(componentContexts, newComponentContexts, cUpdateItem);
		progress.worked(1);
		// Added component contexts were created with a freshly built workspace context as parent.
		// Where updateSameItem recorded a partner for that parent, the child is moved to the
		// recorded partner.
		for (Object addition : cUpdateItem.getAdditions()) {
			ComponentSyncContext csc = (ComponentSyncContext)addition;
			IWorkspaceSyncContext parent = updates.get(csc.parent);
			if (parent != null) {
				csc.parent = parent;
			}
		}

		ComponentConflictUtil.UpdateItem<ITeamRepository> tUpdateItem = new ComponentConflictUtil.UpdateItem<ITeamRepository>(s->((ITeamRepository) s).getId());
		tUpdateItem.setTrack(true);
		ComponentConflictUtil.update(teamRepositories, newTeamRepositories, tUpdateItem);
		progress.worked(1);

		// Removed contexts are disposed and added ones initialized before the reconciled sets are
		// installed on the model.
		updateComponentContexts(model, cUpdateItem.getAdditions(), cUpdateItem.getRemovals(), progress.newChild(80));

		model.teamRepositories = teamRepositories;
		model.workspaceContexts = workspaceContexts;
		model.componentContexts = componentContexts;

		// Events are queued only for non-empty changes. Additions carry the new items as the new
		// value; removals carry the old items as the old value.
		if (!tUpdateItem.getAdditions().isEmpty()) {
			model.queueEvent(new PropertyChangeEvent(model, "com.ibm.team.repository.PropertyAddMany", this, "teamRepositories", null, tUpdateItem.getAdditions()));
		}
		if (!tUpdateItem.getRemovals().isEmpty()) {
			model.queueEvent(new PropertyChangeEvent(model, "com.ibm.team.repository.PropertyRemoveMany", this, "teamRepositories", tUpdateItem.getRemovals(), null));
		}
		if (!wUpdateItem.getAdditions().isEmpty()) {
			model.queueEvent(new PropertyChangeEvent(model, "com.ibm.team.repository.PropertyAddMany", this, "workspaceSyncContexts", null, wUpdateItem.getAdditions()));
		}
		if (!wUpdateItem.getRemovals().isEmpty()) {
			model.queueEvent(new PropertyChangeEvent(model, "com.ibm.team.repository.PropertyRemoveMany", this, "workspaceSyncContexts", wUpdateItem.getRemovals(), null));
		}

		if (!cUpdateItem.getAdditions().isEmpty()) {
			model.queueEvent(new PropertyChangeEvent(model, "com.ibm.team.repository.PropertyAddMany", this, "componentSyncContexts", null, cUpdateItem.getAdditions()));
		}
		if (!cUpdateItem.getRemovals().isEmpty()) {
			model.queueEvent(new PropertyChangeEvent(model, "com.ibm.team.repository.PropertyRemoveMany", this, "componentSyncContexts", cUpdateItem.getRemovals(), null));
		}
	}

	/**
	 * Builds the facade for one direction of a workspace's collaboration. Without a current
	 * flow-table descriptor it wraps the workspace connection itself. Otherwise it wraps the
	 * descriptor and tries to connect at once, tracked or untracked to match the workspace. A
	 * failed connect still returns the unconnected facade, so one unreachable collaboration does
	 * not stop the rebuild.
	 */
	private ConnectionFacade getConnectionFacade(IWorkspaceConnection wc, boolean isTracked, boolean isIncoming,
			IProgressMonitor monitor) {
		SubMonitor progress = SubMonitor.convert(monitor, 1);
		try {
			ConnectionDescriptor incomingCollaboration =
				isIncoming
					? FlowTableUtil.getCurrentIncomingCollaborationDescriptor(wc)
					: FlowTableUtil.getCurrentOutgoingCollaborationDescriptor(wc);
			
			ConnectionFacade connection;
			if (incomingCollaboration == null) {
				connection = new ConnectionFacade(wc);
			} else {
				connection = new ConnectionFacade(incomingCollaboration, ModelUtil.phantomRepositoryResolutionAllowed);
				try {
					if (isTracked) {
						connection.getConnection(progress);
					} else {
						connection.getConnectionUntracked(progress);
					}
				} catch (TeamRepositoryException e) {
					// Connection failures are ignored; the facade is still returned
				}
			}
			return connection;
		} finally {
			progress.done();
		}
	}

	/**
	 * Adds one component context for info under workspaceContext and initializes it at once. A
	 * baseline-set context may be registered only once per model: a different one throws
	 * IllegalStateException. A plain multi-component context may also be registered only once: any
	 * second one throws. A workspace context, with its repository and events, is registered only
	 * when the model has none for the same local connection.
	 */
	public static IComponentSyncContext create(ComponentSyncModel model, ComponentSyncInfo info, IMultiComponentSyncContext workspaceContext, IProgressMonitor monitor) {
		if (workspaceContext instanceof IBaselineSetSyncContext) {
			if (model.baselineSetSyncContext != null && model.baselineSetSyncContext != workspaceContext) {
				throw new IllegalStateException();
			}
			model.baselineSetSyncContext = (IBaselineSetSyncContext)workspaceContext;
		} else if (workspaceContext instanceof IWorkspaceSyncContext) {
			IWorkspaceSyncContext wsc = (IWorkspaceSyncContext)workspaceContext;
			if (model.getWorkspaceSyncContext(wsc.getLocal()) == null) {
				model.workspaceContexts.add(wsc);
				ITeamRepository repo = wsc.teamRepository();
				// Set.add returns true only for a repository not yet present, so the repository
				// event is queued once per repository.
				if (model.teamRepositories.add(repo)) {
					model.queueEvent(new PropertyChangeEvent(model, "com.ibm.team.repository.PropertyAddMany", model, "teamRepositories", null, Collections.singletonList(repo)));
				}
				model.queueEvent(new PropertyChangeEvent(model, "com.ibm.team.repository.PropertyAddMany", model, "workspaceSyncContexts", null, Collections.singletonList(workspaceContext)));
			}
		} else {
			if (model.multiContext != null) {
				throw new IllegalStateException();
			}
			model.multiContext = workspaceContext;
		}
		ComponentSyncContext context = ComponentSyncContext.create(info, model, model.getEventManager(), new ItemCache(), workspaceContext);
		context.init();
		model.componentContexts.add(context);
		model.queueEvent(new PropertyChangeEvent(model, "com.ibm.team.repository.PropertyAddMany", model, "componentSyncContexts", null, Collections.singletonList(context)));

		updateComponentContexts(model, Collections.singletonList(context), Collections.emptyList(), monitor);
		
		return context;
	}

	/**
	 * Disposes disposeContexts, then initializes and refreshes initContexts while holding the
	 * model. For the duration, a QueryCache on the model is prefetched with link summaries of the
	 * new change sets; the outer finally clears it and releases the model. Repository and
	 * file-system failures come back as an ERROR status instead of being thrown.
	 */
	public static IStatus updateComponentContexts(ComponentSyncModel model, Collection<IComponentSyncContext> initContexts, Collection<IComponentSyncContext> disposeContexts, IProgressMonitor monitor) {
		try {
			model.acquire();
			try {
				// Of 100 units, 1 goes to collecting change sets, 1 to link summaries, 8 to
				// per-context initialization (two steps each), and 90 to the refresh.
				SubMonitor progress = SubMonitor.convert(monitor, NLS.bind(Messages.ComponentSyncModel_28, initContexts.size()), 100);
				for (IComponentSyncContext context : disposeContexts) {
					context.dispose();
				}
				Collection<IChangeSetHandle> changeSets = ModelUtil.newChangeSetsAfterBasis(initContexts, false, progress.newChild(1));
				
				model.cache = new QueryCache();
				model.cache.getChangeSetLinkSummary(changeSets, progress.newChild(1));
				
				SubMonitor subProgress = SubMonitor.convert(progress.newChild(8), initContexts.size()*2);
				for (IComponentSyncContext context : initContexts) {
					((ComponentSyncContext)context).init();
					context.getLocalChangeSource().update(subProgress.newChild(1));
					context.getLocalConflictSource().update(subProgress.newChild(1));
				}
				
				ComponentSyncContext.refresh(initContexts, true, progress.newChild(90));
			} catch (FileSystemException e) {
				return FileSystemStatusUtil.getStatusFor(IStatus.ERROR, "Could not initialize component sync context", e);
			} catch (TeamRepositoryException e) {
				return FileSystemStatusUtil.getStatusFor(IStatus.ERROR, "Could not initialize component sync context", e);
			} finally {
				monitor.done();
			}
		} finally {
			model.cache = null;
			model.release();
		}
		return Status.OK_STATUS;
	}
}
