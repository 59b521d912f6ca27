/*
 * Stands in the component hierarchy for a component seen through a workspace connection. The full
 * component item is optional, so the wrapper holds at least the connection and a component handle.
 * Repository, workspace and connection lookups all go to that connection. Hierarchy data is
 * attached later through createHierarchyData, and from then on it takes part in equality and
 * hashing. The wrapper never accepts subcomponents. The move-result, structural-changes and
 * forced-value setters store nothing, and the two getters for move result and structural-changes
 * node return null.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.filesystem.common.internal.util.ComponentHierarchyCompareResult;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesComponentNode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentHierarchyNode;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IHierarchyNode;
import com.ibm.team.scm.common.IWorkspace;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.util.Util;

/**
 * This wrapper is for any missing component
 */

public class MissingWorkspaceComponentWrapper extends PlatformObject implements IHierarchicalComponentWrapper {
	/**
	 * Single source for the repository, workspace and connection lookups, and compared in equals
	 * through Util.equals.
	 */
	private final IWorkspaceConnection fWorkspaceConnection;
	private final IComponentHandle fComponentHandle;
	/**
	 * May be null; when present, the constructor has checked that it has the same item id as
	 * fComponentHandle.
	 */
	private final IComponent fComponent;
	
	/**
	 * Null until createHierarchyData runs; whether it is set decides which branch of equals
	 * applies and whether the ancestor path goes into the hash.
	 */
	private ComponentHierarchyData fHierarchyData;
	
	public MissingWorkspaceComponentWrapper(IWorkspaceConnection workspaceConnection, IComponentHandle componentHandle, IComponent component) {
		Assert.isNotNull(workspaceConnection, "IWorkspaceConnection workspaceConnection cannot be null."); //$NON-NLS-1$
		Assert.isNotNull(componentHandle, "IComponent component cannot be null."); //$NON-NLS-1$
		// The component is optional, so the same-item check runs only when one is given.
		if (component != null) {
			Assert.isTrue(componentHandle.sameItemId(component), "The componentHandle and component must be the same component."); //$NON-NLS-1$
		}
		fWorkspaceConnection = workspaceConnection;
		fComponentHandle = componentHandle;
		fComponent = component;
		fHierarchyData = null;
	}
	
	
	@Override
	public ITeamRepository getRepository() {
		return fWorkspaceConnection.teamRepository();
	}
	
	@Override
	public IWorkspace getWorkspace() {
		return fWorkspaceConnection.getResolvedWorkspace();
	}
	
	@Override
	public IWorkspaceConnection getWorkspaceConnection() {
		return fWorkspaceConnection;
	}
	
	@Override
	public IContextHandle getContextHandle() {
		return getWorkspace();
	}
	
	/**
	 * The monitor is not used, because the workspace connection is already held and nothing is
	 * fetched.
	 */
	@Override
	public IConnection getConnection(IProgressMonitor monitor) throws TeamRepositoryException {
		return getWorkspaceConnection();
	}
	
	@Override
	public IComponentHandle getComponentHandle() {
		return fComponentHandle;
	}
	
	@Override
	public IComponent getComponent() {
		return fComponent;
	}
	
	@Override
	public IComponentHandle getWrappedItemHandle() {
		return getComponentHandle();
	}
	
	@Override
	public ComponentHierarchyData getHierarchyData() {
		return fHierarchyData;
	}
	
	@Override
	public void createHierarchyData(IComponentHierarchyNode node, IHierarchicalComponentWrapper parent) {
		// Replaces any earlier data, and the node's component is not checked against
		// fComponentHandle here. Because equals and hashCode read this field, calling this while
		// the wrapper sits in a hash-based collection leaves it stored under its old hash.
		fHierarchyData = new ComponentHierarchyData(node, parent, this);
	}
	
	@Override
	public boolean canAddSubcomponents() {
		return false;
	}

	@Override
	public boolean canRemoveAsSubcomponent() {
		// Removal is allowed in any workspace that is not a stream; unlike the full wrapper, no
		// hierarchy data is required.
		return !getWorkspaceConnection().isStream();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MissingWorkspaceComponentWrapper)) {
			return false;
		}

		MissingWorkspaceComponentWrapper other = (MissingWorkspaceComponentWrapper) obj;
		// A wrapper with hierarchy data never equals one without it, even for the same component
		// and connection.
		if ((fHierarchyData != null && other.fHierarchyData == null) || (fHierarchyData == null && other.fHierarchyData != null)) {
			return false;
		}
		
		// Neither wrapper has hierarchy data here, so identity is just the connection plus the
		// component item id.
		if (fHierarchyData == null) {
			return Util.equals(fWorkspaceConnection, other.fWorkspaceConnection) &&
					fComponentHandle.sameItemId(other.fComponentHandle);
		}
		
		// With hierarchy data, the nodes must also agree on both cycle flags and on the ancestor
		// path, so one component reached under two different parents gives two unequal wrappers.
		if (fHierarchyData.getHierarchyNode().isBranchContainsCycles() != other.fHierarchyData.getHierarchyNode().isBranchContainsCycles()) {
			return false;
		}
		
		if (fHierarchyData.getHierarchyNode().isInCycle() != other.fHierarchyData.getHierarchyNode().isInCycle()) {
			return false;
		}

		IHierarchyNode hierarcyNode = fHierarchyData.getHierarchyNode();
		IHierarchyNode otherHierarcyNode = other.fHierarchyData.getHierarchyNode();
		if (Util.equals(fWorkspaceConnection, other.fWorkspaceConnection) &&
				fComponentHandle.sameItemId(other.fComponentHandle) &&
				hierarcyNode.getAncestorPath().equals(otherHierarcyNode.getAncestorPath())) {
			return true;
		}
		return false;
	}	
	
	@Override
	public int hashCode() {
		int prime = 31;
		// Example: with no hierarchy data the result is 31 × connection hash + item id hash; with
		// hierarchy data the ancestor path hash is added as well. The cycle flags are left out,
		// which only lets more unequal wrappers share a hash.
		int result = prime * Util.hashCode(fWorkspaceConnection);
		result += Util.hashCode(fComponentHandle.getItemId());
		if (fHierarchyData != null) {
			result += Util.hashCode(fHierarchyData.getHierarchyNode().getAncestorPath());
		}
		return result;
	}
	
	/**
	 * Move results are not kept for this wrapper, so getMoveResult below always returns null.
	 */
	@Override
	public void setMoveResult(ComponentHierarchyCompareResult.MovedComponentResult result) {
	}
	
	@Override
	public ComponentHierarchyCompareResult.MovedComponentResult getMoveResult() {
		return null;
	}
	
	@Override
	public void setStructuralChangesComponentNode(StructuralChangesComponentNode node) {
	}
	
	@Override
	public StructuralChangesComponentNode getStructuralChangesComponentNode() {
		return null;
	}
	
	/**
	 * Forced values are ignored, so canAddSubcomponents and canRemoveAsSubcomponent always apply
	 * their fixed rules.
	 */
	@Override
	public void setForcedCanAddSubcomponentsValue(Boolean value) {
	}
	
	@Override
	public void setForcedCanRemoveAsSubcomponentValue(Boolean value) {
	}
	
	@Override
	public void setForcedCanRemoveComponentValue(Boolean value) {
	}
}
