package com.ibm.team.filesystem.rcp.core.internal.changes.ports.model;

import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.internal.util.ItemUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableChange;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;

/**
 * Node for one changed versionable. It holds that versionable's change detail nodes and nested
 * versionable change nodes, and becomes the parent of each child it receives.
 */
public class VersionableChangeNode extends AbstractPortNode {

	

	private IVersionableChange fVersionableChange;
	private AbstractPortNode fParentNode;
	/**
	 * The caller's list is kept and returned as given, so later additions and outside changes act
	 * on that same list.
	 */
	private List<AbstractChangeDetailNode> fChildChangeDetailNodes;
	private List<VersionableChangeNode> fChildVersionableChangeNodes = new ArrayList<VersionableChangeNode>();


	/**
	 * Workspace connection, component, IVersionableChange versionableChange and the 
	 * List of child change detail nodes cannot be null. 
	 */
	public VersionableChangeNode(IWorkspaceConnection workspace, IComponent component, IVersionableChange versionableChange, List<AbstractChangeDetailNode> childChangeDetailNodes) {
		super(workspace, component);
		Assert.isNotNull(versionableChange, "IVersionableChange versionableChange cannot be null.");
		Assert.isNotNull(childChangeDetailNodes, "List<AbstractChangeDetailNode> childChangeDetailNodes cannot be null.");
		fVersionableChange = versionableChange;
		fChildChangeDetailNodes = childChangeDetailNodes;
		// Each child is checked against this node's workspace and component. A mismatch throws
		// partway through the loop, leaving earlier children already pointing at this node.
		for (AbstractChangeDetailNode childNode : fChildChangeDetailNodes) {
			childNode.setParentNode(this);
		}
	}
	
	/**
	 * Add a child node to the list of child change detail nodes.
	 * @param childNode
	 */
	public void addChildChangeDetailNode(AbstractChangeDetailNode childNode) {
		// The parent is set before adding, so a child that fails the parent assert is never added
		// to the list.
		childNode.setParentNode(this);
		fChildChangeDetailNodes.add(childNode);
	}
	
	public void addChildVersionableChangeNode(VersionableChangeNode childNode) {
		childNode.setParentNode(this);
		fChildVersionableChangeNodes.add(childNode);
	}
	
	
	/**
	 * Get the IVersionableChange represents by this node.
	 * @return IVersionableChange
	 */
	public IVersionableChange getVersionableChange() {
		return fVersionableChange;
	}
	
	
	/**
	 * Check if the change is resolved.
	 * @return boolean
	 */
	public boolean isResolved() {
		return fVersionableChange.isResolved();
	}
	
	
	/**
	 * Get the name of the versionable.
	 * @return String
	 */
	public String getName() {
		return fVersionableChange.getName();
	}
	
	/**
	 * Get the handle of the change.
	 * @return IVersionableHandle
	 */
	public IVersionableHandle getVersionable() {
		return fVersionableChange.getVersionable();
	}
	
	/**
	 * Check if the versionable is a folder.
	 * @return boolean
	 */
	public boolean isFolder() {
		return fVersionableChange.getVersionable() instanceof IFolderHandle;
	}
	
	/**
	 * Get the versionable handle prior to the change.
	 */
	public IVersionableHandle getBeforeState() {
		return fVersionableChange.getBeforeState();
	}
	
	
	/**
	 * Get the versionable handle after the change.
	 */
	public IVersionableHandle getAfterState() {
		return fVersionableChange.getAfterState();
	}
	
	
	/**
	 * Get the versionable type name.
	 * @param titleCase - whether the name is returned in title case
	 * @return versionable type
	 */
	public String getVersionableType(boolean titleCase) {
		return ItemUtil.getVersionableType(getVersionable(), titleCase);
	}
	
	
	/**
	 * Get the parent node.
	 * @return AbstractPortNode or NULL if no parent exists.
	 */
	public AbstractPortNode getParentNode() {
		return fParentNode;
	}
	
	
	/**
	 * Set the parent node.
	 */
	public void setParentNode(AbstractPortNode parentNode) {
		assertSetParent(parentNode);
		fParentNode = parentNode;
	}
	
	
	/**
	 * Get a list of direct child versionable change detail nodes.
	 */
	public List<AbstractChangeDetailNode> getChildChangeDetailNodes() {
		return fChildChangeDetailNodes;
	}
	
	
	/**
	 * Get a list of child versionable change nodes.
	 */
	public List<VersionableChangeNode> getChildVersionableChangeNodes() {
		return fChildVersionableChangeNodes;
	}
	
	/**
	 * Check if the item is missing.
	 * @return boolean
	 */
	public boolean isItemMissing() {
		// Each flag check tests one bit of getFlags(), and several of these may be true at once.
		if ((fVersionableChange.getFlags() & 0x20) != 0) {
			return true;
		}
		return false;
	}


	/**
	 * Check if the change has a missing parent.
	 * @return boolean
	 */
	public boolean isMissingParent() {
		if ((fVersionableChange.getFlags() & 0x40) != 0) {
			return true;
		}
		return false;
	}


	/**
	 * Check if the change has a name collision.
	 * @return boolean
	 */
	public boolean hasNameCollision() {
		if ((fVersionableChange.getFlags() & 0x80) != 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Check if the change has descendants.
	 * @return boolean
	 */
	public boolean hasDescendants() {
		if ((fVersionableChange.getFlags() & 0x200) != 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Check if the change is incidental.
	 * @return boolean
	 */
	public boolean isIncidental() {
		if ((fVersionableChange.getFlags() & 0x10) != 0) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Check if the change is dependent on other changes.
	 * @return boolean
	 */
	public boolean isDependentOnChange() {
		if ((fVersionableChange.getFlags() & 0x100) != 0) {
			return true;
		}
		return false;
	}

	
	/**
	 * Check if the change is dependent on an item.
	 * @return boolean
	 */
	public boolean isDependantOnItem() {
		// Unlike the flag checks, this only tests whether a depends-on ID is present.
		if (fVersionableChange.getDependsOnId() != null) {
			return true;
		}
		return false;
	}


	/**
	 * Check if the change is manually marked as resolved.
	 * @return boolean
	 */
	public boolean isManuallyMarkedAsResolved() {
		if ((fVersionableChange.getFlags() & 0x400) != 0) {
			return true;
		}
		return false;
	}

	
	/**
	 * Check if the change is of type Added.
	 * @return boolean
	 */
	public boolean isAdded() {
		// changeType() must match exactly, so at most one of isAdded, isDeleted and isModified is
		// true for a change.
		if (fVersionableChange.changeType() == 8) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Check if the change is of type Deleted.
	 * @return boolean
	 */
	public boolean isDeleted() {
		if (fVersionableChange.changeType() == 4) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Check if the change is of type Modified.
	 * @return boolean
	 */
	public boolean isModified() {
		if (fVersionableChange.changeType() == 12) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Check if the conflict is auto-resolvable.
	 * @return boolean
	 */
	public boolean isAutoResolvable() {
		// kind() must match exactly, so at most one of isAutoResolvable, isInConflict and hasGap
		// is true.
		if (fVersionableChange.kind() == 1) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Check if the item is in conflict.
	 * @return boolean
	 */
	public boolean isInConflict() {
		if (fVersionableChange.kind() == 2) {
			return true;
		}
		return false;
	}
	

	/**
	 * Check if the item has a gap.
	 * @return boolean
	 */
	public boolean hasGap() {
		if (fVersionableChange.kind() == 3) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Check if the change can set its parent using either:
	 * 1) MoveChangeDetailNode + canSetParent() that returns true.
	 * 2) an unresolved change with (isMissingParent() || isDependentOnChange())
	 * @return boolean
	 */
	public boolean canSetParent() {
		// && binds tighter than ||, so an allowed move detail makes this true even for a resolved
		// change. An unresolved change with no missing parent, no dependency and no allowed move
		// returns false.
		if (!isResolved() && (isMissingParent() || isDependentOnChange())
				|| canSetParentDueToMoveChange()) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * If the change has a MoveChangeDetailNode returns MoveChangeDetailNode.canSetParent.
	 * @return boolean
	 */
	public boolean canSetParentDueToMoveChange() {
		boolean canSetparent = false;
		// Only the first MoveChangeDetailNode is consulted and later ones are ignored. Without a
		// move detail the result is false.
		for (AbstractChangeDetailNode child : getChildChangeDetailNodes()) {
			if (child instanceof MoveChangeDetailNode) {
				MoveChangeDetailNode moveChangeDetail = (MoveChangeDetailNode) child;
				canSetparent = moveChangeDetail.canSetParent();
				break;
			}
		}
		return canSetparent;
	}
	
	

	/**
	 * Check if the change can be merged.	
	 * @return boolean
	 */
	public boolean canBeMerged() {
		// A modified change qualifies only when its item is also missing, and a resolved change
		// never qualifies.
		if (!isResolved() && (isAdded() || isDeleted() || isItemMissing())) {
			return true;
		}
		return false;
	}


	/**
	 * Check if the change can be opened in a compare editor.
	 * @return boolean
	 */
	public boolean canOpenInCompare() {
		boolean canOpenCompare = false;
		// Requires a file handle that is not missing and has at least one content change detail
		// child. Folders never qualify.
		if (!isItemMissing() && getVersionable() instanceof IFileItemHandle) {
			for (AbstractChangeDetailNode childNode : getChildChangeDetailNodes()){
				if (childNode instanceof ContentChangeDetailNode) {
					canOpenCompare =  true;
					break;
				}
			}
		}
		return canOpenCompare;
	}
	
	
	
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Uses the versionable's item ID, so nodes for different states of one versionable hash
		// alike. Children and parent are not included.
		result = prime
				* result
				+ ((fVersionableChange == null) ? 0 : fVersionableChange
						.getVersionable().getItemId().hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		VersionableChangeNode other = (VersionableChangeNode) obj;
		// fVersionableChange is asserted non-null at construction, so no null check is needed
		// here.
		if (!fVersionableChange.getVersionable().sameItemId(other.fVersionableChange.getVersionable()))
			return false;
		return true;
	}

}
