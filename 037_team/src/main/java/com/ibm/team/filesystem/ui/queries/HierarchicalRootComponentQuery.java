/*
 * Lists one workspace's top-level component hierarchy nodes as hierarchical component wrappers for
 * a repository-backed viewer. fetchResult opens the workspace connection on first use and
 * subscribes to hierarchy-update events. It then optionally refreshes, reads the component
 * hierarchy, fetches the full component items in one batch, and wraps each node through
 * getWrappersToReturn and makeWrapper. Subclasses pick which nodes are listed and who their parent
 * is by overriding getChildren and getParentWrapper, and they share the connection field. Each
 * successful fetch queues a components-locked event, and several failure cases yield an empty list
 * instead of an error.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.filesystem.ui.wrapper.IHierarchicalComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.MissingWorkspaceComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.internal.ComponentHierarchyChangeEvent;
import com.ibm.team.scm.client.internal.LockEvent;
import com.ibm.team.scm.client.internal.WorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentHierarchyNode;
import com.ibm.team.scm.common.IComponentHierarchyResult;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Query for the root components of the workspace
 *
 */
public class HierarchicalRootComponentQuery extends RepositoryQuery<IHierarchicalComponentWrapper>
{
	/**
	 * Workspace whose connection is opened on the first fetch; it is checked non-null in the
	 * constructor.
	 */
	private final IWorkspace fWorkspace;
	/**
	 * Stays null until fetchResult opens it, unless a subclass sets it first; listeners are
	 * attached only when fetchResult opens the connection itself.
	 */
	protected IWorkspaceConnection fWsConnection;
	
	/**
	 * Scans a batch for a ComponentHierarchyChangeEvent of the hierarchy-update type and calls
	 * update() at most once per batch; for example, three matching events in one batch cause a
	 * single update, and other event objects are skipped.
	 */
	protected IListener fComponentHierarchyListener = new IListener() {
		public void handleEvents(List events) {
			boolean shouldUpdate=false;
			for (Object o : events) {
				if ( ! (o instanceof ComponentHierarchyChangeEvent)) {
					continue;
				}
				ComponentHierarchyChangeEvent event = (ComponentHierarchyChangeEvent)o;
				// This type string is the same one the listener is registered under in
				// attachListeners.
				if (event.getEventType().
						equals("com.ibm.team.scm.ComponentHierarchyUpdate")) { //$NON-NLS-1$
					shouldUpdate = true;
					break;
				}
			}
			if (shouldUpdate) {
				update();
			}
		}
	};
	
	/**
	 * @param repo The repository
	 * @param workspace The workspace
	 */
	public HierarchicalRootComponentQuery(ITeamRepository repo, IWorkspace workspace, IOperationRunner runner) {
		super(repo, runner);
		Assert.isNotNull(repo, "'ITeamRepository repo' cannot be null."); //$NON-NLS-1$
		Assert.isNotNull(workspace, "'IWorkspace workspace' cannot be null."); //$NON-NLS-1$
		Assert.isNotNull(runner, "'IOperationRunner runner' cannot be null."); //$NON-NLS-1$
		this.fWorkspace = workspace;
	}
	
	/**
	 * Does nothing while the connection is null; fetchResult calls it once, right after obtaining
	 * the connection.
	 */
	protected void attachListeners() {
		if (fWsConnection != null) {
			fWsConnection.addGenericListener("com.ibm.team.scm.ComponentHierarchyUpdate", fComponentHierarchyListener); //$NON-NLS-1$
		}
	}

	/**
	 * Must use the same event type string and listener instance as attachListeners, or the
	 * registration is not removed.
	 */
	protected void detachListeners() {
		if (fWsConnection != null) {
			fWsConnection.removeGenericListener("com.ibm.team.scm.ComponentHierarchyUpdate", fComponentHierarchyListener); //$NON-NLS-1$
		}
	}
	
	public String getName() {
		return Messages.HierarchicalRootComponentQuery_Name;
	}

	/**
	 * Progress is budgeted as 100 units: 25 to open the connection, 25 for the optional refresh
	 * and 50 for the item fetch.
	 */
	public List<IHierarchicalComponentWrapper> fetchResult(boolean shouldRefresh, IProgressMonitor monitor)
			throws TeamRepositoryException {
		ITeamRepository repo = getRepository();
		// create a sub monitor that expects to do 100 work
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		try {
			if (fWsConnection == null) {
				try {
					fWsConnection = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(fWorkspace, progress.newChild(25));
					// only attach listeners after the connection has been successfully retrieved
					attachListeners();
				} catch (LicenseNotGrantedException e) {
					// no license for this repository
					return Collections.emptyList();
				}
			}
			// Resets the budget whether or not the connection step ran, so an already open
			// connection still leaves exactly 75 units for the remaining steps.
			progress.setWorkRemaining(75);
			
			if(shouldRefresh) {
				fWsConnection.refresh(progress.newChild(25));
			}
			progress.setWorkRemaining(50);
			// Checked after the optional refresh, so a refreshed connection reports a deletion
			// made since it was last read.
			if(WorkspaceUtil.isDeleted(fWsConnection)) {
				return Collections.emptyList();
			}

			try {
				// A null monitor is passed here, so reading the hierarchy is not reported in the
				// progress budget.
				IComponentHierarchyResult hierarchy = fWsConnection.getComponentHierarchy(null);
				// getChildren decides which nodes are listed: the roots here, or a subclass's
				// chosen subset.
				Collection<IComponentHierarchyNode> children = getChildren(hierarchy);
				List<IComponentHandle> toFetch = new ArrayList<IComponentHandle>( children.size() );
				for( IComponentHierarchyNode child : children ) {
					toFetch.add( child.getComponentHandle() );
				}
				// All handles are fetched in one call; only returned IComponent items go into the
				// map below, so a handle with no returned item later looks up as null and is
				// wrapped as missing.
				IFetchResult fetchedResult =
					fWsConnection.teamRepository().itemManager().fetchCompleteItemsPermissionAware( toFetch, 0, progress.newChild(50) );

				// Keyed by item id, because the retrieved items can come back in any order.
				Map<UUID,IComponent> fetchedComponents = NewCollection.hashMap( toFetch.size() );
				Collection<?> fetchedItems = fetchedResult.getRetrievedItems();
				// comp item ids can be fetched in any order, so just sort through to find
				// the items we need.
				for( Object o : fetchedItems ) {
					if( o instanceof IComponent ) {
						IComponent c = (IComponent) o;
						fetchedComponents.put( c.getItemId(), c );
					}
				}

				// Ids of components actually present in the workspace; a fetched component absent
				// from this set is wrapped as missing in makeWrapper.
				Set<UUID> componentsInWorkspace = new HashSet<UUID>();
				for (Object o : fWsConnection.getComponents() ){
					if(o instanceof IComponentHandle){
						IComponentHandle component = (IComponentHandle)o;
						componentsInWorkspace.add(component.getItemId());
					}
				}
				List<IHierarchicalComponentWrapper> wrappersToReturn = getWrappersToReturn(children, componentsInWorkspace, fetchedComponents);
				// With no parent, the ids of all returned wrappers go into one ComponentsLocked
				// event, queued on the last wrapper's connection; when the list is empty, no event
				// is queued.
				if (getParentWrapper() == null) {
					HashSet<UUID> components = new HashSet<UUID>();
					IHierarchicalComponentWrapper lastWrapper = null;
					for (IHierarchicalComponentWrapper wrapper : wrappersToReturn) {
						components.add(wrapper.getComponentHandle().getItemId());
						lastWrapper = wrapper;
					}
					if (lastWrapper != null) {
						WorkspaceConnection cn = (WorkspaceConnection)lastWrapper.getWorkspaceConnection();
						cn.queueEvent(new LockEvent(cn, "com.ibm.team.scm.LockEvent.ComponentsLocked", components)); //$NON-NLS-1$
					}
					return wrappersToReturn;
				} else {
					// With a parent, the event carries only the parent component's id, not the ids
					// of the listed children.
					Set<UUID> component = Collections.singleton(getParentWrapper().getComponentHandle().getItemId());
					WorkspaceConnection cn = (WorkspaceConnection)getParentWrapper().getWorkspaceConnection();
					cn.queueEvent(new LockEvent(cn, "com.ibm.team.scm.LockEvent.ComponentsLocked", component)); //$NON-NLS-1$
					
					return wrappersToReturn;
				}
			} catch (Exception e) {
				StatusUtil.log(this, e);
				return Collections.emptyList();
			}
		} catch (ItemNotFoundException e) {
			// the workspace is no longer available; report nothing
			return Collections.emptyList();
		}
		finally {
			// Runs on every path, including the early empty-list returns.
			progress.done();
		}
	}

	/**
	 * Root query: every root of the hierarchy.
	 */
	protected Collection<IComponentHierarchyNode> getChildren(IComponentHierarchyResult hierarchy) {
		return hierarchy.getRoots();
	}

	/**
	 * Builds one wrapper per node, in the nodes' order; the component lookup may be null, and
	 * makeWrapper handles that case.
	 */
	protected List<IHierarchicalComponentWrapper> getWrappersToReturn(Collection<IComponentHierarchyNode> nodesToWrap, Set<UUID> componentsInWorkspace, Map<UUID, IComponent> fetchedComponents) {
		List<IHierarchicalComponentWrapper> wrappersToReturn = NewCollection.arrayList(nodesToWrap.size());

		for( IComponentHierarchyNode node : nodesToWrap ){
			IComponent fetchedComponent = fetchedComponents.get( node.getComponentHandle().getItemId() );
			IHierarchicalComponentWrapper workspaceComponentWrapper = HierarchicalRootComponentQuery.makeWrapper(node,
					fWsConnection, componentsInWorkspace, fetchedComponent, getParentWrapper());
			
			wrappersToReturn.add(workspaceComponentWrapper);
		}
		return wrappersToReturn;
	}
	
	/**
	 * @return the parent wrapper of the component/children in question. Can be null for root components. 
	 */
	protected IHierarchicalComponentWrapper getParentWrapper() {
		// Null puts fetchResult on its root path, which locks every listed component, and gives
		// the root wrappers no parent in makeWrapper.
		return null;
	}

	/**
	 * Picks one of three wrappers: no fetched item gives a missing wrapper without the item; an
	 * item that is not in componentsInWorkspace gives a missing wrapper holding the item;
	 * otherwise a regular workspace wrapper is made. For example, a node whose component was
	 * fetched but removed from the workspace becomes a missing wrapper that still shows the
	 * fetched component.
	 */
	protected static IHierarchicalComponentWrapper makeWrapper(
			IComponentHierarchyNode componentHierarchyNode,
			IWorkspaceConnection workspaceConnection,
			Set<UUID> componentsInWorkspace, 
			IComponent fetchedComponent,
			IHierarchicalComponentWrapper parent) { 

		IComponentHandle componentHandle = componentHierarchyNode.getComponentHandle();
		IHierarchicalComponentWrapper workspaceComponentWrapper = null;
		if (fetchedComponent == null){
			workspaceComponentWrapper = new MissingWorkspaceComponentWrapper(workspaceConnection, componentHandle, null); 	
		}
		else{
			if (! componentsInWorkspace.contains(fetchedComponent.getItemId())){
				workspaceComponentWrapper = new MissingWorkspaceComponentWrapper(workspaceConnection, componentHandle, fetchedComponent);	
			}
			else{
				workspaceComponentWrapper = WorkspaceComponentWrapper.newWrapper(
						workspaceConnection,
						fetchedComponent);
			}
		}
		// Every wrapper, missing or not, is linked to its hierarchy node and parent; the parent is
		// null for roots.
		workspaceComponentWrapper.createHierarchyData(componentHierarchyNode, parent);
		
		return workspaceComponentWrapper;
	}
}
