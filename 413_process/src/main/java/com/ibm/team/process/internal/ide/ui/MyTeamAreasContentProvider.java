/*
 * Supplies a JFace tree viewer with the team areas that the logged-in user belongs to in each
 * connected project area, and with each team area's members, fetched in background jobs.
 * getChildren answers the domain root from the cached set fTeamAreas when it exists. Otherwise it
 * hands the element to a DeferredTreeContentManager, which calls fetchDeferredChildren and
 * computeChildren off the UI thread. The cache is guarded by fCacheLock: collectUserTeamAreas
 * fills it, itemsChanged updates it item by item through addTeamArea and removeTeamArea, and
 * queueFullRefresh clears it when the registry or the show-archived preference changes. Every
 * viewer change is posted to the display thread through updateViewer, and deferred fetching can
 * only start after inputChanged has supplied the viewer.
 */
package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.process.internal.rcp.ui.ItemHandleAwareHashSet;
import com.ibm.team.process.rcp.ui.ProcessRCPUI;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryChangeEvent;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryListener;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;
import org.eclipse.ui.progress.PendingUpdateAdapter;

/**
 * Content provider for the root contents.
 */
public class MyTeamAreasContentProvider
	implements
		ITreePathContentProvider,
		IDeferredWorkbenchAdapter,
		IPropertyChangeListener,
		ISharedItemChangeListener
{
	/**
	 * Set by inputChanged and cleared by dispose; listener and job callbacks can arrive at any
	 * time, so every use checks it for null first.
	 */
	private TreeViewer fTreeViewer;
	
	/**
	 * Created lazily by getContentManager once fTreeViewer is known, and dropped in dispose.
	 */
	private DeferredTreeContentManager fContentManager;

	/**
	 * Backs getLabel and getImageDescriptor; dispose disposes it and sets it to null.
	 */
	private StandardLabelProvider fLabelProvider = new StandardLabelProvider(null, new ElementRemovedNotifierImpl());


	/**
	 * false means include only non-archived artifacts, while true means include
	 * both archived & non-archived.
	 */
	private boolean fIncludeArchived = ProcessRCPUI.getPreferenceStore().getBoolean("teamArtifactsNavigator.showArchived"); //$NON-NLS-1$


	/**
	 * Cache of the team areas shown under the domain root; null means not yet computed or
	 * invalidated, in which case getChildren falls back to deferred fetching and
	 * addTeamArea/removeTeamArea ignore item changes. Its add and remove return false when nothing
	 * changed, which decides whether the viewer is touched.
	 */
	private ItemHandleAwareHashSet fTeamAreas;
	/**
	 * Guards writes to fTeamAreas coming from fetch jobs, item-change notifications and full
	 * refreshes; getChildren reads the field without it, through a local copy.
	 */
	private final Object fCacheLock = new Object();
	

	/**
	 * Shared zero-length result, returned wherever there is nothing to show.
	 */
	private static final Object[] EMPTY = new Object[0];

	/**
	 * Reacts to connected-project-area registry events: types 0 and 1 register for team area
	 * changes on each connected repository and then refresh, type 2 only refreshes, and type 3
	 * refetches one project area's team areas.
	 */
	private IConnectedProjectAreaRegistryListener fProjectAreaRegistryListener = new IConnectedProjectAreaRegistryListener() {
		/*
		 * (non-Javadoc)
		 * @see com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryListener#connectedProjectAreaRegistryChanged(com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryChangeEvent)
		 */
		public void connectedProjectAreaRegistryChanged(IConnectedProjectAreaRegistryChangeEvent changeEvent) {
			// Event types other than the four listed are ignored.
			switch(changeEvent.getType()) {
				case 0:
				case 1:
					
					// Need to add listeners for each repository
					List connectedProjectAreas = fDomain.getConnectedProjectAreaRegistry().getConnectedProjectAreas(null);
					if(!connectedProjectAreas.isEmpty()) {
						Iterator iterator = connectedProjectAreas.iterator();
						while(iterator.hasNext()) {
							IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle)iterator.next();
							ITeamRepository teamRepository = (ITeamRepository)projectAreaHandle.getOrigin();
							IItemManager itemManager = teamRepository.itemManager();
							// Registration runs once per connected project area, so a repository
							// holding several project areas receives this call several times.
							itemManager.addItemChangeListener(ITeamArea.ITEM_TYPE, MyTeamAreasContentProvider.this);
						}
					}
					
					// Clearing the cache makes the next getChildren on the domain root start a
					// fresh deferred fetch.
					queueFullRefresh();
					break;
				case 2:
					queueFullRefresh();
					break;
				case 3:
					updateForProjectAreaChange(changeEvent.getProjectAreaHandle());
					break;
			}
		}
		
		private void updateForProjectAreaChange(final IProjectAreaHandle projectAreaHandle) {
			ITeamRepository teamRepository = (ITeamRepository)projectAreaHandle.getOrigin();
			final IProcessItemService service = (IProcessItemService)teamRepository.getClientLibrary(IProcessItemService.class);
			final IContributor user = teamRepository.loggedInContributor();
			// Without a logged-in contributor there is no user to look up team areas for, so no
			// job is scheduled.
			if(user == null) {
				return;
			}
			
			Job job = new Job(Messages.MyTeamAreasContentProvider_0) {
				protected IStatus run(IProgressMonitor monitor) {
					try {
						service.findTeamAreas(user, projectAreaHandle, computeRequiredProperties(), monitor);
						return Status.OK_STATUS;
					}
					catch(TeamRepositoryException e) {
						return new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", Messages.MyTeamAreasContentProvider_1, e); //$NON-NLS-1$
					}
				} 
			};
			// A system job, so it does not appear in the progress UI; a repository failure is
			// reported only through the returned error status.
			job.setSystem(true);
			job.schedule();
		}};

	private MyTeamAreasDomain fDomain;

	/**
	 * Registers for preference and registry changes; dispose removes both listeners, so each
	 * provider must be disposed once.
	 */
	public MyTeamAreasContentProvider(MyTeamAreasDomain domain) {
		fDomain = domain;
		ProcessRCPUI.getPreferenceStore().addPropertyChangeListener(this);
		fDomain.getConnectedProjectAreaRegistry().addListener(fProjectAreaRegistryListener);
	}
	
	/**
	 * fetchDeferredChildren - For the MyTeamAreasDomain, we collect the team areas
	 * to which the user belongs.
	 * 
	 * For team areas, we need to collect team members.
	 * 
	 * For people, we don't need to collect anything extra.
	 */
	public void fetchDeferredChildren(final Object object, final IElementCollector collector, IProgressMonitor parentMonitor) {
		// The 1000 units split into 900 for computing the children and 100 for passing them to the
		// collector; done() sits in finally so the monitor closes even when either step throws.
		parentMonitor.beginTask(Messages.MyTeamAreasContentProvider_2, 1000);

		try {
			Object[] children = computeChildren(object, new SubProgressMonitor(parentMonitor, 900));
			collector.add(children, new SubProgressMonitor(parentMonitor, 100));
		}
		finally {
			parentMonitor.done();
		}
	}
	


	/**
	 * Return the children of the element.
	 */
	private Object[] computeChildren(final Object element, IProgressMonitor monitor) {
		// Elements other than the domain and team areas get no children. A repository failure is
		// logged and shown as a single TeamRepositoryException node rather than an empty tree.
		Object[] children = EMPTY;
		try {
			if (element instanceof MyTeamAreasDomain) {
				children = collectUserTeamAreas(monitor);
			}
			else if (element instanceof ITeamArea) {
				children = collectTeamAreaMembers((ITeamArea) element, monitor);
			}
			return children;
		}
		catch (TeamRepositoryException e) {
			ProcessIdeUIPlugin.getDefault().log(Messages.MyTeamAreasContentProvider_3, e);
			return new Object []{new TeamRepositoryExceptionNode(e)};
		}
	}

	/**
	 * Given a team area, collect the members; members that could not be fetched
	 * and, unless archived artifacts are included, archived members are left out.
	 * 
	 * @param teamArea the teamArea, from which to read members.
	 * @param monitor a progress monitor object
	 * @return an array of IContributor objects
	 * @throws TeamRepositoryException
	 */
	private Object[] collectTeamAreaMembers(ITeamArea teamArea, IProgressMonitor monitor) throws TeamRepositoryException {
		IContributorHandle[] members = teamArea.getMembers();
		// No members means no fetch is needed.
		if (members.length == 0) {
			return EMPTY;
		}

		ITeamRepository teamRepository = (ITeamRepository)teamArea.getOrigin();
		IItemManager itemManager = teamRepository.itemManager();
		// The returned list is filtered in place: null entries and, unless archived artifacts are
		// shown, archived contributors are removed by the iterator.
		List /* <IContributor> */ fullItemMembers = itemManager.fetchCompleteItems(Arrays.asList(members), 0, monitor);

		for (Iterator iter= fullItemMembers.iterator(); iter.hasNext(); ) {
			IContributor contributor = (IContributor) iter.next();
			if (contributor == null || (!fIncludeArchived && contributor.isArchived())) {
				iter.remove();
			}
		}

		return fullItemMembers.toArray();
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.progress.IDeferredWorkbenchAdapter#getRule(java.lang.Object)
	 */
	public ISchedulingRule getRule(Object object) {
		// A null rule means the deferred fetch jobs are not serialized against each other.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#isContainer()
	 */
	public boolean isContainer() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getImageDescriptor(java.lang.Object)
	 */
	public ImageDescriptor getImageDescriptor(Object object) {
		// Images come from the shared label provider; a null image gives a null descriptor.
		Image image = fLabelProvider.getImage(object); 
		if(image != null) {
			return ImageDescriptor.createFromImage(image);
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getLabel(java.lang.Object)
	 */
	public String getLabel(Object obj) {
		String text = fLabelProvider.getText(obj); 
		if(text == null) {
			// Falls back to a fixed message when the label provider has no text for the element.
			text = Messages.MyTeamAreasContentProvider_4;
		}
		return text;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement) {
		// A null input has no elements.
		if (inputElement != null) {
			return getChildren(inputElement);
		}
		return EMPTY;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
		// The viewer reference is cleared first, so UI runnables already queued by updateViewer
		// find it null and do nothing.
		fTreeViewer = null;
		fContentManager = null;
		if(fLabelProvider != null) {
			fLabelProvider.dispose();
			fLabelProvider = null;
		}
		ProcessRCPUI.getPreferenceStore().removePropertyChangeListener(this);
		fDomain.getConnectedProjectAreaRegistry().removeListener(fProjectAreaRegistryListener);
		
		// Item-change listeners were added per repository as project areas connected, and the
		// provider does not record which ones. Removal therefore runs over every repository that
		// TeamPlatform knows.
		ITeamRepository[] teamRepositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		for(int i = 0; i < teamRepositories.length; i++) {
			IItemManager itemManager = teamRepositories[i].itemManager();
			itemManager.removeItemChangeListener(ITeamArea.ITEM_TYPE, this);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
	 *      java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// The viewer must be a TreeViewer, because the cast fails otherwise; a new viewer does not
		// reset an existing fContentManager.
		fTreeViewer = (TreeViewer)viewer;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object parentElement) {
		// Reading the field once into a local keeps a concurrent queueFullRefresh from nulling it
		// between the check and toArray. For example, a cache of three areas returns those three
		// at once, without a job.
		final ItemHandleAwareHashSet cached = fTeamAreas;
		if(parentElement instanceof MyTeamAreasDomain && cached != null) {
			return cached.toArray();
		}		
		
		// Before inputChanged there is no manager and nothing is shown; a null answer from the
		// manager is turned into EMPTY.
		DeferredTreeContentManager contentManager = getContentManager();
		if (contentManager != null) {
			Object[] children = contentManager.getChildren(parentElement);
			if (children == null) {
				return EMPTY;
			}
			return children;
		}

		return EMPTY;
	}

	private DeferredTreeContentManager getContentManager() {
		if (fContentManager == null && fTreeViewer != null) {
			fContentManager= new DeferredTreeContentManager(fTreeViewer) {
				// The domain and team areas use this provider as their deferred adapter, so the
				// manager's jobs call fetchDeferredChildren for them; other elements use the
				// default adapter lookup.
				protected IDeferredWorkbenchAdapter getAdapter(Object element) {
					if (MyTeamAreasContentProvider.this.hasChildren(element)) {
						return MyTeamAreasContentProvider.this;
					}
					return super.getAdapter(element);
				}
			};
		}
		return fContentManager;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object element) {
		// Only team areas report a parent, always the domain; contributors and other nodes return
		// null.
		if(element instanceof ITeamArea) {
			return fDomain;
		}
		return null;
	}

	/**
	 * Return true if the receiver has children.
	 */
	private boolean hasChildren(Object element) {
		// The manager's pending placeholder node is never expandable.
		if (element instanceof PendingUpdateAdapter) {
			return false;
		}
		if(element instanceof MyTeamAreasDomain || element instanceof ITeamArea) {
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreePathContentProvider#getChildren(org.eclipse.jface.viewers.TreePath)
	 */
	public Object[] getChildren(TreePath parentPath) {
		return getChildren(parentPath.getLastSegment());
	}

	/**
	 * No parent paths are reported for any element.
	 */
	public TreePath[] getParents(Object element) {
		return new TreePath [0];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreePathContentProvider#hasChildren(org.eclipse.jface.viewers.TreePath)
	 */
	public boolean hasChildren(TreePath path) {
		return hasChildren(path.getLastSegment());
	}

	/**
	 * The new flag affects the next fetch. The refresh is only queued when the viewer's control
	 * still exists, and it runs from a job; queueFullRefresh then posts its own UI work.
	 */
	private void setIncludeArchived(boolean includeArchived) {
		fIncludeArchived = includeArchived;

		if (fTreeViewer != null && !fTreeViewer.getControl().isDisposed()) {
			Job job = new Job(Messages.MyTeamAreasContentProvider_5) {
				protected IStatus run(IProgressMonitor monitor) {
					queueFullRefresh();
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		}
	}

	/**
	 * Returns only team areas that this call newly adds to the cache. If the cache already holds A
	 * (for example, added by itemsChanged) and the fetch finds A and B, only B is returned.
	 * Repositories that are not logged in are skipped.
	 */
	private Object[] collectUserTeamAreas(IProgressMonitor monitor) throws TeamRepositoryException {
		IConnectedProjectAreaRegistry registry = fDomain.getConnectedProjectAreaRegistry();
		List connectedProjectAreas = registry.getConnectedProjectAreas(null);
		if(connectedProjectAreas.isEmpty()) {
			return EMPTY;
		}
		
		List teamAreasToAdd = new ArrayList();
		
		// Held across the remote findTeamAreas calls, so cache updates and full refreshes wait
		// until the whole collection has finished.
		synchronized(fCacheLock) {
			if(fTeamAreas == null) {
				fTeamAreas = new ItemHandleAwareHashSet();
			}
			
			Iterator iterator = connectedProjectAreas.iterator();
			while(iterator.hasNext()) {
				IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle)iterator.next();
				ITeamRepository teamRepository = (ITeamRepository)projectAreaHandle.getOrigin();
				if(!teamRepository.loggedIn()) {
					continue;
				}
				IItemManager itemManager = teamRepository.itemManager();
				// The listener is registered before the contributor check, so a logged-in
				// repository without a contributor still delivers item changes.
				itemManager.addItemChangeListener(ITeamArea.ITEM_TYPE, this);
				IContributor user = teamRepository.loggedInContributor();
				if(user == null) {
					continue;
				}
				
				IProcessItemService service = (IProcessItemService)teamRepository.getClientLibrary(IProcessItemService.class);
				List teamAreas = service.findTeamAreas(user, projectAreaHandle, computeRequiredProperties(), monitor);
				Iterator teamAreaIter = teamAreas.iterator();
				while(teamAreaIter.hasNext()) {
					ITeamArea teamArea = (ITeamArea)teamAreaIter.next();					
					// Archived team areas are kept only when the show-archived preference is on.
					if(fIncludeArchived || !teamArea.isArchived()) {
						if(cacheTeamArea(teamArea)) {
							teamAreasToAdd.add(teamArea);
						}
					}
				}
			}
		}
		
		return teamAreasToAdd.toArray();
	}

	/**
	 * Every caller holds fCacheLock; the set is created lazily and the return value tells whether
	 * the area was not yet present.
	 */
	private boolean cacheTeamArea(ITeamArea area) {
		if(fTeamAreas == null) {
			fTeamAreas = new ItemHandleAwareHashSet();
		}
		return fTeamAreas.add(area);
	}
	
	/**
	 * Returns false when there is no cache or the area was not cached.
	 */
	private boolean unCacheTeamArea(ITeamArea area) {
		if(fTeamAreas != null) {
			return fTeamAreas.remove(area);
		}
		return false;
	}
	
	/**
	 * Every team area lookup in this class requests ALL_PROPERTIES through this method.
	 */
	private Collection computeRequiredProperties() {
		return IProcessClientService.ALL_PROPERTIES;
	}
	
	/**
	 * This method will be called when a property in preferences changes.
	 * We only pay attention to changes to the "Show archived" preference.
	 * 
	 * @param event a PropertyChangeEvent event
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// Preference changes before inputChanged are ignored, so fIncludeArchived keeps its value
		// from construction until the next change after a viewer is set.
		if(fTreeViewer == null) {
			return;
		}
		
		if (event.getProperty().equals("teamArtifactsNavigator.showArchived")) { //$NON-NLS-1$
			Object newValue = event.getNewValue();
			// The store may deliver the value as a String or a Boolean; for a String,
			// Boolean.parseBoolean gives true only for "true" in any letter case.
			if (newValue instanceof String) {
				setIncludeArchived(Boolean.parseBoolean((String)newValue));
			}
			else {
				setIncludeArchived(((Boolean) newValue).booleanValue());
			}
		}
	}

	public void itemsChanged(List events) {
		for(Iterator iterator = events.iterator(); iterator.hasNext(); ) {
			ISharedItemChangeEvent event = (ISharedItemChangeEvent)iterator.next();
			IItem item = event.getSharedItem();
			UUID itemStateId = item.getStateId();
			ITeamArea afterState = (ITeamArea)event.getAfterState();
			// An event is skipped when its after state is no longer the shared item's current
			// state or fails ProcessCommon.requiredPropertiesSet. A deletion has a null after
			// state and is not skipped here.
			if(afterState != null && (!afterState.getStateId().equals(itemStateId) || !ProcessCommon.requiredPropertiesSet(afterState, 0))) {
				continue;
			}
			
			ITeamArea beforeState = (ITeamArea)event.getBeforeState();
			// A team area counts as new when it has an after state and either no before state or a
			// before state lacking the required properties.
			final boolean newItem = afterState != null && (beforeState == null || !ProcessCommon.requiredPropertiesSet(beforeState, 0));
			
			// Changed to an existing item...
			if(!newItem && afterState != null) {
				if(!fDomain.getConnectedProjectAreaRegistry().isConnectedProjectArea(afterState.getProjectArea())) {
					return;
				}
				
				// Membership is checked for the logged-in contributor of the item's repository. A
				// change from non-member to member adds the area under the root; the reverse
				// removes it.
				IContributorHandle contributorHandle = ((ITeamRepository)beforeState.getOrigin()).loggedInContributor();
				boolean afterHasMember = afterState.hasMember(contributorHandle);
				if(beforeState.hasMember(contributorHandle) != afterHasMember) {
					if(afterHasMember) {
						addTeamArea(afterState);
					}
					else {
						removeTeamArea(afterState);
					}
					return;
				}
				else {
					// When membership is unchanged, a different member list refreshes that team
					// area node.
					if(updateForTeamMemberChanges(afterState, beforeState)) {
						return;
					}
				}
			}
			// Removed or added...
			else {
				IProjectAreaHandle projectArea;
				if(afterState == null) {
					// For a deletion only the before state exists, so it supplies the project
					// area.
					projectArea = beforeState.getProjectArea();
				}
				else {
					projectArea = afterState.getProjectArea();
				}
				if(!fDomain.getConnectedProjectAreaRegistry().isConnectedProjectArea(projectArea)) {
					return;
				}
				
				if(newItem) {
					// A new area appears only if the current user is a member; a deleted area is
					// removed only if the user was a member of it.
					final IContributorHandle contributorHandle = ((ITeamRepository)afterState.getOrigin()).loggedInContributor();
					if(afterState.hasMember(contributorHandle)) {
						addTeamArea(afterState);
					}
				}
				else {
					IContributorHandle contributorHandle = ((ITeamRepository)beforeState.getOrigin()).loggedInContributor();
					if(beforeState.hasMember(contributorHandle)) {
						removeTeamArea(beforeState);
					}
				}
			}
		}
	}
	
	/**
	 * Does nothing while the cache is null, because the next fetch rebuilds the whole set. The
	 * root is refreshed only if the area was not already cached.
	 */
	private void addTeamArea(final ITeamArea area) {
		synchronized(fCacheLock) {
			if(fTeamAreas == null) {
				return;
			}
			if(cacheTeamArea(area)) {
				updateViewer(new Runnable() {
					public void run() {
						fTreeViewer.refresh(fDomain);
					}
				});
			}
		}
	}
	
	/**
	 * Removes just this node from under the root instead of refreshing the whole tree, and only if
	 * the area was cached.
	 */
	private void removeTeamArea(final ITeamArea area) {
		synchronized(fCacheLock) {
			if(fTeamAreas == null) {
				return;
			}
			if(unCacheTeamArea(area)) {
				updateViewer(new Runnable() {
					public void run() {
						fTreeViewer.remove(fDomain, new Object[]{ area });
					}
				});
			}
		}
	}
	
	/**
	 * Returns true after scheduling a refresh of the team area node when its member list differs,
	 * and false when nothing differs. For example, before [a, b] and after [a, c] have equal
	 * lengths, but b is missing afterwards, so the node is refreshed.
	 */
	private boolean updateForTeamMemberChanges(final ITeamArea afterState, ITeamArea beforeState) {
		IContributorHandle[] beforeMembers = beforeState.getMembers();
		IContributorHandle[] afterMembers = afterState.getMembers();
		
		if(beforeMembers.length != afterMembers.length) {
			updateViewer(new Runnable() {
				public void run() {
					fTreeViewer.refresh(afterState);
				}
			});
			return true;
		}
		
		for(int i = 0; i < beforeMembers.length; i++) {
			IContributorHandle beforeMember = beforeMembers[i];
			boolean found = false;
			for(int j = 0; j < afterMembers.length; j++) {
				if(beforeMember.sameItemId(afterMembers[j])) {
					found = true;
					break;
				}
			}
			if(!found) {
				updateViewer(new Runnable() {
					public void run() {
						fTreeViewer.refresh(afterState);
					}
				});
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Runs the runnable asynchronously on the display thread. The viewer and control are checked
	 * before posting and again inside, because dispose or widget disposal can happen in between.
	 */
	private void updateViewer(final Runnable runnable) {
		if(fTreeViewer == null) {
			return;
		}
		
		final Control control = fTreeViewer.getControl();
		if(control == null || control.isDisposed()) {
			return;
		}
		control.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if(fTreeViewer == null) {
					return;
				}
				Control control = fTreeViewer.getControl();
				if(control == null || control.isDisposed()) {
					return;
				}
				else {
					runnable.run();
				}
			}
		});
	}
	
	/**
	 * Clears the cache under the lock, then refreshes the root on the UI thread. That refresh sees
	 * fTeamAreas as null, so getChildren starts a new deferred fetch.
	 */
	public void queueFullRefresh() {
		synchronized(fCacheLock) {
			fTeamAreas = null;
		}
		updateViewer(new Runnable() {
			public void run() {
				fTreeViewer.refresh(fDomain);
			}
		});
	}
}
