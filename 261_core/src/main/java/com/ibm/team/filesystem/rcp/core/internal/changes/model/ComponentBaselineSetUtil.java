/*
 * Builds a component sync model that compares a source side with a target side, each a workspace,
 * baseline, baseline set or existing connection. init checks the inputs and copies a missing side
 * from the other. fetch then resolves each handle into a connection or complete item, and
 * Container indexes each side by component id. getInfos pairs components across the two sides, the
 * pairs are optionally narrowed to the input's component list, a sync context is chosen from the
 * source side's type, and a model entry is created for each remaining pair.
 * customChangeSetsPerComponent separately groups a custom query's outgoing and incoming change
 * sets by component.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.BaselineSetSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ModelUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.MultiComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.WorkspaceSyncContext;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class ComponentBaselineSetUtil {

	/**
	 * Builds an empty model and fills it in one step; init describes the steps and exceptions.
	 */
	public static IComponentSyncModel create(CompareInput input, IProgressMonitor monitor)
			throws TeamRepositoryException {
		IComponentSyncModel model = create();
		init(model, input, monitor);
		return model;
	}

	public static IComponentSyncModel create() {
		return new ComponentSyncModel();
	}

	/**
	 * The model must be a ComponentSyncModel, because init casts it to set the input and to create
	 * entries. Progress adds up to 100: 5+5 for fetching, 10+10 for containers, 50 for pairing and
	 * 20 for the custom query.
	 */
	public static void init(IComponentSyncModel model, CompareInput input, IProgressMonitor monitor)
			throws TeamRepositoryException {
		monitor = ModelUtil.monitorFor(monitor);
		try {
			monitor.beginTask("", 100);//$NON-NLS-1$
			((ComponentSyncModel) model).input = input;
			Object source = input.getSource();
			Object target = input.getTarget();
			// At least one side is required; each non-null side must be a workspace, baseline or
			// baseline set handle, or a connection.
			if (source == null && target == null) {
				throw new IllegalArgumentException("Source and target cannot be both null"); //$NON-NLS-1$
			} else if (source != null && !(source instanceof IWorkspaceHandle) && !(source instanceof IBaselineHandle)
					&& !(source instanceof IBaselineSetHandle) && !(source instanceof IConnection)) {
				throw new IllegalArgumentException("Wrong type for source " + source); //$NON-NLS-1$
			} else if (target != null && !(target instanceof IWorkspaceHandle) && !(target instanceof IBaselineHandle)
					&& !(target instanceof IBaselineSetHandle) && !(target instanceof IConnection)) {
				throw new IllegalArgumentException("Wrong type for target " + target); //$NON-NLS-1$
			}

			// With only one side given, both sides become the same object. For example, a lone
			// workspace handle yields pairs whose source and target connection are that same
			// workspace.
			if (target == null) {
				target = source;
			} else if (source == null) {
				source = target;
			}

			// After fetch each side is an IConnection or an IBaselineSet, and Container.get
			// accepts only baseline sets, baseline connections and workspace connections, so any
			// other connection type fails there.
			source = fetch(source, new SubProgressMonitor(monitor, 5));
			target = fetch(target, new SubProgressMonitor(monitor, 5));
			Container containerSource = Container.get(source, new SubProgressMonitor(monitor, 10));
			Container containerTarget = Container.get(target, new SubProgressMonitor(monitor, 10));
			List<ComponentSyncInfo> infos = getInfos(containerSource, containerTarget, new SubProgressMonitor(monitor, 50));
			// A null component list means every pair is kept.
			List components = input.getComponents();
			if (components != null) {
				filterInfos(infos, components);
			}
			MultiComponentSyncContext mcsc = null;
			// Prefers the source side's repository and falls back to the target's.
			ITeamRepository repo = containerSource.repo != null ? containerSource.repo : containerTarget.repo;
			// The context class depends only on the source side. When the target is not of the
			// matching kind, the remote side is the local one itself, so for example a workspace
			// source with a baseline set target is compared against its own workspace.
			if (containerSource.source instanceof IWorkspaceConnection) {
				IWorkspaceConnection local = (IWorkspaceConnection) containerSource.source;
				IConnection remote = containerTarget.source instanceof IConnection ? (IConnection) containerTarget.source : local;
				mcsc = new WorkspaceSyncContext(model, repo, local, remote, input);
			} else if (containerSource.source instanceof IBaselineSet) {
				IBaselineSet local = (IBaselineSet) containerSource.source;
				IBaselineSet remote = containerTarget.source instanceof IBaselineSet ? (IBaselineSet) containerTarget.source : local;
				mcsc = new BaselineSetSyncContext(model, repo, local, remote, input);
			} else {
				mcsc = new MultiComponentSyncContext(model, repo, input);
			}
			// The custom changes are refreshed before the loop, which reads them. Without a custom
			// query, the same 20 units are marked worked so the total still reaches 100.
			boolean useCustomQuery = input.useCustomQuery();
			if (useCustomQuery) {
				mcsc.refreshCustomChanges(new SubProgressMonitor(monitor, 20));
			} else {
				monitor.worked(20);
			}
			for (ComponentSyncInfo info : infos) {
				boolean include = true;
				if (useCustomQuery) {
					// With a custom query, a component gets a model entry only if the context
					// reports at least one custom change for it under either flag value.
					include = mcsc.getCustomChanges(info.getComponent(), true).size() > 0 || mcsc.getCustomChanges(info.getComponent(), false).size() > 0;
				}
				if (include) {
					((ComponentSyncModel) model).create(info, mcsc);
				}
			}
		} finally {
			monitor.done();
		}
	}

	/**
	 * Turns one side into what Container.get accepts. Null and connections pass through unchanged.
	 * A baseline set handle becomes its complete item, and workspace and baseline handles become
	 * connections. Each handle must carry its repository as origin, or this throws.
	 */
	static Object fetch(Object elt, IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			monitor.beginTask("", 1); //$NON-NLS-1$
			if (elt == null) {
				return null;
			} else if (elt instanceof IConnection) {
				return elt;
			} else if (elt instanceof IItemHandle) {
				IItemHandle handle = (IItemHandle) elt;
				ITeamRepository repo = (ITeamRepository) handle.getOrigin();
				if (repo == null) {
					throw new IllegalArgumentException("Origin not set on " + handle); //$NON-NLS-1$
				}
				if (handle instanceof IBaselineSetHandle) {
					return repo.itemManager().fetchCompleteItem(handle, 0, new SubProgressMonitor(monitor, 1));
				} else if (handle instanceof IWorkspaceHandle) {
					return SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection((IWorkspaceHandle) handle,
							new SubProgressMonitor(monitor, 1));
				} else if (handle instanceof IBaselineHandle) {
					return SCMPlatform.getWorkspaceManager(repo).getBaselineConnection((IBaselineHandle) handle, new SubProgressMonitor(monitor, 1));
				} else {
					throw new IllegalStateException("Unsupported type " + elt); //$NON-NLS-1$
				}
			} else {
				throw new IllegalArgumentException("Wrong type for " + elt); //$NON-NLS-1$
			}
		} finally {
			monitor.done();
		}
	}

	/*
	 * Object know to be one of IBaselineSet, IWorkspaceConnection, or
	 * IBaselineConnection with their list of associated baselines/components
	 * and an alternate object, if existant (from the other side)
	 */

	static class Container {
		/**
		 * components and connections share the same component id keys, so each component maps to
		 * the connection that holds it on this side.
		 */
		Object source;
		ITeamRepository repo;
		Map<UUID, IComponent> components = new HashMap<>();
		Map<UUID, IConnection> connections = new HashMap<>();
		/**
		 * Set to the workspace connection for a workspace side and to null otherwise; getInfos
		 * uses it to pair components found on only one side.
		 */
		IConnection other;

		/**
		 * A baseline connection covers exactly one component, so both maps get a single entry.
		 */
		static Container init(IBaselineConnection bc, IProgressMonitor monitor) throws TeamRepositoryException {
			Container c = new Container();
			c.source = bc;
			c.repo = bc.teamRepository();
			c.components.put(bc.getComponent().getItemId(), (IComponent) bc.teamRepository().itemManager().fetchCompleteItem(bc.getComponent(), 0, monitor));
			c.connections.put(bc.getComponent().getItemId(), bc);
			c.other = null;
			return c;
		}

		static Container init(IWorkspaceConnection wc, IProgressMonitor monitor) throws TeamRepositoryException {
			Container c = new Container();
			c.source = wc;
			c.repo = wc.teamRepository();
			// Every component of the workspace maps to the same workspace connection.
			for (IComponent component : wc.teamRepository().itemManager().fetchCompleteItems(wc.getComponents(), 0, monitor)) {
				c.components.put(component.getItemId(), component);
				c.connections.put(component.getItemId(), wc);
			}
			c.other = wc;
			return c;
		}

		/**
		 * Progress is 3 units per baseline: one block for fetching baselines, one for fetching
		 * components and one per baseline connection, so 4 baselines give 12 units. index pairs
		 * the i-th fetched component with the i-th baseline, relying on the fetch keeping the
		 * order of the handle list.
		 */
		static Container init(IBaselineSet bs, IProgressMonitor monitor) throws TeamRepositoryException {
			try {
				int size = bs.getBaselines().size();
				monitor.beginTask(Messages.ComponentBaselineSetUtil_ProgressMessage, size * 3);
				Container c = new Container();
				c.source = bs;
				ITeamRepository repo = (ITeamRepository) bs.getOrigin();
				c.repo = repo;
				List<IBaseline> baselines = repo.itemManager().fetchCompleteItems(bs.getBaselines(), 0, new SubProgressMonitor(monitor, size));
				IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
				List<IComponentHandle> components = new ArrayList<>();
				for (IBaseline baseline : baselines) {
					components.add(baseline.getComponent());
				}
				int index = 0;
				for (IComponent component : (List<IComponent>) (List) repo.itemManager().fetchCompleteItems(components, 0, new SubProgressMonitor(monitor, size))) {
					c.components.put(component.getItemId(), component);
					c.connections.put(component.getItemId(),
							wm.getBaselineConnection(baselines.get(index), new SubProgressMonitor(monitor, 1)));
					index++;
				}
				c.other = null;
				return c;
			} finally {
				monitor.done();
			}
		}

		/**
		 * Dispatches on the runtime type produced by fetch; a raw handle or any other type throws.
		 */
		static Container get(Object object, IProgressMonitor monitor) throws TeamRepositoryException {
			if (object instanceof IBaselineSet) {
				return init((IBaselineSet) object, monitor);
			} else if (object instanceof IBaselineConnection) {
				return init((IBaselineConnection) object, monitor);
			} else if (object instanceof IWorkspaceConnection) {
				return init((IWorkspaceConnection) object, monitor);
			} else {
				throw new IllegalArgumentException("Unsupported type " + object); //$NON-NLS-1$
			}
		}
	}

	/**
	 * The first pass pairs each source component with the target connection for the same id. If
	 * the target lacks that id but both sides are workspaces, the target workspace is used
	 * instead; otherwise the component is dropped. The second pass adds target-only components
	 * only when both sides are workspaces. Example: a source workspace with A and B against a
	 * target workspace with B and C gives A, B and C; against a baseline set with B and C it gives
	 * only B. Output order follows HashMap key order.
	 */
	static List<ComponentSyncInfo> getInfos(Container source, Container target, IProgressMonitor monitor) throws TeamRepositoryException {
		List<ComponentSyncInfo> infos = new ArrayList<>();
		for (UUID key : source.components.keySet()) {
			IComponent component = source.components.get(key);
			IConnection connectionSource = source.connections.get(key);
			IConnection connectionTarget = target.connections.get(key);
			if (connectionTarget == null && connectionSource instanceof IWorkspaceConnection && target.other instanceof IWorkspaceConnection) {
				connectionTarget = target.other;
			}
			if (connectionTarget == null) {
				continue;
			}
			infos.add(new ComponentSyncInfo(component, connectionSource, connectionTarget));
		}
		for (UUID key : target.components.keySet()) {
			IComponent component = target.components.get(key);
			if (source.components.get(key) != null) {
				continue;
			}
			IConnection connectionSource = source.other;
			IConnection connectionTarget = target.connections.get(key);
			if (!(connectionSource instanceof IWorkspaceConnection && connectionTarget instanceof IWorkspaceConnection)) {
				continue;
			}
			infos.add(new ComponentSyncInfo(component, connectionSource, connectionTarget));
		}
		return infos;
	}

	static void filterInfos(List<ComponentSyncInfo> infos, List<IComponentHandle> components) {
		// Iterates over an array copy so that removing from infos inside the loop does not disturb
		// the iteration.
		for (ComponentSyncInfo info : infos.toArray(new ComponentSyncInfo[infos.size()])) {
			// An info is kept only when ModelUtil.find locates its component in the given list.
			if (ModelUtil.find(components, info.getComponent(), false) == null) {
				infos.remove(info);
			}
		}
	}

	/**
	 * Runs the input's custom query, then groups the resulting change sets by component id into a
	 * two-slot array: index 0 holds outgoing and index 1 incoming. A component appears only if it
	 * has at least one change set. Throws unless the input uses a custom query.
	 */
	public static HashMap<UUID, List<IChangeSetHandle>[]> customChangeSetsPerComponent(CompareInput input, ITeamRepository repo,
			IProgressMonitor monitor) throws TeamRepositoryException {
		if (!input.useCustomQuery()) {
			throw new IllegalArgumentException("Must be custom query"); //$NON-NLS-1$
		}
		input.runCustomQuery(null);
		List itemHandles = input.getOutgoing();
		// A null handle list from the query is treated as empty rather than fetched.
		List<IChangeSet> outgoing = itemHandles != null ? repo.itemManager().fetchCompleteItems(
				input.getOutgoing(), 0, null) : Collections.EMPTY_LIST;
		itemHandles = input.getIncoming();
		List<IChangeSet> incoming = itemHandles != null ? repo.itemManager().fetchCompleteItems(
				itemHandles, 0, null) : Collections.EMPTY_LIST;
		HashMap<UUID, List<IChangeSetHandle>[]> result = new HashMap<>();
		for (IChangeSet changeSet : outgoing) {
			List[] value = result.get(changeSet.getComponent().getItemId());
			if (value == null) {
				// Both slots are created together, so a component with only outgoing changes still
				// has an empty incoming list and callers can read either slot without a null
				// check.
				value = new ArrayList[2];
				value[0] = new ArrayList<>();
				value[1] = new ArrayList<>();
				result.put(changeSet.getComponent().getItemId(), value);
			}
			value[0].add(changeSet);
		}
		for (IChangeSet changeSet : incoming) {
			List[] value = result.get(changeSet.getComponent().getItemId());
			if (value == null) {
				value = new ArrayList[2];
				value[0] = new ArrayList<>();
				value[1] = new ArrayList<>();
				result.put(changeSet.getComponent().getItemId(), value);
			}
			value[1].add(changeSet);
		}
		return result;

	}

}
