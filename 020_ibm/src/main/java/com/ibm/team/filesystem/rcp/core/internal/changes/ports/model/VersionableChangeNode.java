/*
 * Wraps one versionable change as a tree node with two child lists: change detail nodes describing
 * the change, and nested versionable change nodes. Adding a child through the constructor or
 * either add method also makes this node the child's parent. Most queries read straight from the
 * wrapped change, as bit tests on its flags or exact comparisons on its change type and kind.
 * canSetParent, canBeMerged and canOpenInCompare combine those tests with the types of the detail
 * children. Equality and hashing add the versionable's item id to the inherited comparison.
 */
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

public class VersionableChangeNode extends AbstractPortNode {

	private IVersionableChange fVersionableChange;
	private AbstractPortNode fParentNode;
	private List<AbstractChangeDetailNode> fChildChangeDetailNodes;
	private List<VersionableChangeNode> fChildVersionableChangeNodes;

	public VersionableChangeNode(IWorkspaceConnection workspace, IComponent component, IVersionableChange versionableChange, List<AbstractChangeDetailNode> childChangeDetailNodes) {
		super(workspace, component);

		// The nested list starts empty and is created here, unlike the detail list, which the
		// caller supplies.
		fChildVersionableChangeNodes = new ArrayList<VersionableChangeNode>();

		Assert.isNotNull(versionableChange, "IVersionableChange versionableChange cannot be null."); //$NON-NLS-1$
		Assert.isNotNull(childChangeDetailNodes, "List<AbstractChangeDetailNode> childChangeDetailNodes cannot be null."); //$NON-NLS-1$

		fVersionableChange = versionableChange;
		// The caller's list is stored as is, so later additions through addChildChangeDetailNode
		// and changes made by the caller are seen by both sides, and getChildChangeDetailNodes
		// hands out this same list.
		fChildChangeDetailNodes = childChangeDetailNodes;
		for (AbstractChangeDetailNode childNode : fChildChangeDetailNodes) {
			childNode.setParentNode(this);
		}
	}

	public void addChildChangeDetailNode(AbstractChangeDetailNode childNode) {

		// The parent is set before the add, so if setParentNode throws, the child is not added to
		// the list.
		childNode.setParentNode(this);
		fChildChangeDetailNodes.add(childNode);
	}

	public void addChildVersionableChangeNode(VersionableChangeNode childNode) {

		childNode.setParentNode(this);
		fChildVersionableChangeNodes.add(childNode);
	}

	public IVersionableChange getVersionableChange() {
		return fVersionableChange;
	}

	public boolean isResolved() {
		return fVersionableChange.isResolved();
	}

	public String getName() {
		return fVersionableChange.getName();
	}

	public IVersionableHandle getVersionable() {
		return fVersionableChange.getVersionable();
	}

	public boolean isFolder() {
		return (fVersionableChange.getVersionable() instanceof IFolderHandle);
	}

	public IVersionableHandle getBeforeState() {
		return fVersionableChange.getBeforeState();
	}

	public IVersionableHandle getAfterState() {
		return fVersionableChange.getAfterState();
	}

	public String getVersionableType(boolean titleCase) {
		return ItemUtil.getVersionableType(getVersionable(), titleCase);
	}

	public AbstractPortNode getParentNode() {
		return fParentNode;
	}

	/**
	 * The parent may be any port node; the inherited assertSetParent check runs before the field
	 * changes.
	 */
	public void setParentNode(AbstractPortNode parentNode) {
		assertSetParent(parentNode);
		fParentNode = parentNode;
	}

	public List<AbstractChangeDetailNode> getChildChangeDetailNodes() {
		return fChildChangeDetailNodes;
	}

	public List<VersionableChangeNode> getChildVersionableChangeNodes() {
		return fChildVersionableChangeNodes;
	}

	public boolean isItemMissing() {

		// Each flag query tests a single bit of the change's flags, so several can be true at
		// once; for example, flags 0x60 make both isItemMissing and isMissingParent true.
		if ((fVersionableChange.getFlags() & 0x20) != 0) {
			return true;
		}
		return false;
	}

	public boolean isMissingParent() {

		if ((fVersionableChange.getFlags() & 0x40) != 0) {
			return true;
		}
		return false;
	}

	public boolean hasNameCollision() {

		if ((fVersionableChange.getFlags() & 0x80) != 0) {
			return true;
		}
		return false;
	}

	public boolean hasDescendants() {

		if ((fVersionableChange.getFlags() & 0x200) != 0) {
			return true;
		}
		return false;
	}

	public boolean isIncidental() {

		if ((fVersionableChange.getFlags() & 0x10) != 0) {
			return true;
		}
		return false;
	}

	public boolean isDependentOnChange() {

		if ((fVersionableChange.getFlags() & 0x100) != 0) {
			return true;
		}
		return false;
	}

	public boolean isDependantOnItem() {

		// Unlike the other queries, this one reads the depends-on id rather than a flag bit; any
		// non-null id counts.
		if (fVersionableChange.getDependsOnId() != null) {
			return true;
		}
		return false;
	}

	public boolean isManuallyMarkedAsResolved() {

		if ((fVersionableChange.getFlags() & 0x400) != 0) {
			return true;
		}
		return false;
	}

	public boolean isAdded() {

		// The change type is compared exactly, so a change answers true to at most one of isAdded,
		// isDeleted and isModified, and a type other than 8, 4 or 12 makes all three false.
		if (fVersionableChange.changeType() == 8) {
			return true;
		}
		return false;
	}

	public boolean isDeleted() {

		if (fVersionableChange.changeType() == 4) {
			return true;
		}
		return false;
	}

	public boolean isModified() {

		if (fVersionableChange.changeType() == 12) {
			return true;
		}
		return false;
	}

	public boolean isAutoResolvable() {

		// Kind is also compared exactly against 1, 2 and 3, so at most one of isAutoResolvable,
		// isInConflict and hasGap holds.
		if (fVersionableChange.kind() == 1) {
			return true;
		}
		return false;
	}

	public boolean isInConflict() {

		if (fVersionableChange.kind() == 2) {
			return true;
		}
		return false;
	}

	public boolean hasGap() {

		if (fVersionableChange.kind() == 3) {
			return true;
		}
		return false;
	}

	public boolean canSetParent() {

		// True for an unresolved change with bit 0x40 or 0x100 set, or, whatever the resolved
		// state, when the first move detail child allows it; a resolved change with no move child
		// gives false.
		if ((!isResolved() && (isMissingParent() || isDependentOnChange())) || canSetParentDueToMoveChange()) {
			return true;
		}
		return false;
	}

	public boolean canSetParentDueToMoveChange() {

		boolean canSetparent = false;
		// Only the first MoveChangeDetailNode found decides the result; later move children are
		// ignored, and with none the answer is false.
		for (AbstractChangeDetailNode child : getChildChangeDetailNodes()) {
			if (child instanceof MoveChangeDetailNode) {
				MoveChangeDetailNode moveChangeDetail = (MoveChangeDetailNode)child;
				canSetparent = moveChangeDetail.canSetParent();
				break;
			}
		}
		return canSetparent;
	}

	public boolean canBeMerged() {
		// Merging needs an unresolved change that is added, deleted or has bit 0x20 set; an
		// unresolved modified change without that bit gives false.
		if (!isResolved() && (isAdded() || isDeleted() || isItemMissing())) {
			return true;
		}
		return false;
	}

	public boolean canOpenInCompare() {

		boolean canOpenCompare = false;
		// Compare opens only for a file item without bit 0x20 that has at least one content change
		// detail child; folders and other non-file versionables give false.
		if (!(isItemMissing()) && (getVersionable() instanceof IFileItemHandle)) {
			/*
			 * If content changes then open in compare
			 */
			for (AbstractChangeDetailNode childNode : getChildChangeDetailNodes()) {
				if (childNode instanceof ContentChangeDetailNode) {
					canOpenCompare = true;
					break;
				}
			}
		}
		return canOpenCompare;
	}

	@Override
	public int hashCode() {

		final int prime = 31;
		// Mixes the inherited hash with the versionable's item id, matching the item-id comparison
		// in equals.
		int result = super.hashCode();
		result = prime * result
				+ ((fVersionableChange == null) ? 0 : fVersionableChange.getVersionable().getItemId().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		VersionableChangeNode other = (VersionableChangeNode) obj;
		// compare the versionables to ensure they are the same item id
		if (!this.fVersionableChange.getVersionable().sameItemId(other.fVersionableChange.getVersionable())) {
			return false;
		}
		return true;
	}
}
