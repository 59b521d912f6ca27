package com.ibm.team.filesystem.rcp.core.internal.changes.ports.model;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeDetail;
import com.ibm.team.scm.common.IComponent;

import org.eclipse.core.runtime.Assert;

/**
 * Base class for all change detail types of node.  Change details can be either Content or Metadata changes that change the 
 * resulting file or folder, for example: Content Change, Permissions Change, Executable Bit change, Encoding Change, etc.
 * 
 * 
 */
public abstract class AbstractChangeDetailNode extends AbstractPortNode {
	
	/** The parent node */
	private VersionableChangeNode fParentVersionableNode;
	
	/** The change detail this node is wrapping */
	private final IChangeDetail fChangeDetail;
	
	/**
	 * Constructor.
	 * 
	 * @param workspace The workspace connection
	 * @param component The component in the repository.
	 * @param changeDetail The change detail this node is wrapping
	 */
	public AbstractChangeDetailNode(IWorkspaceConnection workspace, IComponent component, IChangeDetail changeDetail) {
		// The superclass checks the workspace connection and component first, so a null change
		// detail is reported only after both of those pass.
		super(workspace, component);
		// A null change detail is rejected here, so every accessor below can use fChangeDetail
		// without a null check.
		Assert.isNotNull(changeDetail, "IChangeDetail changeDetail cannot be null."); //$NON-NLS-1$
		fChangeDetail = changeDetail;
	}
	
	/**
	 * Returns the parent node
	 * @return The parent {@link VersionableChangeNode} or <b>null</b> if there is not parent
	 */
	public VersionableChangeNode getParentNode() {
		return fParentVersionableNode;
	}
	
	/**
	 * Sets the parent node
	 * @param parentNode The parent node which may be <b>null</b>
	 */
	public void setParentNode(VersionableChangeNode parentNode) {
		// Null is accepted and clears the parent. A non-null parent must have this node's
		// workspace connection and component.
		assertSetParent(parentNode);
		fParentVersionableNode = parentNode;
	}
	
	/**
	 * Return the Change Detail.
	 * 
	 * @return The change detail this node is wrapping
	 */
	public IChangeDetail getChangeDetail() {
		return fChangeDetail;
	}
	
	/**
	 * Return if the {@link IChangeDetail} is resolved or not
	 * @return Return <b>true</b> if the {@link IChangeDetail} is resolved
	 */
	public boolean isResolved() {
		return fChangeDetail.isResolved();
	}

	/**
	 * Return if the {@link IChangeDetail} has been marked as manually resolved or not
	 * @return Return <b>true</b> if the {@link IChangeDetail} has been marked as manually resolved.
	 */
	public boolean isManuallyMarkedAsResolved() {
		// 0x400 is the flag bit for a manually resolved change detail
		if ((fChangeDetail.getFlags() & 0x400) != 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Return the uuid of the change detail for this node
	 * @return The {@link UUID} of the change detail
	 */
	public UUID getChangeDetailID() {
		return fChangeDetail.getId();
	}

	/**
	 * The change type for nodes that wrap this type of {@link IChangeDetail}.  Subclasses should 
	 * return different change types based on the type of changes being wrapped.
	 * @param titleCase <b>true</b> if the type should be title cased, and <b>false</b> if only the first word should be capitalized.
	 * @return The change type
	 */
	public abstract String getChangeType(boolean titleCase);
	
	/**
	 * The change detail summary from this type of change detail.  Subclasses should 
	 * return different summary types based on the type of changes being wrapped.
	 * @return The change detail summary
	 */
	public abstract String getChangeDetailSummary();	
	
	/**
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		final int prime = 31;
		// Starts from the workspace and component hash, so the same detail in two components
		// hashes differently. Only the detail id is mixed in, which matches equals.
		int result = super.hashCode();
		result = prime * result
				+ ((fChangeDetail == null) ? 0 : fChangeDetail.getId().hashCode());
		return result;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// This is an exact class match. Nodes of two different subclasses are never equal, even
		// when they wrap the same change detail id.
		if (getClass() != obj.getClass())
			return false;
		AbstractChangeDetailNode other = (AbstractChangeDetailNode) obj;
		// Details are compared by id, so two distinct detail objects with the same id make equal
		// nodes.
		IChangeDetail otherChangeDetail = other.fChangeDetail;
		if ((fChangeDetail != null && otherChangeDetail == null) || (fChangeDetail == null && otherChangeDetail != null)) {
			return false;
		} else if (fChangeDetail != null && otherChangeDetail != null){
			//At this point none can be null
			if (!fChangeDetail.getId().equals(otherChangeDetail.getId())) {
				return false;
			}
		}
		return true;
	}
	
}
