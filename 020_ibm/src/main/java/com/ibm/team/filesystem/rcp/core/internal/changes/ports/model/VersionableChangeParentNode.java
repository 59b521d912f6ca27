/*
 * Groups versionable change nodes under one folder, identified by a folder UUID when one is given
 * and otherwise by a path hint. Children passed to the constructor or added later get this node
 * set as their parent. The node itself can only be parented by a PortChangesContainerNode.
 * Equality and hashing use the UUID when present and fall back to the path text only when it is
 * absent.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.ports.model;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;

import java.util.List;

import org.eclipse.core.runtime.Assert;

public class VersionableChangeParentNode extends AbstractPortNode {

	private String[] fPathHint;
	private UUID fFolderUUID;
	private List<VersionableChangeNode> fChildNodes;
	private AbstractPortNode fParentNode;

	public VersionableChangeParentNode(IWorkspaceConnection workspace, IComponent component, String[] pathHint, UUID folderUUID, List<VersionableChangeNode> childNodes) {
		super(workspace, component);

		Assert.isNotNull(childNodes, "List<VersionableChangeNode> childNodes cannot be null."); //$NON-NLS-1$

		fPathHint = pathHint;
		fFolderUUID = folderUUID;
		fChildNodes = childNodes;
		for (VersionableChangeNode childNode : fChildNodes) {
			childNode.setParentNode(this);
		}
	}

	public void addChildNode(VersionableChangeNode childNode) {

		childNode.setParentNode(this);
		fChildNodes.add(childNode);
	}

	public String[] getPathHint() {
		return fPathHint;
	}

	public UUID getFolderUUID() {
		return fFolderUUID;
	}

	public AbstractPortNode getParentNode() {
		return fParentNode;
	}

	/**
	 * The parameter type restricts the parent to a container node, while the getter returns the
	 * wider AbstractPortNode type.
	 */
	public void setParentNode(PortChangesContainerNode parentNode) {
		assertSetParent(parentNode);
		fParentNode = parentNode;
	}

	public List<VersionableChangeNode> getChildNodes() {
		return fChildNodes;
	}

	@Override
	public int hashCode() {

		final int prime = 31;
		int result = super.hashCode();
		// Hashing picks the same key as equals: the UUID when set, else the path string, else 0
		// when neither is present.
		if (fFolderUUID != null) {
			result = prime * result + fFolderUUID.hashCode();
		}else {
			result = prime * result + ((fPathHint == null) ? 0 : PortNodesUtil.getPathString(fPathHint, true).hashCode());
		}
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
		VersionableChangeParentNode other = (VersionableChangeParentNode) obj;
		if (fFolderUUID == null) {
			if (other.fFolderUUID != null) {
				return false;
			}
		} else if (!fFolderUUID.equals(other.fFolderUUID)) {
			return false;
		}
		// If we have a folderUUID then we don't need to compare the path hint.
		if (fFolderUUID != null || other.fFolderUUID != null) {
			return true;
		}
		if (fPathHint == null) {
			if (other.fPathHint != null) {
				return false;
			}
		} else if (!PortNodesUtil.getPathString(fPathHint, true).equals(PortNodesUtil.getPathString(other.fPathHint, true))) {
			return false;
		}
		return true;
	}
}
