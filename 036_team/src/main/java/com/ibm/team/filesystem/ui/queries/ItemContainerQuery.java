/*
 * Fetches and keeps current the children of one item container for a tree view: workspaces,
 * snapshots, some query items, change sets, baselines and child folders, each wrapped for display
 * and listed after a fixed root content list. fetchResult resolves the owner, refreshes a project
 * area when asked, finds the root container when no parent was given, then calls getItems, which
 * queries the container service and fetches complete items. parentItem, owner and
 * folderStateOfLastUpdate are shared between that fetch path and the change listeners.
 * attachListeners registers the listeners: container changes trigger a background refetch that is
 * diffed against the shown elements, and deletions remove matching wrappers directly.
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
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceChangeSetWrapper;
import com.ibm.team.filesystem.ui.wrapper.QueryItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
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

/**
 * Overrides fetchResult, attachListeners and detachListeners of RepositoryQuery; parentItem may
 * start null and is filled in with the owner's root container on the first fetch that has an
 * owner.
 */
public class ItemContainerQuery extends RepositoryQuery {
  /**
   * Cleared by getOwner when the logged-in contributor differs from the owner, so the next fetch
   * looks up that contributor's root container again.
   */
  private IItemContainerHandle parentItem;  // The maintained parent for elements
  private IItemHandle owner;  // The owner of the items under consideration

  /**
   * Never null after construction; these elements head every fetched result and, when non-empty,
   * are set as contents before the first fetch.
   */
  private List<Object> rootContent;
  private boolean foldersOnly;
  /**
   * Fixed at construction from whether a parent was given; it stays true even after fetchResult
   * assigns parentItem, and it gates the project area refresh.
   */
  private boolean isRootContainer;

  /**
   * The state id of the folder when the item was last updated
   */
  private UUID folderStateOfLastUpdate = null;

  /**
   * Reacts only to events whose after state has the same item id as the current parent; any other
   * event, including a deletion with a null after state, is skipped.
   */
  private ISharedItemChangeListener itemChangeListener = new ISharedItemChangeListener() {
    public void itemsChanged(List events) {
      for (Object obj : events) {
        if (obj instanceof ISharedItemChangeEvent) {
          ISharedItemChangeEvent event = (ISharedItemChangeEvent)obj;
          if (parentItem != null && parentItem.sameItemId(event.getAfterState())) {
            final IItemContainerHandle newParent = (IItemContainerHandle)event.getAfterState();
            if (getRepository() != null && newParent != null) {
              // The refetch calls the repository, so it is queued on the operation runner rather
              // than done inside the listener callback.
              getOperationRunner().enqueue(Messages.CombinedWorkspacesAndOwnedComponentsQuery_FETCH_FOLDERS_OP_NAME, new RepositoryOperation(getRepository()) {
                @Override
                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
                  // Skips the work when the container state equals the one getItems last loaded,
                  // so an event for a state already shown costs no fetch.
                  if(newParent.getStateId().equals(folderStateOfLastUpdate))
                    return;
                  SubMonitor progress = SubMonitor.convert(monitor);
                  // Diffs the current elements against a fresh, non-refreshing load of the changed
                  // container; that getItems call also records the new state id in
                  // folderStateOfLastUpdate.
                  EventSorter sorter = new EventSorter(computeElements(), getItems(false, newParent, 
                      progress.newChild(100)));
                  asyncAddElements(sorter.getAddedItems());
                  asyncRemoveElements(sorter.getRemovedItems());
                }
              });
            }
          }
        }
      }
    }
  };

  /**
   * Acts only on deletions (null after state) of workspaces, snapshots and query items, building
   * the same kind of wrapper, with folder actions allowed, that getItems adds; query items are
   * wrapped here whatever their type, unlike in getItems.
   */
  private ISharedItemChangeListener itemDeleteListener = new ISharedItemChangeListener() {
    public void itemsChanged(List events) {
      List<AbstractWrapper> toRemove = new ArrayList<AbstractWrapper>(events.size());
      for (Object obj : events) {
        if (obj instanceof ISharedItemChangeEvent) {
          ISharedItemChangeEvent event = (ISharedItemChangeEvent)obj;
          if (event.getAfterState() == null) {
            IItem deletedItem = event.getSharedItem();
            if (deletedItem instanceof IWorkspace) {
              AbstractPlaceWrapper wrapper = AbstractPlaceWrapper.newWrapper((IWorkspace)deletedItem);
              wrapper.setAllowFolderActions(true);
              toRemove.add(wrapper);
            } else if (deletedItem instanceof IBaselineSet) {
              RawSnapshotWrapper wrapper = new RawSnapshotWrapper((IBaselineSet)deletedItem);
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
      // Runs once per batch of events, even when nothing matched and the list is empty.
      asyncRemoveElements(toRemove);
    }
  };

  /**
   * The event Sorter is used to determine what items to add and remove based on a change in the container
   */
  public class EventSorter {
    private Collection<Object> oldItems, newItems;
    private Collection<Object> toAdd = new ArrayList<Object>();
    private Collection<Object> toRemove;

    /**
     * All the work happens in the constructor, so the getters only return the precomputed
     * collections.
     */
    public EventSorter(Collection<Object> oldItems, Collection<Object> newItems) {
      this.oldItems = oldItems;
      this.newItems = newItems;
       init();
    }

    /**
     * Matches items by item id: old {A, B} and new {B, C} give toAdd {C} and toRemove {A}. Items
     * with no id are ignored on both sides. A duplicate id in oldItems keeps the later item; a
     * repeated id in newItems is added again, because its map entry is already gone after the
     * first occurrence.
     */
    private void init() {
      Map<UUID, Object> oldMap = new HashMap<UUID, Object>();
      for (Object item : oldItems) {
        UUID itemId = getItemId(item);
        if (itemId != null)
          oldMap.put(itemId, item);
      }
      for (Object item : newItems) {
        UUID itemId = getItemId(item);
        if (itemId != null) {
          Object existingItem = oldMap.remove(itemId);
          if (existingItem == null)
            toAdd.add(item);
        }
      }
      // toRemove is the map's values view, holding the old items whose ids no new item claimed.
      toRemove = oldMap.values();
    }
    
    /**
     * Both kinds are keyed by the id of the item they hold, so a FolderNode and a wrapper over the
     * same item share a key; anything else yields null.
     */
    private UUID getItemId(Object item) {
      if (item instanceof FolderNode) {
        return ((FolderNode)item).getItem().getItemId();
      }
      else if (item instanceof AbstractWrapper) {
        return ((AbstractWrapper)item).getItem().getItemId();
      }
      return null;
    }

    public Collection<Object> getAddedItems() {
      return toAdd;
    }
    
    public Collection<Object> getRemovedItems() {
      return toRemove;
    }
  }

  /**
   * A null parent marks a root container query; parentItem is then resolved from the owner on the
   * first fetch. foldersOnly picks the query used in runQuery.
   */
  public ItemContainerQuery(ITeamRepository repository, IItemHandle owner, IItemContainerHandle parent, IOperationRunner runner, List<Object> rootContent, boolean foldersOnly) {
    super(repository, runner);
    this.owner = owner;
    this.parentItem = parent;
    this.isRootContainer = parent == null;
    // Null root content becomes an immutable empty list, so fetchResult can always add it.
    if (rootContent == null) {
      this.rootContent = Collections.emptyList();
    }
    else {
      this.rootContent = rootContent;
      if (!rootContent.isEmpty())
        setContents(rootContent);
    }
    this.foldersOnly = foldersOnly;
  }

  @Override
  protected List fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
    // Work is split 50 for the project area refresh and 10 for the root lookup when needed; the
    // remainder is then reset to 40, so item loading gets the same share whether or not the root
    // was looked up.
    SubMonitor progress = SubMonitor.convert(monitor, 100);
    List result = new ArrayList();
    result.addAll(rootContent);
    // A PermissionDeniedException from any step is swallowed, and since the item list is added in
    // one step, the result then holds only rootContent.
    try { 
      refreshProjectArea(needsRefresh, progress.newChild(50));
      // getOwner may switch the owner to the logged-in contributor and clear parentItem; with no
      // contributor it returns null and only rootContent is returned.
      if (getOwner() != null) {
        if (parentItem == null) {
          parentItem = getRootNode(progress.newChild(10));
        }
        progress.setWorkRemaining(40);
        result.addAll(getItems(needsRefresh, parentItem, progress.newChild(40)));
      }
    } catch (PermissionDeniedException e) {
      // complete silently;
    }
    progress.done();
    
    return result;
  }

  /**
   * Acts only when a refresh is requested, the owner is a project area and the query was built
   * without a parent: it fetches the project area, then its team areas, passing the same flag
   * value getItems uses when refreshing.
   */
  private void refreshProjectArea(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
    SubMonitor progress = SubMonitor.convert(monitor, 100);
    // if root container is a project area and the query wants fresh data
    if (needsRefresh && getOwner() instanceof IProjectAreaHandle && isRootContainer) {
      IFetchResult fetchResult = getRepository().itemManager().fetchCompleteItemsPermissionAware(Arrays.asList(new IItemHandle[] {
          getOwner() }), 1, progress.newChild(25));
      // freshen the project area
      if (fetchResult.getRetrievedItems().size() == 1) {
        Object o = fetchResult.getRetrievedItems().get(0);
        if (o instanceof IProjectArea) {
          IProjectArea projectArea = (IProjectArea)o;
          // freshen the team area
          getRepository().itemManager().fetchCompleteItemsPermissionAware(
              projectArea.getTeamAreas(), 1, progress.newChild(75));
        }
      }
    }
    progress.done();
  }

  /**
   * Returns the owner of the items. Unless the owner is a project area, the
   * logged in contributor is used and the parent is reset when it changes.
   * 
   * @return IItemHandle
   */
  private IItemHandle getOwner() {
    if (owner instanceof IProjectAreaHandle)
      return owner;
    IContributor loggedInContributor = getRepository().loggedInContributor();
    // A null contributor also clears state and leaves owner null, which fetchResult treats as
    // nothing to load; a matching id keeps parentItem, so the cached root is reused.
    if (loggedInContributor == null || !loggedInContributor.sameItemId(owner)) {
      parentItem = null;
      owner = loggedInContributor;
    }
    return owner;
  }

  private IItemContainerHandle getRootNode(IProgressMonitor monitor) throws TeamRepositoryException {
    SubMonitor progress = SubMonitor.convert(monitor, 100);
    IItemContainerHandle result = null;
    IItemContainerService folderService = SCMPlatform.getWorkspaceManager(getRepository()).getItemContainerService();
    // getOwner is called again here, so the owner may be replaced between the refresh and this
    // lookup.
    result = folderService.getRootContainer("com.ibm.team.scm.container.root", getOwner(), 0);
    progress.done();
    return result;
  }

  /**
   * Fetches the children of the given container and wraps them for display.
   */
  private List<Object> getItems(boolean needsRefresh, IItemContainerHandle parent, IProgressMonitor monitor) throws TeamRepositoryException {
    List<Object> result = new ArrayList<Object>();
    try {
      SubMonitor progress = SubMonitor.convert(monitor, 100);
      IItemContainerQueryResult queryResult = runQuery(parent, progress.newChild(50));
      // A null query result yields an empty list without any item fetch, and
      // folderStateOfLastUpdate stays as it was.
      if (queryResult == null) {
        progress.done();
        return result;
      }
      int refreshFlag = (needsRefresh ? 1 : 0);
      List<IItemHandle> toFetch = new ArrayList<IItemHandle>(queryResult.getItems());
      // When refreshing, the parent is fetched together with its children; it then appears among
      // the retrieved containers and is filtered out below.
      if (needsRefresh) {
        toFetch.add(parent);
      }

      IFetchResult fetchResult = getRepository().itemManager().fetchCompleteItemsPermissionAware(toFetch, refreshFlag, progress.newChild(25));

      // Baselines are shown with their component, so they are collected here and wrapped after one
      // batch fetch of their distinct components.
      List<IBaseline> baselines = new ArrayList<IBaseline>();
      Map<UUID, IComponentHandle> components = new HashMap<UUID, IComponentHandle>();

      for (Object obj : fetchResult.getRetrievedItems()) {
        if (obj instanceof IItemContainer) {
          IItemContainer folder = (IItemContainer)obj;
          // if the folder is a child, add to the result
          if (!folder.sameItemId(parent))
            result.add(new FolderNode(folder));
        }
        else if (obj instanceof IWorkspace) {
          AbstractPlaceWrapper wrapper = AbstractPlaceWrapper.newWrapper((IWorkspace)obj);
          wrapper.setAllowFolderActions(true);
          result.add(wrapper);
        }
        else if (obj instanceof IQueryItem) {
          IQueryItem query = (IQueryItem)obj;
          // only query items of these types are shown
          if (5 == query.getType() || 2 == query.getType()
              || 1 == query.getType()) {
            AbstractWrapper wrapper = QueryItemWrapper.newWrapper(getRepository(), (IQueryItem)obj);
            wrapper.setAllowFolderActions(true);
          result.add(wrapper);
          }
        }
        else if (obj instanceof IBaselineSet) {
          IBaselineSet snapShot = (IBaselineSet)obj;
          RawSnapshotWrapper wrapper = new RawSnapshotWrapper(snapShot);
          wrapper.setAllowFolderActions(true);
          result.add(wrapper);
        }
        else if (obj instanceof IChangeSet) {
          IChangeSet changeSet = (IChangeSet)obj;
          ContributorPlaceChangeSetWrapper wrapper = new ContributorPlaceChangeSetWrapper(getRepository(), changeSet);
          result.add(wrapper);
        }
        else if (obj instanceof IBaseline) {
          IBaseline baseline = (IBaseline)obj;
          baselines.add(baseline);
          // Keyed by component id, so each component is fetched once however many baselines share
          // it.
          components.put(baseline.getComponent().getItemId(), baseline.getComponent());
        }

      }
      if (!baselines.isEmpty()) {
        Map<UUID, IComponent> fetchedComponents = new HashMap<UUID, IComponent>();

        ITeamRepository repo = getRepository();
        List<IComponentHandle> componentHandles = new ArrayList<IComponentHandle>(components.size());
        componentHandles.addAll(components.values());
        fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(componentHandles, 0, progress.newChild(25));

        for (Object o : fetchResult.getRetrievedItems()) {
          if (o instanceof IComponent) {
            IComponent component = (IComponent)o;
            fetchedComponents.put(component.getItemId(), component);
          }
        }

        // A baseline whose component is not among the retrieved items is left out; baseline
        // wrappers always follow every other child in the result.
        for (IBaseline baseline : baselines) {
          IComponent component = fetchedComponents.get(baseline.getComponent().getItemId());
          if (component != null) {
            BaselineWrapper wrapper = new BaselineWrapper(getRepository(), baseline, component);
            result.add(wrapper);
          }
        }
      }
      // Records the state id of the handle passed in; the change listener compares against it to
      // skip events for a state already loaded.
      folderStateOfLastUpdate = parent.getStateId();
      progress.done();
    }
    catch (ItemNotFoundException e) {
      // the container no longer exists
    }
    // On ItemNotFoundException the list built so far is returned, and folderStateOfLastUpdate is
    // not updated.
    return result;
  }

  private IItemContainerQueryResult runQuery(IItemContainerHandle parent, IProgressMonitor monitor) throws TeamRepositoryException {
    // foldersOnly switches from a getChildren query to a findContainers query that also sets a
    // direction.
    if (foldersOnly) {
      return runContainerOnlyQuery(parent, monitor);
    }
    return runAllContentQuery(parent, monitor);
  }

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

  @Override
  protected void attachListeners() {
    // Container changes go to itemChangeListener; workspace, snapshot and query item changes share
    // itemDeleteListener, which acts only on deletions.
    getRepository().itemManager().addItemChangeListener(IItemContainer.ITEM_TYPE, itemChangeListener);
    getRepository().itemManager().addItemChangeListener(IWorkspace.ITEM_TYPE, itemDeleteListener);
    getRepository().itemManager().addItemChangeListener(IBaselineSet.ITEM_TYPE, itemDeleteListener);
    getRepository().itemManager().addItemChangeListener(IQueryItem.ITEM_TYPE, itemDeleteListener);
  }

  @Override
  protected void detachListeners() {
    // Must remove exactly the registrations made in attachListeners, type by type, or a listener
    // stays attached to the item manager.
    getRepository().itemManager().removeItemChangeListener(IItemContainer.ITEM_TYPE, itemChangeListener);
    getRepository().itemManager().removeItemChangeListener(IWorkspace.ITEM_TYPE, itemDeleteListener);
    getRepository().itemManager().removeItemChangeListener(IBaselineSet.ITEM_TYPE, itemDeleteListener);
    getRepository().itemManager().removeItemChangeListener(IQueryItem.ITEM_TYPE, itemDeleteListener);
  }

  public String getName() {
    return Messages.FolderSearchQuery_queryName;
  }

}
