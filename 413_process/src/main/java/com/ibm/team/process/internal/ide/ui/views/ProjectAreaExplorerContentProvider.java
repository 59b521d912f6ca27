/*
 * Supplies tree content for a project area explorer: the provider itself is the root, whose
 * children are the connected project areas of every repository, and each process area lists a
 * process specification or customization node, optionally its members, then its child team areas.
 * Uncached children are fetched on background jobs through a DeferredTreeContentManager that calls
 * back into fetchDeferredChildren, and results are cached in fParentToChildren under a
 * repository-plus-item key. Item change events, registry events and preference changes invalidate
 * that cache and post viewer updates to the display thread. fTreeViewer is set by inputChanged and
 * nulled by dispose, so asynchronous handlers check it first.
 */
package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.foundation.rcp.ui.util.ItemHandleComparer;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessDefinitionHandle;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.process.common.TeamAreaHierarchyException;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.TeamRepositoryExceptionNode;
import com.ibm.team.process.internal.rcp.ui.ItemHandleAwareHashSet;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryChangeEvent;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryListener;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;
import org.eclipse.ui.progress.PendingUpdateAdapter;

/**
 * One instance serves as viewer root element, deferred fetch worker and listener for item,
 * registry and preference events, so all of these share the cache and viewer fields below.
 */
public class ProjectAreaExplorerContentProvider implements ITreePathContentProvider, IDeferredWorkbenchAdapter, ISharedItemChangeListener, IConnectedProjectAreaRegistryListener, IPropertyChangeListener {

	/**
	 * Set by inputChanged; the update paths read it under synchronized(this) and copy it to a
	 * local before posting work, and dispose clears it under the same lock.
	 */
	private TreeViewer fTreeViewer;
	/**
	 * Created lazily by getContentManager on the first uncached getChildren call and dropped by
	 * dispose.
	 */
	private DeferredTreeContentManager fContentManager;
	/**
	 * Mirrors the filterProcessDetails preference; only hasChildren reads it, to decide whether
	 * nodes without team areas or customization data can expand.
	 */
	private boolean fFilterProcessDetails; 
	/**
	 * Maps getUniqueKey of a parent to its last computed children array; clearCachedInformation
	 * removes entries recursively, and addNewItemToCachedChildren and the registry removal branch
	 * patch the root entry in place.
	 */
	private Map fParentToChildren;
	/**
	 * Holds the most recent job from handleStructureChange; each call replaces it, so dispose
	 * cancels only the latest one.
	 */
	private Job fUpdateJob;
	
	private final static Object[] EMPTY= new Object[0];
	private final ProjectAreaExplorer fExplorer;
	/**
	 * True while a full refresh posted for a type 0 registry event is still pending, so further
	 * type 0 events in that window post nothing.
	 */
	protected boolean fRefreshing;
	/**
	 * Team areas matched by item handle; itemsChanged consumes an entry on that team area's next
	 * new-or-deleted event and makes no tree change for it.
	 */
	private ItemHandleAwareHashSet fKnownTeamAreas;

	/**
	 * Reads the filter preference once and registers for preference changes; dispose removes that
	 * listener.
	 */
	public ProjectAreaExplorerContentProvider(ProjectAreaExplorer explorer) {
		fKnownTeamAreas= new ItemHandleAwareHashSet();
		fExplorer= explorer;
		fFilterProcessDetails= ProcessIdeUIPlugin.getDefault().getPreferenceStore().getBoolean("projectAreaExplorer.filterProcessDetails"); //$NON-NLS-1$
		fParentToChildren= new HashMap();
		
		ProcessIdeUIPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);
	}
	
	/**
	 * Runs on a job started by the deferred content manager; 900 of 1000 work units go to
	 * computing children and 100 to handing them to the collector, and done() runs even if
	 * computation throws.
	 */
	public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor) {
		monitor.beginTask("", 1000); //$NON-NLS-1$
		try {
			collector.add(computeChildren(object, new SubProgressMonitor(monitor, 900)), new SubProgressMonitor(monitor, 100));
		} finally {
			monitor.done();
		}
	}

	/**
	 * Computes and caches the children of the root or of a process area; any other element yields
	 * EMPTY. A TeamRepositoryException is logged and turned into one error node that is returned
	 * without caching, so the next fetch retries the server.
	 */
	private Object[] computeChildren(Object element, IProgressMonitor monitor) {
		Object[] children = EMPTY;
		String uniqueKey= getUniqueKey(element);
		try {
			
			if (element == this) {
				ITeamRepository[] repos= TeamPlatform.getTeamRepositoryService().getTeamRepositories();
				List /*IProjectAreaHandle*/ repoChildren= new ArrayList();
				for (int i= 0; i < repos.length; i++) {
					ITeamRepository teamRepository= repos[i];
					
					// Fetching the root is what subscribes this provider to project and team area
					// changes on each repository; dispose removes both listeners again.
					IItemManager itemManager= teamRepository.itemManager();
					itemManager.addItemChangeListener(IProjectArea.ITEM_TYPE, this);
					itemManager.addItemChangeListener(ITeamArea.ITEM_TYPE, this);
					
					// Decides whether archived project areas are fetched; propertyChange clears
					// and refreshes the root when this preference changes.
					boolean showArchived= ProcessIdeUIPlugin.getDefault().getPreferenceStore().getBoolean("projectAreaExplorer.includeArchived"); //$NON-NLS-1$
				
					IProjectAreaHandle[] fetchConnectedProjectAreas= ConnectedProjectAreaRegistry.getDefault().fetchConnectedProjectAreas(teamRepository, true, showArchived, monitor);
					repoChildren.addAll(Arrays.asList(fetchConnectedProjectAreas));
				}		
				
				children= repoChildren.toArray();
				
				// Registry events are only received after a root fetch has happened; dispose
				// removes this listener.
				ConnectedProjectAreaRegistry.getDefault().addListener(this);
			} else if (element instanceof IProcessArea) {
				IProcessArea processArea= (IProcessArea) element;
				children= computeProcessAreaChildren(processArea, monitor);
			}
		} catch (TeamRepositoryException e) {
			ProcessIdeUIPlugin.getDefault().log(Messages.ProjectAreaExplorerContentProvider_1, e);
			return new Object[] {new TeamRepositoryExceptionNode(e)};
		}
		// Only the root and process area handles produce a key, so children of other elements are
		// never cached.
		if (uniqueKey != null) {
			fParentToChildren.put(uniqueKey, children);
		}
		return children;
	}

	/**
	 * Builds children in a fixed order: one process node (specification for a project area,
	 * customization for a team area with settings data), then contributors when showUsers is set,
	 * then team areas. With only-my-team-areas off these come from the hierarchy: roots for a
	 * project area, direct children for a team area. With it on, the process item service returns
	 * the hierarchies containing the logged-in user, and no team areas are added when no one is
	 * logged in.
	 */
	private Object[] computeProcessAreaChildren(IProcessArea processArea, IProgressMonitor monitor) throws TeamRepositoryException {

		List all= new ArrayList();
		if (processArea instanceof IProjectArea)
			all.add(new ProcessSpecificationItem(processArea));
		else if (getProcessCustomization(processArea) != null)
			all.add(new ProcessCustomizationItem(processArea));
		
		if (ProcessIdeUIPlugin.getDefault().getPreferenceStore().getBoolean("projectAreaExplorer.showUsers")) //$NON-NLS-1$
			all.addAll(collectAreaMembers(processArea, monitor));

		ITeamRepository teamRepository= (ITeamRepository) processArea.getOrigin();
		IItemManager manager= teamRepository.itemManager();
		boolean filterTeamAreas= isShowOnlyMyTeamAreas();	

		if (filterTeamAreas == false) {
			Set children;
			
			if (processArea instanceof IProjectArea) {
				children= ((IProjectArea)processArea).getTeamAreaHierarchy().getRoots();
			} else {
				ITeamArea teamArea= (ITeamArea) processArea;
				// A team area does not carry the hierarchy, so its project area is fetched
				// complete to look up the direct children.
				IProjectArea projectArea= (IProjectArea)manager.fetchCompleteItem(teamArea.getProjectArea(), 0, monitor);
				children= projectArea.getTeamAreaHierarchy().getChildren(teamArea);
			}
			
			all.addAll(shareItems(manager, children, monitor));
		} else {
			IContributor user= teamRepository.loggedInContributor();
			if (user != null) {
				IProcessItemService service= (IProcessItemService) teamRepository.getClientLibrary(IProcessItemService.class);
				all.addAll(service.findTeamAreaHierarchies(user, processArea, computeRequiredProperties(), monitor));			
			}
		}
		
		return all.toArray();
	}

	/**
	 * Fetches complete contributors for the area's members and drops null results; an area with no
	 * members returns the immutable empty list without a fetch.
	 */
	private List/*<IContributor>*/ collectAreaMembers(IProcessArea processArea, IProgressMonitor monitor) throws TeamRepositoryException {
		IContributorHandle[] members= processArea.getMembers();
		if (members.length == 0)
			return Collections.EMPTY_LIST;
		
		ITeamRepository teamRepository= (ITeamRepository) processArea.getOrigin();
		IItemManager itemManager= teamRepository.itemManager();
		List fetched= itemManager.fetchCompleteItems(Arrays.asList(members), 0, monitor);
		
		for (Iterator iter= fetched.iterator(); iter.hasNext();) {
			IContributor next= (IContributor)iter.next();
			if (next == null)
				iter.remove();
		}
		
		return fetched;
	}

	/**
	 * Copies the handles into a list, fetches complete items with flags 1 and drops null results,
	 * so a team area that cannot be fetched just does not appear; every result is cast to
	 * IProcessArea.
	 */
	private List shareItems(IItemManager manager, Collection unshared, IProgressMonitor monitor) throws TeamRepositoryException {
		List shared= manager.fetchCompleteItems(new ArrayList(unshared), 1, monitor);
		for (Iterator iter= shared.iterator(); iter.hasNext();) {
			IProcessArea next= (IProcessArea)iter.next();
			if (next == null)
				iter.remove();
		}
		
		return shared;
	}

	/**
	 * Property set requested by both filtered team area queries, in computeProcessAreaChildren and
	 * isFilteredOut.
	 */
	private Collection computeRequiredProperties() {
		return IProcessClientService.ALL_PROPERTIES;
	}

	/**
	 * No scheduling rule, so deferred fetches for different parents may run concurrently.
	 */
	public ISchedulingRule getRule(Object object) {
		return null;
	}

	public boolean isContainer() {
		return true;
	}

	public ImageDescriptor getImageDescriptor(Object object) {
		return null;
	}

	/**
	 * Same label for every element, whatever is being fetched.
	 */
	public String getLabel(Object o) {
		return Messages.ProjectAreaExplorerContentProvider_2;
	}
	
	/**
	 * The input is treated like any parent, so the root's children come from the cache or a
	 * deferred fetch; a null input yields null.
	 */
	public Object[] getElements(Object inputElement) {
		if (inputElement != null) {
			return getChildren(inputElement);
		}
		return null;
	}

	/**
	 * Unregisters from preferences, from both item types on every current repository and from the
	 * registry, then cancels the latest update job. fTreeViewer is nulled under the monitor, so
	 * handlers that check it under the same lock stop posting viewer work.
	 */
	public void dispose() {
		ProcessIdeUIPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
		synchronized (this) {
			fTreeViewer= null;
		}
		fContentManager= null;
		
		ITeamRepository[] teamRepositories= TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		for (int i= 0; i < teamRepositories.length; i++) {
			ITeamRepository repository= teamRepositories[i];
			IItemManager itemManager= repository.itemManager();
			itemManager.removeItemChangeListener(IProjectArea.ITEM_TYPE, this);
			itemManager.removeItemChangeListener(ITeamArea.ITEM_TYPE, this);
		}
		
		ConnectedProjectAreaRegistry.getDefault().removeListener(this);
		
		if (fUpdateJob != null)
			fUpdateJob.cancel();
	}

	/**
	 * Only remembers the viewer; the cache is not cleared when the input changes.
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		fTreeViewer= (TreeViewer) viewer;
	}

	/**
	 * A cached array is returned as is; otherwise the deferred manager answers and fetches in the
	 * background, where computeChildren fills the cache for the next call.
	 */
	public Object[] getChildren(Object parentElement) {
		Object[] children= getCachedChildren(parentElement);
		if (children != null) {
			return children;
		}
		DeferredTreeContentManager contentManager= getContentManager();
		if (contentManager != null) {
			return contentManager.getChildren(parentElement);
		}
		return null;
	}

	protected Object[] getCachedChildren(Object parentElement) {
		String uniqueKey= getUniqueKey(parentElement);
		return (Object[]) fParentToChildren.get(uniqueKey);
	}
	
	/**
	 * Routes every element that hasChildren accepts back to this provider as its deferred adapter,
	 * and gives ProcessPendingUpdateAdapter placeholders their parent so getParent can answer for
	 * them while the fetch runs.
	 */
	private DeferredTreeContentManager getContentManager() {
		if (fContentManager == null) {
			fContentManager= new DeferredTreeContentManager(fTreeViewer) {
				protected IDeferredWorkbenchAdapter getAdapter(Object element) {
					if (ProjectAreaExplorerContentProvider.this.hasChildren(new TreePath(new Object[] {element}))) {
						return ProjectAreaExplorerContentProvider.this;
					}
					
					return super.getAdapter(element);
				}
				
				protected void startFetchingDeferredChildren(Object parent, IDeferredWorkbenchAdapter adapter, PendingUpdateAdapter placeholder) {
					if (placeholder instanceof ProcessPendingUpdateAdapter)
						((ProcessPendingUpdateAdapter)placeholder).setParent(parent);
					
					super.startFetchingDeferredChildren(parent, adapter, placeholder);
				}
				
				protected PendingUpdateAdapter createPendingUpdateAdapter() {
					return new ProcessPendingUpdateAdapter();
				}
			};
		}
		return fContentManager;
	}

	/**
	 * Deleted team areas that the item manager or hierarchy no longer knows get no parent on this
	 * path.
	 */
	public Object getParent(Object element) {
		return getParent(element, false);
	}
	
	/**
	 * Resolves parents from items the item manager already holds: project areas map to the root,
	 * team areas to their hierarchy parent or, for a root team area, the project area, derived
	 * items to their process container, placeholders to the parent recorded when their fetch
	 * started. With findIfDeleted true, a team area the manager or hierarchy rejects still
	 * resolves to its project area. Returns null when the project area is not held by the manager.
	 */
	private Object getParent(Object element, boolean findIfDeleted) {
		if (element instanceof IProjectArea) {
			return this;
		} else if (element instanceof ITeamArea) {
			ITeamArea teamArea= (ITeamArea)element;
			IItemManager manager= ((ITeamRepository)teamArea.getOrigin()).itemManager();

			// A team area the manager no longer holds is treated as deleted unless the caller
			// asked to resolve it anyway.
			if (!findIfDeleted && manager.getSharedItemIfKnown(teamArea) == null) {
				return null;
			}

			IProjectAreaHandle projectAreaHandle= teamArea.getProjectArea();
			IProjectArea projectArea= (IProjectArea)manager.getSharedItemIfKnown(projectAreaHandle);
			if (projectArea != null) {
				ITeamAreaHandle parent= null;
				try {
					parent= projectArea.getTeamAreaHierarchy().getParent(teamArea);
				} catch (TeamAreaHierarchyException e) {
					// might be deleted
					if (!findIfDeleted) {
						return null;
					}
				}
				
				if (parent != null) {
					return manager.getSharedItemIfKnown(parent);
				}
				
				// root team area - go to project area
				return projectArea;
			}
		} else if (element instanceof AbstractProcessContainerDerivedItem) {
			return ((AbstractProcessContainerDerivedItem)element).getProcessContainer();
		} else if (element instanceof ProcessPendingUpdateAdapter) {
			return ((ProcessPendingUpdateAdapter)element).getParent(element);
		}
		
		return null;
	}
	
	/**
	 * Used for deletions: prefers the tree parent of a selected item holding this exact object,
	 * then falls back to the model parent with findIfDeleted set.
	 */
	protected Object getTreeViewerParent(Object element) {
		Object object= getTreeViewerParentForSelected(element);
		if (object != null)
			return object;
		
		return getParent(element, true);
	}

	/**
	 * Reads SWT widgets, so it must run on the display thread, as it does inside
	 * handleStructureChange's runnable. Matching is by identity, and a selected top-level item has
	 * no parent item, giving null.
	 */
	private Object getTreeViewerParentForSelected(Object element) {
		TreeItem[] selected= fTreeViewer.getTree().getSelection();
		for (int i= 0; i < selected.length; i++) {
			TreeItem item= selected[i];
			if (item.getData() == element) {
				TreeItem parentItem= item.getParentItem();
				if (parentItem != null)
					return parentItem.getData();
			}
		}
		
		return null;
	}

	/**
	 * Clears the element and all cached descendants first so the viewer re-fetches them instead of
	 * reading stale arrays.
	 */
	protected void refresh(Object element) {
		clearCachedInformation(element);
		synchronized (this) {
			if (fTreeViewer != null) {
				fTreeViewer.refresh(element);
			}
		}
	}

	/**
	 * Expands the model parent one level first so the element's tree item exists before it is
	 * selected and revealed.
	 */
	protected void setSelection(Object element) {
		synchronized (this) {
			if (fTreeViewer != null) {
				fTreeViewer.expandToLevel(getParent(element), 1);
				fTreeViewer.setSelection(new StructuredSelection(element), true);
			}
		}
	}

	public boolean isFilteringProcessDetails() {
		return fFilterProcessDetails;
	}

	/**
	 * Persists the flipped flag and refreshes the whole tree without clearing the cache, since the
	 * flag only affects hasChildren, not fetched children.
	 */
	public void toggleShowingProcessDetails() {
		fFilterProcessDetails= !fFilterProcessDetails;
		IPreferenceStore store= ProcessIdeUIPlugin.getDefault().getPreferenceStore();
		store.setValue("projectAreaExplorer.filterProcessDetails", fFilterProcessDetails); //$NON-NLS-1$
		fTreeViewer.refresh();
	}

	/**
	 * Classifies each event. An existing item with an after state is an update and refreshes only
	 * what getItemsToRefresh picks. Otherwise it is an addition (before state missing or
	 * incomplete) or a deletion (no after state): project areas only record their team areas, a
	 * known team area is removed from fKnownTeamAreas with no tree change, and any other item goes
	 * through handleStructureChange.
	 */
	public void itemsChanged(final List /* ISharedItemChangeEvent */ events) {
		for (Iterator changedEvents= events.iterator(); changedEvents.hasNext();) {
			ISharedItemChangeEvent event= (ISharedItemChangeEvent) changedEvents.next();
			IItem item= event.getSharedItem();
			if (!ProcessCommon.requiredPropertiesSet((IProcessItem) item, 0))
				continue;
			
			UUID itemStateId= item.getStateId();
			IItem afterState= event.getAfterState();
			// Skips events whose after state differs from the shared item's current state, so only
			// the event matching that state is applied.
			if (afterState != null && !afterState.getStateId().equals(itemStateId))
				continue;
			
			IItem beforeState= event.getBeforeState();
			// Example: before null and after present gives true; a before state without required
			// properties also counts as new; a deletion, with after null, always gives false.
			boolean newItem= (beforeState == null || !ProcessCommon.requiredPropertiesSet((IProcessItem) beforeState, 0)) && afterState != null; 
			
			if (!newItem && afterState != null) {
				if (beforeState instanceof IProjectArea) {
					IProjectArea beforeProjectArea= (IProjectArea) beforeState;
					// Once a project area becomes initialized its team areas are recorded, so
					// their first new-or-deleted events make no structure change.
					if (!beforeProjectArea.isInitialized() && ((IProjectArea)afterState).isInitialized()) {
						fKnownTeamAreas.addAll(((IProjectArea)afterState).getTeamAreas());
					}
				}
				Object[] itemsToRefresh= getItemsToRefresh(beforeState, afterState, item);
				refresh(item, itemsToRefresh);
				continue;
			}
			
			if (item instanceof IProjectArea) {
				
				IProjectArea projectArea= (IProjectArea) item;
				// No tree change is made here for a new or deleted project area itself.
				fKnownTeamAreas.addAll(projectArea.getTeamAreas());
				continue;
			} 
			
			if (!fKnownTeamAreas.remove(item)) {
				
				// not a known team area
				// either its a new addition or a deletion - either way we get the parent and refresh it
				if (item instanceof ITeamArea) {
					ITeamArea teamArea= (ITeamArea)item;
					// Recording this team area's hierarchy children means their next
					// new-or-deleted events are consumed at the check above.
					IProjectArea projectArea= getProjectArea(teamArea);
					if (projectArea != null) {
						// its a team area, so the project must be initialized :-)
						fKnownTeamAreas.addAll(projectArea.getTeamAreaHierarchy().getChildren(teamArea));
					}
				}
				handleStructureChange(item, afterState, newItem);			
			}
		}
	}

	/**
	 * Runs in two stages. A background job resolves the parent of a new item, stops if the
	 * only-my-team-areas filter hides it, and updates the parent's cache; then a display-thread
	 * runnable removes a deleted item, refreshing and selecting its tree parent, or adds the new
	 * item under its parent. parent is a one-element array so the job can hand its result to the
	 * runnable; for a deletion it stays null.
	 */
	private void handleStructureChange(final IItem item, final IItem afterState, final boolean newItem) {
		final Object[] parent= new Object[1];

		TreeViewer viewer;
		synchronized (this) {
			if (fTreeViewer == null) {
				return;
			}
			viewer= fTreeViewer;
		}
		final TreeViewer viewer2= viewer;
		Runnable runnable= new Runnable() {
			public void run() {
				if (viewer2.getControl().isDisposed()) {
					return;
				}
				
				if (afterState == null) {
					// The parent is read before remove, while the item's tree item can still be
					// matched in the selection.
					Object parent= getTreeViewerParent(item);
					
					viewer2.remove(item);
					clearCachedInformation(item);
					
					if (parent != null) {
						refresh(parent);
						viewer2.setSelection(new StructuredSelection(parent));
					} else {
						clearCachedInformation(item);
					}
				} else {
					Object parentObject= parent[0];
					if (parentObject != null) {
						// A null parent, as for a new item whose parent is not held by the item
						// manager, means nothing is added.
						viewer2.add(parentObject, item);
					}
				}
			}
		};
		
		fUpdateJob= new Job(Messages.ProjectAreaExplorerContentProvider_3) {
			protected IStatus run(IProgressMonitor monitor) {
				if (newItem) {
					parent[0]= ProjectAreaExplorerContentProvider.this.getParent(item);
					if (isFilteredOut(item, parent[0], monitor)) {
						return Status.OK_STATUS;
					}
				}

				if (viewer2.getControl().isDisposed()) {
					return Status.OK_STATUS;
				}
				
				if (afterState != null && parent[0] != null) {
					if (newItem) {
						// Only an existing entry is patched, since addNewItemToCachedChildren
						// would otherwise store a one-element array that hides the parent's other
						// children.
						if (getCachedChildren(parent[0]) != null) {
							addNewItemToCachedChildren(parent[0], afterState);
						}
					} else
						computeChildren(parent[0], monitor);
				}
					
				// Checked again because the work above may have outlasted the view.
				if (viewer2.getControl().isDisposed()) {
					return Status.OK_STATUS;
				}

				viewer2.getControl().getDisplay().asyncExec(runnable);													
				return Status.OK_STATUS;
			}
		};
		fUpdateJob.schedule();
	}

	/**
	 * Posts to the display thread: each listed node is refreshed with labels, or, when
	 * getItemsToRefresh returned EMPTY, only the item's label is updated.
	 */
	private void refresh(final Object objectToUpdate, final Object[] itemsToRefresh) {

		TreeViewer viewer;
		synchronized (this) {
			if (fTreeViewer == null) {
				return;
			}
			viewer= fTreeViewer;
		}
		final TreeViewer viewer2= viewer;
		Runnable runnable= new Runnable() {
			public void run() {
				if (viewer2.getControl().isDisposed()) {
					return;
				}
				
				if (itemsToRefresh.length != 0) {
					for (int i= 0; i < itemsToRefresh.length; i++) {
						Object object= itemsToRefresh[i];
						viewer2.refresh(object, true);
					}
				} else {
					viewer2.update(objectToUpdate, null);
				}
			}
		};
		viewer2.getControl().getDisplay().asyncExec(runnable);
	}

	/**
	 * Picks the nodes to refresh structurally after an update, clearing cache where children
	 * change. For a project area: a change in presence of customization data, presence or identity
	 * of the process definition, members, root count or any root's development line refreshes it.
	 * For a team area: a membership change of the logged-in user under only-my-team-areas
	 * refreshes its project area; member or customization changes refresh it; a different project
	 * area refreshes both; a rename refreshes the project area. EMPTY means label update only.
	 */
	private Object[] getItemsToRefresh(IItem beforeState, IItem afterState, IItem item ) { 
		if (beforeState instanceof IProjectArea) {
			IProjectArea before= (IProjectArea) beforeState;
			IProjectArea after= (IProjectArea) afterState;

			IContent beforeCustomization= getProcessCustomization(before);
			IContent afterCustomization= getProcessCustomization(after);

			if ((beforeCustomization == null && afterCustomization != null) ||
				(afterCustomization == null && beforeCustomization != null)) {
				clearCachedInformation(item);
				return new Object[] {item};
			}
			
			IProcessDefinitionHandle beforeDefinition= before.getProcessDefinition();
			IProcessDefinitionHandle afterDefinition= after.getProcessDefinition();
			
			if ((beforeDefinition == null && afterDefinition != null) ||
				(afterDefinition == null && beforeDefinition != null)) {
				return new Object[] {item};				
			}

			ItemHandleComparer comparer=	new ItemHandleComparer();
			
			if (beforeDefinition != null && !comparer.equals(beforeDefinition, afterDefinition)) {
				return new Object[] {item};
			}
			
			if (processAreaMemberChanges(before, after)) {
				clearCachedInformation(item);
				return new Object[] {item};
			}
			
			ITeamAreaHierarchy beforeHierarchy= before.getTeamAreaHierarchy();
			Set beforeRoots= beforeHierarchy.getRoots();
			ITeamAreaHierarchy afterHierarchy= after.getTeamAreaHierarchy();
			Set afterRoots= afterHierarchy.getRoots(); 
			
			if (beforeRoots.size() != afterRoots.size()) {
				return new Object[] {item};				
			}
			
			// Each before root must exist in the after hierarchy with an equal development line;
			// with equal root counts, this check means the roots match.
			for (Iterator iter= beforeRoots.iterator(); iter.hasNext();) {
				ITeamAreaHandle beforeHandle= (ITeamAreaHandle) iter.next();
				IDevelopmentLineHandle beforeLine= beforeHierarchy.getDevelopmentLine(beforeHandle);
				try {
					IDevelopmentLineHandle afterLine= afterHierarchy.getDevelopmentLine(beforeHandle);
					
					if (!comparer.equals(beforeLine, afterLine)) {
						return new Object[] {item};
					}
				} catch (TeamAreaHierarchyException e) {
					// this means that the same root does not exist in the second hierarchy - thus we know they are not the same
					return new Object[] {item};
				}	
			}
		} else if (beforeState instanceof ITeamArea) {
			ITeamArea beforeTeamArea= (ITeamArea) beforeState;
			ITeamArea afterTeamArea= (ITeamArea) afterState;			
			
			// The filtered query returns team areas by the user's membership, so joining or
			// leaving changes the project area's children.
			if (isShowOnlyMyTeamAreas() && loggedInContributorMembershipChange(beforeTeamArea, afterTeamArea)) {
				IProjectArea projectArea= getProjectArea(afterTeamArea);
				clearCachedInformation(projectArea);
				return new Object[] {projectArea};
			}
			
			if (processAreaMemberChanges(beforeTeamArea, afterTeamArea)) {
				clearCachedInformation(item);
				return new Object[] {item};
			}
			
			IProjectArea beforeProjectArea= getProjectArea(beforeTeamArea);
			IProjectArea afterProjectArea= getProjectArea(afterTeamArea);
			
			ItemHandleComparer comparer=	new ItemHandleComparer();
			// When the before and after project areas differ, both nodes are refreshed so the team
			// area leaves one and appears under the other.
			if (beforeProjectArea != null && afterProjectArea != null) {
				if (!comparer.equals(beforeProjectArea, afterProjectArea)) {
					return new Object[] {beforeProjectArea, afterProjectArea};
				}
			}
			
			IContent beforeCustomization= getProcessCustomization(beforeTeamArea);
			IContent afterCustomization= getProcessCustomization(afterTeamArea);

			if ((beforeCustomization == null && afterCustomization != null) ||
				(afterCustomization == null && beforeCustomization != null)) {
				clearCachedInformation(item);
				return new Object[] {item};
			}
			
			// A rename refreshes the containing project area rather than only the team area's
			// label.
			if (!beforeTeamArea.getName().equals(afterTeamArea.getName())) {
				return new Object[] {afterProjectArea};
			}
		}
			
		return EMPTY;
	}

	/**
	 * Compares members as sets of item ids: before {A,B} and after {B,A} gives false, before {A,B}
	 * and after {A,C} gives true since B is not found, and a length difference gives true at once.
	 */
	private boolean processAreaMemberChanges(IProcessArea beforeState, IProcessArea afterState) {
		IContributorHandle[] beforeMembers= beforeState.getMembers();
		IContributorHandle[] afterMembers= afterState.getMembers();
		if (beforeMembers.length != afterMembers.length)
			return true;
		
		for (int i= 0; i < beforeMembers.length; i++) {
			IContributorHandle beforeMember= beforeMembers[i];
			
			boolean found= false;
			
			for (int j= 0; j < afterMembers.length; j++) {
				if (beforeMember.sameItemId(afterMembers[j])) {
					found= true;
					break;
				}
			}
			
			if (found == false)
				return true;
		}

		return false;
	}

	/**
	 * XOR of the two hasMember results: true only when the user joined or left, false when
	 * membership is unchanged either way.
	 */
	private boolean loggedInContributorMembershipChange(ITeamArea beforeTeamArea, ITeamArea afterTeamArea) {
		IContributorHandle contributorHandle= ((ITeamRepository)beforeTeamArea.getOrigin()).loggedInContributor();
		
		return (beforeTeamArea.hasMember(contributorHandle) ^ afterTeamArea.hasMember(contributorHandle)) == true;			
	}

	public boolean isShowOnlyMyTeamAreas() {
		return ProcessIdeUIPlugin.getDefault().getPreferenceStore().getBoolean("projectAreaExplorer.showOnlyUserTeamAreas"); //$NON-NLS-1$
	}

	/**
	 * Walks getParent upward until a project area or null; returns null when the team area or an
	 * ancestor is no longer held by the item manager.
	 */
	protected IProjectArea getProjectArea(ITeamArea teamArea) {
		Object parentInTAN= getParent(teamArea);
		IProjectArea targetProjectArea;
		if (parentInTAN instanceof IProjectArea) {
			targetProjectArea= (IProjectArea) parentInTAN;
		} else {
			while (parentInTAN != null && !(parentInTAN instanceof IProjectArea)) {
				parentInTAN= getParent(parentInTAN);
			}
			targetProjectArea= (IProjectArea) parentInTAN;
		}
		return targetProjectArea;
	}
	
	/**
	 * Removes the element's entry and, recursively, those of its cached children; elements for
	 * which getUniqueKey yields null end the recursion.
	 */
	protected void clearCachedInformation(Object element) {
		String uniqueKey= getUniqueKey(element);
		if (uniqueKey != null) {
			Object[] children= (Object[]) fParentToChildren.remove(uniqueKey);
			if (children != null) {
				for (int i= 0; i < children.length; i++) {
					Object child= children[i];
					clearCachedInformation(child);
				}
			}
		}
	}

	/**
	 * Joins the repository UUID's string form with the item UUID, so one item id in two
	 * repositories maps to separate entries; a handle without an origin uses the item id alone.
	 * The root uses toString of this provider, and every other element gets null, meaning not
	 * cached.
	 */
	private String getUniqueKey(Object element) {
		String uniqueKey= null;
		if (element instanceof IProcessAreaHandle) {
			IProcessAreaHandle handle= (IProcessAreaHandle) element;
			UUID repositoryId= getRepositoryId(handle);
			if (repositoryId != null) {
				uniqueKey= repositoryId+handle.getItemId().getUuidValue();
			} else {
				uniqueKey= handle.getItemId().getUuidValue();
			}
		} else if (element == this) {
			uniqueKey= this.toString();
		}
		return uniqueKey;
	}

	private UUID getRepositoryId(IItemHandle handle) {
		ITeamRepository repository= (ITeamRepository) handle.getOrigin();
		if (repository != null) {
			return repository.getId();
		}
		return null;
	}

	/**
	 * Handles registry events by type on the display thread. Type 4 clears and refreshes each
	 * changed hierarchy element; type 3 refreshes the whole root when a resort is required,
	 * otherwise only the project area's label. Types 1 and 2 remove or add one top-level project
	 * area in cache and viewer. Type 0 posts one full refresh. Other types are ignored.
	 */
	public void connectedProjectAreaRegistryChanged(final IConnectedProjectAreaRegistryChangeEvent changeEvent) {
		TreeViewer viewer;
		synchronized (this) {
			if (fTreeViewer == null) {
				return;
			}
			viewer= fTreeViewer;
		}
		
		final int type= changeEvent.getType();
		
		if (type == 0 || type == 1 || type == 2 || type == 3 || type == 4) {
			
			switch (type) {
			case 4:
			case 3: {
				final IProjectAreaHandle handle= changeEvent.getProjectAreaHandle();
				final TreeViewer viewer2= viewer;
				viewer.getControl().getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (!viewer2.getControl().isDisposed()) {
							// type 4 carries the changed hierarchy elements
							if (type == 4) {
								List /*<Object>*/ changed= changeEvent.getHierarchyChanges();
								for (Iterator iterator= changed.iterator(); iterator.hasNext();) {
									Object element= iterator.next();
									clearCachedInformation(element);
									viewer2.refresh(element);
								}
							} else {
								if (changeEvent.isResortRequired()) {
									refresh(ProjectAreaExplorerContentProvider.this);
								} else {
									viewer2.update(handle, null);
								}
							}
						}
					}
				});
				break;
			}
			
			case 1:
			case 2: {
				// A removal wins: when the event names a removed project area, the added one is
				// not looked at.
				final IProjectAreaHandle removedProjectArea= changeEvent.getRemovedProjectArea();
				if (removedProjectArea != null) {
					clearCachedInformation(removedProjectArea);
					String removedKey= getUniqueKey(removedProjectArea);
					String rootKey= getUniqueKey(this);
					// The root entry is patched by key rather than cleared, so the other project
					// areas are not re-fetched; if the root was never cached, neither cache nor
					// viewer is touched.
					Object[] children= (Object[]) fParentToChildren.get(rootKey);
					if (children != null) {
						List/*<Object>*/ updatedChildren= new ArrayList(Arrays.asList(children));
						for (Iterator iterator= updatedChildren.iterator(); iterator.hasNext();) {
							Object child= iterator.next();
							if (removedKey.equals(getUniqueKey(child))) {
								iterator.remove();
								break;
							}
						}
						fParentToChildren.put(rootKey, updatedChildren.toArray());
						final TreeViewer viewer2= viewer;
						
						viewer.getControl().getDisplay().asyncExec(new Runnable() {
							public void run() {
								if (!viewer2.getControl().isDisposed()) {
									viewer2.remove(ProjectAreaExplorerContentProvider.this, new Object[] { removedProjectArea });
									fExplorer.updateTopComposite();
								}
							}
						});
					}
					break;
				}
				
				final IProjectAreaHandle addedProjectArea= changeEvent.getAddedProjectArea();
				// Returns false when the project area's key is already listed, so a repeated add
				// event changes nothing; with no root entry it creates one holding only this
				// project area.
				if (addNewItemToCachedChildren(this, addedProjectArea)) {
					final TreeViewer viewer2= viewer;
	
					viewer.getControl().getDisplay().asyncExec(new Runnable() {
						public void run() {
							if (!viewer2.getControl().isDisposed()) {
								fExplorer.updateTopComposite();
								viewer2.add(ProjectAreaExplorerContentProvider.this, addedProjectArea);
								viewer2.setSelection(new StructuredSelection(addedProjectArea), false);
							}
						}				
					});
				}
				break;
			}
			
			case 0:
				// Collapses a burst of type 0 events into one posted refresh; the flag is reset in
				// finally once the runnable runs, even when the viewer is gone.
				synchronized (this) {
					if (!fRefreshing) {
						fRefreshing= true;
						
						final TreeViewer viewer2= viewer;
						viewer.getControl().getDisplay().asyncExec(new Runnable() {
							public void run() {
								try {
									if (!viewer2.getControl().isDisposed()) {
										refresh(ProjectAreaExplorerContentProvider.this);
										fExplorer.updateTopComposite();
									}
								} finally {
									fRefreshing= false;
								}
							}
						});
					}
				}
			}
		}
	}

	/**
	 * True only when only-my-team-areas is on, a user is logged in, the parent is a process area
	 * handle, and the team area is absent from the user's hierarchies under that parent, or the
	 * parent no longer exists. Other repository errors are logged and the item is kept.
	 */
	private boolean isFilteredOut(Object element, Object parent, IProgressMonitor monitor) {
		if (element instanceof ITeamArea && isShowOnlyMyTeamAreas()) {
			ITeamArea teamArea= (ITeamArea) element;
			ITeamRepository teamRepository= (ITeamRepository) teamArea.getOrigin();
			IContributor user= teamRepository.loggedInContributor();
			
			if (user != null && parent instanceof IProcessAreaHandle) {
				IProcessItemService service= (IProcessItemService) teamRepository.getClientLibrary(IProcessItemService.class);
				try {
					List filtered= service.findTeamAreaHierarchies(user, (IProcessAreaHandle) parent, computeRequiredProperties(), monitor);
					
					ItemHandleComparer comparer= new ItemHandleComparer();
					for (Iterator iter= filtered.iterator(); iter.hasNext();) {
						ITeamArea filteredTeamArea= (ITeamArea) iter.next();
						if (comparer.equals(teamArea, filteredTeamArea.getItemHandle())) {
							return false;
						}
					}
					return true;
				} catch (ItemNotFoundException e) {
					// the parent has been deleted
					return true;
					
				} catch (TeamRepositoryException e) {
					ProcessIdeUIPlugin.getDefault().log(e);
				}
			}
		}
		return false;
	}

	/**
	 * Only the last segment matters, so one element under different paths shares a single cache
	 * entry.
	 */
	public Object[] getChildren(TreePath parentPath) {
		return getChildren(parentPath.getLastSegment());
	}

	/**
	 * Builds one path from the root down to the element's parent, excluding the element; if any
	 * ancestor resolves to null, no paths are returned. Example: team area T2 under T1 in project
	 * P gives [this, P, T1].
	 */
	public TreePath[] getParents(Object element) {
		LinkedList path= new LinkedList(); 
		Object parent= getParent(element);
		while (parent != this) {
			if (parent == null)
				return new TreePath[0];
			
			path.addFirst(parent);
			
			parent= getParent(parent);
		}
		
		path.addFirst(parent);
		
		return new TreePath[] {
			new TreePath(path.toArray())
		};
	}

	/**
	 * A team area expands when it has members or hierarchy children, or, with process details
	 * unfiltered, customization data; one whose project area cannot be resolved reports false. A
	 * project area expands when it has members, always when unfiltered, and when filtered only
	 * with team areas. Other elements report false, and getContentManager uses this answer to pick
	 * this provider as fetch adapter.
	 */
	public boolean hasChildren(TreePath path) {
		Object element= path.getLastSegment();
		
		if (element instanceof ITeamArea) {
			ITeamArea teamArea= (ITeamArea) element;
			if (teamArea.getMembers().length > 0)
				return true;
			
			IProjectArea projectArea= getProjectArea(teamArea);
			if (projectArea != null) {
				try {
					boolean hasHierarchyChildren= !projectArea.getTeamAreaHierarchy().getChildren(teamArea).isEmpty();
					if (hasHierarchyChildren)
						return true;
					
					if (!isFilteringProcessDetails()) {
						if (getProcessCustomization(teamArea) != null)
							return true;
					} else
						return false;
				} catch (TeamAreaHierarchyException e) {
					return false;
				}
			}
		}
		
		if (element instanceof IProjectArea) {
			IProjectArea projectArea= (IProjectArea) element;
			if (projectArea.getMembers().length > 0)
				return true;
			
			return isFilteringProcessDetails() ? !projectArea.getTeamAreas().isEmpty() : true;
		}
		
		return false;
	}

	/**
	 * Preferences that change which children are fetched clear the whole cache from the root,
	 * refresh it and update the explorer's description.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		String property= event.getProperty();
		if (property.equals("projectAreaExplorer.showOnlyUserTeamAreas")) { //$NON-NLS-1$
			refresh(this);
			fExplorer.updateDescription();
		} else if (property.equals("projectAreaExplorer.includeArchived") || //$NON-NLS-1$
				   property.equals("projectAreaExplorer.showUsers")) { //$NON-NLS-1$
			refresh(this);
			fExplorer.updateDescription();
		}
	}

	/**
	 * The customization is the process data entry under this settings key; a null area gives null,
	 * and callers compare only its presence, not its content.
	 */
	private IContent getProcessCustomization(IProcessArea area) {
		if (area != null)
			return (IContent) area.getProcessData().get("com.ibm.team.internal.process.settings.xml"); //$NON-NLS-1$
		
		return null;
	}

	/**
	 * Appends child to the parent's cached array unless an element with the same key is already
	 * there, returning false for that duplicate. With no entry for the parent it stores a
	 * one-element array, so callers that need the full list check for an entry first.
	 */
	private boolean addNewItemToCachedChildren(Object parentObject, Object child) {
		String key= getUniqueKey(parentObject);
		String newItemKey= getUniqueKey(child);

		Object[] children= (Object[]) fParentToChildren.get(key);
		if (children != null) {
			for (int i= 0; i < children.length; i++) {
				if (newItemKey.equals(getUniqueKey(children[i])))
					return false;
			}
			Object[] newChildren= new Object[children.length + 1];
			System.arraycopy(children, 0, newChildren, 0, children.length);
			
			newChildren[children.length]= child;
			fParentToChildren.put(key, newChildren);
			return true;
		}
		fParentToChildren.put(key, new Object[] { child });
		return true;
	}
}
