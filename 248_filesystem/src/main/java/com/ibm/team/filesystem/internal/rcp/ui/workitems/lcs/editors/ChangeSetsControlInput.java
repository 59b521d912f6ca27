package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors;

import com.ibm.team.filesystem.client.workitems.internal.LocateChangeSetsUtil.LcsEditorChangeSetEntry;
import com.ibm.team.filesystem.client.workitems.internal.LocateChangeSetsUtil.LcsEditorEntry;
import com.ibm.team.filesystem.client.workitems.internal.LocateChangeSetsUtil.LcsEditorUnassignedWorkItemEntry;
import com.ibm.team.filesystem.client.workitems.internal.LocateChangeSetsUtil.LcsEditorWorkItemEntry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Root input object for the Change Sets control.
 * 
 */
public class ChangeSetsControlInput {

	//The work items and change sets used to create the tree.  
	private Map<ITeamRepository, Map<UUID, IWorkItemHandle>> fInitialWorkItemsToSearchFor = new HashMap<ITeamRepository, Map<UUID, IWorkItemHandle>>();
	/**
	 * Both seed maps are keyed by repository, then by item UUID. They are filled only in the
	 * constructor and are never replaced, so the getters never return null.
	 */
	private Map<ITeamRepository, Map<UUID, IChangeSetHandle>> fInitialChangeSetsToSearchFor = new HashMap<ITeamRepository, Map<UUID, IChangeSetHandle>>();;
	
	//Root nodes for the tree.  Always root work items and/or an unassociated work items node.
	private Set<LcsEditorEntry> fRootNodes = new HashSet<LcsEditorEntry>();
	
	//Indicates whether the tree should show child work items.
	private boolean fShowChildWorkItems = false;
	
	/**
	 * Constructor.
	 * 
	 * @param workItems Root work items for the input.  May be <code>null</code>.
	 * @param changeSets Unassociated change sets for the input.  May be <code>null</code>.
	 */
	public ChangeSetsControlInput(Map<ITeamRepository, Map<UUID, IWorkItemHandle>> workItems, Map<ITeamRepository, Map<UUID, IChangeSetHandle>> changeSets) {
		// A null argument leaves the seed map empty. putAll copies only the outer map, so the
		// inner per-repository maps are still shared with the caller.
		if (workItems != null) {
			fInitialWorkItemsToSearchFor.putAll(workItems);
		}
		
		if (changeSets != null) {
			fInitialChangeSetsToSearchFor.putAll(changeSets);
		}
	}
	
	/**
	 * Returns all of the work items used to build the tree.  This is not necessarily the same as the root nodes.
	 * 
	 * @return Returns all work items used to originally seed the building of the tree.  Will never be <code>null</code>.
	 */
	public Map<ITeamRepository, Map<UUID, IWorkItemHandle>> getInitialWorkItemsToSearchFor() {
		// Returns the live map, not a copy, so changes made by callers affect this input.
		return fInitialWorkItemsToSearchFor;
	}
	
	/**
	 * Returns all of the unassociated change sets used to build the tree.  This is NOT necessarily the same as unassociated change set root nodes.
	 * 
	 * @return Returns all of the unassociated change sets used to originally seed the building of the tree.  Will never be <code>null</code>.
	 */
	public Map<ITeamRepository, Map<UUID, IChangeSetHandle>> getInitialChangeSetsToSearchFor() {
		return fInitialChangeSetsToSearchFor;
	}
	
	/**
	 * Returns the set of root nodes for the tree.  This can be different than the original seed sets which were used to build the tree.
	 * 
	 * @return The set of root nodes for the tree.
	 */
	public Collection<LcsEditorEntry> getRootNodes() {
		// Returns the live set, so callers that add or remove here bypass the equivalence checks
		// in this class.
		return fRootNodes;
	}
	
	/**
	 * Set the root nodes of the tree.  Will overwrite any existing roots.
	 * 
	 * @param rootNodes New root nodes.
	 */
	public void setRootNodes(Collection<LcsEditorEntry> rootNodes) {
		// Copying into a new set means later changes to the argument do not affect the roots. A
		// null argument clears all roots, and entries that are equal collapse to one.
		Set<LcsEditorEntry> rootNodesSet = new HashSet<LcsEditorEntry>();
		if(rootNodes != null) {
			rootNodesSet.addAll(rootNodes);
		}
		
		fRootNodes = rootNodesSet;
	}
	
	/**
	 * Whether or not to show work items with parent work items.  The default is <code>false</code> (do NOT show children work items).
	 * 
	 * @return Whether to show children work items or not.
	 */
	public boolean isShowChildWorkItems() {
		return fShowChildWorkItems;
	}
	
	/**
	 * Set whether to show work items with parent work items.
	 * 
	 * @param showChildWorkItems Whether to show children work items.
	 */
	public void setShowChildWorkItems(boolean showChildWorkItems) {
		fShowChildWorkItems = showChildWorkItems;
	}
	
	/**
	 * Add a single root node to the tree.
	 * 
	 * @param rootNode Root node to add.
	 */
	public void addRootNode(LcsEditorEntry rootNode) {
		fRootNodes.add(rootNode);
	}
	
	/**
	 * Remove the root from the tree.
	 * 
	 * @param rootNode Root to remove.
	 */
	public void removeRootNode(LcsEditorEntry rootNode) {
		// Matches by isEquivalentTo, not equals, and removes only the first match. Removing inside
		// the for-each loop is only tolerated because the loop breaks right after the removal.
		for (LcsEditorEntry entry : fRootNodes) {
			if (entry.isEquivalentTo(rootNode)) {
				fRootNodes.remove(entry);
				
				break;
			}
		}
	}
	
	/**
	 * Adds an unassociated change set to the tree under an unassociated work items root node.
	 * 
	 * @param changeSet  The change set entry to add.
	 */
	public void addUnassociatedChangeSet(LcsEditorChangeSetEntry changeSet) {
		//Only want to add unassociated change sets...
		if (changeSet.getParent() == null || !(changeSet.getParent() instanceof LcsEditorUnassignedWorkItemEntry)) {
			// A change set is accepted only if its parent is an unassigned work item entry. Any
			// other change set is silently ignored.
			return;
		}
		
		//Set the item under the already existing unassociated work items root node...
		LcsEditorEntry rootParent = findRootNode(changeSet.getParent());
		if (rootParent != null) {
			// This mutates the children collection of the existing root in place.
			rootParent.getChildren().add(changeSet);
			
		//Create new unassociated work items root node...
		} else {
			// The change set's own parent becomes the new root. This method does not add the
			// change set to that parent's children.
			addRootNode(changeSet.getParent());
		}
	}
	
	/**
	 * Returns whether or not the specified work item is already a root work item.
	 * 
	 * @param repo Repository of the work item to check.
	 * @param workItem Work item to check.
	 * @return <code>true</code> if the work item is already a root work item, <code>false</code> otherwise.
	 */
	public boolean containsRootWorkItem(ITeamRepository repo, IWorkItemHandle workItem) {
		boolean exists = false;
		
		for (LcsEditorEntry entry : fRootNodes) {
			if (!(entry instanceof LcsEditorWorkItemEntry)) {
				continue;
			}
			
			LcsEditorWorkItemEntry rootWorkItem = (LcsEditorWorkItemEntry)entry;
			// A match needs an equal repository and the same item id. The item's state or version
			// is not compared.
			if (rootWorkItem.getRepository().equals(repo) && rootWorkItem.getWorkItem().sameItemId(workItem)) {
				exists = true;
				
				break;
			}
		}
		
		return exists;
	}
	
	/**
	 * Returns whether or not the specified work item tree is already a root work item tree.
	 * 
	 * @param workItem Work item to check.
	 * @return <code>true</code> if an equivalent root work item exists, <code>false</code> otherwise.
	 */
	public boolean containsRootWorkItem(LcsEditorWorkItemEntry workItem) {
		boolean exists = false;
		
		for (LcsEditorEntry entry : fRootNodes) {
			if (!(entry instanceof LcsEditorWorkItemEntry)) {
				continue;
			}
			
			LcsEditorWorkItemEntry existingWorkItem = (LcsEditorWorkItemEntry)entry;
			if (existingWorkItem.isEquivalentTo(workItem)) {
				exists = true;
				
				break;
			}
		}
		
		return exists;
	}
	
	/**
	 * Returns whether or not the specified unassociated node already exists in the tree.
	 * 
	 * @param node Unassociated entry to check.
	 * @return Returns <code>true</code> if the specified entry is already the root node and <code>false</code> otherwise.
	 */
	public boolean containsUnassignedRootWorkItem(LcsEditorUnassignedWorkItemEntry node) {
		boolean exists = false;
		
		for (LcsEditorEntry entry : fRootNodes) {
			if (!(entry instanceof LcsEditorUnassignedWorkItemEntry)) {
				continue;
			}
			
			LcsEditorUnassignedWorkItemEntry existingUnassignedNode = (LcsEditorUnassignedWorkItemEntry)entry;
			
			if (existingUnassignedNode.isEquivalentTo(node)) {
				exists = true;
				
				break;
			}
		}
		
		return exists;
	}
	
	/**
	 * Returns whether the specified unassociated change set already exists under the root unassociated work items node.
	 * @param changeSet  The change set to check.
	 * @return  <code>true</code> if the unassociated change set already exists in the tree under the unassociated work items node.
	 *          <code>false</code> otherwise.
	 */
	public boolean containsUnassociatedChangeSet(LcsEditorChangeSetEntry changeSet) {
		boolean exists = false;
		//Check if change set is truly unassociated...
		if (changeSet.getParent() != null && changeSet.getParent() instanceof LcsEditorUnassignedWorkItemEntry) {
			LcsEditorEntry rootParent = findRootNode(changeSet.getParent());
			//Search for change sets in existing unassociated work items node...
			if (rootParent != null && rootParent instanceof LcsEditorUnassignedWorkItemEntry) {
				// Only direct children of the matching root are checked, and the match uses
				// isEquivalentTo.
				if (isChild((LcsEditorUnassignedWorkItemEntry)rootParent, changeSet)) {
					exists = true;
				}
			}
		}
		
		return exists;
	}
	
	/**
	 * Returns whether a direct child of the specified parent is equivalent to the specified child.
	 * @param parent The parent object to search
	 * @param childToFind The child object to find
	 * @return  <code>true</code> if an equivalent child exists under the parent,
	 *          <code>false</code> otherwise.
	 */
	public boolean isChild(LcsEditorEntry parent, LcsEditorEntry childToFind){
		boolean isChild = false;
		// A parent whose children collection is null counts as having no children.
		if(parent.getChildren() != null) {
			for(LcsEditorEntry child: parent.getChildren()){
				if (child.isEquivalentTo(childToFind)) {
					isChild = true;
					break;
				}
			}
		}
		return isChild;
	}
	
	/**
	 * Remove the specified change set from the unassociated change sets node.  
	 * 
	 * @param changeSetToRemove Change set to remove.
	 */
	public void removeUnassociatedChangeSetNode(LcsEditorChangeSetEntry changeSetToRemove) {
		LcsEditorEntry parent = changeSetToRemove.getParent();
		
		//The specified change set does not belong to the unassociated root in the tree.
		if (parent == null || !(parent instanceof LcsEditorUnassignedWorkItemEntry)) {
			return;
		}
		
		for (LcsEditorEntry rootNode : fRootNodes) {
			// Only the first equivalent root is searched, and only the first equivalent change set
			// under it is removed.
			if (rootNode.isEquivalentTo(parent)) {
				Collection<LcsEditorEntry> children = rootNode.getChildren();
				for (Iterator itr = children.iterator(); itr.hasNext();) {
					Object next = itr.next();
					
					if (!(next instanceof LcsEditorChangeSetEntry)) {
						continue;
					}
					
					LcsEditorChangeSetEntry changeSet = (LcsEditorChangeSetEntry)next;
					if (changeSet.isEquivalentTo(changeSetToRemove)) {
						// The iterator's remove is used so the children collection can change
						// while it is being walked.
						itr.remove();
						
						break;
					}
				}
				
				break;
			}
		}
	}
	
	/**
	 * Sets the checked state of the node equivalent to the specified entry, searching the root nodes and then their children.
	 * 
	 * @param entryToFind Entry whose checked state to update.
	 * @param isChecked New checked state.
	 * @return <code>true</code> if a matching node was found, <code>false</code> otherwise.
	 */
	public boolean updateCheckState(LcsEditorEntry entryToFind, boolean isChecked) {
		// Only one node is updated. If an equivalent entry exists both as a root and as a child,
		// only the root changes.
		return updateCheckState(fRootNodes, entryToFind, isChecked);
	}
	
	private boolean updateCheckState(Collection<LcsEditorEntry> nodes, LcsEditorEntry entryToFind, boolean isChecked) {
		boolean found = false;
		
		//Check if entryToFind is a root node and change its checked state if so...
		for (LcsEditorEntry rootNode : nodes) {
			if (rootNode.isEquivalentTo(entryToFind)) {
				rootNode.setChecked(isChecked);
				
				found = true;
				break;
			}
		}
		
		//Otherwise, attempt to find it's child...
		if (!found) {
			for (LcsEditorEntry rootNode : nodes) {
				if (found) {
					break;
				}
				
				// Each subtree is searched in set iteration order, and the search stops at the
				// first subtree that reports a match.
				found = updateCheckState(rootNode.getChildren(), entryToFind, isChecked);
			}
		}
		
		return found;
	}
	
	/**
	 * Removes any child work items in the tree.
	 */
	public void removeChildWorkItems() {
		// Only direct work item children of root work items are removed. Change sets and deeper
		// descendants stay.
		for (LcsEditorEntry entry : fRootNodes) {
			if (entry instanceof LcsEditorWorkItemEntry) {
				LcsEditorWorkItemEntry rootWorkItem = (LcsEditorWorkItemEntry)entry;
				
				Collection<LcsEditorEntry> children = rootWorkItem.getChildren();
				
				for (Iterator itr = children.iterator(); itr.hasNext();) {
					Object next = itr.next();
					
					if (next instanceof LcsEditorWorkItemEntry) {
						itr.remove();
					}
				}				
			}
		}
	}
	
	/**
	 * Returns the root node that is equivalent to the specified node.
	 * 
	 * @param equivalentNode Equivalent node to search for.
	 * @return Root node that is equivalent to the specified node or <code>null</code> if no node can be found.
	 */
	public LcsEditorEntry findRootNode(LcsEditorEntry equivalentNode) {
		for (LcsEditorEntry rootNode : fRootNodes) {
			if (rootNode.isEquivalentTo(equivalentNode)) {
				// If several roots are equivalent, which one is returned depends on HashSet
				// iteration order.
				return rootNode;
			}
		}
		
		return null;
	}
	
	/**
	 * Adds the specified child work items to the  root node in the tree.
	 * 
	 * @param rootNode Root node to add children to.
	 * @param childWorkItemsToAdd Children to add.
	 */
	public void addChildWorkItems(LcsEditorEntry rootNode, Set<LcsEditorWorkItemEntry> childWorkItemsToAdd) {
		for (LcsEditorEntry entry : fRootNodes) {
			if (entry.isEquivalentTo(rootNode)) {
				Collection<LcsEditorEntry> children = entry.getChildren();
				
				for (LcsEditorWorkItemEntry workItem : childWorkItemsToAdd) {
					// Duplicates are detected with equals, not isEquivalentTo. Every equivalent
					// root receives the children, not only the first.
					if (!children.contains(workItem)) {
						children.add(workItem);
					}
				}
			}
		}
	}
	
}
