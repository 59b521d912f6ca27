/*
 * Keeps, for each team repository, the list of project areas the user has connected. For each of
 * those areas it also keeps whether it is selected, its display name, all its team areas and its
 * selected team areas, and it persists all of this as an XML memento string in the plugin's
 * preference store. A single lazily created instance registers repository, login-state,
 * item-change and preference listeners, which keep the maps in step with the server and send
 * ConnectedProjectAreaRegistryChangeEvent objects to registered listeners. Public mutators change
 * the maps under the instance lock, then call saveState, then notify. Saved state is loaded at
 * construction, and a background job replaces the cached handles with full items once a repository
 * is logged in without error.
 */
package com.ibm.team.process.rcp.ui.teamnavigator;

import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.process.common.TeamAreaHierarchyException;
import com.ibm.team.process.internal.client.IProcessInternalClientService;
import com.ibm.team.process.internal.rcp.ui.ConnectedProjectAreaRegistryChangeEvent;
import com.ibm.team.process.internal.rcp.ui.ItemHandleAwareHashSet;
import com.ibm.team.process.internal.rcp.ui.ProcessRCPUIPlugin;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.IEvent;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.PropertyChangeEvent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;

/**
 * Obtained only through getDefault, since the constructor is private. Name and team-area maps are
 * keyed by getUniqueKey, while the repository map and the selected set hold the handles
 * themselves.
 */
public class ConnectedProjectAreaRegistry implements IConnectedProjectAreaRegistry {
	/**
	 * Preference key under which saveState stores the serialized memento; restoreStateFromMemento
	 * reads it back from the instance-scope node of the same plugin id.
	 */
	public static final String CONNECTED_PROJECT_AREAS_MEMENTO = "connectedProjectAreasMemento"; //$NON-NLS-1$
	
	/**
	 * Root element of the memento. Each child named CONNECTED_PROJECT_AREA describes one project
	 * area, and its own children named SELECTED_TEAM_AREA and TEAM_AREA each carry one team area
	 * UUID.
	 */
	private static final String CONNECTED_PROJECT_AREAS = "connectedProjectAreas";  //$NON-NLS-1$
	private static final String CONNECTED_PROJECT_AREA = "connectedProjectArea";  //$NON-NLS-1$
	private static final String SELECTED_TEAM_AREA = "selectedTeamArea";  //$NON-NLS-1$
	private static final String TEAM_AREA = "teamArea";  //$NON-NLS-1$
	
	/**
	 * saveState writes only the repository id. setStateFromMemento still checks the URI key first
	 * and uses the id only when no URI is present.
	 */
	private static final String KEY_REPOSITORY_ID = "repositoryId"; //$NON-NLS-1$
	private static final String KEY_REPOSITORY_URI = "repositoryURI"; //$NON-NLS-1$
	/**
	 * Used by project area children and team area children alike to hold the item UUID string.
	 */
	private static final String KEY_AREA_UUID = "projectAreaUUID"; //$NON-NLS-1$
	private static final String KEY_PROJECT_AREA_NAME = "projectAreaName"; //$NON-NLS-1$
	/**
	 * Written as String.valueOf of a boolean and read with Boolean.parseBoolean, so a missing
	 * attribute restores the area as not selected.
	 */
	private static final String KEY_PROJECT_AREA_SELECTED = "projectAreaSelected";  //$NON-NLS-1$
	/**
	 * Zero-length result shared by every call of fetchConnectedProjectAreas that has nothing to
	 * return.
	 */
	private static final IProjectAreaHandle[] EMPTY = new IProjectAreaHandle[0];
	
	/**
	 * A private implementation of the team repository listener.
	 */
	private ITeamRepositoryService.IRepositoryServiceListener fRepositoryListener =
		new ITeamRepositoryService.IRepositoryServiceListener() {
			
			// Hooks this repository into the state and item-change listeners and sends a
			// repository-level event. Cached areas are not restored here; that happens once the
			// state listener sees a login without error.
			public void addedRepository(ITeamRepository teamRepository) {
				teamRepository.addGenericListener("state", fStateListener);  //$NON-NLS-1$
				teamRepository.addGenericListener("error_state", fStateListener);  //$NON-NLS-1$
				teamRepository.itemManager().addItemChangeListener(IProjectArea.ITEM_TYPE, fItemChangeListener);
				// need this in case team areas are changed but project areas are not changed
				teamRepository.itemManager().addItemChangeListener(ITeamArea.ITEM_TYPE, fItemChangeListener);
				// Qualified with the outer class so the call reaches the registry's own notify
				// method rather than anything on the anonymous listener.
				ConnectedProjectAreaRegistry.this.notifyListeners(teamRepository, null);
			}

			// Detaches the same four listeners that addedRepository attached. The map entry, the
			// selections and the notification only change when the repository had an entry in
			// fRepositoriesToProjectAreas.
			public void removedRepository(ITeamRepository teamRepository) {
				teamRepository.removeGenericListener("state", fStateListener);  //$NON-NLS-1$
				teamRepository.removeGenericListener("error_state", fStateListener);  //$NON-NLS-1$
				teamRepository.itemManager().removeItemChangeListener(IProjectArea.ITEM_TYPE, fItemChangeListener);
				teamRepository.itemManager().removeItemChangeListener(ITeamArea.ITEM_TYPE, fItemChangeListener);
				// Locks the registry instance, not the anonymous listener, because the maps are
				// guarded by the registry's monitor.
				synchronized (ConnectedProjectAreaRegistry.this) {
					if (fRepositoriesToProjectAreas.remove(teamRepository) != null) {
						removeSelectedProjectAreas(teamRepository);
						ConnectedProjectAreaRegistry.this.notifyListeners(teamRepository, null);
					}
				}
			}
	};

	/**
	 * Remove all selected projects belonging to the passed
	 * repository
	 * @param teamRepository The repository
	 */
	private void removeSelectedProjectAreas(ITeamRepository teamRepository) {
		// Reentrant when reached from removedRepository, which already holds this lock.
		synchronized (this) {
			Iterator selectedProjectAreas = fSelectedProjectAreas.iterator();
			while (selectedProjectAreas.hasNext()) {
				IProjectAreaHandle projectArea = (IProjectAreaHandle) selectedProjectAreas
						.next();
				ITeamRepository repo = (ITeamRepository) projectArea.getOrigin();
				// Matches on repository id rather than on object identity, so a selected handle
				// whose origin is a different repository object with the same id is removed too.
				// Each selected handle must have a repository origin, because it is cast and
				// dereferenced.
				if (repo.getId().equals(teamRepository.getId())) {
					selectedProjectAreas.remove();
				}
			}
		}
	}

	/**
	 * The team repository state listener.
	 */
	private IListener fStateListener =
		new IListener() {
				// Only PropertyChangeEvents whose source is a repository are handled; everything
				// else in the batch is skipped.
				public void handleEvents(List eventBatch) {
					Iterator iterator = eventBatch.iterator();
					for ( ; iterator.hasNext(); ) {
						IEvent event = (IEvent) iterator.next();
						if (!(event instanceof PropertyChangeEvent)) {
							continue;
						}
						PropertyChangeEvent propEvent = (PropertyChangeEvent) event;
						if (!(event.getEventSource() instanceof ITeamRepository)) {
							continue;
						}
						// The new value is unboxed before the property name is checked, so both
						// observed properties must carry Integer values.
						int newState = ((Integer) propEvent.getNewValue()).intValue();
						// The property name is compared by reference with the same literals that
						// were used when the listener was registered.
						if (propEvent.getProperty() == "state") { //$NON-NLS-1$
							// Transitions into the states 0 and 2 are ignored
							if (newState != 0 && newState != 2) {
								ITeamRepository teamRepository = (ITeamRepository) event.getEventSource();
								// Restore the state once logged in without errors, otherwise
								// just let the listeners refresh
								if (teamRepository.loggedIn() && teamRepository.getErrorState() == 0) {
									// Restoring schedules a job that fetches full items and
									// notifies when it finishes. The else branch only sends a
									// repository-level refresh.
									restoreStateForRepository(teamRepository);
								}
								else {
									notifyListeners(teamRepository, null);
								}
							}
							continue;
						}
						if (propEvent.getProperty() == "error_state") { //$NON-NLS-1$
							// Only a transition between zero and non-zero matters. For example,
							// old 0 and new 3 sends a refresh, old 3 and new 0 restores state, and
							// old 3 and new 5 does nothing.
							int oldState = ((Integer) propEvent.getOldValue()).intValue();
							if (oldState != 0 && newState == 0) {
								// Restore the connected project areas if the error has cleared
								ITeamRepository teamRepository = (ITeamRepository) event.getEventSource();
								// If we are logged in and the error state is now clear, restore the
								// state.
								if (teamRepository.loggedIn()) {
									restoreStateForRepository(teamRepository);
								}
							} else if (oldState == 0 && newState != 0) {
								// Let the listeners of the ConnectedProjectAreaRegistry know
								// that a refresh is needed after an error occurred
								ITeamRepository teamRepository = (ITeamRepository) event.getEventSource();
								if (teamRepository.loggedIn()) {
									notifyListeners(teamRepository, null);
								}
							}
						}
					}
				}
		};
	
	/**
	 * The list of connected project area registry listeners.
	 */
	private ListenerList fListeners;
	
	/**
	 * The list of selected project areas.
	 */
	private ItemHandleAwareHashSet fSelectedProjectAreas;
	
	/**
	 * Map from a team repository to a list of project areas that are currently connected
	 * to the registry.
	 */
	private Map<ITeamRepository, List> fRepositoriesToProjectAreas;
	
	/**
	 * Map from a project area to the list of selected team areas for that project area.
	 */
	private Map<String, List> fProjectAreasToSelectedTeamAreas;
	
	/**
	 * Map from a project area to the list of team areas for that project area.
	 */
	private Map<String, List> fProjectAreasToTeamAreas;
	
	/**
	 * Maps a unique area key to the project area's display name. It is filled from full items,
	 * from the memento or from add calls, read by getProjectAreaName, and written out by
	 * saveState.
	 */
	private Map fNames;
	
	/**
	 * The default instance of the registry.
	 */
	private static ConnectedProjectAreaRegistry fgDefault = null;

	/**
	 * Reacts only to the show-archived preference. It first sends a hierarchy event for every
	 * connected area so trees rebuild, then an archive-state event for each connected area that
	 * the item manager's cache reports as archived.
	 */
	private IPropertyChangeListener fPropertyChangeListener = new IPropertyChangeListener() {
		public void propertyChange(org.eclipse.jface.util.PropertyChangeEvent event) {
			String property = event.getProperty();
			if ("teamArtifactsNavigator.showArchived".equals(property)) { //$NON-NLS-1$
				// ALL_PROJECT_AREAS still drops areas that are known but fail no filter, so this
				// list holds every connected area for logged-in repositories and the raw handles
				// for the others.
				List connectedProjectAreas = getConnectedProjectAreas(null, ALL_PROJECT_AREAS);
				Iterator iter = connectedProjectAreas.iterator();
				while (iter.hasNext()) {
					IProjectAreaHandle projectArea = (IProjectAreaHandle) iter.next();
					notifyListenersForHierarchyChange(projectArea, Collections.singletonList(projectArea));
				}
				
				// The new value is read from the preference store, not from the event, and decides
				// whether type 8 or type 9 is sent below.
				boolean includeArchived = ProcessRCPUIPlugin.getDefault().getPreferenceStore().getBoolean("teamArtifactsNavigator.showArchived"); //$NON-NLS-1$
				
				connectedProjectAreas = getConnectedProjectAreas(null, ARCHIVED_PROJECT_AREAS);
				iter = connectedProjectAreas.iterator();
				while (iter.hasNext()) {
					IProjectAreaHandle projectArea = (IProjectAreaHandle) iter.next();
					notifyListenersForArchiveStateChange(projectArea, includeArchived);
				}
			}			
		}
	};
	
	/**
	 * Registered for both the project area and the team area item types. Deleted project areas are
	 * collected and removed in one call after the loop, and that call also saves state and
	 * notifies once per removed area.
	 */
	private ISharedItemChangeListener fItemChangeListener = new ISharedItemChangeListener() {

		public void itemsChanged(List events) {
			List toRemove = new ArrayList();
			Iterator iter = events.iterator();
			while (iter.hasNext()) {
				ISharedItemChangeEvent event = (ISharedItemChangeEvent) iter.next();
				// Project area events are classified by which of name, initialization and archive
				// state changed; team area events go to teamAreaChanged.
				if (event.getSharedItem() instanceof IProjectArea) {
					IProjectArea beforeArea = (IProjectArea)event.getBeforeState();
					IProjectArea afterArea = (IProjectArea)event.getAfterState();
					// Ignore project areas without a complete before state
					if (beforeArea == null || !ProcessCommon.requiredPropertiesSet(beforeArea, 0))
						continue;
					// A null after-state means the project area was deleted. Its before-state is
					// queued, and removal later matches it by item id.
					if (afterArea == null) {
						toRemove.add(beforeArea);
						continue;
					}
					// Ignore the change if the new area does not have its required properties set
					if (!ProcessCommon.requiredPropertiesSet(afterArea, 0))
						continue;
					
					boolean nameChanged = !beforeArea.getName().equals(afterArea.getName());
					// XOR is true whenever the initialized flag flipped in either direction.
					boolean initialized = (beforeArea.isInitialized() ^ afterArea.isInitialized());
					// When none of the three properties changed, only the team area hierarchy is
					// compared. An event is sent only if determineTeamAreaHierarchyChanges returns
					// a list.
					if (!nameChanged && !initialized && beforeArea.isArchived() == afterArea.isArchived()) {
						List hierarchyChanges = determineTeamAreaHierarchyChanges(beforeArea, afterArea);
						if (hierarchyChanges != null)
							notifyListenersForHierarchyChange(afterArea, hierarchyChanges);
						continue;
					}
					// A rename refreshes the cached name and asks listeners to re-sort. When name
					// and initialization both changed, only this branch runs.
					if (nameChanged) {
						updateProjectAreaName(afterArea);
						ConnectedProjectAreaRegistryChangeEvent changeEvent = new ConnectedProjectAreaRegistryChangeEvent();
						changeEvent.setProjectArea(afterArea);
						changeEvent.setResortRequired(true);
						notifyListeners(changeEvent);
					} else if (initialized) {
						String key = getUniqueKey(afterArea);
						List selectedTeamAreas = new ArrayList((List)afterArea.getTeamAreas());
						fProjectAreasToTeamAreas.put(key, selectedTeamAreas);
						fProjectAreasToSelectedTeamAreas.put(key, selectedTeamAreas);
						notifyListeners(afterArea);
					}
					
				} else if (event.getSharedItem() instanceof ITeamArea) {
					ITeamArea teamArea = (ITeamArea)event.getSharedItem();
					// Team area events are ignored until the shared item has its required
					// properties set.
					if (!ProcessCommon.requiredPropertiesSet(teamArea, 0))
						continue;
					teamAreaChanged(event);
				}
			}
			// Called even when toRemove is empty, so the public overload also saves state after
			// every batch.
			removeConnectedProjectAreas(toRemove);
		}

		// Handles exactly three cases: deletion, addition, and a change in archived state. Any
		// other team area change is ignored.
		private void teamAreaChanged(ISharedItemChangeEvent event) {
			ITeamArea after = (ITeamArea)event.getAfterState();
			ITeamArea before = (ITeamArea)event.getBeforeState();
			if (after == null) {
				// A team area has been deleted.
				IProjectAreaHandle projectArea = before.getProjectArea();
				if (!isConnectedProjectArea(projectArea))
					return;
				removeTeamArea(projectArea, before, true);
			} else if (before == null) {
				// A new team area has been added
				IProjectAreaHandle projectArea = after.getProjectArea();
				if (!isConnectedProjectArea(projectArea))
					return;
				// An added team area is appended to the all-team-areas list unless an entry with
				// the same item id is already there. If the project area has no entry yet, a new
				// list is created for it.
				String key = getUniqueKey(projectArea);
				List teamAreas = fProjectAreasToTeamAreas.get(key);
				if (teamAreas == null) {
					// We don't currently have a registry entry. Create one.
					teamAreas = new ArrayList();
					fProjectAreasToTeamAreas.put(key, teamAreas);
				} else {
					// We already have it
					Iterator iter = teamAreas.iterator();
					while (iter.hasNext()) {
						ITeamAreaHandle handle = (ITeamAreaHandle) iter.next();
						if (handle.sameItemId(after)) 
							return;
					}
				}
				// Add the team area to the all-team-areas registry
				teamAreas.add(after);
				// Add the team area to the selected team areas registry
				addSelectedTeamArea(after.getProjectArea(), after, true);
			} else if (before.isArchived() != after.isArchived()) {
				// Archive state has changed. Nothing to do if the containing project area is archived
				IProjectAreaHandle projectArea = after.getProjectArea();
				IItemManager itemManager = ((ITeamRepository)projectArea.getOrigin()).itemManager();
				// Only the cached project area is consulted, so an unknown project area counts as
				// not archived and listeners are notified.
				IProjectArea projectAreaState = (IProjectArea) itemManager.getSharedItemIfKnown(projectArea);
				if (projectAreaState == null || !projectAreaState.isArchived()) {
					// The project area is either unknown or is not archived, so the
					// listeners need to recompute the archive state of the team area.
					notifyListeners(projectArea);
				}
			}
		}
		
		// Returns null when nothing changed or the hierarchy cannot be read. Returns a one-element
		// list holding the project area when the number of roots differs or a root's parent
		// presence differs, which asks for a full rebuild. Otherwise it returns the team areas
		// affected below the roots. For example, before roots {X, Y} and after roots {X} yields
		// [afterArea].
		private List determineTeamAreaHierarchyChanges(IProjectArea beforeArea, IProjectArea afterArea) {
			try {
				ITeamAreaHierarchy beforeHierarchy = beforeArea.getTeamAreaHierarchy();
				ITeamAreaHierarchy hierarchy = afterArea.getTeamAreaHierarchy();
				Set beforeRoots = beforeHierarchy.getRoots();
				Set roots = hierarchy.getRoots();
				if (beforeRoots.size() != roots.size())
					return Collections.singletonList(afterArea);
				Iterator iter = roots.iterator();
				while (iter.hasNext()) {
					ITeamAreaHandle root = (ITeamAreaHandle) iter.next();
					// The parent is looked up in both hierarchies. A root that had a parent
					// before, or gains one now, counts as a structural change.
					ITeamAreaHandle parent = hierarchy.getParent(root);
					ITeamAreaHandle beforeParent = beforeHierarchy.getParent(root);
					if ((parent == null && beforeParent != null) || (parent != null && beforeParent == null ))
						return Collections.singletonList(afterArea);
				}
				List hierarchyChanges = new ArrayList();
				determineTeamAreaHierarchyChanges(beforeHierarchy, hierarchy, roots, hierarchyChanges);
				// An empty list becomes null, so the caller sends no event.
				return hierarchyChanges.isEmpty() ? null : hierarchyChanges;
			} catch (TeamAreaHierarchyException e) {
				return null;
			}
		}
		
		// Walks the after-hierarchy depth-first from the given set. When a team's parent changed,
		// both the new and the old parent are added. When its child count changed, the team itself
		// is added, but only if it had a parent in the before-hierarchy. For example, team T under
		// P going from 2 to 3 children adds T.
		private void determineTeamAreaHierarchyChanges(
				ITeamAreaHierarchy beforeHierarchy,
				ITeamAreaHierarchy hierarchy, Set root,
				List hierarchyChanges) {
			Iterator iter = root.iterator();
			while (iter.hasNext()) {
				ITeamAreaHandle teamArea = (ITeamAreaHandle) iter.next();
				try {
					ITeamAreaHandle parent = hierarchy.getParent(teamArea);
					ITeamAreaHandle beforeParent = beforeHierarchy.getParent(teamArea);
					if (parent != null && beforeParent != null && !parent.sameItemId(beforeParent)) {
						hierarchyChanges.add(parent);
						hierarchyChanges.add(beforeParent);
					}
					// Teams present only in the before-hierarchy are never visited, because
					// recursion follows the after-hierarchy's children.
					Set children = hierarchy.getChildren(teamArea);
					Set beforeChildren = beforeHierarchy.getChildren(teamArea);
					if (children.size() != beforeChildren.size()) {
						// Despite its name, this is the team's own parent in the before-hierarchy,
						// so count changes on root-level teams are not reported here.
						ITeamAreaHandle beforeGrandParent = beforeHierarchy.getParent(teamArea);
						if (beforeGrandParent != null) {
							hierarchyChanges.add(teamArea);
						}
					}
					// A hierarchy exception for one team skips that team and its subtree; its
					// siblings are still checked.
					determineTeamAreaHierarchyChanges(beforeHierarchy, hierarchy, children, hierarchyChanges);
				} catch (TeamAreaHierarchyException e) {
				}
			}
		}

	};
	
	/**
	 * All maps are created before init, because init restores the memento into them and registers
	 * listeners that may fire at once.
	 */
	private ConnectedProjectAreaRegistry() {
		fListeners = new ListenerList();
		
		fRepositoriesToProjectAreas = new HashMap<ITeamRepository, List>();
		fProjectAreasToSelectedTeamAreas = new HashMap<String, List>();
		fProjectAreasToTeamAreas = new HashMap<String, List>();
		fSelectedProjectAreas = new ItemHandleAwareHashSet();
		fNames = new HashMap();
		init();
	}
	
	/**
	 * Returns null while the plugin instance is absent. Otherwise it creates the registry on the
	 * first call, which restores saved state and hooks listeners, and returns that same instance
	 * until disposeDefault clears it.
	 */
	public static ConnectedProjectAreaRegistry getDefault() {
		if (ProcessRCPUIPlugin.getDefault() == null)
			return null;
		
		if (fgDefault == null)
			fgDefault = new ConnectedProjectAreaRegistry();
		return fgDefault;
	}
	
	public List getConnectedProjectAreas(ITeamRepository teamRepository) {
			// Reads the show-archived preference from the plugin's instance-scope node, with false
			// as the default.
			IEclipsePreferences store = new InstanceScope().getNode("com.ibm.team.process.rcp.ui"); //$NON-NLS-1$
			boolean isShowArchived = store.getBoolean("teamArtifactsNavigator.showArchived", Boolean.FALSE); //$NON-NLS-1$

			return getConnectedProjectAreas(teamRepository, isShowArchived);
	}
	
	public List getConnectedProjectAreas(ITeamRepository teamRepository, boolean isShowArchived) {
		return getConnectedProjectAreas(teamRepository, isShowArchived ? ALL_PROJECT_AREAS : NOT_ARCHIVED_PROJECT_AREAS);
	}
	
	/**
	 * Filter codes understood only by the private getConnectedProjectAreas overloads.
	 */
	private static final int NOT_ARCHIVED_PROJECT_AREAS = 0;
	private static final int ARCHIVED_PROJECT_AREAS = 1;
	private static final int ALL_PROJECT_AREAS = 2;

	/**
	 * With a null repository, the lists of every repository are copied under the lock and then
	 * resolved outside it. Each result is a new list, so callers may change it freely.
	 */
	private List getConnectedProjectAreas(ITeamRepository teamRepository, int archived) {
		if (teamRepository == null) {
			List listsOfProjectAreas;
			synchronized (this) {
				listsOfProjectAreas = new ArrayList(fRepositoriesToProjectAreas.values());
			}

			List originals = new ArrayList();
			Iterator i = listsOfProjectAreas.iterator();
			while (i.hasNext()) {
				Iterator connection = ((List) i.next()).iterator();
				getConnectedProjectAreas(originals, connection, archived);
			}
			
			return originals;
		}
		
		List tempProjectAreas = fRepositoriesToProjectAreas.get(teamRepository);
		// An unknown repository yields a new empty list, not null.
		if (tempProjectAreas == null) return new ArrayList();
			
		synchronized (this) {
			tempProjectAreas = new ArrayList(tempProjectAreas);
		}
		List originals = new ArrayList(tempProjectAreas.size());
		getConnectedProjectAreas(originals, tempProjectAreas.iterator(), archived);
			
		return originals;
	}
	
	/**
	 * For a repository that is logged out or in error, no archive filter is applied: the full
	 * state's handle or the bare handle is added. Otherwise the cached shared item decides. An
	 * archived area that is known is dropped under NOT_ARCHIVED_PROJECT_AREAS, while an area
	 * missing from the cache is always added as its handle.
	 */
	private void getConnectedProjectAreas(List originals, Iterator connection, int archived) {
		while (connection.hasNext()) {
			IProjectAreaHandle temp = (IProjectAreaHandle)connection.next();
			ITeamRepository repo = (ITeamRepository)temp.getOrigin();
			if (!repo.loggedIn() || repo.getErrorState() != 0) {
				if (temp.hasFullState()) {
					originals.add(temp.getFullState().getItemHandle());
				} else {
					originals.add(temp);
				}
				continue;
			}
			
			IItemManager itemManager = repo.itemManager();
			IItem full = itemManager.getSharedItemIfKnown(temp);
			if (full != null) {
				switch (archived) {
				case ALL_PROJECT_AREAS:
					originals.add(full);
					break;
				case ARCHIVED_PROJECT_AREAS:
					if (((IProcessArea) full).isArchived())
						originals.add(full);
					break;
				case NOT_ARCHIVED_PROJECT_AREAS:
					if (!((IProcessArea) full).isArchived())
						originals.add(full);
					break;
				}
			}
			else {
				originals.add(temp);
			}
		}
	}
	
	/**
	 * Fetches full project areas from the server, refreshes their names and drops archived ones
	 * unless showArchivedFlag is set. Areas the fetch returns as null are removed from the
	 * registry. On a fetch failure, silent falls back to the cached list and non-silent rethrows.
	 * For an unavailable repository, silent returns the cached list and non-silent returns EMPTY.
	 */
	public IProjectAreaHandle[] fetchConnectedProjectAreas(ITeamRepository repo, boolean silent, boolean showArchivedFlag, IProgressMonitor monitor) throws TeamRepositoryException {
		if (monitor == null)
			monitor = new NullProgressMonitor();
		
		IProjectAreaHandle[] items = EMPTY;
		List projectAreas = getConnectedProjectAreas(repo, showArchivedFlag);
		if (!projectAreas.isEmpty()) {
			
			if (repo.loggedIn() && repo.getErrorState() == 0) {
				try {
					IItemManager mgr = repo.itemManager();
					List fetched = mgr.fetchCompleteItems(projectAreas, 1, monitor);
					// index walks the originally requested list in step with the fetched one, so a
					// null at position i is mapped back to the handle requested at position i.
					int index=0;
					List toRemove = new ArrayList();
					Iterator iter = fetched.iterator();
					while (iter.hasNext()) {
						IProjectArea projectArea = (IProjectArea)iter.next();
						if (projectArea == null) {
							iter.remove();
							toRemove.add(projectAreas.get(index));
						} else {
							fNames.put(getUniqueKey(projectArea), projectArea.getName());
							if (!showArchivedFlag && projectArea.isArchived()) {
								iter.remove();
							}
						}
						index++;
					}		
					items = (IProjectAreaHandle[]) fetched
							.toArray(new IProjectArea[fetched.size()]);
					// Runs after the result array is built. Each removal notifies listeners, and
					// state is then saved once.
					removeConnectedProjectAreas(toRemove);
				} catch(TeamRepositoryException ex) {
					if (!silent)
						throw ex;
					// Re-reads the cache, because the failed fetch may have happened after other
					// threads changed it.
					projectAreas = getConnectedProjectAreas(repo, showArchivedFlag);
					items = (IProjectAreaHandle[]) projectAreas
							.toArray(new IProjectAreaHandle[projectAreas.size()]);
				}
			} else if(silent) {
				items = (IProjectAreaHandle[]) projectAreas
						.toArray(new IProjectAreaHandle[projectAreas.size()]);
			}
		}
		
		return items;
	}
	
	/**
	 * Replaces the repository's list wholesale. Every previously connected area loses its
	 * selection, name and team-area entries. Every new area becomes selected with all its team
	 * areas selected. Elements must be full IProjectArea items, since names and team areas are
	 * read from them.
	 */
	public void setConnectedProjectAreas(ITeamRepository repo, List areas) {
			List oldList;
			synchronized (this) {
				oldList = fRepositoriesToProjectAreas.get(repo);
				fRepositoriesToProjectAreas.put(repo, new ArrayList(areas));
			
				// Clear the state of the previously connected project areas
				if (oldList != null) {
					Iterator iter = oldList.iterator();
					while (iter.hasNext()) {
						IProjectAreaHandle area = (IProjectAreaHandle) iter.next();
						fSelectedProjectAreas.remove(area);
						String key = getUniqueKey(area);
						fProjectAreasToTeamAreas.remove(key);
						fProjectAreasToSelectedTeamAreas.remove(key);
						fNames.remove(key);
					}
				}
					
				Iterator iterator = areas.iterator();
				while (iterator.hasNext()) {
					IProjectArea projectArea = (IProjectArea) iterator.next();
					fSelectedProjectAreas.add(projectArea);
					// Take the name and the team areas from the given project area
					String key = getUniqueKey(projectArea);
					fNames.put(key, projectArea.getName());
					fProjectAreasToTeamAreas.put(key, new ArrayList(projectArea.getTeamAreas()));
					fProjectAreasToSelectedTeamAreas.put(key, new ArrayList(projectArea.getTeamAreas()));
				}
			}
			
			// Saving and notifying happen outside the lock, after the maps are consistent.
			saveState();
			
			// Notify listeners that the set of connected project areas has changed
			notifyListeners(repo, oldList);
	}

	public void addListener(IConnectedProjectAreaRegistryListener listener) {
		// ListenerList keeps a listener only once, even if it is added twice.
		fListeners.add(listener);
	}

	public void removeListener(IConnectedProjectAreaRegistryListener listener) {
		fListeners.remove(listener);
	}

	/**
	 * Sends an event carrying only the repository.
	 */
	private void notifyListeners(ITeamRepository repo, List oldList) {
		// Call each listener
		ConnectedProjectAreaRegistryChangeEvent changeEvent = new ConnectedProjectAreaRegistryChangeEvent();
		changeEvent.setTeamRepository(repo);
		notifyListeners(changeEvent);
	}
	
	private void notifyListeners(ConnectedProjectAreaRegistryChangeEvent changeEvent) {
		// Takes a snapshot of the listeners, so adding or removing a listener during dispatch
		// affects only later events. Listeners run on the caller's thread, sometimes while the
		// registry lock is held.
		Object[] listeners = fListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			((IConnectedProjectAreaRegistryListener)listeners[i]).connectedProjectAreaRegistryChanged(changeEvent);
		}
	}
	
	private void notifyListeners(IProjectAreaHandle projectArea, List previouslySelectedTeamAreas) {
		// Call each listener
		ConnectedProjectAreaRegistryChangeEvent changeEvent = new ConnectedProjectAreaRegistryChangeEvent();
		changeEvent.setProjectArea(projectArea);
		changeEvent.setPreviouslySelectedTeamAreas(previouslySelectedTeamAreas);
		notifyListeners(changeEvent);
	}
	
	private void notifyListeners(IProjectAreaHandle projectArea, boolean addition) {
		// Call each listener
		ConnectedProjectAreaRegistryChangeEvent changeEvent = new ConnectedProjectAreaRegistryChangeEvent();
		changeEvent.setProjectArea(projectArea, addition);
		notifyListeners(changeEvent);
	}
	
	private void notifyListeners(IProjectAreaHandle projectArea, ITeamAreaHandle teamArea, boolean addition, boolean sharedItemChange) {
		// Call each listener
		ConnectedProjectAreaRegistryChangeEvent changeEvent = new ConnectedProjectAreaRegistryChangeEvent();
		changeEvent.setProjectArea(projectArea);
		changeEvent.setTeamArea(teamArea, addition, sharedItemChange);
		notifyListeners(changeEvent);
	}
	
	private void notifyListeners(IProjectAreaHandle projectArea) {
		// Call each listener
		ConnectedProjectAreaRegistryChangeEvent changeEvent = new ConnectedProjectAreaRegistryChangeEvent();
		changeEvent.setProjectArea(projectArea);
		notifyListeners(changeEvent);
	}
	
	private void notifyListenersForSelectedProjectAreaChange(ITeamRepository repo) {
		ConnectedProjectAreaRegistryChangeEvent changeEvent = new ConnectedProjectAreaRegistryChangeEvent();
		changeEvent.setSelectedProjectAreasChanged(repo);
		notifyListeners(changeEvent);
	}
	
	private void notifyListenersForHierarchyChange(IProjectAreaHandle projectArea, List hierarchyChanges) {
		ConnectedProjectAreaRegistryChangeEvent changeEvent = new ConnectedProjectAreaRegistryChangeEvent();
		changeEvent.setProjectArea(projectArea);
		// Hierarchy events are type 4 and carry the list built by
		// determineTeamAreaHierarchyChanges, or a one-element list holding the project area for a
		// full rebuild.
		changeEvent.setType(4);
		changeEvent.setHierarchyChanges(hierarchyChanges);
		notifyListeners(changeEvent);
	}
	
	private void notifyListenersForArchiveStateChange(IProjectAreaHandle projectArea, boolean includeArchived) {
		ConnectedProjectAreaRegistryChangeEvent changeEvent = new ConnectedProjectAreaRegistryChangeEvent();
		changeEvent.setProjectArea(projectArea);
		// Type 8 is sent when archived areas are now included, and type 9 when they are hidden.
		if (includeArchived)
			changeEvent.setType(8);
		else
			changeEvent.setType(9);
		notifyListeners(changeEvent);
	}
	
	/**
	 * Connects a full project area with all its team areas selected. State is saved and listeners
	 * are notified only when the area was not already connected.
	 */
	public void addConnectedProjectArea(IProjectArea projectArea) {
		ITeamRepository repo = (ITeamRepository) projectArea.getOrigin();
		List teamAreas = projectArea.getTeamAreas();
		if (addConnectedProjectArea(projectArea,
				repo, 
				projectArea.getName(), teamAreas,
				teamAreas)) {
			saveState();
			notifyListeners(projectArea, true);
		}
	}
	
	/**
	 * Add the project area to the registry and select it.
	 * @param projectArea The project area to add
	 * @param repo The repo the project belongs to
	 * @param name The project area name
	 * @param teamAreas All team areas belonging to the project area
	 * @param selectedTeamAreas The current selected team areas of the project area
	 * @return Whether or not anything was added
	 */
	private synchronized boolean addConnectedProjectArea(IProjectAreaHandle projectArea, ITeamRepository repo, String name, List teamAreas, List selectedTeamAreas) {
		// Only add the project area if it is not already in the registry
		List items = getConnectedProjectAreas(repo);
		// items is a fresh list built by getConnectedProjectAreas. Duplicates are detected against
		// it by item id, and once the new area is appended, this list replaces the repository's
		// stored list.
		Iterator iter = items.iterator();
		while (iter.hasNext()) {
			IProjectAreaHandle connectedArea = (IProjectAreaHandle)iter.next();
			if (connectedArea.sameItemId(projectArea))
				return false;
		}
		items.add(projectArea);
		fSelectedProjectAreas.add(projectArea);
		fRepositoriesToProjectAreas.put(repo, items);
		String key = getUniqueKey(projectArea);
		fNames.put(key, name);
		// Both lists are copied, so later changes to the caller's lists do not reach the registry.
		fProjectAreasToTeamAreas.put(key, new ArrayList(teamAreas));
		fProjectAreasToSelectedTeamAreas.put(key, new ArrayList(selectedTeamAreas));	
		return true;
	}

	public void addSelectedTeamArea(IProjectAreaHandle projectAreaHandle, ITeamArea teamArea) {
		// The project area must already be connected; otherwise AssertionFailedException is thrown
		// before anything changes.
		if (!isConnectedProjectArea(projectAreaHandle))
			throw new AssertionFailedException(Messages.ConnectedProjectAreaRegistry_8);
		addSelectedTeamArea(projectAreaHandle, teamArea, false);
	}
	
	private void addSelectedTeamArea(IProjectAreaHandle projectAreaHandle, ITeamArea teamArea, boolean shareItemChange) {
		synchronized (this) {
			// The list comes from getSelectedTeamAreas, which applies the show-archived
			// preference. That list, with the new team area appended, replaces the stored entry. A
			// team area whose item id is already present returns early without saving or
			// notifying.
			List selectedTeamAreas = getSelectedTeamAreas(projectAreaHandle);
			Iterator iter = selectedTeamAreas.iterator();
			while (iter.hasNext()) {
				ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) iter.next();
				if (teamAreaHandle.sameItemId(teamArea))
					return;
			}
			selectedTeamAreas.add(teamArea);
			fProjectAreasToSelectedTeamAreas.put(getUniqueKey(projectAreaHandle), selectedTeamAreas);
		}
		// Save the state and notify listeners that a team area was added
		saveState();
		notifyListeners(projectAreaHandle, teamArea, true, shareItemChange);
	}
	
	/**
	 * Works copy-on-write so lists already handed out are never changed. The shared-item flag also
	 * removes the team area from the all-team-areas list. Only the first match by item id is
	 * removed. State is not saved here, but listeners are notified even when nothing matched.
	 */
	private void removeTeamArea(IProjectAreaHandle projectAreaHandle, ITeamAreaHandle teamArea, boolean shareItemChange) {
		synchronized (this) {
			String key = getUniqueKey(projectAreaHandle);
			if (shareItemChange) {
				List teamAreas = (List) fProjectAreasToTeamAreas.get(key);
				if (teamAreas != null) {
					teamAreas = new ArrayList(teamAreas);
					Iterator iter = teamAreas.iterator();
					while (iter.hasNext()) {
						ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) iter.next();
						if (teamAreaHandle.sameItemId(teamArea)) {
							iter.remove();
							fProjectAreasToTeamAreas.put(key, teamAreas);
							break;
						}
					}
				}
			}
			List selectedteamAreas = (List) fProjectAreasToSelectedTeamAreas.get(key);
			if (selectedteamAreas != null) {
				selectedteamAreas = new ArrayList(selectedteamAreas);
				Iterator iter = selectedteamAreas.iterator();
				while (iter.hasNext()) {
					ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) iter.next();
					if (teamAreaHandle.sameItemId(teamArea)) {
						iter.remove();
						fProjectAreasToSelectedTeamAreas.put(key, selectedteamAreas);
						break;
					}
				}
			}
		}
		// Notify listeners that a team area was removed
		notifyListeners(projectAreaHandle, teamArea, false, shareItemChange);
	}
	
	public void setSelectedTeamAreas(IProjectAreaHandle projectAreaHandle, List selectedTeamAreas) {
		// The project area must be connected, or AssertionFailedException is thrown.
		if (!isConnectedProjectArea(projectAreaHandle))
			throw new AssertionFailedException(Messages.ConnectedProjectAreaRegistry_9);
		String key = getUniqueKey(projectAreaHandle);
		List previouslySelectedTeamAreas = fProjectAreasToSelectedTeamAreas.get(key);
		fProjectAreasToSelectedTeamAreas.put(key, new ArrayList(selectedTeamAreas));
		saveState();
		// The previous list, or null if there was none, goes to listeners so they can compare the
		// old and new selection.
		notifyListeners(projectAreaHandle, previouslySelectedTeamAreas);
	}
	
	/**
	 * Every entry is checked first, so an unconnected area throws before the selection changes.
	 * Listeners are then told about each repository whose selection differs. For example, old
	 * {A@r1, B@r2} and new {A@r1, C@r3} notifies r2 and r3 but not r1.
	 */
	public void setSelectedProjectAreas(List selectedProjectAreas) {
		Iterator iterator = selectedProjectAreas.iterator();
		while (iterator.hasNext()) {
			Object element = (Object) iterator.next();
			IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) element;
			if (!isConnectedProjectArea(projectAreaHandle))
				throw new AssertionFailedException(Messages.ConnectedProjectAreaRegistry_7);
		}
		
		ItemHandleAwareHashSet oldSelectedProjectAreas = null;
		ItemHandleAwareHashSet newSelectedProjectAreas = new ItemHandleAwareHashSet(selectedProjectAreas);
		
		synchronized (this) {
			oldSelectedProjectAreas = new ItemHandleAwareHashSet(fSelectedProjectAreas);
			fSelectedProjectAreas = new ItemHandleAwareHashSet(newSelectedProjectAreas);
		}
		
		saveState();
		
		// Notify listeners that the selected project areas have changed for given repositories
		Set changedRepositories = new HashSet();
		Iterator it = oldSelectedProjectAreas.iterator();
		while (it.hasNext()) {
			IProjectAreaHandle phandle = (IProjectAreaHandle) it.next();
			if (newSelectedProjectAreas.contains(phandle))
				continue;
			// Handles without an origin cannot be mapped to a repository and are left out of the
			// notification.
			if (phandle.getOrigin() != null) {
				changedRepositories.add(phandle.getOrigin());
			}
		}
		it = newSelectedProjectAreas.iterator();
		while (it.hasNext()) {
			IProjectAreaHandle phandle = (IProjectAreaHandle) it.next();
			if (oldSelectedProjectAreas.contains(phandle))
				continue;
			if (phandle.getOrigin() != null) {
				changedRepositories.add(phandle.getOrigin());
			}
		}
		it = changedRepositories.iterator();
		while (it.hasNext()) {
			ITeamRepository repository = (ITeamRepository) it.next();
			notifyListenersForSelectedProjectAreaChange(repository);
		}
		
	}

	/**
	 * @see IConnectedProjectAreaRegistry#getSelectedTeamAreas(IProjectAreaHandle)
	 */
	public List getSelectedTeamAreas(IProjectAreaHandle projectAreaHandle) {
		IEclipsePreferences store = new InstanceScope().getNode("com.ibm.team.process.rcp.ui"); //$NON-NLS-1$
		boolean isShowArchived = store.getBoolean("teamArtifactsNavigator.showArchived", false); //$NON-NLS-1$

		return getSelectedTeamAreas(projectAreaHandle, isShowArchived);
	}
	
	/**
	 * With includeArchived, returns a copy of the stored handles. Otherwise each handle is
	 * resolved from its own full state or from the item manager cache: archived team areas are
	 * dropped, and unknown ones are kept as handles. A project area with no entry yields a new
	 * empty list.
	 */
	public List getSelectedTeamAreas(IProjectAreaHandle projectAreaHandle, boolean includeArchived) {
		List selectedTeamAreaHandles = (List) fProjectAreasToSelectedTeamAreas.get(getUniqueKey(projectAreaHandle));
		if (selectedTeamAreaHandles == null) 
			return new ArrayList();
		if (includeArchived) {
			synchronized (this) {
				return new ArrayList(selectedTeamAreaHandles);
			}
		}
		
		IItemManager itemManager = ((ITeamRepository)projectAreaHandle.getOrigin()).itemManager();
		synchronized (this) {
			selectedTeamAreaHandles = new ArrayList(selectedTeamAreaHandles);
		}
		List selectedTeamAreas = new ArrayList(selectedTeamAreaHandles.size());
		Iterator iterator = selectedTeamAreaHandles.iterator();
		while (iterator.hasNext()) {
			ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) iterator.next();
			ITeamArea teamArea = null;
			if (teamAreaHandle.hasFullState())
				teamArea = (ITeamArea) teamAreaHandle.getFullState();
			else
				teamArea = (ITeamArea) itemManager.getSharedItemIfKnown(teamAreaHandle);
			if (teamArea != null) {
				if (!teamArea.isArchived()) 
					selectedTeamAreas.add(teamArea);
			} else 
				selectedTeamAreas.add(teamAreaHandle);
		}
		return selectedTeamAreas;
	}
	
	/**
	 * @see IConnectedProjectAreaRegistry#getSelectedProcessAreas(IProjectAreaHandle)
	 */
	public List getSelectedProcessAreas(IProjectAreaHandle projectAreaHandle) {
		IEclipsePreferences store = new InstanceScope().getNode("com.ibm.team.process.rcp.ui"); //$NON-NLS-1$
		boolean isShowArchived = store.getBoolean("teamArtifactsNavigator.showArchived", false); //$NON-NLS-1$
		
		return getSelectedProcessAreas(projectAreaHandle, isShowArchived);
	}
	
	/**
	 * The project area itself is appended last, only if it is connected and selected. When
	 * archived areas are hidden and it is archived, only the team areas are returned. For example,
	 * selected {T1} plus a selected, unarchived project area P gives [T1, P].
	 */
	public List getSelectedProcessAreas(IProjectAreaHandle projectAreaHandle, boolean includeArchived) {
		List achievedSelectedTeamAreas = getSelectedTeamAreas(projectAreaHandle, includeArchived);
		if (isConnectedProjectArea(projectAreaHandle)) {
			if (!includeArchived && isArchived(projectAreaHandle))
				return achievedSelectedTeamAreas;
			// add the project area to the set of selected process areas if it is selected
			if (isSelected(projectAreaHandle))
				achievedSelectedTeamAreas.add(projectAreaHandle);
		}
		return achievedSelectedTeamAreas;
	}
	
	public List getSelectedProjectAreas() {
		IEclipsePreferences store = new InstanceScope().getNode("com.ibm.team.process.rcp.ui"); //$NON-NLS-1$
		boolean isShowArchived = store.getBoolean("teamArtifactsNavigator.showArchived", false); //$NON-NLS-1$

		return getSelectedProjectAreas(isShowArchived);
	}
	
	/**
	 * Follows the same resolution rule as getSelectedTeamAreas: archived areas are dropped unless
	 * included, and areas missing from the cache stay as handles. Going through a set removes
	 * duplicates.
	 */
	public List getSelectedProjectAreas(boolean includeArchived) {
		if (includeArchived) {
			synchronized (this) {
				return new ArrayList(fSelectedProjectAreas);
			}
		}
		
		ItemHandleAwareHashSet selectedProjectAreas = null;
		synchronized (this) {
			selectedProjectAreas = new ItemHandleAwareHashSet(fSelectedProjectAreas);
		}
		ItemHandleAwareHashSet selectedNotArchivedProjectAreas = new ItemHandleAwareHashSet();
		Iterator iterator = selectedProjectAreas.iterator();
		while (iterator.hasNext()) {
			IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) iterator.next();
			IProjectArea projectArea = null;
			if (projectAreaHandle.hasFullState())
				projectArea = (IProjectArea) projectAreaHandle.getFullState();
			else {
				IItemManager itemManager = ((ITeamRepository)projectAreaHandle.getOrigin()).itemManager();
				projectArea = (IProjectArea) itemManager.getSharedItemIfKnown(projectAreaHandle);
			}
			if (projectArea != null) {
				if (!projectArea.isArchived()) 
					selectedNotArchivedProjectAreas.add(projectArea);
			} else 
				selectedNotArchivedProjectAreas.add(projectAreaHandle);
		}
		return new ArrayList(selectedNotArchivedProjectAreas);
	}
	
	/**
	 * A project area that is neither fully loaded nor cached is treated as not archived.
	 */
	private boolean isArchived(IProjectAreaHandle projectAreaHandle) {
			ITeamRepository repo = (ITeamRepository) projectAreaHandle.getOrigin();
			IProjectArea projectArea = null;
			if (projectAreaHandle.hasFullState())
				projectArea = (IProjectArea) projectAreaHandle.getFullState();
			else 
				projectArea = (IProjectArea) repo.itemManager().getSharedItemIfKnown(projectAreaHandle);
			if (projectArea != null)
				return projectArea.isArchived();
			return false;
	}
	
	/**
	 * Shutdown the default instance of the registry, if one exists.
	 */
	public static void disposeDefault() {
		if (fgDefault == null) {
			return;
		}
		
		fgDefault.dispose();
	}
	
	/**
	 * Dispose of the registry, cleaning up associated listeners and maps.
	 */
	private synchronized void dispose() {
		TeamPlatform.getTeamRepositoryService().removeRepositoryServiceListener(fRepositoryListener);
		ITeamRepository[] teamRepositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		for (int i = 0; i < teamRepositories.length; i++) {
			teamRepositories[i].itemManager().removeItemChangeListener(IProjectArea.ITEM_TYPE, fItemChangeListener);
			// need this in case team areas are changed but project areas are not changed
			teamRepositories[i].itemManager().removeItemChangeListener(ITeamArea.ITEM_TYPE, fItemChangeListener);
			teamRepositories[i].removeGenericListener("state", fStateListener);  //$NON-NLS-1$
			teamRepositories[i].removeGenericListener("error_state", fStateListener);  //$NON-NLS-1$
		}
		
		saveState();

		fListeners.clear();
		fSelectedProjectAreas.clear();
		fProjectAreasToSelectedTeamAreas.clear();
		fProjectAreasToTeamAreas.clear();
		fRepositoriesToProjectAreas.clear();
		fNames.clear();
		fgDefault = null;
	}
	
	/**
	 * Save the state of the ConnectedProjectAreaRegistry to a memento.
	 */
	private synchronized void saveState() {
		XMLMemento memento = XMLMemento.createWriteRoot(CONNECTED_PROJECT_AREAS);
		saveState(memento);
		StringWriter writer= new StringWriter();
		try {
			memento.save(writer);
			IPreferenceStore store= ProcessRCPUIPlugin.getDefault().getPreferenceStore();
			store.setValue(CONNECTED_PROJECT_AREAS_MEMENTO, writer.toString());
		} catch (IOException e) {
			ProcessRCPUIPlugin.getDefault().log(e);
		}
	}

	public boolean isSelected(IProjectAreaHandle projectAreaHandle) {
		// A plain membership test on the selected set; it does not check that the area is still
		// connected.
		return fSelectedProjectAreas.contains(projectAreaHandle);
	}
	
	/**
	 * Return whether or not the given Team Area is selected, relative
	 * with the given Project Area.
	 *
	 * @param teamAreaHandle The team area to test selection state of.
	 * @param containingProjectAreaHandle The project area containing the team area.
	 * @return Whether or not the team area is selected.
	 */
	public boolean isSelected(ITeamAreaHandle teamAreaHandle, IProjectAreaHandle containingProjectAreaHandle) {
		// Requires a selected-team-areas entry for the project area, because the stored list is
		// copied directly. Matching is by item id.
		List selectedAreas = new ArrayList((List) fProjectAreasToSelectedTeamAreas.get(getUniqueKey(containingProjectAreaHandle)));
		for (Object elem : selectedAreas)  {
			final ITeamAreaHandle selectedArea = (ITeamAreaHandle)elem;
			if (selectedArea.getItemId().equals(teamAreaHandle.getItemId()))
				return true;
		}
		return false;
	}

	/**
	 * Save the registry state to the given memento.
	 * @param memento Where to save the state.
	 */
	private void saveState(IMemento memento) {
		// Iterate over a copy of the set of team repositories, taken
		// while synchronized
		Iterator repositories = null;
		// The key set is copied under the lock so iteration is not disturbed by concurrent map
		// changes.
		synchronized (this) {
			repositories = new HashSet(fRepositoriesToProjectAreas.keySet()).iterator();
		}
		
		// Iterate over all known team repositories, and operate on its set
		// of connected project areas
		while (repositories.hasNext()) {
			ITeamRepository repository = (ITeamRepository) repositories.next();

			// Repositories without an id are skipped, because the id is the only repository
			// reference written.
			if (repository.getId() == null) {
				continue;
			}
			
			List areas = (List)fRepositoriesToProjectAreas.get(repository);
			if (!areas.isEmpty()) {
				// Iterate over each project area that is connected to, and store it to the given memento.
				Iterator projectAreas = areas.iterator();

				while (projectAreas.hasNext()) {
					IMemento connected = memento.createChild(CONNECTED_PROJECT_AREA);

					IProjectAreaHandle projectArea = (IProjectAreaHandle) projectAreas.next();					
					// For each connected area this writes the repository id, the area UUID, the
					// cached name and the selection flag, followed by one child per selected team
					// area and one per team area.
					connected.putString(KEY_REPOSITORY_ID, repository.getId().getUuidValue());

					String key = getUniqueKey(projectArea);
					connected.putString(KEY_AREA_UUID, projectArea.getItemId().getUuidValue());
					connected.putString(KEY_PROJECT_AREA_NAME, (String)fNames.get(key));
					connected.putString(KEY_PROJECT_AREA_SELECTED, String.valueOf(isSelected(projectArea)));
					
					List teamAreas = (List) fProjectAreasToSelectedTeamAreas.get(key);
					if (teamAreas != null) {
						Iterator tAreas = teamAreas.iterator();
						while (tAreas.hasNext()) {
							IMemento selectedTeamArea = connected.createChild(SELECTED_TEAM_AREA);
							ITeamAreaHandle teamArea = (ITeamAreaHandle) tAreas.next();
					
							// Map the team area uuid
							String teamAreaUuidValue = teamArea.getItemId().getUuidValue();					
							selectedTeamArea.putString(KEY_AREA_UUID, teamAreaUuidValue);
						}
					}
					
					teamAreas = (List) fProjectAreasToTeamAreas.get(key);
					if (teamAreas != null) {
						Iterator tAreas = teamAreas.iterator();
						while (tAreas.hasNext()) {
							IMemento teamArea = connected.createChild(TEAM_AREA);
							ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) tAreas.next();
					
							// Map the team area uuid
							String teamAreaUuidValue = teamAreaHandle.getItemId().getUuidValue();					
							teamArea.putString(KEY_AREA_UUID, teamAreaUuidValue);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Initialize the connected project area registry. This loads any previously saved
	 * state from the local eclipse preference store and restores the state for the
	 * repositories that are already logged in.
	 */
	private void init() {
		restoreStateFromMemento();
		TeamPlatform.getTeamRepositoryService().addRepositoryServiceListener(fRepositoryListener);
		ITeamRepository[] teamRepositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		for (int i = 0; i < teamRepositories.length; i++) {
			final ITeamRepository teamRepo = teamRepositories[i];
			if (teamRepo.loggedIn() && teamRepo.getErrorState() == 0) {
				restoreStateForRepository(teamRepo);
			}
			teamRepo.addGenericListener("state", fStateListener); //$NON-NLS-1$
			teamRepo.addGenericListener("error_state", fStateListener); //$NON-NLS-1$
			teamRepo.itemManager().addItemChangeListener(IProjectArea.ITEM_TYPE, fItemChangeListener);
			// need this in case team areas are changed but project areas are not changed
			teamRepo.itemManager().addItemChangeListener(ITeamArea.ITEM_TYPE, fItemChangeListener);
		}
		IPreferenceStore store = ProcessRCPUIPlugin.getDefault().getPreferenceStore();
		// Watches the plugin's preference store for the show-archived toggle.
		store.addPropertyChangeListener(fPropertyChangeListener);
	}
	
	private static transient Log LOGGER= LogFactory.getLog("com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry"); //$NON-NLS-1$
	
	/**
	 * Schedules a job that replaces the repository's cached handles with full items, drops areas
	 * the fetch returns as null, refreshes names, and refetches the selected team areas. The job
	 * runs later without this lock. With no connected areas it notifies at once instead.
	 */
	private synchronized void restoreStateForRepository(ITeamRepository teamRepo) {
		// Get the list of connected project areas for the given repository, and
		// refresh the cached name info for the project areas
		final List projectAreaHandles = fRepositoriesToProjectAreas.get(teamRepo);
		final IPreferenceStore store = ProcessRCPUIPlugin.getDefault().getPreferenceStore();
		if (projectAreaHandles != null && !projectAreaHandles.isEmpty()) {
			Job initJob = new Job(Messages.ConnectedProjectAreaRegistry_10) {
				protected IStatus run(IProgressMonitor monitor) {
					// The rss_feed_accurate preference chooses the branch that also removes areas
					// the current user cannot access.
					boolean isAccurateRssFeedNeeded = store.getBoolean("rss_feed_accurate"); //$NON-NLS-1$
					if (isAccurateRssFeedNeeded) {
						// Remove the project areas the current user has no access to
						LOGGER.info("RSS FEEDS -- Accurate needed --YES"); //$NON-NLS-1$
						try {
							List authorisedProjectArea = new ArrayList();
							List removeOldProjectAreas = new ArrayList();
							List projectAreas = teamRepo.itemManager().fetchCompleteItems(projectAreaHandles, 0, monitor);
							IProcessInternalClientService service = ((IProcessInternalClientService) teamRepo.getClientLibrary(IProcessItemService.class));
							// a JazzAdmin has access to all project areas
							boolean isJazzAdmin = service.assertPermission("JazzAdmins", monitor); //$NON-NLS-1$
							authorisedProjectArea.addAll(service.findAllProjectAreas(IProcessClientService.ALL_PROPERTIES, monitor));
							Iterator prjIterator = projectAreas.iterator();
							while (prjIterator.hasNext()) {
								IProjectArea projectArea = (IProjectArea) prjIterator.next();
								boolean accessible = false;
								if (projectArea == null) {
									prjIterator.remove();
									continue;
								} 
								// The contains test depends on the equality of the fetched project
								// area items.
								if (isJazzAdmin || authorisedProjectArea.contains(projectArea)) {
									accessible = true;
								}
								if (!accessible){
									removeOldProjectAreas.add(projectArea);
								}
								String key = getUniqueKey(projectArea);
								fNames.put(key, projectArea.getName());
								List teamAreaHandles = fProjectAreasToSelectedTeamAreas.get(key);
								if (teamAreaHandles != null) {
									List teamAreas = teamRepo.itemManager().fetchCompleteItems(teamAreaHandles, 0, monitor);
									Iterator tIterator = teamAreas.iterator();
									while (tIterator.hasNext()) {
										ITeamArea teamArea = (ITeamArea) tIterator.next();
										// Team areas the fetch returns as null are dropped, and
										// the stored selection becomes the full team area items.
										if (teamArea == null) {
											tIterator.remove();
										}
									}		
									fProjectAreasToSelectedTeamAreas.put(key, teamAreas);
									// Skips the put below, which otherwise gives areas without a
									// selected entry an empty list.
									continue;
								}
								fProjectAreasToSelectedTeamAreas.put(key, new ArrayList());
							}
							// Set the map of team repositories to fetched project areas. Synchronize on the instance
							// to ensure that the state of the members cannot changed while the maps are in the process of
							// being updated.
							synchronized (ConnectedProjectAreaRegistry.this) {
								// Must happen before the removal below, which looks the areas up
								// in this map by item id.
								fRepositoriesToProjectAreas.put(teamRepo, projectAreas);
							}
							// Inaccessible areas are removed with a notification per area and a
							// save. After that, a repository-level event is sent.
							removeConnectedProjectAreas(removeOldProjectAreas);
							notifyListeners(teamRepo, projectAreaHandles);
							return Status.OK_STATUS;
						} catch (TeamRepositoryException e) {
							// On failure the cached handles stay in place and the job reports an
							// error status.
							return new Status(IStatus.ERROR, "com.ibm.team.process.rcp.ui", IStatus.OK, Messages.ConnectedProjectAreaRegistry_11, e); //$NON-NLS-1$
						}
					} 
					else {
						// No access check needed for the RSS feeds.
						LOGGER.info("RSS FEEDS -- Accurate needed --NO"); //$NON-NLS-1$
						try {
							// Same steps as the branch above, without the access check.
							List projectAreas =  teamRepo.itemManager().fetchCompleteItems(projectAreaHandles, 0, monitor);
							Iterator iterator = projectAreas.iterator();
							while (iterator.hasNext()) {
								IProjectArea projectArea = (IProjectArea) iterator.next();
								if (projectArea == null) {
									// Unknown project area -- assume it has been deleted
									iterator.remove();
									continue;
								}
								String key = getUniqueKey(projectArea);
								fNames.put(key, projectArea.getName());
								List teamAreaHandles = fProjectAreasToSelectedTeamAreas.get(key);
								if (teamAreaHandles != null) {
									List teamAreas = teamRepo.itemManager().fetchCompleteItems(teamAreaHandles, 0, monitor);
									Iterator tIterator = teamAreas.iterator();
									while (tIterator.hasNext()) {
										ITeamArea teamArea = (ITeamArea) tIterator.next();
										if (teamArea == null) {
											tIterator.remove();
										}
									}		
									fProjectAreasToSelectedTeamAreas.put(key, teamAreas);
									continue;
								}
								fProjectAreasToSelectedTeamAreas.put(key, new ArrayList());
							}

							// Set the map of team repositories to fetched project areas. Synchronize on the instance
							// to ensure that the state of the members cannot changed while the maps are in the process of
							// being updated.
							synchronized (ConnectedProjectAreaRegistry.this) {
								fRepositoriesToProjectAreas.put(teamRepo, projectAreas);
							}
							
							notifyListeners(teamRepo, projectAreaHandles);
							return Status.OK_STATUS;
						} catch (TeamRepositoryException e) {
							return new Status(IStatus.ERROR, "com.ibm.team.process.rcp.ui", IStatus.OK, Messages.ConnectedProjectAreaRegistry_11, e); //$NON-NLS-1$
						}					
					}
				}
				
				public boolean belongsTo(Object family) {
					// Lets callers join or cancel all restore jobs through the job manager, using
					// the registry class as the family.
					return (family == ConnectedProjectAreaRegistry.class)  ? true : false;
				}
			};
			initJob.schedule();
		} else {
			// Even when there are no connected project areas, we
			// still want to let listeners know that we've attempted a restore
			// for the given repository.
			notifyListeners(teamRepo, projectAreaHandles);
		}
	}
	
	/**
	 * Restore the state of the connected project area registry.
	 * @param stringMemento The state to restore, in string format.
	 * @param notify Whether or not listeners will get notified about the restored state.
	 * @param maintainProjectAreas Whether or not to maintain already added project areas
	 */
	public synchronized void setStateFromMemento(String stringMemento, boolean notify, boolean maintainProjectAreas) {
		
		// Cache the previous set of project areas so that they can be readded again, if they were
		// already added.
		List previousProjectAreas = null;
		Map previousNames = null;
		Map previousProjectAreasToSelectedTeamAreas = null;
		Map previousProjectAreasToTeamAreas = null;
		// With maintainProjectAreas, the current areas, names and team-area maps are copied before
		// clearing, so they can be reconciled after loading.
		if (maintainProjectAreas) {
			previousProjectAreas = new ArrayList();
			List listsOfProjectAreas = new ArrayList(fRepositoriesToProjectAreas.values());
			Iterator i = listsOfProjectAreas.iterator();
			while (i.hasNext()) {
				List list = (List) i.next();
				previousProjectAreas.addAll(list);
			}
			previousNames = new HashMap(fNames);
			previousProjectAreasToSelectedTeamAreas = new HashMap(fProjectAreasToSelectedTeamAreas);
			previousProjectAreasToTeamAreas = new HashMap(fProjectAreasToTeamAreas);
		}
		
		// Everything is cleared before parsing, so a null, empty or unparseable memento leaves the
		// registry empty, and the early return below skips saving and notifying.
		fSelectedProjectAreas.clear();
		fRepositoriesToProjectAreas.clear();
		fProjectAreasToSelectedTeamAreas.clear();
		fProjectAreasToTeamAreas.clear();
		fNames.clear();
		
		// If there is no memento, then there isn't anything that we need to restore
		IMemento memento = null;
		if (stringMemento != null && stringMemento.length() > 0) {
			try {
				// A parse failure is logged and treated like a missing memento.
				memento = XMLMemento.createReadRoot(new StringReader(stringMemento));
			} catch (WorkbenchException e) {
				ProcessRCPUIPlugin.getDefault().log(e);
			}
		} 
		if (memento == null) return;
		
		IMemento[] connectedMementos = memento.getChildren(CONNECTED_PROJECT_AREA);
		if (connectedMementos == null) return;
		
		for (int i = 0; i < connectedMementos.length; i++) {
			// If the repository uri is set, use the team repository service to find the repository
			// Otherwise, get the repository by id
			IMemento connectedMemento = connectedMementos[i];
			ITeamRepository repo = null;
			// The URI takes precedence over the id. An entry whose repository the service cannot
			// find is skipped entirely.
			if (connectedMemento.getString(KEY_REPOSITORY_URI) != null) {
				String repoURL = connectedMemento.getString(KEY_REPOSITORY_URI);
				repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(repoURL, 4);
			} else {
				String repositoryId = connectedMemento.getString(KEY_REPOSITORY_ID);
				UUID id = UUID.valueOf(repositoryId);
				repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(id);
			}
			if (repo == null) continue;
			
			// Map the project area uuid to a project area handle
			String projectAreaID = connectedMemento.getString(KEY_AREA_UUID);
			UUID uuid = UUID.valueOf(projectAreaID);
			// The handle is created without state, so it carries only the repository and the UUID
			// until a restore job replaces it.
			IProjectAreaHandle projectArea = (IProjectAreaHandle)IProjectArea.ITEM_TYPE.createItemHandle(repo, uuid, null);
			
			String name = connectedMemento.getString(KEY_PROJECT_AREA_NAME);
			boolean selected = Boolean.parseBoolean(connectedMemento.getString(KEY_PROJECT_AREA_SELECTED));
			
			String key = getUniqueKey(projectArea);
			fNames.put(key, name);
			
			// Copy-on-write, so lists already handed out for this repository are not changed.
			List items = fRepositoriesToProjectAreas.get(repo);
			if (items == null) {
				items = new ArrayList();
			} else {
				items = new ArrayList(items);
			}
			items.add(projectArea);

			fRepositoriesToProjectAreas.put(repo, items);
			
			if (selected) {
				fSelectedProjectAreas.add(projectArea);
			}

			// Children are appended to any existing entry, so two memento children for the same
			// area combine their team areas.
			IMemento[] selectedTeamAreas = connectedMemento.getChildren(SELECTED_TEAM_AREA);
			if (selectedTeamAreas != null) {
				List teamAreas = fProjectAreasToSelectedTeamAreas.get(key);
				if (teamAreas == null) {
					teamAreas = new ArrayList();
				} else {
					teamAreas = new ArrayList(teamAreas);
				}
				for (int j = 0; j < selectedTeamAreas.length; j++) {
					IMemento selectedTeamArea = selectedTeamAreas[j];

					String teamAreaID = selectedTeamArea.getString(KEY_AREA_UUID);	
					uuid = UUID.valueOf(teamAreaID);
					ITeamAreaHandle teamArea = (ITeamAreaHandle)ITeamArea.ITEM_TYPE.createItemHandle(repo, uuid, null);
					teamAreas.add(teamArea);
				}
				fProjectAreasToSelectedTeamAreas.put(key, teamAreas);
			}
			
			IMemento[] teamAreaMementos = connectedMemento.getChildren(TEAM_AREA);
			if (teamAreaMementos != null) {
				List teamAreas = fProjectAreasToTeamAreas.get(key);
				if (teamAreas == null) {
					teamAreas = new ArrayList();
				} else {
					teamAreas = new ArrayList(teamAreas);
				}
				for (int j = 0; j < teamAreaMementos.length; j++) {
					IMemento teamAreaMemento = teamAreaMementos[j];

					String teamAreaID = teamAreaMemento.getString(KEY_AREA_UUID);	
					uuid = UUID.valueOf(teamAreaID);
					ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle)ITeamArea.ITEM_TYPE.createItemHandle(repo, uuid, null);
					teamAreas.add(teamAreaHandle);
				}
				fProjectAreasToTeamAreas.put(key, teamAreas);
			}
		}
		
		if (maintainProjectAreas) {
			maintainProjectAreasAfterSettingStateFromMemento(previousProjectAreas, previousNames, previousProjectAreasToTeamAreas, previousProjectAreasToSelectedTeamAreas);
		}
		
		// Rewrites the stored memento, so entries whose repository could not be resolved are not
		// written back.
		saveState();
		
		if (notify) {
			notifyAfterSettingStateFromMemento();
		}
	}
	
	/**
	 * Sends a repository-level event only for repositories that are logged in without error.
	 */
	private void notifyAfterSettingStateFromMemento() {
		ITeamRepository[] teamRepositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		for (int i = 0; i < teamRepositories.length; i++) {
			final ITeamRepository teamRepo = teamRepositories[i];
			if (teamRepo.loggedIn() && teamRepo.getErrorState() == 0) {
				List projectAreaHandles = fRepositoriesToProjectAreas.get(teamRepo);
				notifyListeners(teamRepo, projectAreaHandles);
			}
		}
	}

	/**
	 * findInPrevious removes the areas common to both lists from both lists. What remains in the
	 * current list came only from the memento and is removed without notification. What remains in
	 * the previous list is re-added with its old name and team areas. For example, previous {A, B}
	 * and memento {B, C} removes C, re-adds A, and keeps B as the memento loaded it.
	 */
	private void maintainProjectAreasAfterSettingStateFromMemento(
			List previousProjectAreas, Map previousNames,
			Map previousProjectAreasToTeamAreas,
			Map previousProjectAreasToSelectedTeamAreas) {
		// Remove any project areas that were removed after setting the state from the memento
		List currentConnected = getConnectedProjectAreas(null);
		List projectAreasToRemove = new ArrayList();
		Iterator currentConnectedIterator = currentConnected.iterator();
		while (currentConnectedIterator.hasNext()) {
			IProjectAreaHandle connected = (IProjectAreaHandle) currentConnectedIterator.next();
			if (!findInPrevious(previousProjectAreas, currentConnectedIterator,
					connected)) {
				projectAreasToRemove.add(connected);
			}
		}

		// No notification per area; the caller's notify flag decides whether repository-level
		// events follow.
		removeConnectedProjectAreas(projectAreasToRemove, false);
		
		// Now, re-add any project areas that were there before setting the state from memento
		Iterator previousProjectAreasIterator = previousProjectAreas.iterator();
		while (previousProjectAreasIterator.hasNext()) {
			IProjectAreaHandle previous = (IProjectAreaHandle) previousProjectAreasIterator.next();
			String projectAreaKey = getUniqueKey(previous);
			addConnectedProjectArea(previous,
					(ITeamRepository) previous.getOrigin(),
					(String) previousNames.get(projectAreaKey),
					(List) previousProjectAreasToTeamAreas.get(projectAreaKey),
					(List) previousProjectAreasToSelectedTeamAreas.get(projectAreaKey));
		}
	}
	
	/**
	 * On a match it removes the entry from the previous list and the current entry through the
	 * caller's iterator. That is how the caller's two lists end up holding only unmatched areas.
	 */
	private boolean findInPrevious(List previousProjectAreas, Iterator currentConnectedIterator, IProjectAreaHandle connected) {
		Iterator previousProjectAreasIterator;
		previousProjectAreasIterator = previousProjectAreas.iterator();
		while (previousProjectAreasIterator.hasNext()) {
			IProjectAreaHandle previous = (IProjectAreaHandle) previousProjectAreasIterator.next();
			if (connected.sameItemId(previous)) {
				previousProjectAreasIterator.remove();
				currentConnectedIterator.remove();
				return true;
			}
		}
		return false;
	}

	/**
	 * Restore registry state from an XML memento.
	 */
	private void restoreStateFromMemento() {
		// Reads the instance-scope node directly, with an empty-string default, and restores
		// without notifying or keeping existing areas.
		IEclipsePreferences store = new InstanceScope().getNode("com.ibm.team.process.rcp.ui"); //$NON-NLS-1$
		String stringMemento = store.get(CONNECTED_PROJECT_AREAS_MEMENTO, ""); //$NON-NLS-1$
		setStateFromMemento(stringMemento, false, false);
	}
	
	/**
	 * Remove these connected project areas
	 * @param projectAreas List of IProjectAreaHandle to be removed
	 */
	public void removeConnectedProjectAreas(List projectAreas) {
		// Notifies once per removed area, then saves once for the whole list.
		removeConnectedProjectAreas(projectAreas, true);
		saveState();
	}

	/**
	 * Remove these connected project areas
	 * @param projectAreas List of IProjectAreaHandle to be removed
	 * @param notifyListeners Whether or not listeners get notified about each removal
	 */
	private synchronized void removeConnectedProjectAreas(List projectAreas, boolean notifyListeners) {
		// Each area is looked up in its origin repository's list and matched by item id, and only
		// the first match is removed. Every entry keyed by it is dropped and the list is replaced
		// copy-on-write. Areas not found are ignored, and notifications are sent while the lock is
		// held.
		Iterator iter = projectAreas.iterator();
		while (iter.hasNext()) {
			IProjectAreaHandle projectArea = (IProjectAreaHandle)iter.next();
			ITeamRepository teamRepository = (ITeamRepository) projectArea.getOrigin();
			List items = (List) fRepositoriesToProjectAreas.get(teamRepository);
			if (items != null) {
				items = new ArrayList(items);
				Iterator items_iter = items.iterator();
				while (items_iter.hasNext()) {
					IProjectAreaHandle item = (IProjectAreaHandle) items_iter.next();
					if (item.sameItemId(projectArea)) {
						fSelectedProjectAreas.remove(projectArea);
						
						String key = getUniqueKey(projectArea);
						fNames.remove(key);
						fProjectAreasToSelectedTeamAreas.remove(key);
						fProjectAreasToTeamAreas.remove(key);
						items_iter.remove();
						fRepositoriesToProjectAreas.put(teamRepository, items);
						if (notifyListeners)
							notifyListeners(projectArea, false);
						break;
					}
				}
			}
		}
	}

	public String getProjectAreaName(IProjectAreaHandle handle) {
		// Returns null for areas without a cached name.
		return (String)fNames.get(getUniqueKey(handle));
	}
	
	private void updateProjectAreaName(IProjectArea area) {
		fNames.put(getUniqueKey(area), area.getName());
	}

	/**
	 * Matches by item id within the list of the handle's origin repository. A repository with no
	 * entry gives false.
	 */
	public boolean isConnectedProjectArea(IProjectAreaHandle item) {
		List items = (List) fRepositoriesToProjectAreas.get(item.getOrigin());
		if (items != null) {
			Iterator iter = items.iterator();
			while (iter.hasNext()) {
				IProjectAreaHandle area = (IProjectAreaHandle) iter.next();
				if (area.sameItemId(item))
					return true;
			}
		}
		return false;
	}

	/**
	 * Search the list of connected project areas in order to find a project
	 * area for which the passed team area is a member of the team area hierarchy
	 * @param teamArea The team area for which the containing project area is desired
	 * @return The containing project area
	 */
	public IProjectArea getConnectedProjectArea(ITeamAreaHandle teamArea) {
		final ITeamRepository repo = (ITeamRepository) teamArea.getOrigin();
		final List projects = (List) fRepositoriesToProjectAreas.get(repo);
		if (projects == null)
			return null;
		Iterator iter = projects.iterator();
		while (iter.hasNext()) {
			IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) iter.next();
			IProjectArea projectArea = (IProjectArea) repo.itemManager().getSharedItemIfKnown(projectAreaHandle);
			if (projectArea == null || !projectArea.isPropertySet(ProcessCommon.getPropertyName(IProjectArea.class, 
					"teamAreaHierarchy"))) //$NON-NLS-1$
				continue;
			Iterator teamAreaIter = projectArea.getTeamAreas().iterator();
			while (teamAreaIter.hasNext()) {
				IItemHandle element = (IItemHandle) teamAreaIter.next();
				if (teamArea.sameItemId(element))
					return projectArea;
			}
		}
		return null;
	}

	/**
	 * Joins the origin repository's id with the item UUID. A handle from repository R with UUID U
	 * gives R's id string followed by U, while a handle without an origin gives U alone, so the
	 * two forms never match. Non-process-area objects yield null.
	 */
	private String getUniqueKey(Object o) {
		String uniqueKey = null;
		if (o instanceof IProcessAreaHandle) { // covers both project area and team area handles
			IProcessAreaHandle handle = (IProcessAreaHandle)o;
			UUID repositoryId = getRepositoryId(handle);
			if (repositoryId != null) {
				uniqueKey = repositoryId + handle.getItemId().getUuidValue();
			} else {
				uniqueKey = handle.getItemId().getUuidValue();
			}
		}
		return uniqueKey;
	}
	
	private UUID getRepositoryId(IItemHandle item) {
		// A null origin yields null, and getUniqueKey then falls back to the UUID alone.
		ITeamRepository repo = (ITeamRepository) item.getOrigin();
		if (repo != null)
			return repo.getId();
		return null;
	}
}
