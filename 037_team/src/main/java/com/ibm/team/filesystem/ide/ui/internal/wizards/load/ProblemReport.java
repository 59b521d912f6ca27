/*
 * Checks a load selection for problems and turns them into an IStatus plus per-item labels for the
 * load wizard. evaluate is the entry point: when fromLoadOp is set it takes overlaps and
 * collisions from the load operation, otherwise it validates the selected folders itself. Both
 * modes fill collisionsMap (folders grouped by target project name) and overlapMap (each folder
 * mapped to the selected or already-shared folders nested with it) through
 * updateOverlapAndCollisionMap and buildOverlapSets. The first problem found is kept in
 * errorMessage and drives the returned status. In folder-map mode generateErrorLabels reads the
 * maps that evaluate fills, so it yields labels only after evaluate has run.
 */
package com.ibm.team.filesystem.ide.ui.internal.wizards.load;

import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.ILoadLocation;
import com.ibm.team.filesystem.client.operations.ILoadOperation;
import com.ibm.team.filesystem.client.operations.ILoadOverlap;
import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.INameItemPair;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class ProblemReport {
	
	
	// Selected folders by target project name.  More than one folder
	// for a name is a collision
	private final Map<String, Set<NamedSiloedItem>> collisionsMap;

	// Map of selected folders, and their ancestors.  Contains ancestors that are part of
	// an overlap
	private final Map<NamedSiloedItem, Set<NamedSiloedItem>> overlapMap;
	
	/**
	 * First problem found; the overlap and collision checks only set it while it is still null, so
	 * the earliest problem is the one reported, and evaluate turns a non-null value into the
	 * returned status.
	 */
	private String errorMessage;
	private final LoadWizardInput loadOperationInput;
	/**
	 * Chooses the mode for both evaluate and generateErrorLabels: true uses the load operation's
	 * own overlaps and collisions, false derives them from the selected folders.
	 */
	private final boolean fromLoadOp;
	/**
	 * Set when a selected folder's name matches an existing workspace project; evaluate only ever
	 * sets it to true, so it stays set until setHasProjectCollisions(false) is called.
	 */
	private boolean hasCollisions;
	
	/**
	 * Returns two sorted, de-duplicated arrays: index 0 holds the absolute OS paths of the
	 * overlapping shares (sandbox root plus share path), index 1 the repository paths of the
	 * overlapping items, prefixed with the component name when the input knows it.
	 */
	private static String[][] getOverlaps(LoadOperationInput loadOperationInput, ILoadOverlap overlap){
		Set<String> sharePaths = new HashSet<String>();
		Set<String> itemPaths = new HashSet<String>();
		for (IShare share : overlap.getOverlappingShares()) {
			sharePaths.add(share.getSandbox().getRoot().append(share.getPath()).toOSString());
		}
		for (String[] segments : overlap.getOverlappingItems().values()) {
			String path = PathUtils.getString(segments);
			String component = loadOperationInput.getComponentName(overlap.getComponent().getItemId());
			if (component != null)
				path = PathUtils.appendPath(component, path);
			itemPaths.add(path);
		}
		String[] sorted = sharePaths.toArray(new String[sharePaths.size()]);
		Arrays.sort(sorted);
		String[] pathArray = itemPaths.toArray(new String[itemPaths.size()]);
		Arrays.sort(pathArray);
		return new String[][] { sorted, pathArray };		
	}

	/**
	 * Builds display messages in the same two-array layout as getOverlaps, rewriting each path in
	 * place: share entries use SelectFromRepoPart_22 and item entries SelectFromRepoPart_23, both
	 * bound with the overlap's own component-qualified path first.
	 * processLoadOperationEvaluationResults takes element [0][0] or, failing that, [1][0] as the
	 * headline.
	 */
	public static String[][] getOverlapMessages(LoadOperationInput loadOperationInput, ILoadOverlap overlap) {
		String overlapText = PathUtils.getString(overlap.getPath());
		String component = loadOperationInput.getComponentName(overlap.getComponent().getItemId());
		if (component != null)
			overlapText = PathUtils.appendPath(component, overlapText);
		String[][] overlaps = getOverlaps(loadOperationInput, overlap);
		
		for (int i = 0; i < overlaps[0].length; i++) {
			overlaps[0][i] = NLS.bind(Messages.SelectFromRepoPart_22, overlapText, overlaps[0][i]);
		}
		for (int i = 0; i < overlaps[1].length; i++) {
			overlaps[1][i] = NLS.bind(Messages.SelectFromRepoPart_23, overlapText, overlaps[1][i]);
		}
		return overlaps;
	}

	/**
	 * Maps start empty and are filled only by evaluate; the input supplies the selection, sandbox
	 * shares, load type and, in load-operation mode, the computed load results.
	 */
	public ProblemReport(LoadWizardInput input, boolean fromLoadOperation){
		collisionsMap = new HashMap<String, Set<NamedSiloedItem>>();
		overlapMap = new HashMap<NamedSiloedItem, Set<NamedSiloedItem>>();
		
		this.loadOperationInput = input;
		this.fromLoadOp = fromLoadOperation;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public Map<String, Set<NamedSiloedItem>> getCollisionsMap() {
		return collisionsMap;
	}

	public Map<NamedSiloedItem, Set<NamedSiloedItem>> getOverlapMap() {
		return overlapMap;
	}
	
	/**
	 * Fills the label maps from the results the input reports, without consulting overlapMap or
	 * collisionsMap. A collision counts only when it has more than one location; each such
	 * location is keyed by its root folder and component and gets the same sorted list of all
	 * locations, itself included.
	 */
	private void generateErrorLabelsFromLoadOp(Map<NamedSiloedItem, String> collisionLabels, Map<NamedSiloedItem, String> overlapLabels){
		// handle project name collisions.  There are duplicate names being loaded to the workspace.
		for (ICollision collision : loadOperationInput.getCollisions()) {
			Collection<ILoadLocation> locations = collision.getLocations();
			if (locations.size() > 1) {
				String desc = toStringLocations(locations);
				for (ILoadLocation loadLocation : locations) {
					UUID folderUUID = loadLocation.getRootToLoad().getItemId();
					UUID componentUUID = loadLocation.getComponent().getItemId();
					NamedSiloedItem overlapKey =
						new NamedSiloedItem(folderUUID, componentUUID);
					collisionLabels.put(overlapKey, desc);
				}
			}
		}
		// Each overlap labels its own item and every overlapping item with the full overlap
		// description, then recordOverlap adds a second, path-qualified key per item with its own
		// text.
		for (ILoadOverlap loadOverlap : loadOperationInput.getLoadOverlaps()) {
			String desc = toString(loadOverlap);
			UUID componentUUID = loadOverlap.getComponent().getItemId();
			NamedSiloedItem overlapKey = new NamedSiloedItem(loadOverlap.getItem().getItemId(), componentUUID);
			overlapLabels.put(overlapKey, desc);
			for (IVersionableHandle ancestor : loadOverlap.getOverlappingItems().keySet()) {
				overlapKey =
					new NamedSiloedItem(ancestor.getItemId(), componentUUID);
				overlapLabels.put(overlapKey, desc);
			}
			
			// The component name may be null when the input has none for this component; it goes
			// into the recordOverlap key as is.
			String component = loadOperationInput.getComponentName(componentUUID);
			recordOverlap(component, componentUUID, loadOverlap.getItem() , loadOverlap.getPath(), loadOverlap, overlapLabels);
			for (Map.Entry <IVersionableHandle, String[]> entry : loadOverlap.getOverlappingItems().entrySet()) {
				recordOverlap(component, componentUUID, entry.getKey(), entry.getValue(), loadOverlap, overlapLabels);
			}
		}
	}
	
	/**
	 * Stores, under a key built from the component name, component, item id and item path, the
	 * sorted comma-separated paths the item overlaps with. The overlap's root path is added only
	 * when item is not the overlap's own item, and overlapping entries are skipped only when their
	 * key is the overlap's own item; so for the root the text lists just the overlapping items,
	 * while for any other item it lists the root path and every overlapping entry.
	 */
	private void recordOverlap(String component, UUID componentUUID, IVersionableHandle item, 
			String[] path, ILoadOverlap load, Map<NamedSiloedItem, String> overlapLabels) 
	{
		Set<String> overlappingDescriptions = new HashSet<String>();
		if (!load.getItem().sameItemId(item))
			overlappingDescriptions.add(SelectItemsToLoadPart.toString(load.getPath()));
		for (Map.Entry <IVersionableHandle, String[]> entry : load.getOverlappingItems().entrySet()) {
			if (!entry.getKey().sameItemId(load.getItem())) {
				String desc = SelectItemsToLoadPart.toString(entry.getValue());
				overlappingDescriptions.add(desc);
			}
		}		
		String[] descriptionsSorted = overlappingDescriptions.toArray(new String[overlappingDescriptions.size()]);
		Arrays.sort(descriptionsSorted);
		String overlappingDescription = commaSeparate(descriptionsSorted);
		NamedSiloedItem overlapKey =
			new NamedSiloedItem(component, componentUUID, item.getItemId(), PathUtils.getString(path));
		overlapLabels.put(overlapKey, overlappingDescription);
	}
	
	/**
	 * Builds labels from the maps evaluate filled. Sets that went through buildOverlapSets contain
	 * their own key, so a size above one means another nested folder, and the label lists only
	 * those others. Example: selected A containing B gives overlapMap[A]={A,B}, labelled with B's
	 * quoted path, and overlapMap[B]={B,A}, labelled with A's.
	 */
	private void generateErrorsLabelsFromFolderMap(Map<NamedSiloedItem, String> collisionLabels, Map<NamedSiloedItem, String> overlapLabels){
		for (Map.Entry<NamedSiloedItem, Set<NamedSiloedItem>> entry : overlapMap.entrySet()) {
			Set<NamedSiloedItem> inner = entry.getValue();

			if (inner.size() > 1) {
				// there is an overlap.  Show all items except the item itself
				Set<NamedSiloedItem> minusParent = new HashSet<NamedSiloedItem>(inner);
				minusParent.remove(entry.getKey());
				String desc = toStringFolders(minusParent);
				overlapLabels.put(entry.getKey(), desc);
			}
		}

		// handle collision errors
		for (Set<NamedSiloedItem> collisionSet : collisionsMap.values()) {
			// A set of two or more folders claiming one target project name; every member is
			// labelled with the whole set, itself included.
			if (collisionSet.size() > 1) {
				String desc = toStringFolders(collisionSet);
				for (NamedSiloedItem collisionItem : collisionSet) {
					collisionLabels.put(collisionItem, desc);
				}
			}
		}
	}
	
	/**
	 * Fills the two caller-supplied maps, keyed by item, with text describing what each item
	 * collides or overlaps with; an existing entry for the same key is overwritten.
	 */
	public void generateErrorLabels(Map<NamedSiloedItem, String> collisionLabels, Map<NamedSiloedItem, String> overlapLabels) {
		if (isFromLoadOperation()) {
			generateErrorLabelsFromLoadOp(collisionLabels, overlapLabels);
		} else {
			generateErrorsLabelsFromFolderMap(collisionLabels, overlapLabels);
		}
	}

	private boolean isFromLoadOperation(){
		return fromLoadOp;
	}
	
	public void setHasProjectCollisions(boolean hasCollisions) {
		this.hasCollisions = hasCollisions;
	}
	
	public boolean hasProjectCollisions() {
		return hasCollisions;
	}
	
	/**
	 * Runs the checks for the current selection and returns the first problem as a status, an INFO
	 * status when nothing is selected (unless the load type is 6), or OK. In load-operation mode
	 * the error comes from the operation, and the maps are still rebuilt afterwards so
	 * getCollisionsMap and getOverlapMap reflect the selection in both modes.
	 */
	public IStatus evaluate(){
		Collection<NamedSiloedItem> selectedFolders = loadOperationInput.getSelectedFolders().toCollection();
		
		if (isFromLoadOperation()) {
			processLoadOperationEvaluationResults(loadOperationInput.getLoadOperation());
			
			updateOverlapAndCollisionMap(selectedFolders);
		} else {
			validateSelection(selectedFolders);
		}
		
		// The lowest bit of the Eclipse-specific options enables the check against existing
		// workspace projects; names are compared exactly, and the loop stops at the first match.
		if ((loadOperationInput.getEclipseSpecificOptions() & 1) > 0) {
			IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
			
			if(projects.length != 0)
			{
				Set<String> projectNames = new HashSet<String>();
				for(IProject project : projects)
				{
					projectNames.add(project.getName());
				}
				
				for(NamedSiloedItem item : selectedFolders)
				{
					String utfName = item.getName();
					if(projectNames.contains(utfName))
					{
						// a selected folder has the same name as an existing project
						setHasProjectCollisions(true);
						break;
					}
				}
			}
		}
		
		if (getErrorMessage() != null) {
			return StatusUtil.newStatus(this, getErrorMessage());
		} else if (selectedFolders.isEmpty() && loadOperationInput.getLoadType() != 6) {
			return StatusUtil.newStatus(this, IStatus.INFO, Messages.SelectFoldersToLoadPage_nothingSelected);
		} else {
			return Status.OK_STATUS;
		}

	}
	
	/**
	 * Takes at most one message: from the first overlap the operation reports, its first
	 * share-path message if any, else its first item-path message; only if that yields nothing,
	 * the first collision with more than one location, as SelectFromRepoPart_25 followed by the
	 * sorted location list. An error message already set is left alone.
	 */
	private void processLoadOperationEvaluationResults(ILoadOperation operation) {

		// report the first overlap or collision as the error message
		if (getErrorMessage() == null) {
			Collection<ILoadOverlap> overlaps = operation.getLoadOverlaps();
		
			if (overlaps.size() > 0) {
				Iterator<ILoadOverlap> iterator = overlaps.iterator();
				ILoadOverlap first = iterator.next();
				String[][] messages = getOverlapMessages(loadOperationInput, first);
				if (messages[0].length > 0) {
					setErrorMessage(messages[0][0]);
				} else if (messages[1].length > 0) {
					setErrorMessage(messages[1][0]);
				}
			}
		}
		if (getErrorMessage() == null) {
			for (ICollision collision : operation.getCollisions()) {
				if (collision.getLocations().size() > 1) {
					// collision, name does not resolve uniquely
					StringBuilder errorMessage = new StringBuilder();
					errorMessage.append(Messages.SelectFromRepoPart_25);
					Collection<ILoadLocation> locations = collision.getLocations();
					errorMessage.append(toStringLocations(locations));
					setErrorMessage(errorMessage.toString());
					break;
				}
			}
		}
	}

	/**
	 * Check used outside load-operation mode. After the maps are rebuilt, every overlap set with
	 * more than one member is counted; the first one found supplies the message, binding the
	 * quoted path of its first member and the path of its second, in the set's iteration order.
	 */
	private void validateSelection(Collection<NamedSiloedItem> selectedFolders){
		updateOverlapAndCollisionMap(selectedFolders);
		
		// check for overlaps in selected folders
		int overlapCount = 0;
		for (Set<NamedSiloedItem> inner : getOverlapMap().values()) {
			if (inner.size() > 1) {
				if (getErrorMessage() == null) {
					Iterator<NamedSiloedItem> iterator = inner.iterator();
					setErrorMessage(NLS.bind(Messages.SelectFromRepoPart_23, SelectItemsToLoadPart.singleQuotePath(getPath(iterator.next())),
							getPath(iterator.next())));
				}
				overlapCount++;
			}
		}
		// Each nested pair shows up in two sets, the parent's and the child's, so a count of 2 is
		// one overlap; beyond that the message is wrapped in SelectFromRepoPart_21 with the
		// surplus. Example: A contains B contains C gives sets for A, B and C of size 3 each, so
		// the count is 3 and the bound surplus is 1.
		if ((getErrorMessage() != null) && (overlapCount > 2)) {
			setErrorMessage(NLS.bind(Messages.SelectFromRepoPart_21, getErrorMessage(), overlapCount - 2));
		}

		// check for name collisions in selected folders
		if (getErrorMessage() == null) {
			// Collision message only when no overlap was reported; the first target project name
			// claimed by two or more folders wins.
			for (Set<NamedSiloedItem> inner : getCollisionsMap().values()) {
				if (inner.size() > 1) {
					StringBuilder errorMessage = new StringBuilder();
					errorMessage.append(Messages.SelectFromRepoPart_25);
					errorMessage.append(toStringFolders(inner));
					setErrorMessage(errorMessage.toString());
					break;
				}
			}
		}
		
		// Load type 1 skips the on-disk overlap check.
		if (loadOperationInput.getLoadType() != 1) {
			checkForOverlapsOnDisk();
		}
	}
	
	/**
	 * Rebuilds the working maps. Each selected folder gets a fresh overlap set and joins the
	 * collision group of its target project name; then, for each component touched by the
	 * selection, folders already shared in the sandbox are added as extra candidates so overlaps
	 * with existing loads are found too. A shared folder whose siloed id matches a selected folder
	 * is skipped, so the selected instance stays in projectFolders.
	 */
	private void updateOverlapAndCollisionMap(Collection<NamedSiloedItem> selectedFolders){
		// check for collisions in selected folders
		Map<SiloedItemId<IFolder>, NamedSiloedItem> projectFolders = new HashMap<SiloedItemId<IFolder>, NamedSiloedItem>();
		Collection<UUID> components = new HashSet<UUID>();
		for (NamedSiloedItem namedItem : selectedFolders) {
			String targetProjectName = namedItem.getTargetProjectName();
			// collisionsMap sets survive across calls and are only added to, while overlapMap sets
			// are replaced below.
			Set<NamedSiloedItem> names = getCollisionsMap().get(targetProjectName);
			if (names == null) {
				names = new HashSet<NamedSiloedItem>();
				getCollisionsMap().put(targetProjectName, names);
			}
			names.add(namedItem);
			SiloedItemId<IFolder> siloedFolderID = namedItem.asSiloedItem();
			projectFolders.put(siloedFolderID, namedItem);
			components.add(namedItem.getComponentUUID());
			getOverlapMap().put(namedItem, new HashSet<NamedSiloedItem>());
		}
		
		// add the folders already shared in the sandbox
		for (UUID component : components) {
			Collection<SharesOnDisk.ShareWrapper> shares = getSharesOnDisk().getShares(loadOperationInput.getSandboxPath(), component);
			for (SharesOnDisk.ShareWrapper share : shares) {
				UUID itemID = share.getRootFolderId();
				NamedSiloedItem namedItem = new NamedSiloedItem(share.getComponentName(), component, itemID, share.getFQName());
				SiloedItemId<IFolder> siloedFolderID = namedItem.asSiloedItem();
				if (projectFolders.get(siloedFolderID) == null) {
					getOverlapMap().put(namedItem, new HashSet<NamedSiloedItem>());
					projectFolders.put(siloedFolderID, namedItem);
				}
			}
		}
		
		// projectFolders must hold every candidate before building, since ancestors are found by
		// looking up their siloed id in it.
		buildOverlapSets(projectFolders, selectedFolders);		
	}
	
	private SharesOnDisk getSharesOnDisk() {
		return loadOperationInput.getSharesOnDisk();
	}


	// Before we run overlap check on disk to determine whether the selected folders are nested, we
	// perform a check to see if the selected folders are already shared and corresponding.  If so, an
	// error status is set for the overlapping folders already shared.
	private synchronized void checkForOverlapsOnDisk(){
		// Precondition: the observable holds an IStatus. An already non-OK status is left
		// untouched, and this method never resets it to OK.
		IObservableValue status = loadOperationInput.getOverlapsOnDiskStatus();
		IStatus overlapStatus = (IStatus)status.getValue();
		
		if (overlapStatus.isOK()) {
			Set<Object> overlaps = new HashSet<Object>();
			for (Set<NamedSiloedItem> inner : overlapMap.values()) {
				if (inner.size() > 1) {
					// A set counts only if every member's item id is among the ids already shared
					// for its component in the sandbox; one unshared member, or no shared ids for
					// its component, clears the flag.
					boolean error = true;
					for (NamedSiloedItem folder : inner) {
						//For each of the folders in overlaps, check to see if it is already shared.
						//If all of the folders are already shared, they are an error.
						Set<UUID> sharedItemIDs = getSharesOnDisk().getSharedUUIDs(loadOperationInput.getSandboxPath(), folder.getComponentUUID());
						if (sharedItemIDs == null || !sharedItemIDs.contains(folder.getItemUUID())) {
							error = false;
							break;
						}
					}
					// Keeps the largest all-shared set; a later set replaces it only when strictly
					// larger, so the first of equal-sized sets stays.
					if (error && overlaps.size() < inner.size()) {
						// remember the largest overlap set						
						overlaps.clear();
						overlaps.addAll(inner);
					}
				}
			}
			// Any kept set has at least two members, so this fails only when no set qualified.
			if (overlaps.size() > 1) {
				status.setValue(FileSystemStatusUtil.getStatusFor(IStatus.ERROR,
						toStringFolders(overlaps)));
			}
		}
	}

	/**
	 * Links each candidate with the candidates that are its ancestors. For load types other than 1
	 * the ancestor lists come from the input's tree for every overlapMap key, shared folders
	 * included, and ancestorsMap must hold an entry for each; for type 1 only selected folders are
	 * linked, from their ancestor reports, and a folder without one is skipped. Finally each
	 * selected folder's set also gets the folders already loaded below it on disk.
	 */
	private void buildOverlapSets(Map<SiloedItemId<IFolder>, NamedSiloedItem> projectFolders,
			Collection<NamedSiloedItem> selectedFolders)
	{
		if (loadOperationInput.getLoadType() != 1) {
			Map<NamedSiloedItem, List<NamedSiloedItem>> ancestorsMap = 
				loadOperationInput.getAncestorsFromTree(overlapMap.keySet());
			
			for (Object key : overlapMap.keySet()) {
				if (key instanceof NamedSiloedItem) {
					NamedSiloedItem namedItem = (NamedSiloedItem)key;
					buildOverlapSets(projectFolders, ancestorsMap.get(namedItem), namedItem);
				}
			}
		} else {
			for (NamedSiloedItem namedFolder : selectedFolders) {
				IAncestorReport ancestorReport = loadOperationInput.getAncestorReport(namedFolder);				
				if (ancestorReport != null) {
					buildOverlapSets(overlapMap, projectFolders, ancestorReport, namedFolder);
				}
			}
		}
		for (NamedSiloedItem selectedFolder : selectedFolders) {
			// Descendants already loaded
			Collection<NamedSiloedItem> descendants = getSharesOnDisk().findDescendantsFor(loadOperationInput.getSandboxPath(), selectedFolder);
			if (!descendants.isEmpty()) {			
				// Non-null because updateOverlapAndCollisionMap created a set for every selected
				// folder.
				Set<NamedSiloedItem> currentDescendants = overlapMap.get(selectedFolder);
				currentDescendants.addAll(descendants);
			}
		}		
	}

	/**
	 * Adds itemKey to its own set, then walks its ancestor list from the top. An entry whose
	 * folder id, in itemKey's component, is a candidate in projectFolders is linked both ways: the
	 * ancestor joins itemKey's set and itemKey joins the ancestor's set.
	 */
	private void buildOverlapSets(Map<SiloedItemId<IFolder>, NamedSiloedItem> projectFolders,
			List<NamedSiloedItem> list, NamedSiloedItem itemKey) {
		


		Set<NamedSiloedItem> overlapItems = overlapMap.get(itemKey);
		overlapItems.add(itemKey);
		StringBuilder path = new StringBuilder();
		for (int i = 0; i < list.size(); ++i) {
			NamedSiloedItem current = (NamedSiloedItem)list.get(i);
			UUID ancestorFolderUUID = current.getItemUUID();
			String name = current.getName();
			// Index 0 adds nothing to the path; later names are joined with '/', with a trailing
			// '/' on every prefix except at the last entry. Example: list [root, a, b, x] gives a/
			// at index 1, a/b/ at index 2 and a/b/x at index 3.
			if (i == 0) {
				name = "/"; //$NON-NLS-1$
			} else {
				path.append(name);
				if (i < list.size() - 1) {
					path.append('/');
				}
			}			
			SiloedItemId<IFolder> itemID = new SiloedItemId<IFolder>(IFolder.ITEM_TYPE, ancestorFolderUUID, itemKey.getComponentUUID());
			NamedSiloedItem ancestor = projectFolders.get(itemID);
			if (ancestor != null) {
				overlapItems.add(ancestor);
				Set<NamedSiloedItem> inner = overlapMap.get(ancestor);
				if (inner != null) {
					inner.add(itemKey);					
					if (ancestor instanceof NamedSiloedItem) {
						NamedSiloedItem namedSiloedItem = (NamedSiloedItem)ancestor;
						// An ancestor without a fully qualified name takes the accumulated path up
						// to and including itself.
						if (namedSiloedItem.getFQName() == null) {
							namedSiloedItem.setPath(path.toString());
						}
					}
				}
			}
		}

	}
		
	/**
	 * Static variant used for load type 1, reading ancestors from an IAncestorReport with the same
	 * two-way linking; itemKey must already have a set in overlapMap.
	 */
	public static void buildOverlapSets(Map<NamedSiloedItem, Set<NamedSiloedItem>> overlapMap,
			Map<SiloedItemId<IFolder>, NamedSiloedItem> projectFolders, IAncestorReport ancestorReport, NamedSiloedItem itemKey) 
	{
		Set<NamedSiloedItem> overlapItems = overlapMap.get(itemKey);
		overlapItems.add(itemKey);
		List<INameItemPair> list = ancestorReport.getNameItemPairs();
		StringBuilder path = new StringBuilder();
		// Only indices below size minus 2 are visited, so the last two pairs are never matched.
		// Index 0 adds nothing to the path, later names are joined by '/' with no trailing
		// separator. Example: five pairs p0 to p4 visit indices 0 to 2, building p1 then p1/p2.
		for (int i = 0; i < list.size() - 2; ++i) {
			INameItemPair current = list.get(i);
			UUID ancestorFolderUUID = current.getItem().getItemId();
			String name = current.getName();
			if (i > 0) {
				if (i > 1) 
					path.append('/');
				path.append(name);
			}
			SiloedItemId<IFolder> itemID = new SiloedItemId<IFolder>(IFolder.ITEM_TYPE, ancestorFolderUUID, itemKey.getComponentUUID());
			NamedSiloedItem ancestor = projectFolders.get(itemID);
			if (ancestor != null) {
				overlapItems.add(ancestor);
				Set<NamedSiloedItem> inner = overlapMap.get(ancestor);
				if (inner != null) {
					inner.add(itemKey);					
					if (ancestor instanceof NamedSiloedItem) {
						NamedSiloedItem namedSiloedItem = (NamedSiloedItem)ancestor;
						if (namedSiloedItem.getFQName() == null) {
							namedSiloedItem.setPath(path.toString());
						}
					}
				}
			}
		}

	}
	
	/**
	 * Sorted, comma-separated, single-quoted paths; each item must be a type getPath accepts.
	 */
	private String toStringFolders(Set<? extends Object> items) {
		String[] strings = new String[items.size()];
		int i = 0;
		for (Object item: items) {
			strings[i++] = getSingleQuotePath(item);
		}
		Arrays.sort(strings);
		return commaSeparate(strings);
	}
	
	private String getSingleQuotePath(Object item) {
		String path = getPath(item);
		path = SelectItemsToLoadPart.singleQuotePath(path);
		return path;
	}
	
	/**
	 * An ancestor report gives its inner names, a wrapper its own path, and a NamedSiloedItem its
	 * fully qualified name, prefixed by the component name when it has one; a component root gives
	 * just the normalized component name. Any other type throws IllegalArgumentException.
	 */
	private String getPath(Object item) {
		if (item instanceof IAncestorReport) {
			IAncestorReport ancestorReport = (IAncestorReport)item;
			return toString(ancestorReport);						
		}
		if (item instanceof NamedSiloedItem) {
			NamedSiloedItem namedSiloedItem = (NamedSiloedItem)item;
			String componentName = namedSiloedItem.getComponentName();
			String path = null;
			if (componentName == null) {
				path = namedSiloedItem.getFQName();
			} else if (namedSiloedItem.isComponentRoot()) {
				path = PathUtils.normalizePath(namedSiloedItem.getComponentName(), false, true);
			} else {
				path = PathUtils.appendPath(namedSiloedItem.getComponentName(), namedSiloedItem.getFQName());
			}
			return path;
		}
		if (item instanceof AncestorReportWrapper) {
			AncestorReportWrapper wrapper = (AncestorReportWrapper)item;
			return wrapper.getPath();
		}
		throw new IllegalArgumentException();
		
	}
	
	/**
	 * Puts ", " between elements and nothing before the first or after the last.
	 */
	static String commaSeparate(String[] bindings) {
		StringBuilder result = new StringBuilder();
		boolean first = true;
		for (String binding : bindings) {
			if (first) 
				first = false;
			else 
				result.append(", ");
			result.append(binding);
		}
		return result.toString();
	}

	/**
	 * Each location as [component]/.../loadPath, sorted and comma-separated. Example: component
	 * Core with load path proj gives [Core]/.../proj.
	 */
	private String toStringLocations(Collection<ILoadLocation> ileLoadLocations) {
		String strings[] = new String[ileLoadLocations.size()];
		int i = 0;
		for (ILoadLocation location : ileLoadLocations) {
			strings[i++] = ProblemReport.this.toString(location);
		}
		Arrays.sort(strings);
		return commaSeparate(strings);
	}
	
	private String toString(ILoadLocation location) {
		StringBuilder result = new StringBuilder();
		result.append(toString(location.getComponent()));
		result.append("/.../");  //$NON-NLS-1$
		result.append(location.getLoadPath().toString());
		return result.toString();
	}
	
	/**
	 * Describes the whole overlap: the overlap's own path plus every overlapping item's path,
	 * de-duplicated, sorted and comma-separated; unlike recordOverlap it never leaves the
	 * overlap's own item out.
	 */
	private String toString(ILoadOverlap loadOverlap) {
		Set<String> overlappingDescriptions = new HashSet<String>();

		overlappingDescriptions.add(SelectItemsToLoadPart.toString(loadOverlap.getPath()));
		for (String[] segments  : loadOverlap.getOverlappingItems().values()) {
			String desc = SelectItemsToLoadPart.toString(segments);
			overlappingDescriptions.add(desc);
		}
		String[] descriptionsSorted = overlappingDescriptions.toArray(new String[overlappingDescriptions.size()]);
		Arrays.sort(descriptionsSorted);
		String overlappingDescription = commaSeparate(descriptionsSorted);
		return overlappingDescription;
	}

	private String toString(IComponent component) {
		StringBuilder result = new StringBuilder();
		result.append("["); //$NON-NLS-1$
		result.append(component.getName());
		result.append("]"); //$NON-NLS-1$
		return result.toString();
	}


	/**
	 * Joins names from index 1 up to size minus 2 with '/', dropping the first and last pairs.
	 * Example: [r, a, b, c] gives a/b; two or fewer pairs give no names.
	 */
	private String toString(IAncestorReport ancestorReport) {
		StringBuilder result = new StringBuilder();
		List<INameItemPair> nameItemPairs = ancestorReport.getNameItemPairs();
		for (int i = 1; i < nameItemPairs.size() - 1; ++i) {
			INameItemPair nameItemPair = nameItemPairs.get(i);
			String childName = nameItemPair.getName();
			if (i > 1) result.append('/');
			result.append(childName);
		}
		String childDescription = result.toString();
		return childDescription;
	}

}
