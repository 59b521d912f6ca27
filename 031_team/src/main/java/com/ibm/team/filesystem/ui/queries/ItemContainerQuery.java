/*
 * Lists the contents of one item container in a repository: either every kind of child or only
 * sub-containers, placed after a fixed list of root items. fetchResult first resolves the owner,
 * which is a project area or else the logged-in contributor. When no parent was given, it then
 * finds that owner's root container, and it turns the fetched children into folder nodes and
 * wrappers. Listeners registered in attachListeners keep the list current. A change to the parent
 * container triggers a background re-query whose result is compared with the shown elements, and
 * deleted workspaces, snapshots and query items are removed directly. folderStateOfLastUpdate, set
 * after each completed listing, lets late change events be skipped.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.containers.common.IFilteredItemContainerQueryParams;
import com.ibm.team.containers.common.IItemContainer;
import com.ibm.team.containers.common.IItemContainerHandle;
import com.ibm.team.containers.common.IItemContainerQueryResult;
import com.ibm.team.containers.common.IItemContainerService;
import com.ibm.team.containers.common.internal.dto.DtoFactory;
import com.ibm.team.containers.common.internal.dto.ItemContainerQueryParams;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceChangeSetWrapper;
import com.ibm.team.filesystem.ui.wrapper.QueryItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.SharedItemChangeEvent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IQueryItem;
import com.ibm.team.scm.common.IWorkspace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ItemContainerQuery extends RepositoryQuery {
    /**
     * Container whose children are listed. It is null until fetchResult resolves the owner's root,
     * and getOwner sets it back to null when the owner switches to another contributor.
     */
    private IItemContainerHandle parentItem;
    /**
     * Either a project area handle, which is kept as is, or a contributor that getOwner replaces
     * by the logged-in one.
     */
    private IItemHandle owner;
	/**
	 * Items that are always placed first in each result; never null after construction.
	 */
	private List<Object> rootContent;
    /**
     * Makes runQuery use runContainerOnlyQuery instead of runAllContentQuery.
     */
    private boolean foldersOnly;
	/**
	 * Fixed at construction from the parent being null, so it stays true after parentItem is
	 * filled in later; refreshProjectArea does work only when it is true.
	 */
	private boolean isRootContainer; // Root container of this project area

	/**
	 * State id of the parent as of the last listing that completed; a change event whose new state
	 * equals it carries nothing new.
	 */
	private UUID folderStateOfLastUpdate = null;

	/**
	 * Splits two element lists into the items to add and the items to remove by comparing item
	 * ids. Only FolderNode and AbstractWrapper items have ids, and any other object is left out of
	 * both results. For old {A, B} and new {B, C}: B is matched and taken out of the map, C goes
	 * to the added list, and A is left over as removed.
	 */
	public class EventSorter
	{
		private Collection<Object> oldItems;
		private Collection<Object> newItems;
		private Collection<Object> toAdd = new ArrayList<Object>();
		private Collection<Object> toRemove;
		
		public EventSorter(Collection<Object> oldItems, Collection<Object> newItems)
		{
			this.oldItems = oldItems;
			this.newItems = newItems;
			init();
		}
		
		private void init()
		{
			// Keyed by id so that each new item is matched by a single lookup; if the old list
			// holds duplicate ids, the later item wins.
			Map<UUID, Object> oldMap = new HashMap<UUID, Object>();
			for (Object item : oldItems)
			{
				UUID itemId = getItemId(item);
				if (itemId != null)
					oldMap.put(itemId, item);
			}
			
			for (Object item : newItems)
			{
				UUID itemId = getItemId(item);
				if (itemId != null)
				{
					// Removing the match leaves in the map only the old items that have no
					// counterpart in the new list.
					Object existingItem = oldMap.remove(itemId);
					if (existingItem == null)
						toAdd.add(item);
				}
			}
			// The values view of the map, holding exactly the unmatched old items.
			toRemove = oldMap.values();
		}
		
		private UUID getItemId(Object item)
		{
			if (item instanceof FolderNode)
				return ((FolderNode)item).getItem().getItemId();
			else if (item instanceof AbstractWrapper)
				return ((AbstractWrapper)item).getItem().getItemId();
			
			return null;
		}
		
		public Collection<Object> getAddedItems()
		{
			return toAdd;
		}
		
		public Collection<Object> getRemovedItems()
		{
			return toRemove;
		}
	}
	
	/**
	 * Reacts to changes of the container being shown. Events for any other container are skipped,
	 * as are events with no repository or no after state.
	 */
	private ISharedItemChangeListener itemChangeListener = new ISharedItemChangeListener() {
		
		public void itemsChanged(List events) {
			for (Object obj : events)
			{
				if (obj instanceof SharedItemChangeEvent)
				{
					final SharedItemChangeEvent event = (SharedItemChangeEvent)obj;
					if (parentItem == null || !parentItem.sameItemId(event.getAfterState()))
						continue;
					// The after state is the parent's new state, whose state id is checked against
					// the last listing before any work is done.
					final IItemContainerHandle newParent = (IItemContainerHandle) event.getAfterState();

					if (getRepository() == null || newParent == null)
						continue;

					// Do this in the background
					getOperationRunner().enqueue(Messages.CombinedWorkspacesAndOwnedComponentsQuery_FETCH_FOLDERS_OP_NAME,
							 new RepositoryOperation(getRepository()) {
					 // If the listing already matches this state there is nothing to do. Otherwise
					 // the current elements are compared against a fresh, non-refreshing fetch of
					 // the new parent's children.
					 public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
						 // Note: the events could be late and the parent could have already
						 // changed. In that case, we can just bail out
						 if (newParent.getStateId().equals(folderStateOfLastUpdate))
							 return;

						 // Lists of items to add and remove.
						 SubMonitor progress = SubMonitor.convert(monitor);
							// computeElements supplies what is shown now, and only the items whose
							// ids differ between the two lists are added or removed. getItems also
							// records the new state id, so a second late event for the same state
							// is skipped.
							EventSorter sorter = new EventSorter(computeElements(), getItems(false, newParent, progress.newChild(100)));
							asyncAddElements(sorter.getAddedItems());
							asyncRemoveElements(sorter.getRemovedItems());
					 }
					});
				}	
			}
			
	
					
				}
			
	};

    /**
     * Handles events with a null after state, treated as deletions of the workspaces, snapshots
     * and query items that attachListeners routes here. For each one it builds, from the deleted
     * item, a wrapper of the same kind getItems creates, with folder actions allowed in the same
     * way, and passes it for removal. Other item types are ignored.
     */
    private ISharedItemChangeListener itemDeleteListener = new ISharedItemChangeListener() {
        public void itemsChanged(List events) {
        	List<AbstractWrapper> toRemove = new ArrayList<AbstractWrapper>(events.size());
        	for (Object obj : events) {
        		if (obj instanceof SharedItemChangeEvent) {
        			SharedItemChangeEvent event = (SharedItemChangeEvent)obj;
        			if (event.getAfterState() == null) {
        				// If anything we were showing was deleted then it should 
    		     			// be removed from the list.
        				IItem deletedItem = (IItem)event.getSharedItem();
        				if (deletedItem instanceof IWorkspace) {
        					AbstractPlaceWrapper wrapper = AbstractPlaceWrapper.newWrapper((IWorkspace) deletedItem);
        					wrapper.setAllowFolderActions(true);
        			    	    toRemove.add(wrapper);
        				} else if (deletedItem instanceof IBaselineSet) {
        					RawSnapshotWrapper wrapper = new RawSnapshotWrapper((IBaselineSet) deletedItem);
        					wrapper.setAllowFolderActions(true);
        					toRemove.add(wrapper);
        				} else if (deletedItem instanceof IQueryItem) {
        					QueryItemWrapper wrapper = QueryItemWrapper.newWrapper(getRepository(), (IQueryItem)deletedItem);
        					wrapper.setAllowFolderActions(true);
        					toRemove.add(wrapper);
        				}
        			}
        		}
        	}
          	// An empty list is passed when no matching deletion was seen.
          	asyncRemoveElements(toRemove);
        }

    };
    
    /**
     * A null parent means the owner's root container is looked up on the first fetch. Non-empty
     * root content is shown at once through setContents, before any fetch, and null root content
     * is treated as an empty list.
     */
    public ItemContainerQuery(ITeamRepository repository, IItemHandle owner, IItemContainerHandle parent, IOperationRunner runner, List<Object> rootContent, boolean foldersOnly) {
        super(repository, runner);
        this.owner = owner;
        this.parentItem = parent;
		this.isRootContainer = (parent == null);
		if (rootContent == null)
			this.rootContent = Collections.emptyList();
		else {
			this.rootContent = rootContent;
			if (!rootContent.isEmpty()) {
				setContents(rootContent);
			}
		}
        this.foldersOnly = foldersOnly;
    }
    
    /**
     * Builds the result as the root content followed by the parent's children. Progress is split
     * into 50 units for the project area refresh, 10 for finding the root when needed, and 40 for
     * the children. setWorkRemaining(40) keeps that last share the same whether or not the root
     * lookup ran. With no owner, for example when no contributor is logged in, only the root
     * content is returned.
     */
    @Override
    protected List fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        refreshProjectArea(needsRefresh, progress.newChild(50));
        List result = new ArrayList();
		result.addAll(rootContent);
		// getOwner runs before the null check on parentItem because it may clear parentItem when
		// the contributor changed, which forces the root to be looked up again.
		if (getOwner() != null) {
			if (parentItem == null)
				parentItem = getRootNode(progress.newChild(10));
			progress.setWorkRemaining(40);
			result.addAll(getItems(needsRefresh, parentItem, progress.newChild(40)));
		}
        progress.done();
        return result;
    }
    
    /**
     * Does work only on a refresh of a project area's root container. It fetches the project area,
     * then its team areas, using 25 and 75 units of progress. The fetched items are not kept here.
     * If the first fetch returns anything but exactly one project area, the team areas are
     * skipped.
     */
    private void refreshProjectArea(boolean needsRefresh, IProgressMonitor monitor)
            throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        if (needsRefresh && getOwner() instanceof IProjectAreaHandle && isRootContainer) {
            List<IItemHandle> list = Arrays.asList(new IItemHandle[] { getOwner() });
            IFetchResult fetchResult = getRepository().itemManager().fetchCompleteItemsPermissionAware(list, 1, progress.newChild(25));
            if (fetchResult.getRetrievedItems().size() == 1) {
                Object o = fetchResult.getRetrievedItems().get(0);
                if (o instanceof IProjectArea) {
                    IProjectArea projectArea = (IProjectArea)o;
                    getRepository().itemManager().fetchCompleteItemsPermissionAware(projectArea.getTeamAreas(), 1, progress.newChild(75));
                }
            }
        }
        progress.done();
    }

	/**
	 * A project area owner is returned unchanged; any other owner follows the logged-in
	 * contributor. When the owner differs from that contributor, or nobody is logged in, owner is
	 * replaced (by null in the second case). parentItem is then cleared so the listing restarts
	 * from the new owner's root.
	 */
	private IItemHandle getOwner() {
		if (owner instanceof IProjectAreaHandle)
			return owner;
		IContributor loggedInContributor = getRepository().loggedInContributor();
		if (loggedInContributor == null || !loggedInContributor.sameItemId(owner)) {
			parentItem = null;
			owner = loggedInContributor;
		}
		return owner;
	}
    
    /**
     * Asks the item container service of the repository's workspace manager for the owner's root
     * container of the named kind.
     */
    private IItemContainerHandle getRootNode(IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IItemContainerHandle result = null;
        IItemContainerService folderService = SCMPlatform.getWorkspaceManager(getRepository()).getItemContainerService();
        result =  folderService.getRootContainer("com.ibm.team.scm.container.root", getOwner(), 0);
        progress.done();
        return result;
    }
    
    /**
     * <p>
	 * Gets the items owned by the current owner
     * </p>
     * 
     * @param refresh Refresh folders if <code>true</code>
     * @param parent Parent folder containing the items
     * @param monitor Progress monitor to report to
     * @return List of owned items
     * @throws TeamRepositoryException
     */
    private List<Object> getItems(boolean refresh, IItemContainerHandle parent, IProgressMonitor monitor) throws TeamRepositoryException {
        List<Object> result = new ArrayList<Object>();
        try {
            SubMonitor progress = SubMonitor.convert(monitor, 100);
            // Half of the progress goes to the child query and half to fetching the full items. A
            // null query result gives an empty list and leaves the cached state id unchanged.
            IItemContainerQueryResult queryResult = runQuery(parent, progress.newChild(50));
            if (queryResult == null) {
            	progress.done();
            	return result;
            }
           
            // The refresh flag is passed to the fetch as 1 or 0.
            int refreshType = refresh ? 1 : 0;
            List<IItemHandle> toFetch = new ArrayList<IItemHandle>(queryResult.getItems());
            // On refresh the parent is fetched along with its children; the sameItemId check below
            // keeps it from being listed as its own child.
            if (refresh)
                toFetch.add(parent);
            IFetchResult fetchResult = getRepository().itemManager().fetchCompleteItemsPermissionAware(toFetch, refreshType, progress.newChild(50));
            List retrievedItems = fetchResult.getRetrievedItems();
            // Each retrieved item is mapped by its type, and items of any other type are dropped.
            // Change set wrappers are the only ones added without enabling folder actions.
            for (Object obj : retrievedItems) {
            	if (obj instanceof IItemContainer) {
                    IItemContainer folder = (IItemContainer)obj;
                    if (!folder.sameItemId(parent)) {
                    	result.add(new FolderNode(folder));
                    }
            	} else if (obj instanceof IWorkspace) {
                	IWorkspace workspace = (IWorkspace) obj;
                	AbstractPlaceWrapper wrapper = AbstractPlaceWrapper.newWrapper(workspace);
					wrapper.setAllowFolderActions(true);
    			    result.add(wrapper);
                } else if (obj instanceof IQueryItem) {
                	IQueryItem query = (IQueryItem) obj;
                	// Only query items of type 5 or 2 are shown
                	if (5 == query.getType() || 2 == query.getType()) {
            				AbstractWrapper wrapper = QueryItemWrapper.newWrapper(getRepository(), (IQueryItem)obj);
					wrapper.setAllowFolderActions(true);
					result.add(wrapper);
                	}
                } else if (obj instanceof IBaselineSet) {
                	IBaselineSet snapShot = (IBaselineSet) obj;
					RawSnapshotWrapper wrapper = new RawSnapshotWrapper(snapShot);
					wrapper.setAllowFolderActions(true);
					result.add(wrapper);
                } else if (obj instanceof IChangeSet) {
					IChangeSet changeSet = (IChangeSet)obj;
					ContributorPlaceChangeSetWrapper wrapper = new ContributorPlaceChangeSetWrapper(getRepository(), changeSet);
					result.add(wrapper);
				}
            }

            // Cache the folder state of this update,
            // so that we can detect when our change
            // notifications are stale.
            folderStateOfLastUpdate = parent.getStateId();

        } catch (ItemNotFoundException ex) {
            // Do nothing
        }
        // When an item is not found, the exception is swallowed and the items collected so far are
        // returned, none if the query or the fetch failed. folderStateOfLastUpdate then keeps its
        // earlier value.
        return result;
    }

    /**
     * Both variants ask the item container service about the given parent and complete their
     * progress in a single step.
     */
    private IItemContainerQueryResult runQuery(IItemContainerHandle parent, IProgressMonitor monitor) throws TeamRepositoryException {
        if (foldersOnly)
            return runContainerOnlyQuery(parent, monitor);
        return runAllContentQuery(parent, monitor);
    }

    /**
     * Lists the parent's children of every kind through getChildren.
     */
    private IItemContainerQueryResult runAllContentQuery(IItemContainerHandle parent, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        
        ItemContainerQueryParams queryParams = DtoFactory.eINSTANCE.createItemContainerQueryParams();
        queryParams.setContainer(parent);
        queryParams.setFlags(1);
        IItemContainerService folderService = SCMPlatform.getWorkspaceManager(getRepository()).getItemContainerService();
        IItemContainerQueryResult result = folderService.getChildren(queryParams);
        progress.done();
        return result;
    }

    /**
     * Lists only the containers under the parent through findContainers, with the same flag value
     * as the full query and direction 0.
     */
    private IItemContainerQueryResult runContainerOnlyQuery(IItemContainerHandle parent, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IFilteredItemContainerQueryParams queryParams = DtoFactory.eINSTANCE.createFilteredItemContainerQueryParams();
        queryParams.setDirection(0);
        queryParams.setContainer(parent);
        queryParams.setFlags(1);
        IItemContainerService folderService = SCMPlatform.getWorkspaceManager(getRepository()).getItemContainerService();
        IItemContainerQueryResult result = folderService.findContainers(queryParams);
        progress.done();
        return result;
    }

    /**
     * Container changes go to the re-query listener, and workspace, snapshot and query item
     * changes go to the removal listener. detachListeners must undo these same four registrations
     * so that no listener stays attached.
     */
    @Override
    protected void attachListeners() {
        getRepository().itemManager().addItemChangeListener(IItemContainer.ITEM_TYPE, itemChangeListener);
        getRepository().itemManager().addItemChangeListener(IWorkspace.ITEM_TYPE, itemDeleteListener);
        getRepository().itemManager().addItemChangeListener(IBaselineSet.ITEM_TYPE, itemDeleteListener);
        getRepository().itemManager().addItemChangeListener(IQueryItem.ITEM_TYPE, itemDeleteListener);
    }
    
    @Override
    protected void detachListeners() {
        getRepository().itemManager().removeItemChangeListener(IItemContainer.ITEM_TYPE, itemChangeListener);
        getRepository().itemManager().removeItemChangeListener(IWorkspace.ITEM_TYPE, itemDeleteListener);
        getRepository().itemManager().removeItemChangeListener(IBaselineSet.ITEM_TYPE, itemDeleteListener);
        getRepository().itemManager().removeItemChangeListener(IQueryItem.ITEM_TYPE, itemDeleteListener);
    }
    
    @Override
    public String getName() {
        return Messages.FolderSearchQuery_queryName;
    }
}
