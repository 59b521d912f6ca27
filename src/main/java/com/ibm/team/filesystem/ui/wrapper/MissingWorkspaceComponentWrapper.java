/*
 * Represents a component linked to a workspace connection whose full component record may be
 * absent. The connection supplies the repository, workspace, context and connection, while the
 * handle and the optional component identify the item. It refuses new subcomponents and allows
 * removal only when the connection is not a stream. Equality and hashing change once
 * createHierarchyData has run: before that, two wrappers match on connection and component ID;
 * after it, they also need matching cycle flags and the same ancestor path.
 */
package com.ibm.team.filesystem.ui.wrapper;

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
 * A wrapper for a component that is or was contributing to a workspace but is missing.
 * Does not allow for canAddSubcomponents.
 * 
 */
public class MissingWorkspaceComponentWrapper extends PlatformObject implements IHierarchicalComponentWrapper {

	private final IWorkspaceConnection fWorkspaceConnection;

	private final IComponentHandle fComponentHandle;

	/**
	 * May be null; when present, the constructor checks that it is the same item as
	 * fComponentHandle.
	 */
	private final IComponent fComponent;

	/**
	 * Null until createHierarchyData runs; equals and hashCode both look at whether it is set.
	 */
	private ComponentHierarchyData fHierarchyData;
	
	public MissingWorkspaceComponentWrapper(IWorkspaceConnection workspaceConnection, IComponentHandle componentHandle, IComponent component) {
		Assert.isNotNull(workspaceConnection, "IWorkspaceConnection workspaceConnection cannot be null."); //$NON-NLS-1$
		Assert.isNotNull(componentHandle, "IComponent component cannot be null."); //$NON-NLS-1$
		// The component is optional, so the same-item check runs only when one is given.
		if(component != null){
			Assert.isTrue(componentHandle.sameItemId(component),"The componentHandle and component must be the same component."); //$NON-NLS-1$
		}
		fWorkspaceConnection = workspaceConnection;
		fComponentHandle = componentHandle;
		fComponent = component;
		fHierarchyData = null;
	}

	public ITeamRepository getRepository() {
		return fWorkspaceConnection.teamRepository();
	}

	public IWorkspace getWorkspace() {
		return fWorkspaceConnection.getResolvedWorkspace();
	}

	public IWorkspaceConnection getWorkspaceConnection() {
		return fWorkspaceConnection;
	}

	public IContextHandle getContextHandle() {
		return getWorkspace(); // IWorkspace is the context for this IComponent
	}
	
	/**
	 * Ignores the monitor and returns the stored workspace connection, making no remote call.
	 */
	public IConnection getConnection(IProgressMonitor monitor) throws TeamRepositoryException {
		return getWorkspaceConnection();
	}

	public IComponentHandle getComponentHandle() {
		return fComponentHandle;
	}

	public IComponent getComponent() {
		return fComponent;
	}

	public IComponentHandle getWrappedItemHandle() {
		return getComponentHandle();
	}

	public ComponentHierarchyData getHierarchyData() {
		return fHierarchyData;
	}

	/**
	 * Each call replaces earlier hierarchy data, and this changes the result of equals and
	 * hashCode, so the wrapper should not sit in hashed collections while this happens.
	 */
	public void createHierarchyData(IComponentHierarchyNode node, IHierarchicalComponentWrapper parent) {
		fHierarchyData = new ComponentHierarchyData(node, parent, this);
	}
	
	public boolean canAddSubcomponents() {
		return false;
	}

	/**
	 * Removal is refused for streams and allowed for any other workspace connection.
	 */
	public boolean canRemoveAsSubcomponent() {
		return !getWorkspaceConnection().isStream();
	}

	public boolean equals(Object obj) {
        if(!(obj instanceof MissingWorkspaceComponentWrapper)){
            return false;
        }
        
        MissingWorkspaceComponentWrapper other = (MissingWorkspaceComponentWrapper) obj;
        
        // When only one side has hierarchy data, the two are never equal, even if connection and
        // component match.
        if((fHierarchyData != null && other.fHierarchyData == null) || (fHierarchyData == null && other.fHierarchyData != null)){
            return false;
        }
        
        // Neither side has hierarchy data yet
        if(fHierarchyData == null){
            // Connections are compared with a null-tolerant equals, and components by item ID
            // rather than by object identity.
            return Util.equals(fWorkspaceConnection, other.fWorkspaceConnection) &&
                fComponentHandle.sameItemId(other.fComponentHandle);
        }
        
        // When both sides have hierarchy data, the cycle flags must match before the paths are
        // compared.
        if(fHierarchyData.getHierarchyNode().isBranchContainsCycles() != other.fHierarchyData.getHierarchyNode().isBranchContainsCycles()){
            return false;
        }
        
        if(fHierarchyData.getHierarchyNode().isInCycle() != other.fHierarchyData.getHierarchyNode().isInCycle()){
            return false;
        }
        
        IHierarchyNode hierarcyNode = fHierarchyData.getHierarchyNode();
        IHierarchyNode otherHierarcyNode = other.fHierarchyData.getHierarchyNode();
        
        // The ancestor path tells apart the same component reached through different parents in
        // the tree.
        return Util.equals(fWorkspaceConnection, other.fWorkspaceConnection) &&
            fComponentHandle.sameItemId(other.fComponentHandle) &&
            hierarcyNode.getAncestorPath().equals(otherHierarcyNode.getAncestorPath());
    }
    
    /**
     * Example with a connection hash of 2 and an item ID hash of 5: no data gives 31*2+5 = 67, and
     * a path hash of 10 makes it 77; equal wrappers share all three inputs.
     */
    public int hashCode() {
        final int prime = 31;
        int result = prime * Util.hashCode(fWorkspaceConnection);
        result += Util.hashCode(fComponentHandle.getItemId());
        if (fHierarchyData != null) {
            result += Util.hashCode(fHierarchyData.getHierarchyNode().getAncestorPath());
        }
        return result;        
    }
}
