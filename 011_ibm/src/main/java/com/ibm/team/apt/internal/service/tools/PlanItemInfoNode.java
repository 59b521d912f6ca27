package com.ibm.team.apt.internal.service.tools;

import com.ibm.team.apt.internal.service.tools.AbstractPlanResolveHelper.PlanItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper class around ovserved work item plan info.
 * This is used for handling different element in different 
 * plan item resolving steps used by {@link TopLevelPlanItemChooser}.
 */
public final class PlanItemInfoNode {

	/**
	 * Exposed both as this public final field and through planItemInfo().
	 */
	public final PlanItemInfo fPlanItemInfo;
	private boolean fAdditionalItem;
	private boolean fNestedTopLevelItem;
	private boolean fIncluded;
	private String fGroupId;
	/**
	 * Parent and child lists mirror each other: addParent and removeParent update both sides, and
	 * addChild and removeChild are private so nothing else can break that pairing.
	 */
	private List<PlanItemInfoNode> fParents = new ArrayList<PlanItemInfoNode>();
	private List<PlanItemInfoNode> fChildren = new ArrayList<PlanItemInfoNode>();

	/**
	 * The group id may be null when no group provider is in use.
	 */
	PlanItemInfoNode(PlanItemInfo planItemInfo, String groupId) {
		fPlanItemInfo = planItemInfo;
		fGroupId = groupId;
	}

	public PlanItemInfo planItemInfo() {
		return fPlanItemInfo;
	}

	/**
	 * Mark the node as a top-level item that was
	 * also added as nested element (either in the same or different
	 * group.
	 */
	void setNestedTopLevelItem() {
		fNestedTopLevelItem = true;
	}

	/**
	 * Check if this item is marked as top-level item that was
	 * also added as nested item in the same or different group.
	 * @return <code>true</code> if this item is marked as 
	 *         top-level item that was also added as nested element,
	 *         <code>false</code> else
	 */
	boolean isNestedTopLevelItem() {
		return fNestedTopLevelItem;
	}

	/**
	 * Check if this is a top-level item in the group.
	 * @return <code>true</code> if this is a top-level item
	 *         in the group, <code>false</code> else
	 */
	boolean isTopLevelItem() {
		// A node with parents still counts as top-level once it is marked nested top-level.
		return fNestedTopLevelItem || fParents.isEmpty()
				? true
				: false;
	}

	/**
	 * Mark the node as included in the result top-level item
	 * list.
	 */
	void setIncluded() {
		fIncluded = true;
	}

	/**
	 * Check if this item was already marked as included
	 * @return <code>true</code> if this item was already marked as included,
	 *         <code>false</code> else
	 */
	boolean isIncluded() {
		return fIncluded;
	}

	/**
	 * Add node that depends on parent node
	 * @param parentNode parent node
	 */
	void addParent(PlanItemInfoNode parentNode) {
		fParents.add(parentNode);
		parentNode.addChild(this);
	}

	/**
	 * Remove node that depends on parent node
	 * @param parentNode parent node
	 */
	void removeParent(PlanItemInfoNode parentNode) {
		// Removing any single parent clears the nested mark, even if other parents remain.
		fNestedTopLevelItem = false;
		fParents.remove(parentNode);
		parentNode.removeChild(this);
	}

	/**
	 * Retrieves dependent parent node list.
	 * @return list of parent node or an empty list; never <code>null</code>
	 */
	List<PlanItemInfoNode> getParents() {
		return fParents;
	}
	
	PlanItemInfoNode getParent() {
		// Returns the first parent in insertion order, or null when there is none.
		return fParents.size() > 0 ? fParents.get(0) : null;
	}

	/**
	 * Reverse all parent child relations of this node.
	 */
	public void switchParentDirection() {
		// Example: chain A under B under C, called on A, becomes B under A and C under B, with A
		// as the new root. The nested marks along the way are cleared by removeParent.
		if (fParents.isEmpty())
			return;

		List<PlanItemInfoNode> currentParents = fParents;
		// The old list is detached first, so the removeParent and addParent calls below never
		// change the list being iterated.
		fParents = new ArrayList<PlanItemInfoNode>();
		for (PlanItemInfoNode parent : currentParents) {
			// Recursing before relinking reverses the ancestor chain from the top down.
			parent.switchParentDirection();
			this.removeParent(parent);
			parent.addParent(this);
		}

	}

	private void addChild(PlanItemInfoNode childNode) {
		fChildren.add(childNode);
	}

	private void removeChild(PlanItemInfoNode childNode) {
		fChildren.remove(childNode);
	}

	/**
	 * Retrieves dependent child node list.
	 * @return list of child nodes or an empty list never <code>null</code>
	 */
	List<PlanItemInfoNode> getChildren() {
		return fChildren;
	}

	/**
	 * Retrieve the group ID of this node
	 * @return the group ID of this node or <code>null</code>
	 */
	public String groupId() {
		return fGroupId;
	}

	/**
	 * Mark this item as additional info.
	 * Additional info is info about items that are found
	 * indirectly but are not part of the normally query observed
	 * elements.
	 */
	public void setAdditional() {
		fAdditionalItem = true;
	}

	/**
	 * Check whether this item an additional item that
	 * was found indirectly.
	 *
	 * @return <code>true</code> if this item an additional
	 *         item that was found indirectly, <code>false</code> else
	 */
	public boolean isAdditional() {
		return fAdditionalItem;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(" NestedTopLevelItem=").append(fNestedTopLevelItem).append("' fIncluded=").append(fIncluded)
				.append("' fAdditionalItem: ").append(fAdditionalItem).append(", ")
				.append("' fGroupId: ").append(fGroupId)
				.append("' fParents=").append(fParents.size()).append("' fChildren=").append(fChildren.size())
				.append("\n").append("fPlanItemInfo: ").append(fPlanItemInfo).append("\n");
		return sb.toString();
	}

}
