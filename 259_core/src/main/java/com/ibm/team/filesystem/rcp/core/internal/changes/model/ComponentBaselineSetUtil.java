/*
 * Builds and fills a component compare model from a CompareInput whose two sides may be
 * workspaces, baselines, baseline sets or existing connections. init resolves each side to a
 * connection or a fully fetched item and wraps it in a Container that maps component ids to
 * components and connections. It pairs the two containers into ComponentSyncInfo entries and
 * optionally filters them by the input's component list. It then picks a root sync context from
 * the source's kind and creates one component context per kept info. customChangeSetsPerComponent
 * separately groups a custom query's change sets by component.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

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

/**
 * This class is used to support comparing either a baseline or a workspace to a baseline set
 */
public class ComponentBaselineSetUtil {


	/**
	 * Create a compare model. 
	 * A model needs to be updated before use.
	 * 
	 * @param input specifies source and target.  Must not be null.
	 * @param monitor
	 * @return a compare model 
	 * @throws IllegalArgumentException If the input source and target are both null.
	 * @throws IllegalArgumentException If either source or target have given wrong type
	 * @throws TeamRepositoryException
	 */
	public static IComponentSyncModel create(CompareInput input, IProgressMonitor monitor) throws TeamRepositoryException {
		IComponentSyncModel model = create();
		ComponentBaselineSetUtil.init(model, input, monitor);
		return model;
	}

	/**
	 * Create a compare model
	 * A model needs to be updated before use.
	 * 
	 * @return a compare model 
	 */
	public static IComponentSyncModel create() {
		return new ComponentSyncModel();
	}

	/**
	 * Set the content of a compare model
	 * A model needs to be updated before use.
	 * 
	 * @param model to be filled
	 * @param input specifies source and target.  Must not be null.
	 * @param monitor
	 * @throws IllegalArgumentException If the input source and target are both null.
	 * @throws IllegalArgumentException If the input source or target have the wrong type
	 * @throws TeamRepositoryException
	 */
	public static void init(IComponentSyncModel model, CompareInput input, IProgressMonitor monitor) throws TeamRepositoryException {

		monitor = ModelUtil.monitorFor(monitor);
		try {
			monitor.beginTask("", 100); //$NON-NLS-1$

			((ComponentSyncModel) model).input = input;

			Object source = input.getSource();
			Object target = input.getTarget();

			if (source == null && target == null) {
				throw new IllegalArgumentException("Source and target cannot be both null");
			}

			// Connections pass this check and reach fetch, which returns them unchanged. Baseline
			// set, workspace and baseline handles are resolved there.
			if (source != null && !(source instanceof IWorkspaceHandle) &&
					!(source instanceof IBaselineHandle) &&
					!(source instanceof IBaselineSetHandle) &&
					!(source instanceof IConnection)) {
				throw new IllegalArgumentException("Wrong type for source " + source);
			}

			if (target != null && !(target instanceof IWorkspaceHandle) &&
					!(target instanceof IBaselineHandle) &&
					!(target instanceof IBaselineSetHandle) &&
					!(target instanceof IConnection)) {
				throw new IllegalArgumentException("Wrong type for target " + target);
			}

			// if either source or target are null they are set equal to the other
			if (target == null) {
				target = source;
			}
			if (source == null) {
				source = target;
			}

			// After the swap above neither side is null. A one-sided input therefore compares an
			// item with itself.
			source = fetch(source, new SubProgressMonitor(monitor, 5));
			target = fetch(target, new SubProgressMonitor(monitor, 5));
			// Container.get accepts only a baseline set, a baseline connection or a workspace
			// connection. Any other IConnection given as input fails here with
			// IllegalArgumentException.
			Container containerSource = Container.get(source, new SubProgressMonitor(monitor, 10));
			Container containerTarget = Container.get(target, new SubProgressMonitor(monitor, 10));
			List<ComponentSyncInfo> infos = getInfos(containerSource, containerTarget, new SubProgressMonitor(monitor, 50));
			List<IComponentHandle> components = input.getComponents();
			// A null component list keeps every info produced by getInfos.
			if (components != null) {
				filterInfos(infos,components);
			}

			// The source's repository is preferred, and the target's is used only when the source
			// container has none.
			ITeamRepository repo = containerSource.repo != null ? containerSource.repo : containerTarget.repo;

			// create the multi sync context at the root of the model
			MultiComponentSyncContext mcsc = null;

			// For a workspace source, the remote is the target when the target is a connection.
			// That holds for a workspace or baseline target. A baseline set target is not a
			// connection, so the workspace is paired with itself as remote.
			if (containerSource.source instanceof IWorkspaceConnection) {
				IWorkspaceConnection local = (IWorkspaceConnection) containerSource.source;
				IConnection remote = containerTarget.source instanceof IConnection ? (IConnection)containerTarget.source : local;
				mcsc = new WorkspaceSyncContext(model, repo, local, remote, input);
			} else if (containerSource.source instanceof IBaselineSet) {
				IBaselineSet local = (IBaselineSet)containerSource.source;
				// A non-baseline-set target leaves remote equal to local, so the baseline set is
				// compared against itself.
				IBaselineSet remote = (IBaselineSet)(containerTarget.source instanceof IBaselineSet ? (IBaselineSet)containerTarget.source : local);
				mcsc = new BaselineSetSyncContext(model, repo, local, remote, input);
			} else {
				// Reached when the source is a baseline connection.
				mcsc = new MultiComponentSyncContext(model, repo, input);
			}

			boolean useCustomQuery = input.useCustomQuery();

			// if there is a query then initialize
			if (useCustomQuery) {
				// Runs before the loop, which reads the custom changes for each component.
				mcsc.refreshCustomChanges(new SubProgressMonitor(monitor, 15));
			} else {
				// Advances the monitor by the same 15 units so the overall progress total stays
				// the same.
				monitor.worked(15);
			}
			for (ComponentSyncInfo info : infos) {

				// if there is a custom query then limit the ComponentSyncContexts to those with bound ChangeSets
				boolean include = true;
				if (useCustomQuery) {
					// A component is kept when either of its two custom-change lists is non-empty.
					include =
							mcsc.getCustomChanges(info.getComponent(),  true).size() > 0 ||
							mcsc.getCustomChanges(info.getComponent(),  false).size() > 0;
				}

				if (include) {
					// Each kept info adds one component context to the model, built with the root
					// context mcsc.
					ComponentSyncModelUpdateOperation.create((ComponentSyncModel) model, info, mcsc, new SubProgressMonitor(monitor, 5));
				} else {
					monitor.worked(5);
				}
			}
		} finally {
			// Runs even when a type check above throws, so the task is always closed.
			monitor.done();
		}
	}

	/**
	 * Resolves one side of the input. Null and connections are returned as they are. A baseline
	 * set handle is fetched as a complete item, and workspace and baseline handles are opened as
	 * connections through the workspace manager. The handle's origin must be its repository.
	 * Non-handles throw IllegalArgumentException, and other handle types throw
	 * IllegalStateException.
	 */
	static Object fetch(Object elt, IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			monitor.beginTask("", 1); //$NON-NLS-1$
			if (elt == null) {
				return null;
			}
			if (elt instanceof IConnection) {
				return elt;
			}
			if (!(elt instanceof IItemHandle)) {
				throw new IllegalArgumentException("Wrong type for " + elt);
			}
			IItemHandle handle = (IItemHandle)elt;
			ITeamRepository repo = (ITeamRepository)handle.getOrigin();
			if (repo == null) {
				throw new IllegalArgumentException("Origin not set on " + handle);
			}
			if (handle instanceof IBaselineSetHandle) {
				return repo.itemManager().fetchCompleteItem(handle, 0, new SubProgressMonitor(monitor, 1));
			}
			if (handle instanceof IWorkspaceHandle) {
				return SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection((IWorkspaceHandle)handle, new SubProgressMonitor(monitor, 1));
			}
			if (handle instanceof IBaselineHandle) {
				return SCMPlatform.getWorkspaceManager(repo).getBaselineConnection((IBaselineHandle)handle, new SubProgressMonitor(monitor, 1));
			}
			throw new IllegalStateException("Unsupported type " + elt);
		} finally {
			monitor.done();
		}
	}


	/**
	 * Holds one side of the comparison. components and connections are keyed by component item id
	 * and always receive the same keys. other holds the workspace connection for a workspace side
	 * and is null otherwise. getInfos uses it to pair components present on only one side.
	 */
	static class Container {
		Object source;
		ITeamRepository repo;
		Map<UUID, IComponent> components = new HashMap<UUID, IComponent>();
		Map<UUID, IConnection> connections = new HashMap<UUID, IConnection>();
		IConnection other;

		static Container init(IBaselineConnection bc, IProgressMonitor monitor) throws TeamRepositoryException {
			Container c = new Container();
			c.source = bc;
			c.repo = bc.teamRepository();
			// A baseline connection covers exactly one component, which is fetched in full.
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


		static Container init(IBaselineSet bs, IProgressMonitor monitor) throws TeamRepositoryException {
			try {
				int size = bs.getBaselines().size();
				// Total work is 3 × size: size units for fetching baselines, size for fetching
				// components, and one per baseline connection. For 4 baselines that is 4 + 4 + 4 =
				// 12.
				monitor.beginTask(Messages.ComponentBaselineSetUtil_ProgressMessage, 3 * size); 
				Container c = new Container();
				c.source = bs;
				ITeamRepository repo = (ITeamRepository) bs.getOrigin();
				c.repo = repo;

				List<IBaseline> baselines = repo.itemManager().fetchCompleteItems(bs.getBaselines(), 0, new SubProgressMonitor(monitor, size));

				IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
				List<IComponentHandle> components = new ArrayList<IComponentHandle>();
				for (IBaseline baseline : baselines) {
					components.add(baseline.getComponent());
				}
				int index = 0;
				// index pairs the i-th fetched component with the i-th baseline. The fetch is
				// taken to return components in the order of the handle list built above.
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

		/**
		 * Accepts only resolved objects, so handles must pass through fetch first.
		 */
		static Container get(Object object, IProgressMonitor monitor) throws TeamRepositoryException {
			if (object instanceof IBaselineSet) {
				return init((IBaselineSet) object, monitor);
			}
			if (object instanceof IBaselineConnection) {
				return init((IBaselineConnection) object, monitor);
			}
			if (object instanceof IWorkspaceConnection) {
				return init((IWorkspaceConnection) object, monitor);
			}
			throw new IllegalArgumentException("Unsupported type " + object);
		}
	}

	/**
	 * Pairs components by item id across both containers. The first loop takes each source
	 * component. When the target lacks that component, a source workspace connection falls back to
	 * a target workspace connection held in other. The second loop adds target-only components,
	 * but only when both sides are workspaces. For example, workspace A holds X and Y and
	 * workspace B holds X and Z. X is paired by id, Y falls back to B, and Z pairs with A, giving
	 * three infos. The monitor is not used.
	 */
	static List<ComponentSyncInfo> getInfos(Container source, Container target, IProgressMonitor monitor) throws TeamRepositoryException {
		List<ComponentSyncInfo> infos = new ArrayList<ComponentSyncInfo>();

		// match source with target components
		for (UUID key : source.components.keySet()) {
			IComponent component = source.components.get(key);
			IConnection connectionSource = source.connections.get(key);
			IConnection connectionTarget = target.connections.get(key);
			if (connectionTarget == null && connectionSource instanceof IWorkspaceConnection && target.other instanceof IWorkspaceConnection) {
				connectionTarget = target.other;
			}
			// Components with no match and no workspace fallback are dropped, such as a component
			// absent from a baseline set target.
			if (connectionTarget == null) {
				continue;
			}
			infos.add(new ComponentSyncInfo(component, connectionSource, connectionTarget));
		}

		// for workspace connections match the remaining target
		for (UUID key : target.components.keySet()) {
			IComponent component = target.components.get(key);
			if (source.components.get(key) != null) {
				continue;
			}
			IConnection connectionSource = source.other;
			IConnection connectionTarget = target.connections.get(key);
			if (connectionSource instanceof IWorkspaceConnection && connectionTarget instanceof IWorkspaceConnection) {
				infos.add(new ComponentSyncInfo(component, connectionSource, connectionTarget));
			}
		}

		return infos;
	}

	static void filterInfos(List<ComponentSyncInfo> infos, List<IComponentHandle> components) {

		// Loops over an array copy so that removing from the list does not disturb the iteration.
		for (ComponentSyncInfo info : infos.toArray(new ComponentSyncInfo[infos.size()])) {

			if (ModelUtil.find(components, info.getComponent(), false) == null) {
				infos.remove(info);
			}
		}
	}

	/**
	 * Runs the input's custom query with no monitor, then fetches the outgoing and incoming change
	 * sets in full. A null handle list counts as empty. The change sets are grouped by component
	 * id into a two-element array, with outgoing at index 0 and incoming at index 1. For example,
	 * one outgoing change set in component C and none incoming gives C → [[cs], []]. Throws
	 * IllegalArgumentException unless the input uses a custom query.
	 */
	public static HashMap<UUID, List<IChangeSetHandle>[]> customChangeSetsPerComponent(CompareInput input, ITeamRepository repo, IProgressMonitor monitor) throws TeamRepositoryException {

		if (!input.useCustomQuery()) {
			throw new IllegalArgumentException("Must be custom query"); //$NON-NLS-1$
		}
		input.runCustomQuery(null);
		List itemHandles = input.getOutgoing();
		List<IChangeSet> outgoing = itemHandles != null ? repo.itemManager().fetchCompleteItems(input.getOutgoing(), 0, null) : Collections.<IChangeSet>emptyList();
		itemHandles = input.getIncoming();
		List<IChangeSet> incoming = itemHandles != null ? repo.itemManager().fetchCompleteItems(itemHandles, 0, null) : Collections.<IChangeSet>emptyList();
		HashMap<UUID, List<IChangeSetHandle>[]> result = new HashMap<UUID, List<IChangeSetHandle>[]>();

		for (IChangeSet changeSet : outgoing) {

			List<IChangeSetHandle> value[] = result.get(changeSet.getComponent().getItemId());
			if (value == null) {
				// Both lists are created together on first sight of a component, so neither slot
				// is ever null.
				value = new ArrayList[2];
				value[0] = new ArrayList<IChangeSetHandle>();
				value[1] = new ArrayList<IChangeSetHandle>();
				result.put(changeSet.getComponent().getItemId(), value);
			}
			value[0].add(changeSet);

		}

		for (IChangeSet changeSet : incoming) {

			// Uses the same map as the outgoing loop, so a component with both kinds shares one
			// array.
			List<IChangeSetHandle> value[] = result.get(changeSet.getComponent().getItemId());
			if (value == null) {
				value = new ArrayList[2];
				value[0] = new ArrayList<IChangeSetHandle>();
				value[1] = new ArrayList<IChangeSetHandle>();
				result.put(changeSet.getComponent().getItemId(), value);
			}
			value[1].add(changeSet);
		}
		return result;
	}
}
