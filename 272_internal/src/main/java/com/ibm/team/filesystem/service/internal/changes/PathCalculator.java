package com.ibm.team.filesystem.service.internal.changes;

import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.common.internal.dto.ChangeSynopsis;
import com.ibm.team.filesystem.service.internal.ServiceHelper;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.INameItemPair;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.internal.ConfigurationHandle;
import com.ibm.team.scm.common.internal.dto.NameItemPair;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Helper class that calculates the full path to change synopsis items
 * 
 */
public class PathCalculator {

	/*
	 * Map of UUID's to NameItemPairs That contain the ItemID for which the path
	 * is requested and the full FolderHandle list to the root folder
	 */
	private HashMap<UUID, List<INameItemPair>> currentPaths;
	/*
	 * Map of UUID's to NameItemPairs That contain the ItemID for which the path
	 * is requested and the full FolderHandle list to the root folder
	 */
	private HashMap<UUID, List<INameItemPair>> historicPaths;
	/*
	 * Map of UUID's to NameItemPairs That contain the ItemID for which the path
	 * is requested and the full FolderHandle list to the root folder
	 */
	private HashMap<UUID, List<INameItemPair>> derivedPaths; // dynamic
	/**
	 * Both dynamic maps are null outside calculatePaths. getPath reads them, so the private passes
	 * work only from within that method.
	 */
	private HashMap<UUID, List<INameItemPair>> hiddenPaths; // dynamic
	private ISynchronizationTimes[] syncTimes;
	private ServiceHelper services;

	/**
	 * currentPaths and historicPaths are created once and kept across calls. Paths found for one
	 * call are reused by later calls on the same instance and are not queried again. derivedPaths
	 * and hiddenPaths exist only while the public calculatePaths runs.
	 */
	public PathCalculator(ServiceHelper serviceHelper, ISynchronizationTimes[] syncTimes) {
		this.services = serviceHelper;
		this.syncTimes = syncTimes;
		this.currentPaths = new HashMap<UUID, List<INameItemPair>>();
		this.historicPaths = new HashMap<UUID, List<INameItemPair>>();
	}

	/**
	 * Fills the source and destination parent paths of the given changes in place. The collection
	 * itself is copied and not changed; only the ChangeSynopsis objects are updated. A null
	 * connection means no configuration: only the component root path is known and no history is
	 * consulted.
	 */
	public void calculatePaths(IContextHandle connection, IComponentHandle component,
			Collection<ChangeSynopsis> changes)
			throws TeamRepositoryException {
		// Paths derived from the parent paths of the changes during this
		// calculation
		derivedPaths = new HashMap<UUID, List<INameItemPair>>();
		// derived paths for items that might be deleted in one change to
		// satisfy their parent changes
		hiddenPaths = new HashMap<UUID, List<INameItemPair>>();

		ConfigurationHandle configHandle = null;
		ServiceConfigurationProvider provider = null;
		if (connection != null) {
			if (connection instanceof IWorkspaceHandle) {
				IWorkspaceHandle ws = (IWorkspaceHandle) connection;
				configHandle = services.getScmFsService().retrieveConfigHandleFromWorkspace(ws, component);
				provider = ServiceConfigurationProvider.FACTORY.create(ws, component);
			} else {
				// Any connection that is not a workspace is cast to a baseline, so another context
				// type fails here with a ClassCastException.
				IBaselineHandle baseline = (IBaselineHandle) connection;
				configHandle = services.getScmFsService().retrieveConfigHandleFromBaseline(baseline);
				provider = ServiceConfigurationProvider.FACTORY.create(baseline);
			}
		}

		// Working copy; the passes remove changes from it as their paths are completed.
		ArrayList<ChangeSynopsis> all = new ArrayList<ChangeSynopsis>(changes);
		HashMap<UUID, IVersionableHandle> missingAncestors = new HashMap<UUID, IVersionableHandle>();
		HashMap<UUID, IVersionableHandle> hiddenItems = new HashMap<UUID, IVersionableHandle>();
		// Collects the item IDs whose paths must be looked up: the destination parent for type 1,
		// the source parent for type 2, both for type 8, and the item itself for types 4 and 16.
		// Keys are item IDs, so a folder shared by many changes is queried once. A type 32 change
		// without the needed parent goes to hiddenItems; without type 32 the item itself is
		// queried instead.
		for (ChangeSynopsis change : all) {
			if (change.isChangeType(1)) {
				if (change.getDestinationParent() != null) {
					missingAncestors.put(change
							.getDestinationParent().getItemId(), change
							.getDestinationParent());
				} else if (change.isChangeType(32)) {
					hiddenItems.put(change.getItem().getItemId(), change.getItem());
				} else {
					missingAncestors.put(change.getItem()
							.getItemId(), change.getItem());
				}
			} else if (change.isChangeType(2)) {
				if (change.getSourceParent() != null) {
					missingAncestors
							.put(change.getSourceParent().getItemId(),
									change.getSourceParent());
				} else if (change.isChangeType(32)) {
					hiddenItems.put(change.getItem().getItemId(), change.getItem());
				} else {
					missingAncestors.put(change.getItem()
							.getItemId(), change.getItem());
				}
			}
			if (change.isChangeType(8)) {
				if (change.getSourceParent() != null) {
					missingAncestors
							.put(change.getSourceParent().getItemId(),
									change.getSourceParent());
				} else if (change.isChangeType(32)) {
					hiddenItems.put(change.getItem().getItemId(), change.getItem());
				} else {
					missingAncestors.put(change.getItem()
							.getItemId(), change.getItem());
				}
				if (change.getDestinationParent() != null) {
					missingAncestors.put(change
							.getDestinationParent().getItemId(), change
							.getDestinationParent());
				} else if (change.isChangeType(32)) {
					hiddenItems.put(change.getItem().getItemId(), change.getItem());
				} else {
					missingAncestors.put(change.getItem()
							.getItemId(), change.getItem());
				}
			}
			if (change.isChangeType(4)
					|| change.isChangeType(16)) {
				missingAncestors.put(change.getItem().getItemId(), change.getItem());
			}
		}
		// Items with a non-null path from an earlier call are not queried again; items recorded
		// with a null path are.
		removeKnownPaths(missingAncestors, currentPaths);
		removeKnownPaths(hiddenItems, currentPaths);
		removeKnownPaths(missingAncestors, historicPaths);
		removeKnownPaths(hiddenItems, historicPaths);
		removeDuplicates(hiddenItems, missingAncestors);

		IVersionableHandle[] versionableHandles;
		IAncestorReport[] ancestorPaths;
		IVersionableHandle[] hiddenHandles;
		IAncestorReport[] hiddenAncestors;
		// Without a configuration nothing can be located, so the only known path is the component
		// root, kept in currentPaths.
		if (configHandle == null) {
			versionableHandles = new IVersionableHandle[1];
			ancestorPaths = new IAncestorReport[1];
			getComponentRootAncestorPath(component, versionableHandles,
					ancestorPaths);
			hiddenHandles = new IVersionableHandle[0];
			hiddenAncestors = new IAncestorReport[0];
		} else {
			versionableHandles = new IVersionableHandle[missingAncestors.size()];
			ancestorPaths = new IAncestorReport[missingAncestors.size()];
			// No server call for an empty set; the zero-length arrays make updateAncestorPaths do
			// nothing.
			if (!missingAncestors.isEmpty()) {
				versionableHandles = missingAncestors.values().toArray(versionableHandles);
				ancestorPaths =
						services.getScmFsService().locateAncestors(configHandle, versionableHandles);
			}
			hiddenHandles = new IVersionableHandle[hiddenItems.size()];
			hiddenAncestors = new IAncestorReport[hiddenItems.size()];
			if (!hiddenItems.isEmpty()) {
				hiddenHandles = hiddenItems.values().toArray(hiddenHandles);
				hiddenAncestors =
						services.getScmFsService().locateAncestors(configHandle, hiddenHandles);
			}
		}
		updateAncestorPaths(versionableHandles, ancestorPaths, currentPaths);
		// Located paths of hidden items go into hiddenPaths, which lasts only for this call.
		updateAncestorPaths(hiddenHandles, hiddenAncestors, hiddenPaths);

		/*
		 * now do the path calculations (in the context of the target
		 * component). Passes:
		 * 
		 * repeated passes with current, derived and hidden paths until no more
		 * paths can be derived; then the paths still missing are fetched from
		 * the history; repeated passes that also use the historic paths; a
		 * last pass that falls back to component root hints
		 */
		int paranoidCheck = 1000;
		// The counter is shared by both loops, capping them at 1000 passes together. A pass
		// returns true only when it adds a new derived path, so the loop ends once a pass derives
		// nothing.
		while (paranoidCheck > 0
				&& calculatePaths(all, component, false, false)) {
			paranoidCheck--;
		}

		// Drops what the passes resolved, leaving only IDs still without a path for the history
		// lookup.
		removeKnownPaths(missingAncestors, currentPaths);
		removeKnownPaths(missingAncestors, historicPaths);
		removeKnownPaths(missingAncestors, derivedPaths);
		removeKnownPaths(missingAncestors, hiddenPaths);

		if (missingAncestors.size() > 0) {
			versionableHandles = new IVersionableHandle[missingAncestors.size()];
			versionableHandles = missingAncestors.values().toArray(versionableHandles);
			// fetch path from historic configuration
			if (provider == null) {
				// Without a provider no history is available; the empty report array leaves
				// historicPaths unchanged.
				ancestorPaths = new IAncestorReport[0];
			} else {
				// Requests go in chunks of at most 2048 handles, appended in order so the reports
				// stay aligned with versionableHandles. For 5000 handles: calls of 2048, 2048 and
				// 904, starting at 0, 2048 and 4096.
				if (versionableHandles.length > 2048) {
					// fetch in chunks of at most 2048 handles
					List<IAncestorReport> result = new ArrayList<IAncestorReport>();
					int left = versionableHandles.length;
					int i = 0;
					while (left > 0) {
						int from = i * 2048;
						int size =
								Math.min(2048, left);
						IVersionableHandle[] toFetch = new IVersionableHandle[size];
						System.arraycopy(versionableHandles, from, toFetch, 0, size);
						IAncestorReport[] reports =
								services.getScmService().configurationDetermineAncestorsInHistory(provider,
										toFetch, syncTimes, null);
						result.addAll(Arrays.asList(reports));
						left -= size;
						i++;
					}
					ancestorPaths = (IAncestorReport[]) result.toArray(new IAncestorReport[result.size()]);
				} else {
					ancestorPaths =
							services.getScmService().configurationDetermineAncestorsInHistory(provider, versionableHandles,
									syncTimes, null);
				}
			}
			updateAncestorPaths(versionableHandles, ancestorPaths, historicPaths);
		}
		// Further passes that may also use historicPaths, sharing the remaining count.
		while (paranoidCheck > 0
				&& calculatePaths(all, component, false, true)) {
			paranoidCheck--;
		}
		// Final pass: changes still without a path get a hint rooted at the component root.
		calculatePaths(all, component, true, true);

		// clean up dynamic variables
		this.derivedPaths = null;
		this.hiddenPaths = null;
		return;
	}

	/**
	 * An ID that is both a missing ancestor and a hidden item is located once, as a missing
	 * ancestor, so its path lands in currentPaths rather than hiddenPaths.
	 */
	private static void removeDuplicates(HashMap<UUID, IVersionableHandle> hiddenItems,
			HashMap<UUID, IVersionableHandle> missingAncestors) {
		if (hiddenItems.isEmpty()) {
			return;
		}
		// items that are already missing ancestors are not looked up again as
		// hidden items
		for (Iterator iChangePairs = missingAncestors.keySet().iterator(); iChangePairs.hasNext();) {
			UUID itemId = (UUID) iChangePairs.next();
			hiddenItems.remove(itemId);
		}
	}

	/**
	 * This reduces the set of missing ancestors paths by those paths that have
	 * already been found in an other location.
	 * 
	 * @param missingAncestors
	 */
	private static void removeKnownPaths(HashMap<UUID, IVersionableHandle> missingAncestors,
			HashMap<UUID, List<INameItemPair>> pathMap) {
		// reduce the list of paths to query to paths that have not already been
		// found
		for (Iterator iShared = pathMap.entrySet().iterator(); iShared.hasNext();) {
			Map.Entry<UUID, List<INameItemPair>> path = (Map.Entry<UUID, List<INameItemPair>>) iShared.next();
			// A null entry means an earlier lookup found nothing; it does not count as known.
			if (path.getValue() != null) {
				missingAncestors.remove(path.getKey());
			}
		}
	}

	/**
	 * Adds new paths to the shared paths
	 * 
	 * @param versionableHandles
	 * @param ancestorPaths
	 * @param paths
	 */
	private static void updateAncestorPaths(IVersionableHandle[] versionableHandles,
			IAncestorReport[] ancestorPaths, HashMap<UUID, List<INameItemPair>> paths) {
		// Assumes ancestorPaths[i] is the report for versionableHandles[i], so versionableHandles
		// must be at least as long. An empty report is stored as a null path, which getPath treats
		// like a missing one.
		for (int i = 0; i < ancestorPaths.length; i++) {
			IAncestorReport ancestor = ancestorPaths[i];
			ArrayList<INameItemPair> path = new ArrayList<INameItemPair>(ancestor.getNameItemPairs().size());
			path.addAll(ancestor.getNameItemPairs());
			if (!path.isEmpty()) {
				paths.put(versionableHandles[i].getItemId(), path);
			} else {
				// no path found, the item is recorded with a null path
				paths.put(versionableHandles[i].getItemId(), null);
			}
		}
	}

	/**
	 * Tries to calculates the path to the root
	 * 
	 * @param changes
	 *            provides the changes to be operated on
	 * @param componentHandle
	 *            is the handle of the component that includes the changes
	 * @param lastPass
	 *            defines this as the last pass, which falls back to path hints
	 *            for changes whose path could not be found
	 * @param useHistoricPaths
	 *            whether the historic paths are used as well
	 * @return TRUE whenever new paths have been added to the derived paths
	 *         during this pass
	 * @throws TeamRepositoryException
	 */
	private boolean calculatePaths(ArrayList changes, IComponentHandle componentHandle, boolean lastPass,
			boolean useHistoricPaths) throws TeamRepositoryException {

		// One pass over the unresolved changes. Completed changes are removed from the list, so
		// later passes only see the rest. The first matching type wins, in the order 16, 2, 1, 8,
		// 4. On the last pass the changes left get a hint.
		boolean addedPath = false;
		IFolderHandle componentRoot = null;
		// The component root is fetched only for the last pass, and only if a change is left to
		// hint.
		if (lastPass && !changes.isEmpty()) {
			IRepositoryItemService itemService = services.getRepoItemService();
			IComponent component = (IComponent) itemService.fetchItem(componentHandle,
					IRepositoryItemService.COMPLETE);
			componentRoot = component.getRootFolder();
		}
		for (Iterator iChanges = changes.iterator(); iChanges.hasNext();) {
			boolean added = false;
			ChangeSynopsis change = (ChangeSynopsis) iChanges.next();
			if (change.isChangeType(16)) {
				// For types 16 and 4 the path looked up is the item's own, and it is stored on the
				// source side.
				List<INameItemPair> path = getPath(change.item().getItemId(), useHistoricPaths);
				if (path != null) {
					setPath(change, path, true);
					iChanges.remove();
				} else {
					if (path == null && lastPass) {
						setPathHint(change, componentRoot, true);
						iChanges.remove();
					}
				}

			} else if (change.isChangeType(2)) {
				added = setPath(change, true, iChanges, lastPass, componentRoot, useHistoricPaths);
			} else if (change.isChangeType(1)) {
				added = setPath(change, false, iChanges, lastPass, componentRoot, useHistoricPaths);
			} else if (change.isChangeType(8)) {
				// setPath gets no iterator here, so it does not remove a type 8 change. Each side
				// is filled only while empty, so repeated passes do not append twice. The change
				// is removed once both sides are filled.
				if (change.getDestinationParentPath().isEmpty()) {
					added = setPath(change, false, null, lastPass, componentRoot, useHistoricPaths);
				}
				// For type 8 with 32 the source side is not derived; it stays empty until the last
				// pass gives it a hint.
				if (change.isChangeType(32)) {
					if (lastPass && change.getSourceParentPath().isEmpty()) {
						setPathHint(change, componentRoot, true);
					}
				} else {
					if (change.getSourceParentPath().isEmpty()) {
						boolean added2 = setPath(change, true, null, lastPass, componentRoot, useHistoricPaths);
						added = added || added2;
					}
				}
				if (!(change.getDestinationParentPath().isEmpty())
						&& !(change.getSourceParentPath().isEmpty())) {
					iChanges.remove();
				}
			} else if (change.isChangeType(4)) {
				List<INameItemPair> path = getPath(change.item().getItemId(), useHistoricPaths);
				if (path != null) {
					setPath(change, path, true);
					iChanges.remove();
				} else {
					if (path == null && lastPass) {
						setPathHint(change, componentRoot, true);
						iChanges.remove();
					}
				}
			}
			addedPath = addedPath || added;
		}
		return addedPath;
	}

	/**
	 * Lookup order: currentPaths, then derivedPaths, then hiddenPaths, and historicPaths only when
	 * asked. A current path wins over any other.
	 */
	private List<INameItemPair> getPath(UUID itemId, boolean useHistoricPaths) {
		List<INameItemPair> path = (List<INameItemPair>) currentPaths.get(itemId);
		if (path == null) {
			path = (List<INameItemPair>) derivedPaths.get(itemId);
			if (path == null) {
				path = (List<INameItemPair>) hiddenPaths.get(itemId);
			}
			if (path == null && useHistoricPaths) {
				path = (List<INameItemPair>) historicPaths.get(itemId);
			}
		}
		return path;
	}

	private INameItemPair getNameItemPair(IVersionableHandle item, String name) {
		NameItemPair nameItemPair = (ScmDtoFactory.eINSTANCE.createNameItemPair());
		nameItemPair.setItem(item);
		nameItemPair.setName(name);
		return nameItemPair;
	}

	/**
	 * Fills slot 0 of both output arrays: the root folder, and a one-entry path holding just that
	 * folder with a null name.
	 */
	private void getComponentRootAncestorPath(IComponentHandle componentHandle,
			IVersionableHandle[] versionableHandles, IAncestorReport[] ancestorPaths)
			throws TeamRepositoryException {
		IRepositoryItemService itemService = services.getRepoItemService();
		IComponent component = (IComponent) itemService.fetchItem(componentHandle,
				IRepositoryItemService.COMPLETE);
		versionableHandles[0] = component.getRootFolder();
		ancestorPaths[0] = (ScmDtoFactory.eINSTANCE.createAncestorReport());
		ancestorPaths[0].getNameItemPairs().add(getNameItemPair(versionableHandles[0],
				null));
	}

	/**
	 * Completes one side of the change. With no parent, the item's own path is taken as is.
	 * Otherwise the path is the parent's path plus a pair of the item and its name, using the old
	 * name on the source side of type 8, so a derived path ends with the item itself. Returns true
	 * only when a new derived path was recorded.
	 */
	private boolean setPath(ChangeSynopsis change, boolean updateSource, Iterator iChanges,
			boolean lastpass, IFolderHandle componentRoot, boolean useHistoricPaths) {
		boolean addedPath = false;
		IFolderHandle parent = updateSource ? change.getSourceParent() : change.getDestinationParent();
		List<INameItemPair> nameList =
				updateSource ? change.getSourceParentPath() : change.getDestinationParentPath();
		IVersionableHandle child = change.getItem();
		String name =
				updateSource ? ((change.isChangeType(8)) ? (((ChangeSynopsis) change).getOldName())
						: (((ChangeSynopsis) change).getName())) : (((ChangeSynopsis) change).getName());
		if (parent == null) {
			List<INameItemPair> path = getPath(child.getItemId(), useHistoricPaths);
			if (path != null) {
				nameList.addAll(path);
				if (change.isChangeType(32)) {
					addMissingDetails(change, updateSource);
				}
				// Without an iterator the change stays in the list for its other side.
				if (iChanges != null) {
					iChanges.remove();
				}
			} else if (path == null && lastpass) {
				setPathHint(change, componentRoot, updateSource);
			}
		} else {
			List<INameItemPair> path = getPath(parent.getItemId(), useHistoricPaths);
			if (path != null) {
				nameList.addAll(path);
				nameList.add(getNameItemPair(child, name));
				// the source side of a move is not remembered; an existing
				// derived path is kept
				if ((!updateSource || !change.isChangeType(8))
						&& derivedPaths.get(child.getItemId()) == null) {
					addedPath = true;
					// The change's own list is stored, not a copy, so later additions to that list
					// also show up in the derived path.
					derivedPaths.put(child.getItemId(), nameList);
				}
				if (iChanges != null) {
					iChanges.remove();
				}
			} else if (path == null && lastpass) {
				setPathHint(change, componentRoot, updateSource);
			}
		}
		return addedPath;
	}

	/**
	 * Copies the entries of a known path onto one side; type 32 changes then take their name and
	 * parent from it.
	 */
	private void setPath(ChangeSynopsis change, List<INameItemPair> path, boolean updateSource) {
		if (updateSource) {
			change.getSourceParentPath().addAll(path);
		} else {
			change.getDestinationParentPath().addAll(path);
		}
		if (change.isChangeType(32)) {
			addMissingDetails(change, updateSource);
		}
	}

	/**
	 * Helper routine to create the FolderHandles and update the hints
	 * 
	 * @param change
	 * @param updateSource
	 */
	private void addMissingDetails(ChangeSynopsis change, boolean updateSource) {
		// The path's last entry is taken as the item and the one before it as its parent. For type
		// 8 the name comes from the destination side, otherwise from the source side. A one-entry
		// path sets no parent; an empty one changes nothing.
		List<INameItemPair> nameList = null;
		if ((updateSource && !(change.getSourceParentPath().isEmpty()))) {
			nameList = change.getSourceParentPath();
		} else {
			if ((!updateSource && !(change.getDestinationParentPath().isEmpty()))) {
				nameList = change.getDestinationParentPath();
			}
		}
		if (nameList != null) {
			INameItemPair nameEntry = (INameItemPair) nameList.get(nameList.size() - 1);
			if ((!(change.isChangeType(8)) && updateSource)
					|| (change.isChangeType(8) && !updateSource)) {
				change.setName(nameEntry.getName());
			}
			if (nameList.size() > 1) {
				INameItemPair parentEntry = (INameItemPair) nameList.get(nameList.size() - 2);
				IFolderHandle parent = (IFolderHandle) parentEntry.getItem();
				// The folder from the path is replaced by a new handle with the same item ID and a
				// null state ID.
				parent = (IFolderHandle) parent.getItemType().createItemHandle(
						parent.getItemId(), null);
				// Type 4 without 8 has a single parent, set on both sides.
				if ((change.isChangeType(4) && !(change.isChangeType(8)))) {
					change.setSourceParent(parent);
					change.setDestinationParent(parent);
				} else {
					if (updateSource) {
						change.setSourceParent(parent);
					} else {
						change.setDestinationParent(parent);
					}
				}
			}
		}
	}

	/**
	 * Sets an hint that the component root is the parent folder
	 * 
	 * @param change
	 * @param componentRoot
	 * @param updateSource
	 */
	private void setPathHint(ChangeSynopsis change, IFolderHandle componentRoot, boolean updateSource) {
		// Hint path: the root with a null name, then the parent named IChangeSummary.UNKNOWN_PATH
		// unless it is null or the root, then the item. An item under another parent gets three
		// entries; a change on the root itself gets only the root entry. Entries are appended to
		// whatever the side already holds.
		List<INameItemPair> nameList =
				updateSource ? change.getSourceParentPath() : change.getDestinationParentPath();
		IFolderHandle parent = updateSource ? change.getSourceParent() : change.getDestinationParent();
		nameList.add(getNameItemPair(componentRoot, null));
		if (!change.item().sameItemId(componentRoot)) {
			if ((parent == null) || !(parent.sameItemId(componentRoot))) {
				if (parent != null) {
					nameList.add(getNameItemPair(parent,
							IChangeSummary.UNKNOWN_PATH));
				}
			}
			if (change.isChangeType(8) && updateSource) {
				nameList.add(getNameItemPair(change.getItem(),
						((ChangeSynopsis) change).getOldName()));
			} else {
				nameList.add(getNameItemPair(change.getItem(),
						((ChangeSynopsis) change).getName()));
			}
		}
		if (change.isChangeType(32)) {
			addMissingDetails(change, updateSource);
		}
	}

}
