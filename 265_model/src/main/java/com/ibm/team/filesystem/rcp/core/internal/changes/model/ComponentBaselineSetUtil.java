/*
 * Builds and fills a component sync model from a CompareInput. The source and the incoming and
 * outgoing targets are first resolved into connections or a full baseline set, then wrapped in
 * Containers that index components and connections by component item id. getInfos pairs components
 * across the three Containers into ComponentSyncInfo entries, optionally filtered to the input's
 * component list. init then picks a sync context from the source kind and runs one update
 * operation per entry. In custom-query mode, customChangeSetsPerComponent groups the query's
 * change sets per component into outgoing and incoming lists.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.client.internal.utils.ConnectionFacade;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
import com.ibm.team.filesystem.rcp.core.internal.changes.operations.ComponentSyncModelUpdateOperation;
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
	 * @param input
	 * @param contentLevel
	 * @param monitor
	 * @return
	 * @throws TeamRepositoryException
	 */
	public static IComponentSyncModel create(final CompareInput input, int contentLevel, IProgressMonitor monitor) throws TeamRepositoryException {
		// The model is created with the input's content level and then filled by init; callers get
		// it back only after init has finished or thrown.
		final IComponentSyncModel model = new ComponentSyncModel(null, 7, contentLevel);
		init(model, input, monitor);
		return model;
	}

	/** 
	 * Creates a model without initializing it.
	 * @return
	 */
	public static IComponentSyncModel create() {
		// Passing -1 as content level leaves the model empty until a later call to init with an
		// input.
		return new ComponentSyncModel(null, 7, -1);
	}
	
	/**
	 * @param model
	 * @param input
	 * @param monitor
	 * @throws TeamRepositoryException
	 */
	public static void init(final IComponentSyncModel model, final CompareInput input, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = ModelUtil.monitorFor(monitor);
		try {
			// Budget of 100 ticks: 15 for the three fetches, 30 for the three Containers, 50 for
			// pairing and 15 for the custom query, then 5 more per component entry.
			monitor.beginTask("", 100);
			
			((ComponentSyncModel)model).input = input;
			
			final Object source = input.getSource();
			final Object targetIncoming = input.getTargetIncoming();
			final Object targetOutgoing = input.getTargetOutgoing();
	
			// At least one of the three sides must be given, since the missing ones are derived
			// from the others below.
			if (source == null && targetIncoming == null && targetOutgoing == null)
				throw new IllegalArgumentException("Source and target cannot be both null");
			
			// Only workspace, baseline and baseline set handles or live connections are accepted;
			// fetch and Container.get rely on this.
			if (source != null && !(source instanceof IWorkspaceHandle || source instanceof IBaselineHandle || source instanceof IBaselineSetHandle || source instanceof IConnection))
				throw new IllegalArgumentException("Wrong type for source " + source);
	
			if (targetIncoming != null && !(targetIncoming instanceof IWorkspaceHandle || targetIncoming instanceof IBaselineHandle || targetIncoming instanceof IBaselineSetHandle || targetIncoming instanceof IConnection))
				throw new IllegalArgumentException("Wrong type for target " + targetIncoming);

			if (targetOutgoing != null && !(targetOutgoing instanceof IWorkspaceHandle || targetOutgoing instanceof IBaselineHandle || targetOutgoing instanceof IBaselineSetHandle || targetOutgoing instanceof IConnection))
				throw new IllegalArgumentException("Wrong type for target " + targetOutgoing);
	
			
			// Missing sides fall back to the given ones: incoming defaults to the source, the
			// source defaults to incoming and then outgoing, and outgoing defaults to the resolved
			// source. Example: source W, incoming null, outgoing S gives from W, from2 W, to S, so
			// incoming compares W with itself.
			final Object from = (targetIncoming == null) ? source : targetIncoming;
			final Object from2 = source == null ? (from != null ? from : targetOutgoing) : source;
			final Object to = (targetOutgoing == null) ? from2 : targetOutgoing;
	
			// Handles become live objects here, so the Containers below only see connections or a
			// full baseline set.
			Object actualSource = fetch(from2, new SubProgressMonitor(monitor, 5));
			Object actualIncoming = fetch(from, new SubProgressMonitor(monitor, 5));
			Object actualOutgoing = fetch(to, new SubProgressMonitor(monitor, 5));
			
			final Container containerSource = Container.get(actualSource, new SubProgressMonitor(monitor, 10));
			final Container containerTargetIncoming = Container.get(actualIncoming, new SubProgressMonitor(monitor, 10));
			final Container containerTargetOutgoing = Container.get(actualOutgoing, new SubProgressMonitor(monitor, 10));
			
			// Pairing needs all three Containers, because a component is matched across them by
			// item id.
			List<ComponentSyncInfo> infos = getInfos(containerSource, containerTargetIncoming, containerTargetOutgoing, new SubProgressMonitor(monitor, 50));
			final List components = input.getComponents();
			// A null component list means no filtering; otherwise entries for components not in
			// the list are dropped.
			if (components != null)
				filterInfos(infos, components);
			
			MultiComponentSyncContext mcsc = null;
			// The repository comes from the source Container, or from the incoming one when the
			// source has none.
			final ITeamRepository repo = containerSource.repo != null ? containerSource.repo
					: containerTargetIncoming.repo;
	
			// A workspace source gets a workspace context, and each remote side falls back to the
			// local workspace when that side is not a connection.
			if (containerSource.source instanceof IWorkspaceConnection) {
				final IWorkspaceConnection local = (IWorkspaceConnection) containerSource.source; // local is always a connection
				final IConnection remoteIncoming = containerTargetIncoming.source instanceof IConnection ? (IConnection)containerTargetIncoming.source : local;
				final IConnection remoteOutgoing = containerTargetOutgoing.source instanceof IConnection ? (IConnection)containerTargetOutgoing.source : local;
				mcsc = new WorkspaceSyncContext(model, repo, local, new ConnectionFacade(remoteIncoming), new ConnectionFacade(remoteOutgoing), input);
			} else if (containerSource.source instanceof IBaselineSet) {
				final IBaselineSet local = (IBaselineSet) containerSource.source;
				final IBaselineSet remote = containerTargetIncoming.source instanceof IBaselineSet ? (IBaselineSet)containerTargetIncoming.source : local;
				mcsc = new BaselineSetSyncContext(model, repo, local, remote, input);
			} else
				mcsc = new MultiComponentSyncContext(model, repo, input);
	
			boolean useCustomQuery = input.useCustomQuery();
			// The custom changes must be loaded before the loop, because the loop asks the context
			// for them per component.
			if (useCustomQuery)
				mcsc.refreshCustomChanges(new SubProgressMonitor(monitor, 15));
			else
				monitor.worked(15);
	
			for (ComponentSyncInfo info : infos) {
				boolean include = true;
				// In custom-query mode a component is kept only if the context reports custom
				// changes for it under either flag value.
				if (useCustomQuery)
					include = mcsc.getCustomChanges(info.getComponent(), true).size() > 0 || mcsc.getCustomChanges(info.getComponent(), false).size() > 0;
				if (include)
					ComponentSyncModelUpdateOperation.create((ComponentSyncModel)model, info, mcsc, new SubProgressMonitor(monitor, 5));
				else
					monitor.worked(5);
			}
		} finally {
			// Runs on every path, including the argument checks that throw, so the monitor is
			// always closed.
			monitor.done();
		}
	}
	
	/**
	 * @param elt
	 * @param monitor
	 * @return
	 * @throws TeamRepositoryException 
	 */
	private static Object fetch(Object elt, IProgressMonitor monitor) throws TeamRepositoryException {
		// Each call reserves one tick, and monitor.done runs in the finally block even on the
		// early returns for null and for connections.
		try {
			monitor.beginTask("", 1);
			if (elt == null)
				return null;
			if (elt instanceof IConnection)
				return elt;
			if (!(elt instanceof IItemHandle))
				throw new IllegalArgumentException("Wrong type for " + elt);
	
			IItemHandle handle = (IItemHandle) elt;
			// The handle's origin is taken as the repository used to resolve it; a handle without
			// an origin is rejected.
			ITeamRepository repo = (ITeamRepository) handle.getOrigin();
			if (repo == null)
				throw new IllegalArgumentException("Origin not set on " + handle);
	
			// A baseline set is fetched as a full item, while workspaces and baselines are turned
			// into connections.
			if (handle instanceof IBaselineSetHandle)
				return repo.itemManager().fetchCompleteItem(handle, 0, new SubProgressMonitor(monitor, 1));
			
			if (handle instanceof IWorkspaceHandle)
				return SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection((IWorkspaceHandle) handle, new SubProgressMonitor(monitor, 1));
			
			if (handle instanceof IBaselineHandle)
				return SCMPlatform.getWorkspaceManager(repo).getBaselineConnection((IBaselineHandle) handle, new SubProgressMonitor(monitor, 1));
	
			// Reached only for an item handle of another kind, which init's type checks already
			// exclude.
			throw new IllegalStateException("Unsupported type " + elt);
		} finally {
			monitor.done();
		}
	}

	/**
	 * Holds one resolved side of the comparison: the resolved object, its repository, and per
	 * component item id the full component and the connection that reaches it.
	 */
	static class Container {
		Object source;
		/**
		 * The repository associated to the source
		 */
		ITeamRepository repo;
		/**
		 * Keyed by component item id so that the same component can be matched across the source
		 * and target Containers.
		 */
		Map<UUID, IComponent> components = new HashMap<UUID, IComponent>();
		Map<UUID, IConnection> connections = new HashMap<UUID, IConnection>();
		/**
		 * Set only for a workspace connection; getInfos uses it as the connection for components
		 * that this side lacks.
		 */
		IConnection other;
		
		/**
		 * @param object
		 * @return
		 * @throws TeamRepositoryException 
		 */
		static Container get(Object object, IProgressMonitor monitor) throws TeamRepositoryException {
			if (object instanceof IBaselineSet)
				return init((IBaselineSet) object, monitor);
			if (object instanceof IBaselineConnection)
				return init((IBaselineConnection) object, monitor);
			if (object instanceof IWorkspaceConnection)
				return init((IWorkspaceConnection)object, monitor);
			throw new IllegalArgumentException("Unsupported type " + object);
		}

		/**
		 * @param baselineConnection
		 * @param monitor
		 * @return
		 * @throws TeamRepositoryException
		 */
		static Container init(IBaselineConnection baselineConnection, IProgressMonitor monitor) throws TeamRepositoryException {
			// A baseline connection covers one component, so both maps get a single entry.
			Container c = new Container();
			c.source = baselineConnection;
			c.repo = baselineConnection.teamRepository();
			c.components.put(baselineConnection.getComponent().getItemId(), (IComponent) baselineConnection.teamRepository().itemManager().fetchCompleteItem(baselineConnection.getComponent(), 0, monitor));
			c.connections.put(baselineConnection.getComponent().getItemId(), baselineConnection);
			c.other = null;
			return c;
		}
		
		/**
		 * Every component of the workspace maps to the same workspace connection.
		 */
		static Container init(IWorkspaceConnection workspaceConnection, IProgressMonitor monitor) throws TeamRepositoryException {
			Container c = new Container();
			c.source = workspaceConnection;
			c.repo = workspaceConnection.teamRepository();
			for (IComponent component : workspaceConnection.teamRepository().itemManager().fetchCompleteItems(workspaceConnection.getComponents(), 0, monitor)) {
				c.components.put(component.getItemId(), component);
				c.connections.put(component.getItemId(), workspaceConnection);
			}
			// Keeping the workspace here lets another side's components be compared with this
			// workspace even when it lacks them.
			c.other = workspaceConnection;
			return c;
		}
		
		static Container init(IBaselineSet baselineSet, IProgressMonitor monitor) throws TeamRepositoryException {
			try {
				int size = baselineSet.getBaselines().size();
				// Allots 3 ticks per baseline: size for fetching the baselines, size for fetching
				// their components, and one per baseline connection.
				monitor.beginTask(Messages.ComponentBaselineSetUtil_ProgressMessage, 3 * size);

				Container c = new Container();
				c.source = baselineSet;
				ITeamRepository repo = (ITeamRepository) baselineSet.getOrigin();
				c.repo = repo;

				List<IBaseline> baselines = repo.itemManager().fetchCompleteItems(baselineSet.getBaselines(), 0, new SubProgressMonitor(monitor, size));
				IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
				
				List<IComponentHandle> components = new ArrayList<IComponentHandle>();
				for (IBaseline baseline : baselines)
					components.add(baseline.getComponent());
				
				int index = 0;
				// Components are matched to baselines by position, so the fetched component list
				// must follow the order of the baselines list.
				for (IComponent component : (List<IComponent>) (List) repo.itemManager().fetchCompleteItems(components, 0, new SubProgressMonitor(monitor, size))) {
					c.components.put(component.getItemId(), component);
					c.connections.put(component.getItemId(), wm.getBaselineConnection(baselines.get(index), new SubProgressMonitor(monitor, 1)));
					index++;
				}
				
				c.other = null;
				return c;
			} finally {
				monitor.done();
			}
		}
	}

	/**
	 * @param source
	 * @param targetIncoming
	 * @param targetOutgoing
	 * @return
	 * @throws TeamRepositoryException
	 */
	private static List<ComponentSyncInfo> getInfos(Container source, Container targetIncoming, Container targetOutgoing, IProgressMonitor monitor) throws TeamRepositoryException {
		// Three passes: source components first, then components that only the incoming side has,
		// then components that only the outgoing side has.
		List<ComponentSyncInfo> infos = new ArrayList<ComponentSyncInfo>();
		for (UUID key : source.components.keySet()) {
			IComponent component = source.components.get(key);
			IConnection connectionSource = source.connections.get(key);
			IConnection connectionTargetIncoming = targetIncoming.connections.get(key);
			IConnection connectionTargetOutgoing = targetOutgoing.connections.get(key);
			// When a workspace side lacks the component, that workspace itself becomes the target,
			// so the component can still be compared with it.
			if (connectionTargetIncoming == null && connectionSource instanceof IWorkspaceConnection && targetIncoming.other instanceof IWorkspaceConnection)
				connectionTargetIncoming = targetIncoming.other;
			if (connectionTargetOutgoing == null && connectionSource instanceof IWorkspaceConnection && targetOutgoing.other instanceof IWorkspaceConnection)
				connectionTargetOutgoing = targetOutgoing.other;
			// A source component with no counterpart on either target side is left out.
			if (connectionTargetIncoming == null && connectionTargetOutgoing == null)
				continue;
				
			infos.add(new ComponentSyncInfo(component,
					connectionSource,
					connectionTargetIncoming == null ? null : new ConnectionFacade(connectionTargetIncoming),
					connectionTargetOutgoing == null ? null : new ConnectionFacade(connectionTargetOutgoing)));
		}
		
		// Components that only a target has are added only when both the source and that target
		// are workspace connections.
		for (UUID key : targetIncoming.components.keySet()) {
			IComponent component = targetIncoming.components.get(key);
			IComponent localPeer = source.components.get(key);
			if (localPeer != null)
				continue;
			IConnection connectionSource = source.other;
			IConnection connectionTargetIncoming = targetIncoming.connections.get(key);
			if ((connectionSource instanceof IWorkspaceConnection && connectionTargetIncoming instanceof IWorkspaceConnection)) {
				IConnection connectionTargetOutgoing = targetOutgoing.connections.get(key);
				infos.add(new ComponentSyncInfo(component, connectionSource,
						new ConnectionFacade(connectionTargetIncoming), new ConnectionFacade(connectionTargetOutgoing)));
			}
		}
		
		for (UUID key : targetOutgoing.components.keySet()) {
			IComponent component = targetOutgoing.components.get(key);
			IComponent localPeer = source.components.get(key);
			if (localPeer != null)
				continue;
			IConnection connectionSource = source.other;
			IConnection connectionTargetOutgoing = targetOutgoing.connections.get(key);
			if ((connectionSource instanceof IWorkspaceConnection && connectionTargetOutgoing instanceof IWorkspaceConnection)) {
				IConnection connectionTargetIncoming = targetIncoming.connections.get(key);
				infos.add(new ComponentSyncInfo(component, connectionSource,
						new ConnectionFacade(connectionTargetIncoming), new ConnectionFacade(connectionTargetOutgoing)));
			}
		}

		return infos;
	}

	/**
	 * @param infos
	 * @param components
	 */
	private static  void filterInfos(List<ComponentSyncInfo> infos, List<IComponentHandle> components) {
		// Iterating over an array copy lets entries be removed from the list during the loop
		// without a ConcurrentModificationException.
		for (ComponentSyncInfo info : infos.toArray(new ComponentSyncInfo[infos.size()]))
			if (ModelUtil.find(components, info.getComponent(), false) == null)
				infos.remove(info);
	}

	@SuppressWarnings("unchecked")
	public static HashMap<UUID, List<IChangeSetHandle>[]> customChangeSetsPerComponent(CompareInput input, ITeamRepository repo, IProgressMonitor monitor) throws TeamRepositoryException {
		// Only inputs built with the change set constructor are accepted; the query is run first
		// so getIncoming and getOutgoing hold its results.
		if (! input.useCustomQuery())
			throw new IllegalArgumentException("Must be custom query");
		input.runCustomQuery(null);
		// A null list counts as empty; handles are fetched as full change sets because each one's
		// component is needed.
		List<IChangeSet> outgoing = input.getOutgoing() != null ? repo.itemManager().fetchCompleteItems(input.getOutgoing(), 0, null) : Collections.EMPTY_LIST;
		List incomingHandles = input.getIncoming();
		List<IChangeSet> incoming = incomingHandles != null ? repo.itemManager().fetchCompleteItems(incomingHandles, 0, null) : Collections.EMPTY_LIST;

		HashMap<UUID, List<IChangeSetHandle>[]> result = new HashMap<UUID, List<IChangeSetHandle>[]>();
		
		for (IChangeSet changeSet : outgoing) {
			List[] value = result.get(changeSet.getComponent().getItemId());
			if (value == null) {
				// Each component id maps to a pair of lists: index 0 for outgoing and index 1 for
				// incoming change sets.
				value = new List[2];
				value[0] = new ArrayList<IChangeSetHandle>();
				value[1] = new ArrayList<IChangeSetHandle>();
				result.put(changeSet.getComponent().getItemId(), value);
			}
			// Example: outgoing c1 and c2 in component A and incoming c3 in B give A to [[c1, c2],
			// []] and B to [[], [c3]].
			value[0].add(changeSet);
		}
		
		for (IChangeSet changeSet : incoming) {
			List[] value = result.get(changeSet.getComponent().getItemId());
			if (value == null) {
				value = new List[2];
				value[0] = new ArrayList<IChangeSetHandle>();
				value[1] = new ArrayList<IChangeSetHandle>();
				result.put(changeSet.getComponent().getItemId(), value);
			}
			value[1].add(changeSet);
		}
		
		return result;
	}
}
