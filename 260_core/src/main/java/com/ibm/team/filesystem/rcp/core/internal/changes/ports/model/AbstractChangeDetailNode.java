package com.ibm.team.filesystem.rcp.core.internal.changes.ports.model;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeDetail;
import com.ibm.team.scm.common.IComponent;

import org.eclipse.core.runtime.Assert;

/**
 * Node for one IChangeDetail inside a VersionableChangeNode. Two nodes are equal when their class,
 * workspace, component and change detail ID match; the parent is not compared.
 */
public abstract class AbstractChangeDetailNode extends AbstractPortNode {


	/**
	 * Null until setParentNode is called, which VersionableChangeNode does for every detail node
	 * it receives.
	 */
	private VersionableChangeNode fParentVersionableNode;
	private final IChangeDetail fChangeDetail;

	/**
	 * Must not be null.
	 */
	public AbstractChangeDetailNode(IWorkspaceConnection workspace, IComponent component, IChangeDetail changeDetail) {
		super(workspace, component);
		// Checked here so the getters and flag checks below can dereference fChangeDetail without
		// null checks.
		Assert.isNotNull(changeDetail, "IChangeDetail changeDetail cannot be null.");
		fChangeDetail = changeDetail;
		
	}
	
	/**
	 * Get a parent VersionableChangeNode if one exists.
	 * @return VersionableChangeNode
	 */
	public VersionableChangeNode getParentNode() {
		return fParentVersionableNode;
	}
	
	/**
	 * Set the parent node as a VersionableChangeNode. The workspace and component ID's must match that of the child node.
	 * @param parentNode - the parent node
	 */
	public void setParentNode(VersionableChangeNode parentNode) {
		// Throws when the parent's workspace or component differs, and the old parent is then
		// kept. A null parent passes the check, so this also clears the link.
		assertSetParent(parentNode);
		fParentVersionableNode = parentNode;
	}
	
	/**
	 * Get the IChangeDetail instance the node represents. Guaranteed to never be null.
	 */
	public IChangeDetail getChangeDetail() {
		return fChangeDetail;
	}
	
	/**
	 * Check if the ChangeDetail is resolved.
	 * @return boolean
	 */
	public boolean isResolved() {
		return fChangeDetail.isResolved();
	}
	
	/**
	 * Check if the change is manually marked as resolved.
	 * @return boolean
	 */
	public boolean isManuallyMarkedAsResolved() {
		// Tests a single bit of the detail's flags; other set bits do not affect the result.
		if ((fChangeDetail.getFlags() & 0x400) != 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Get to the ID of the IChangeDetail.
	 * @return IChangeDetail ID
	 */
	public UUID getChangeDetailID() {
		return fChangeDetail.getId();
	}
	
	/**
	 * Get the versionable change detail type name, such as Content, Rename, Mode, etc.
	 * @param titleCase - if true returns title case, such as Mode, if false lower case and plural, such as modes
	 * @return Versionable Change Detail Type Name or NULL
	 */
	public abstract String getChangeType(boolean titleCase);
	
	/**
	 * Get the display text summary for the change detail type, such as for Content from some path/to/file.txt to some new/path/to/file.txt.
	 * @return String display text summary
	 */
	public abstract String getChangeDetailSummary();
	
	

	@Override
	public int hashCode() {
		final int prime = 31;
		// Starts from the workspace and component hash so it stays consistent with equals, which
		// also calls super.equals first.
		int result = super.hashCode();
		result = prime * result
				+ ((fChangeDetail == null) ? 0 : fChangeDetail.getId().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Exact class match, so detail nodes of different subclasses never compare equal even with
		// the same change detail ID.
		if (getClass() != obj.getClass())
			return false;
		AbstractChangeDetailNode other = (AbstractChangeDetailNode) obj;
		IChangeDetail otherChangeDetail = other.fChangeDetail;
		if ((fChangeDetail != null && otherChangeDetail == null) || (fChangeDetail == null && otherChangeDetail != null)) {
			return false;
		}
		if (fChangeDetail != null && otherChangeDetail != null &&
				!fChangeDetail.getId().equals(otherChangeDetail.getId())) {
			return false;
		}
		return true;
	}

}
