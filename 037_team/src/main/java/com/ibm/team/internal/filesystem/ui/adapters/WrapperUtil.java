/*
 * Turns namespaces and snapshot ids into UI wrapper objects by batching server fetches, and maps
 * wrapper objects back to namespaces and snapshot ids. Each batch method runs in phases: collect
 * locators, fetch items in one call, fetch the components those items depend on, then build a
 * result per input, splitting a progress budget across the phases. The single-item methods wrap
 * the batch ones with a singleton collection. getSnapshotFromWrapper falls back to getNamespaceFor
 * for objects it does not recognize directly.
 */
package com.ibm.team.internal.filesystem.ui.adapters;

import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;
import com.ibm.team.filesystem.client.internal.namespace.EraNamespace;
import com.ibm.team.filesystem.client.internal.namespace.ItemFetcher;
import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.BaselineId;
import com.ibm.team.filesystem.client.internal.snapshot.BaselineSetId;
import com.ibm.team.filesystem.client.internal.snapshot.NamespaceSetId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.internal.snapshot.WorkspaceId;
import com.ibm.team.filesystem.common.internal.util.ItemUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.PendingChangesUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class WrapperUtil {
	
	
	public static Object createWrapperFromNamespace(ItemNamespace namespace, IProgressMonitor monitor) throws TeamRepositoryException{
		// Every namespace gets an entry in the batch result, so this returns either a wrapper or
		// the fallback message text.
		return createWrapperFromNamespace( Collections.singleton(namespace) , monitor ).get(namespace);
	}
	
	public static Map<ItemNamespace, Object> createWrapperFromNamespace(Collection<ItemNamespace> namespaces, IProgressMonitor monitor) throws TeamRepositoryException{
		// The budget of 100 splits into 70 for the first fetch, 10 for components and 15 for
		// workspace connections. That leaves 5, from which each era namespace draws children of 2
		// and 3.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// Sets remove duplicate locators, so namespaces sharing a workspace or component cause
		// only one fetch each.
		Set<ItemLocator<IItem>> itemsToFetch = new HashSet<ItemLocator<IItem>>();
		Set<ItemLocator<IWorkspace>> workspaceConnectionsToObtain = new HashSet<ItemLocator<IWorkspace>>();
		for (ItemNamespace next : namespaces){
			ITeamRepository repo  = next.getRepository();
			// Workspace namespaces need both a connection and their component, baseline namespaces
			// need the baseline item, and other kinds queue nothing in this pass.
			if (next instanceof WorkspaceNamespace){
				WorkspaceNamespace workspace = (WorkspaceNamespace)next; 
				workspaceConnectionsToObtain.add( ItemLocator.create(repo, workspace.getWorkspaceId() ) );
				itemsToFetch.add( ItemLocator.create(repo, workspace.getComponentId() ) );
			}else if (next instanceof BaselineNamespace){
				BaselineNamespace bn = (BaselineNamespace)next;
				itemsToFetch.add( ItemLocator.create(repo, bn.getBaselineId() ) );
			}
		}
		Map<ItemLocator<IItem>, IItem> fetched = ItemFetcher.fetchCurrents(itemsToFetch, false, progress.newChild(70));
		
		// fetch the components
		Set<ItemLocator<IItem>> componentsToFetch = new HashSet<ItemLocator<IItem>>();
		// The component of a baseline is only known once the baseline itself is fetched, which
		// forces this second pass.
		for (ItemNamespace next : namespaces){
			ITeamRepository repo  = next.getRepository();
			if (next instanceof BaselineNamespace){
				BaselineNamespace bn = (BaselineNamespace)next;
				ItemLocator<IItem> baseline = ItemLocator.create(repo, bn.getBaselineId());
				IBaseline fetchedBaseline = (IBaseline) fetched.get(baseline);
				ItemLocator<IComponent> component = ItemLocator.create(repo, ItemUtil.getComponent(fetchedBaseline.getComponent()));
				// Components already fetched in the first pass, for example by a workspace
				// namespace on the same component, are not requested again.
				if (!fetched.containsKey(component)){
					ItemLocator<IItem> toFetch = ItemLocator.upcast(component);
					componentsToFetch.add(toFetch);
				}
			}
		}
		// The components are merged into the same map, so the build pass can look up baselines and
		// components in one place.
		fetched.putAll( ItemFetcher.fetchCurrents(componentsToFetch, false, progress.newChild(10) ) );
		
		// get any necessary workspace connections
		Map<ItemLocator<IWorkspace>, IWorkspaceConnection> fetchedWorkspaceConnections = new HashMap<ItemLocator<IWorkspace>, IWorkspaceConnection>();
		// One unit of work per workspace connection: three workspaces across two repositories,
		// split two and one, give children of 2 and 1.
		SubMonitor workspaceFetchProgress = progress.newChild(15).setWorkRemaining( workspaceConnectionsToObtain.size() );
		// Grouping lets each repository's workspace manager be asked once for all of its
		// workspaces.
		Map<ItemNamespace, List<ItemId<IWorkspace>>> workspacesByRepository = ItemLocator.groupByNamespace(workspaceConnectionsToObtain);
		for (ItemNamespace repository : workspacesByRepository.keySet()){
			List<ItemId<IWorkspace>> workspaces = workspacesByRepository.get(repository);
			ITeamRepository repo = repository.getRepository();
			IWorkspaceManager mgr =  SCMPlatform.getWorkspaceManager(repo);  
			List<? extends IWorkspaceConnection> connections = mgr.getWorkspaceConnections( ItemLists.idsToHandles(workspaces), workspaceFetchProgress.newChild(workspaces.size() ) );
			for (IWorkspaceConnection next : connections){
				if (next!=null){ // skip workspaces for which no connection was obtained
					// The key is built from the connection's own repository and resolved
					// workspace, and the build pass looks it up with a locator made from the
					// namespace's repository and workspace id.
					ItemLocator<IWorkspace> wid = ItemLocator.create(next.teamRepository(), next.getResolvedWorkspace());
					fetchedWorkspaceConnections.put(wid, next);
				}
			}
		}

		// start building the result wrappers
		Map<ItemNamespace, Object> result = new HashMap<ItemNamespace, Object>();
		// The checks run in order, workspace then baseline then era, and each success ends with
		// continue. A namespace whose data could not be resolved falls through to the later checks
		// and finally to the message.
		for (ItemNamespace next : namespaces){
			ITeamRepository repo  = next.getRepository();
			if (next instanceof WorkspaceNamespace){
				WorkspaceNamespace workspace = (WorkspaceNamespace)next; 
				ItemLocator<IWorkspace> workspaceLocator = ItemLocator.create(repo, workspace.getWorkspaceId());
				ItemLocator<IComponent> componentId =  ItemLocator.create(repo, workspace.getComponentId() );
				IWorkspaceConnection conn = fetchedWorkspaceConnections.get(workspaceLocator);
				IComponent component = (IComponent) fetched.get( componentId ) ;				
				// If the connection was not obtained or the component was not fetched, no
				// workspace wrapper is made and control moves on.
				if (conn!=null && component!=null){
					result.put(next, WorkspaceComponentWrapper.newWrapper(conn, component));
					continue;
				}
			}
			if (next instanceof BaselineNamespace){
				BaselineNamespace bn = (BaselineNamespace)next;
				ItemLocator<IBaseline> baselineId = ItemLocator.create(repo, bn.getBaselineId());
				IBaseline baseline = (IBaseline) fetched.get(baselineId);
				if (baseline!=null){
					IComponent component = (IComponent) fetched.get(ItemLocator.create(repo, baseline.getComponent() ));
					if (component!=null){
						result.put(next, new BaselineWrapper(repo, baseline, component));
						continue;
					}
				}
			}
			
			// Era namespaces are resolved one at a time here, outside the batched fetches.
			if (next instanceof EraNamespace){
				// getting the component id may require a lookup on the server
				ItemId<IComponent> componentId = next.fetchComponentId(progress.newChild(2));
				result.put(next, ComponentWrapper.createFrom(repo, componentId, progress.newChild(3) ) );
				continue;
			}

			// Message text, not null, is stored, so callers always find a displayable value for
			// each namespace.
			result.put(next, Messages.WrapperUtil_0);
		}
		return result;
	}
	
	/**
	 * Sync contexts pick a namespace by type flag, and 32 is tested before 64, so a context
	 * matching both is treated as outgoing. History entries without a snapshot, null and
	 * unrecognized objects all give null.
	 */
	public static ItemNamespace getNamespaceFor(Object wrapper){
		if (wrapper instanceof IComponentSyncContext){
			IComponentSyncContext context = (IComponentSyncContext)wrapper;
			if (context.isOfType(32)){
				return PendingChangesUtil.getRemoteOutgoingNamespace(context);
			}else if (context.isOfType(64)){
				return PendingChangesUtil.getRemoteIncomingNamespace(context);
			}else{
				return PendingChangesUtil.getLocalNamespace(context);
			}
		}else if (wrapper instanceof BaselineWrapper){
			BaselineWrapper bw = (BaselineWrapper)wrapper;
			return BaselineNamespace.create(bw.getRepository(), bw.getBaseline());
		}else if (wrapper instanceof WorkspaceComponentWrapper){
			WorkspaceComponentWrapper wcw = (WorkspaceComponentWrapper)wrapper;
			return WorkspaceNamespace.create(wcw.getRepository(), wcw.getWorkspace(), wcw.getComponent());
		}else if (wrapper instanceof IHistoryEntry){
			IHistoryEntry entry = (IHistoryEntry)wrapper;
			if (entry.hasSnapshot()){
				return entry.getStaticNamespace();
			}
		}
		return null;
	}
	
	public static SnapshotId getSnapshotFromWrapper( Object wrapper){
		// Adaptability is tested in a fixed order, so an object that adapts to both place and raw
		// snapshot wrappers becomes a WorkspaceId.
		if (wrapper!=null && Adapters.hasAdapter(wrapper, AbstractPlaceWrapper.class)){
			AbstractPlaceWrapper apw = (AbstractPlaceWrapper) Adapters.getAdapter(wrapper, AbstractPlaceWrapper.class);
			return WorkspaceId.create(apw.getRepository(), apw.getWorkspace());
		}else if (wrapper!=null && Adapters.hasAdapter(wrapper, RawSnapshotWrapper.class) ){
			RawSnapshotWrapper sw = (RawSnapshotWrapper)Adapters.getAdapter(wrapper, RawSnapshotWrapper.class);
			return BaselineSetId.create(sw.getRepository(), sw.getSnapshot());
		}else if (wrapper instanceof BaselineWrapper){
			BaselineWrapper bw = (BaselineWrapper)wrapper;
			return BaselineId.create( bw.getRepository(), bw.getBaseline());
		}else if (wrapper instanceof IWorkspaceSyncContext){
			IWorkspaceSyncContext wcs = (IWorkspaceSyncContext)wrapper;
			return PendingChangesUtil.getLocalSnapshot(wcs);
		}else {
			// A null wrapper reaches this branch, and getNamespaceFor returns null for it, so the
			// method returns null.
			ItemNamespace namespace = getNamespaceFor(wrapper);
			if (namespace!=null){
				return NamespaceSetId.create(namespace);
			}
		}
		return null;
	}
	
	
	/**
	 * Only baseline set, workspace and baseline ids get entries; any other snapshot id kind is
	 * skipped, so looking it up in the result gives null. Progress splits 80 for the main fetch
	 * and 20 for components.
	 */
	public static Map<SnapshotId, Object> createWrappersFromSnapshots(Collection<SnapshotId> snapshots, IProgressMonitor monitor ) throws TeamRepositoryException{
		SubMonitor progress = SubMonitor.convert(monitor,100);
		Set<ItemLocator<IItem>> toFetch = new HashSet<ItemLocator<IItem>>();
		for (SnapshotId next : snapshots){
			if (next instanceof BaselineSetId){
				BaselineSetId baselineSet = (BaselineSetId)next;
				ItemLocator<IItem> loc = ItemLocator.upcast(baselineSet.getId());
				toFetch.add(loc);				
			}
			if (next instanceof WorkspaceId){
				WorkspaceId wid = (WorkspaceId)next;
				ItemLocator<IItem> loc = ItemLocator.upcast(wid.getId());
				toFetch.add(loc);				
			}
			if (next instanceof BaselineId){
				BaselineId bid = (BaselineId)next;
				ItemLocator<IItem> loc = ItemLocator.upcast(bid.getId());
				toFetch.add(loc);				
			}
		}
		Map<ItemLocator<IItem>, IItem> fetched = ItemFetcher.fetchCurrents(toFetch, false, progress.newChild(80));
		Set<ItemLocator<IComponent>> componentsToFetch = new HashSet<ItemLocator<IComponent>>();
		Map<SnapshotId, Object> result = new HashMap<SnapshotId, Object>();
		// Baseline set and workspace wrappers can be built straight away, while baselines must
		// wait for their components to be fetched.
		for (SnapshotId next : snapshots){
			if (next instanceof BaselineSetId){
				BaselineSetId baselineSet = (BaselineSetId)next;
				ItemLocator<IItem> loc = ItemLocator.upcast(baselineSet.getId());
				IBaselineSet baselineSetSharedItem = (IBaselineSet)fetched.get(loc);
				result.put(next, new RawSnapshotWrapper(baselineSetSharedItem));			
			}
			if (next instanceof WorkspaceId){
				WorkspaceId wid = (WorkspaceId)next;
				ItemLocator<IItem> loc = ItemLocator.upcast(wid.getId());
				IWorkspace workspace = (IWorkspace)fetched.get(loc);
				result.put(next, AbstractPlaceWrapper.newWrapper(workspace));
			}
			if (next instanceof BaselineId){
				BaselineId bid = (BaselineId)next;
				ItemLocator<IItem> loc = ItemLocator.upcast(bid.getId());
				IBaseline baseline = (IBaseline)fetched.get(loc);
				// The component locator uses the baseline's repository, and the third pass
				// rebuilds the same locator to find the fetched component.
				componentsToFetch.add( ItemLocator.create(loc.getRepository(), baseline.getComponent() ) );				
			}
		}
		Map<ItemLocator<IComponent>, IComponent> fetchedComponents = ItemFetcher.fetchCurrents(componentsToFetch, false, progress.newChild(20));
		// This third pass builds the baseline wrappers from the fetched baselines and their
		// components.
		for (SnapshotId next : snapshots){
			if (next instanceof BaselineId){
				BaselineId bid = (BaselineId)next;
				ItemLocator<IItem> loc = ItemLocator.upcast(bid.getId());
				IBaseline baseline = (IBaseline)fetched.get(loc);
				ItemLocator<IComponent> componentId = ItemLocator.create(loc.getRepository(), baseline.getComponent() );
				IComponent component = fetchedComponents.get(componentId);				
				result.put(next, new BaselineWrapper(bid.getRepository(), baseline, component));
			}
		}
		return result;
	}
	
	public static Object createWrapperFromSnapshot(SnapshotId snapshot, IProgressMonitor monitor ) throws TeamRepositoryException{
		// Returns null when the snapshot id is of a kind the batch method does not handle.
		return createWrappersFromSnapshots(Collections.singleton(snapshot), monitor).get(snapshot);
	}
}
