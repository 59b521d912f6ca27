package com.ibm.team.filesystem.rcp.core.internal.changes.ports.model;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;

import java.util.List;

import org.eclipse.core.runtime.Assert;

/**
 * Groups versionable change nodes under one parent folder, identified by folder UUID when known
 * and otherwise by path hint.
 */
public class VersionableChangeParentNode extends AbstractPortNode {

	private String[] fPathHint;
	private UUID fFolderUUID;
	private AbstractPortNode fParentNode;
	private List<VersionableChangeNode> fChildNodes;

	/**
	 * Workspace connection, component and a list of child nodes is required.
	 * The pathHint and the folderUUID can be NULL.
	 */
	public VersionableChangeParentNode(IWorkspaceConnection workspace, IComponent component, 
			String[] pathHint, UUID folderUUID, List<VersionableChangeNode> childNodes) {
		super(workspace, component);
		Assert.isNotNull(childNodes, "List<VersionableChangeNode> childNodes cannot be null.");
		fPathHint = pathHint;
		fFolderUUID = folderUUID;
		fChildNodes = childNodes;
		// A child whose workspace or component differs throws here, after earlier children were
		// already linked to this node.
		for (VersionableChangeNode childNode : fChildNodes) {
			childNode.setParentNode(this);
		}
	}
	
	/**
	 * Add a versionable changenode as a child node.
	 * @param childNode
	 */
	public void addChildNode(VersionableChangeNode childNode) {
		childNode.setParentNode(this);
		fChildNodes.add(childNode);
	}
	
	/**
	 * Get the path hint to display.
	 * @return String[] or NULL
	 */
	public String[] getPathHint() {
		return fPathHint;
	}
	
	/**
	 * Get the parent folder UUID.
	 * @return UUID or NULL
	 */
	public UUID getFolderUUID() {
		return fFolderUUID;
	}
	
	/**
	 * Get the parent node.
	 * @return AbstractPortNode or NULL if no parent exists.
	 */
	public AbstractPortNode getParentNode() {
		return fParentNode;
	}
	
	/**
	 * Set the parent port changes container node.
	 * @param parentNode - the parent node
	 */
	public void setParentNode(PortChangesContainerNode parentNode) {
		// Only a PortChangesContainerNode can be set here, although getParentNode returns the
		// wider AbstractPortNode type.
		assertSetParent(parentNode);
		fParentNode = parentNode;
	}
	

	/**
	 * Get the child nodes.
	 * 	@return List<VersionableChangeNode> - will not be null.
	 */
	public List<VersionableChangeNode> getChildNodes() {
		return fChildNodes;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		if (fFolderUUID != null) {
			result = prime * result + fFolderUUID.hashCode();
		} else {
			// without a folder UUID the path hint identifies the parent
			result = prime
					* result
					+ ((fPathHint == null) ? 0 : PortNodesUtil.getPathString(fPathHint, true)
							.hashCode());
		}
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
		VersionableChangeParentNode other = (VersionableChangeParentNode) obj;
		// Folder UUIDs must both be null or be equal.
		if (fFolderUUID == null) {
			if (other.fFolderUUID != null)
				return false;
		} else if (!fFolderUUID.equals(other.fFolderUUID))
			return false;
		// Path hints are compared only when neither node has a folder UUID; with a UUID, differing
		// path hints still match. The comparison uses the string from PortNodesUtil.getPathString,
		// as the hash does.
		if (fFolderUUID == null && other.fFolderUUID == null){
			if (fPathHint == null) {
				if (other.fPathHint != null)
					return false;
			} else if (!PortNodesUtil.getPathString(fPathHint, true).equals(
					PortNodesUtil.getPathString(other.fPathHint, true)))
				return false;
		}
		return true;
	}
	

}
