/*
 * Wraps a fully fetched component as seen through one workspace connection, and places it in the
 * component hierarchy. The static factories pick the concrete subclass by whether the connection
 * is a stream, and can build wrappers from a namespace or from a batch of handles the user may
 * read. After construction, callers attach hierarchy data, a move result, forced permission values
 * and a structural-changes node. The permission checks consult the forced values first. Equals and
 * hashCode include most of this mutable state, so changing it alters a wrapper's identity.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.common.internal.util.ComponentHierarchyCompareResult;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.ILocalSynchronizationManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.PortsCacheManager;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesComponentNode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentHierarchyNode;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IWorkspace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.util.Util;

public abstract class WorkspaceComponentWrapper extends AbstractWrapper implements IHierarchicalComponentWrapper{
	private final IWorkspaceConnection fWorkspaceConnection;
	private final IComponent fComponent;
	
	/**
	 * Null means no override, so canAddSubcomponents computes its answer; a non-null value is
	 * returned as is.
	 */
	private Boolean fForcedCanAddSubcomponentsValue;
	private Boolean fForcedCanRemoveAsSubcomponentValue;
	/**
	 * Protected so subclasses can consult it; as with the other forced values, null means no
	 * override, and it counts in equals and hashCode.
	 */
	protected Boolean fForcedCanRemoveComponentValue;
	
	private ComponentHierarchyData fHierarchyData;
	/**
	 * Compared in equals and hashed, so two wrappers for the same component differ when their move
	 * results differ.
	 */
	private ComponentHierarchyCompareResult.MovedComponentResult fMoveResult;
	/**
	 * Not part of equals or hashCode, so setting it never changes a wrapper's identity.
	 */
	private StructuralChangesComponentNode fStructuralChangesComponentNode;
	
	protected WorkspaceComponentWrapper(IWorkspaceConnection workspaceConnection, IComponent component) {
		super(component);
		Assert.isNotNull(workspaceConnection, "IWorkspaceConnection workspaceConnection cannot be null."); //$NON-NLS-1$
		Assert.isNotNull(component, "IComponent component cannot be null."); //$NON-NLS-1$
		fWorkspaceConnection = workspaceConnection;
		fComponent = component;
	}
	
	public static WorkspaceComponentWrapper newWrapper(IWorkspaceConnection ws, IComponent component) {
		// A stream connection yields a TeamPlaceComponentWrapper, and any other connection a
		// ContributorPlaceComponentWrapper.
		if (ws.isStream()) {
			return new TeamPlaceComponentWrapper(ws, component);
		}
		return new ContributorPlaceComponentWrapper(ws, component);
	}
	
	/**
	 * Create a workspace component wrapper from a namespace
	 * 
	 * @param namespace
	 * @param monitor
	 * @return new WorkspaceComponentWrapper
	 * @throws TeamRepositoryException
	 */
	public static WorkspaceComponentWrapper constructFrom(WorkspaceNamespace namespace, IProgressMonitor monitor) throws TeamRepositoryException {
		// The monitor is split evenly: 50 units for resolving the workspace connection and 50 for
		// fetching the component's current state.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		ITeamRepository repo = namespace.getRepository();
		IWorkspaceConnection connection = namespace.getWorkspaceConnection(progress.newChild(50));
		IComponent component = (IComponent)RepoFetcher.fetchCurrent(repo, namespace.getComponentId(), progress.newChild(50));
	
		return WorkspaceComponentWrapper.newWrapper(connection, component);
	}
	
	/**
	 * Get a set of workspace component wrappers for the component handles provided in the
	 * componentHandles argument.  The returned set will contain a workspace wrapper for each
	 * component handle that the user has permission to view; there will be no wrappers in the
	 * returned set for component handles that the user does not have permission to view.
	 * 
	 * @param workspace
	 * @param componentHandles
	 * @param monitor
	 * @return
	 * @throws TeamRepositoryException
	 */
	public static Set<WorkspaceComponentWrapper> getWrappersFromComponentHandles(
			IWorkspaceConnection workspace,
			Collection<IComponentHandle> componentHandles,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// Sized for all handles, although unreadable handles yield no wrapper.
		Set<WorkspaceComponentWrapper> wrappers = new HashSet<WorkspaceComponentWrapper>(componentHandles.size());
		ITeamRepository repo = workspace.teamRepository();
		// The permission-aware fetch leaves out items the user may not read, and the loop keeps
		// only IComponent results, so the set can hold fewer wrappers than there are handles.
		IFetchResult result = repo.itemManager().fetchCompleteItemsPermissionAware(
				new ArrayList<IComponentHandle>(componentHandles), 0, monitor);
		for (Object o : result.getRetrievedItems()) {
			if (o instanceof IComponent) {
				IComponent component = (IComponent)o;
				wrappers.add(WorkspaceComponentWrapper.newWrapper(workspace, component));
			}
		}
		return wrappers;
	}
	
	public WorkspaceNamespace getNamespace() {
		// Builds a new namespace on each call from the connection and the component.
		return WorkspaceNamespace.create(fWorkspaceConnection, fComponent);
	}
	
	@Override
	public IComponent getComponent() {
		return fComponent;
	}
	
	@Override
	public IComponentHandle getComponentHandle() {
		// The full component also serves as its own handle.
		return getComponent();
	}
	
	@Override
	public IComponentHandle getWrappedItemHandle() {
		return getComponentHandle();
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
	public IContextHandle getContextHandle() {
		return getWorkspace();
	}
	
	@Override
	public IWorkspaceConnection getWorkspaceConnection() {
		return fWorkspaceConnection;
	}
	
	@Override
	public IConnection getConnection(IProgressMonitor monitor) throws TeamRepositoryException {
		return getWorkspaceConnection();
	}
		
	@Override
	public ComponentHierarchyData getHierarchyData() {
		return fHierarchyData;
	}
	
	@Override
	public void createHierarchyData(IComponentHierarchyNode node, IHierarchicalComponentWrapper parent) {
		// Rejects a node for a different component, so the hierarchy data always describes this
		// wrapper's own component. Any earlier data is replaced.
		Assert.isTrue(node.getComponentHandle().sameItemId(fComponent), "The component in hierarchyData cannot be different."); //$NON-NLS-1$
		fHierarchyData = new ComponentHierarchyData(node, parent, this);
	}
	
	@Override
	public boolean canAddSubcomponents() {
		// Without an override, adding needs all three: a workspace that is not a stream,
		// hierarchical components enabled on the repository, and hierarchy data already attached.
		// Example: with hierarchy enabled but before createHierarchyData, the answer is false.
		if (fForcedCanAddSubcomponentsValue == null) {
			if (!getWorkspaceConnection().isStream() && 
					FileSystemCore.getComponentHierarchyManager().isHierarchicalComponentsEnabled(getRepository()) &&
					fHierarchyData != null) {
				return true;
			}
			return false;
		}
		return fForcedCanAddSubcomponentsValue;
	}
	
	@Override
	public boolean canRemoveAsSubcomponent() {
		// Without an override, removal needs a non-stream workspace and hierarchy data whose
		// position is not the root.
		if (fForcedCanRemoveAsSubcomponentValue == null) {
			if (!getWorkspaceConnection().isStream() && 
					fHierarchyData != null && !fHierarchyData.isRoot()) {
				return true;
			}
			return false;
		}
		return fForcedCanRemoveAsSubcomponentValue;
	}
	
	/**
	 * @return true if the component is shared and false otherwise
	 */
	public boolean isShared() {
		ILocalSynchronizationManager mgr = FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager();
		// The local synchronization manager answers for the resolved workspace and this component.
		return mgr.isShared(getWorkspace(), getComponent());
	}
	
	/**
	 * @return true if the gap editor can be opened for this component
	 */
	public boolean canOpenGapEditor() {
		boolean canOpenGapEditor = false;
		// Port data is looked up only for shared components, so an unshared component returns
		// false without touching the ports cache.
		if (isShared()) {
			IWorkspaceConnection workspace = getWorkspaceConnection();
			IComponentHandle component = getComponent();
			if (PortsCacheManager.getInstance().hasPortData(workspace.teamRepository(), workspace.getResolvedWorkspace(), component)) {
				canOpenGapEditor = true;
			}
		}
		return canOpenGapEditor;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.PlatformObject#getAdapter(java.lang.Class)
	 */
	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		// Requests for IComponent get the full component; any other type falls through to the
		// superclass.
		if (adapter == IComponent.class) {
			return fComponent;
		}
		return super.getAdapter(adapter);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// The superclass check runs first, and the instanceof test after it guards the cast.
		if (!super.equals(obj)) {
			return false;
		}
		
		if (!(obj instanceof WorkspaceComponentWrapper)) {
			return false;
		}

		WorkspaceComponentWrapper other = (WorkspaceComponentWrapper) obj;
		if (!Util.equals(fWorkspaceConnection, other.fWorkspaceConnection)) {
			return false;
		}
		
		// Hierarchy data must be present on both wrappers or on neither. When present, the
		// ancestor path and both cycle flags must match, so one component reached under two
		// parents gives unequal wrappers.
		if ((fHierarchyData != null && other.fHierarchyData == null) || (fHierarchyData == null && other.fHierarchyData != null)) {
			return false;
		}
		
		if (fHierarchyData != null && other.fHierarchyData != null) {
			if (!fHierarchyData.getHierarchyNode().getAncestorPath().equals(other.fHierarchyData.getHierarchyNode().getAncestorPath())) {
				return false;
			}

			if (fHierarchyData.getHierarchyNode().isBranchContainsCycles() != 
					other.fHierarchyData.getHierarchyNode().isBranchContainsCycles()) {
				return false;
			}
			
			if (fHierarchyData.getHierarchyNode().isInCycle() != other.fHierarchyData.getHierarchyNode().isInCycle()) {
				return false;
			}
		}
		
		// The move result and the three forced values are compared null-safely: two nulls match,
		// but a null and a value do not.
		if (fMoveResult == null) {
			if (other.fMoveResult != null) {
				return false;
			}
		} else if (!fMoveResult.equals(other.fMoveResult)) {
			return false;
		}
		
		if (fForcedCanAddSubcomponentsValue == null) {
			if (other.fForcedCanAddSubcomponentsValue != null) {
				return false;
			}
		} else if (!fForcedCanAddSubcomponentsValue.equals(other.fForcedCanAddSubcomponentsValue)) {
			return false;
		}
		
		if (fForcedCanRemoveAsSubcomponentValue == null) {
			if (other.fForcedCanRemoveAsSubcomponentValue != null) {
				return false;
			}
		} else if (!fForcedCanRemoveAsSubcomponentValue.equals(other.fForcedCanRemoveAsSubcomponentValue)) {
			return false;
		}
		
		if (fForcedCanRemoveComponentValue == null) {
			if (other.fForcedCanRemoveComponentValue != null) {
				return false;
			}
		} else if (!fForcedCanRemoveComponentValue.equals(other.fForcedCanRemoveComponentValue)) {
			return false;
		}
		
		// Lock state is read from the connection on each call, so two wrappers can stop being
		// equal when a lock changes, even though the hash does not include it.
		if (other.isLocked() != isLocked()) {
			return false;
		}
		
		if (other.isLockedByMe() != isLockedByMe()) {
			return false;
		}
		return true;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		// The connection and ancestor path hashes are added rather than multiplied in. Then the
		// move result and each forced value are folded in with factor 31, with null counting as 0.
		// Lock state and cycle flags stay out of the hash.
		int result = prime * super.hashCode();
		result += Util.hashCode(fWorkspaceConnection);
		if (fHierarchyData != null) {
			result += Util.hashCode(fHierarchyData.getHierarchyNode().getAncestorPath());
		}
		result = prime * result + ((fMoveResult == null) ? 0 : fMoveResult.hashCode());
		result = prime * result + ((fForcedCanAddSubcomponentsValue == null) ? 0 : fForcedCanAddSubcomponentsValue.hashCode());
		result = prime * result + ((fForcedCanRemoveAsSubcomponentValue == null) ? 0 : fForcedCanRemoveAsSubcomponentValue.hashCode());
		result = prime * result + ((fForcedCanRemoveComponentValue == null) ? 0 : fForcedCanRemoveComponentValue.hashCode());
		return result;
	}
	
	public boolean isLocked() {
		return getWorkspaceConnection().isLocked(getComponentHandle());
	}
	
	public boolean isLockedByMe() {
		return getWorkspaceConnection().isLockedByMe(getComponentHandle());
	}
	
	public String getLockOwnerLabel() {
		// A component locked by the current user shows a fixed label instead of the owner's name
		// taken from the connection.
		if (isLockedByMe()) {
			return Messages.TeamPlaceWrapper_owner_me;
		}
		return getWorkspaceConnection().getLockOwnerName(getComponentHandle());
	}

	/**
	 * Because the move result counts in equals and hashCode, changing it while the wrapper sits in
	 * a hash-based collection leaves it under its old hash.
	 */
	@Override
	public void setMoveResult(ComponentHierarchyCompareResult.MovedComponentResult result) {
		fMoveResult = result;
	}
	
	@Override
	public ComponentHierarchyCompareResult.MovedComponentResult getMoveResult() {
		return fMoveResult;
	}
	
	/**
	 * Passing null restores the computed rule in canAddSubcomponents; any value counts in equals
	 * and hashCode.
	 */
	@Override
	public void setForcedCanAddSubcomponentsValue(Boolean value) {
		fForcedCanAddSubcomponentsValue = value;
	}
	
	@Override
	public void setForcedCanRemoveAsSubcomponentValue(Boolean value) {
		fForcedCanRemoveAsSubcomponentValue = value;
	}
	
	@Override
	public void setForcedCanRemoveComponentValue(Boolean value) {
		fForcedCanRemoveComponentValue = value;
	}
	
	@Override
	public void setStructuralChangesComponentNode(StructuralChangesComponentNode node) {
		fStructuralChangesComponentNode = node;
	}
	
	@Override
	public StructuralChangesComponentNode getStructuralChangesComponentNode() {
		return fStructuralChangesComponentNode;
	}
}
