/*
 * Identifies one component's item tree inside one repository workspace, and gives the connection
 * and item context needed to read that tree. An instance is just a repository plus workspace and
 * component UUIDs, and those three values alone set equality and hash code. Every create overload
 * builds a private instance and hands it to commonNamespace, then returns that call's result. To
 * read the tree, createContext resolves the workspace's current snapshot and asks it for this
 * component's context. If an item is missing, createContext falls back to an empty era context
 * instead of failing.
 */
package com.ibm.team.filesystem.client.internal.namespace;

import com.ibm.team.filesystem.ui.item.Repositories;

import com.ibm.team.filesystem.client.util.ConnectionUtil;
import com.ibm.team.filesystem.client.internal.era.EraDescriptor;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.snapshot.ISnapshot;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.internal.snapshot.WorkspaceId;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.filesystem.client.internal.namespace.impl.EraContext;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Represents an item tree in a workspace and component.
 * 
 * @see ItemNamespace
 */
public final class WorkspaceNamespace extends ItemNamespace {
    /**
     * These three values are fixed at construction and form the whole identity of the namespace:
     * equals and hashCode compare exactly these fields.
     */
    private UUID workspaceId;
    private UUID componentId;
    private ITeamRepository repo;
    
    /**
     * Private, so callers must go through a create overload, which sends the new instance through
     * commonNamespace before returning it.
     */
    private WorkspaceNamespace(ITeamRepository repository, UUID workspaceId, UUID componentId) {
        this.workspaceId = workspaceId;
        this.componentId = componentId;
        this.repo = repository;
    }

    @Override
	public ITeamRepository getRepository() {
        return repo;
    }

	/**
	 * Builds a fresh ItemId from the stored UUID on each call, so callers get a typed id without
	 * any server access.
	 */
	public ItemId<IComponent> getComponentId() {
        return new ItemId<IComponent>(IComponent.ITEM_TYPE, componentId);
    }

    /**
     * Returns the unique identifier for the represented workspace
     * 
     * @return the item id of the represented workspace
     */
    public ItemId<IWorkspace> getWorkspaceId() {
        return new ItemId<IWorkspace>(IWorkspace.ITEM_TYPE, workspaceId);
    }

    /**
     * The component is known locally, so the monitor is ignored and no fetch happens.
     */
    @Override
    public ItemId<IComponent> fetchComponentId(IProgressMonitor monitor) {
        return getComponentId();
    }

    @Override
    public IConnection getConnection(IProgressMonitor monitor) throws TeamRepositoryException {
        return getWorkspaceConnection(monitor);
    }

    /**
     * Returns the workspace connection for the represented workspace
     * 
     * @param monitor
     *            the monitor for the operation (a progress reporter), may be <code>null</code>
     * @return the connection
     * @throws TeamRepositoryException
     */
    public IWorkspaceConnection getWorkspaceConnection(IProgressMonitor monitor) throws TeamRepositoryException {
        // Turns the workspace id into a handle and lets ConnectionUtil supply the connection for
        // it in this namespace's repository.
        return ConnectionUtil.getConnection(getRepository(), (IWorkspaceHandle) getWorkspaceId().toHandle(), monitor);
    }

    @Override
    public IContextHandle getContextHandle() {
        // Built straight from the stored workspace UUID, with no fetch and a null second argument
        // to createItemHandle.
        return (IContextHandle) IWorkspace.ITEM_TYPE.createItemHandle(workspaceId, null);
    }

    @Override
    public IItemContext createContext(IProgressMonitor monitor) throws TeamRepositoryException {
        // The 100 ticks are split 34 for loading the workspace snapshot and 66 for resolving the
        // component context inside it.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        try { 
        SnapshotId snapshotId = WorkspaceId.create(getRepository(), (IWorkspaceHandle) getWorkspaceId().toHandle());
        ISnapshot snapshot = snapshotId.getSnapshot(progress.newChild(34));
        return snapshot.getContextFor(getComponentId(), progress.newChild(66));
        } catch (ItemNotFoundException e) {
            // A missing item gives an EraContext over an empty era for this component, labelled
            // with a message, so the tree reads as empty. Any other TeamRepositoryException still
            // propagates.
            return new EraContext(EraDescriptor.createEmptyEra(repo, getComponentId()), Messages. WorkspaceNamespace_0) ;
        }
    }

    @Override
    public boolean hasConnection() {
        return true;
    }

    @Override
    public boolean hasVersionableTree() {
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, each counted as 0 when null, so
        // objects that are equal always hash alike.
        final int prime = 31;
        int result = 0;
        result = prime * result + ((componentId == null) ? 0 : componentId.hashCode());
        result = prime * result + ((repo == null) ? 0 : repo.hashCode());
        result = prime * result + ((workspaceId == null) ? 0 : workspaceId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Requires the exact same class. Because the class is final, this accepts only other
        // WorkspaceNamespace instances.
        if (getClass() != obj.getClass()) return false;
        WorkspaceNamespace other = (WorkspaceNamespace) obj;
        if (componentId == null) {
            if (other.componentId != null) return false;
        } else if (!componentId.equals(other.componentId)) return false;
        if (repo == null) {
            if (other.repo != null) return false;
        } else if (!repo.equals(other.repo)) return false;
        if (workspaceId == null) {
            if (other.workspaceId != null) return false;
        } else if (!workspaceId.equals(other.workspaceId)) return false;
        return true;
    }

    @Override
    public boolean handlesAuditables() {
        return false;
    }

    @Override
    public boolean handlesSimpleItems() {
        return false;
    }

    @Override
    public boolean handlesVersionables() {
        return true;
    }

    /**
     * @param repository
     *            the repository that contains the workspace and the component
     * @param workspace
     *            the workspace
     * @param component
     *            the component
     * @return a new workspace namespace specified by the parameters.
     */
    public static WorkspaceNamespace create(ITeamRepository repository, UUID workspace, UUID component) {
        // Unlike the other overloads, this one does not check its arguments for null before
        // building the instance.
        return (WorkspaceNamespace) commonNamespace(new WorkspaceNamespace(repository, workspace, component));
    }

    /**
     * @param repo
     *            the repository that contains the workspace and the component
     * @param workspace
     *            the workspace
     * @param component
     *            the component
     * @return a new workspace namespace specified by the parameters.
     */
    public static WorkspaceNamespace create(ITeamRepository repo, ItemId<IWorkspace> workspace, ItemId<IComponent> component) {
        // Fails fast with a bare NullPointerException when any argument is missing.
        if (repo == null || workspace == null || component == null) throw new NullPointerException();
        return (WorkspaceNamespace) commonNamespace(new WorkspaceNamespace(repo, workspace.getItemUUID(), component.getItemUUID()));
    }

    public static WorkspaceNamespace create(IWorkspaceConnection workspace, IComponentHandle component) {
        if (workspace == null || component == null) throw new NullPointerException();
        // Uses the connection's resolved workspace and its team repository, then delegates to the
        // ItemId overload, which already applies commonNamespace. That result is passed through
        // commonNamespace once more.
        return (WorkspaceNamespace) commonNamespace( create(workspace.teamRepository(), new ItemId<IWorkspace>(workspace.getResolvedWorkspace()), new ItemId<IComponent>(component)));
    }

    public static ItemNamespace create(IWorkspaceHandle workspace, IComponentHandle component) {
        // Looks up the repository that owns the workspace handle, then delegates to the overload
        // that takes it explicitly.
        return create(Repositories.getRepository(workspace), workspace, component);
    }

    public static ItemNamespace create(ITeamRepository repository, IWorkspaceHandle workspace, IComponentHandle component) {
        if (workspace == null || component == null || repository == null) throw new NullPointerException();
        // Handles give their UUIDs directly. The declared return type is the base ItemNamespace,
        // although the instance built is a WorkspaceNamespace.
        return commonNamespace(new WorkspaceNamespace(repository, workspace.getItemId(), component.getItemId()));
    }
}
