package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.ILocalSynchronizationManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.PortsCacheManager;
import com.ibm.team.internal.filesystem.ui.Messages;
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

/**
 * Wrap the relationship of an {@link IWorkspace} and an {@link IComponent}.
 *
 * @see IWorkspace
 * @see IComponent
 */
public abstract class WorkspaceComponentWrapper extends AbstractWrapper implements IHierarchicalComponentWrapper {

    private final IWorkspaceConnection fWorkspaceConnection;
    private final IComponent fComponent;
    /**
     * Stays null until createHierarchyData runs. canAddSubcomponents, canRemoveAsSubcomponent,
     * equals and hashCode all depend on it.
     */
    private ComponentHierarchyData fHierarchyData;


    /**
     * Both arguments are asserted non-null. Concrete instances come from newWrapper, which chooses
     * the subclass.
     */
    protected WorkspaceComponentWrapper(IWorkspaceConnection workspaceConnection, IComponent component) {
        super(component);
        Assert.isNotNull(workspaceConnection, "IWorkspaceConnection workspaceConnection cannot be null."); //$NON-NLS-1$
        Assert.isNotNull(component, "IComponent component cannot be null."); //$NON-NLS-1$
        this.fWorkspaceConnection = workspaceConnection;
        this.fComponent = component;
    }
    
    /**
     * Streams get TeamPlaceComponentWrapper, whose constructor asserts isStream. Every other
     * connection gets ContributorPlaceComponentWrapper.
     */
    public static WorkspaceComponentWrapper newWrapper(IWorkspaceConnection ws, IComponent component) {
        return ws.isStream() ? new TeamPlaceComponentWrapper(ws, component) : new ContributorPlaceComponentWrapper(ws, component);
    }

    /**
     * Convert a {@link WorkspaceNamespace} to a {@link WorkspaceComponentWrapper}.
     *
     * @throws TeamRepositoryException
     */
    public static WorkspaceComponentWrapper constructFrom(WorkspaceNamespace namespace, IProgressMonitor monitor) throws TeamRepositoryException {
        // 100 ticks are split evenly: 50 to resolve the connection and 50 to fetch the current
        // component.
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        ITeamRepository repo = namespace.getRepository();
        IWorkspaceConnection connection = namespace.getWorkspaceConnection(progress.newChild(50));
        // The fetched item is cast to IComponent without a check.
        IComponent component = (IComponent)RepoFetcher.fetchCurrent(repo, namespace.getComponentId(), progress.newChild(50));
        
        return WorkspaceComponentWrapper.newWrapper(connection, component);
    }
    
    /**
     * For a collection of {@link IComponentHandle}, get their equivalent {@link WorkspaceComponentWrapper}.
     * 
     * By equivalent, mean using the specified {@link IWorkspaceConnection} as context.
     * 
     * @param workspace the {@link IWorkspaceConnection} to give the context
     * @param componentHandles the {@link Collection} of {@link IComponentHandle} to wrap
     * @param monitor the progress monitor to use
     * @return the {@link Set} of {@link WorkspaceComponentWrapper} resulting from the conversion
     * @throws TeamRepositoryException for error during the conversion
     */
    public static Set<WorkspaceComponentWrapper> getWrappersFromComponentHandles(final IWorkspaceConnection workspace, final Collection<IComponentHandle> componentHandles, final IProgressMonitor monitor) throws TeamRepositoryException {
        // The set can hold fewer wrappers than there are handles. Only retrieved items that are
        // IComponent are wrapped, and equal wrappers collapse into one entry. An empty input
        // yields an empty set.
        Set<WorkspaceComponentWrapper> wrappers = new HashSet<WorkspaceComponentWrapper>(componentHandles.size());
        final ITeamRepository repo = workspace.teamRepository();

        // The handles are copied into a new list before the fetch.
        IFetchResult result = repo.itemManager().fetchCompleteItemsPermissionAware(new ArrayList<IComponentHandle>(componentHandles), 0, monitor);
        for(Object o:result.getRetrievedItems()) {
            if(o instanceof IComponent) {
                IComponent component = (IComponent)o;
                wrappers.add(newWrapper(workspace, component));
            }
        }

        return wrappers;
    }

    /**
     * Get the {@link WorkspaceNamespace} of this {@link WorkspaceComponentWrapper}.
     *
     * @return a {@link WorkspaceNamespace}
     */
    public WorkspaceNamespace getNamespace() {
        // A new namespace is created on every call.
        return WorkspaceNamespace.create(fWorkspaceConnection, fComponent);
    }

    /**
     * Get the {@link IComponent} linked to this {@link WorkspaceComponentWrapper}.
     *
     * @return an {@link IComponent}
     */
    public IComponent getComponent() {
        return this.fComponent;
    }


    /**
     * Get the {@link IComponentHandle} linked to this {@link WorkspaceComponentWrapper}.
     *
     * @return an {@link IComponentHandle}
     */
    @Override
    public IComponentHandle getComponentHandle() {
        // The full component serves as its own handle.
        return this.getComponent();
    }
    
    @Override
    public IComponentHandle getWrappedItemHandle() {
        return this.getComponentHandle();
    }

    /**
     * Get the {@link ITeamRepository} from the {@link IWorkspaceConnection}.
     *
     * @return an {@link ITeamRepository}
     */
    @Override
    public ITeamRepository getRepository() {
        return fWorkspaceConnection.teamRepository();
    }

    /**
     * Get the {@link IWorkspace} from the {@link IWorkspaceConnection}.
     *
     * @return an {@link IWorkspace}
     */
    @Override
    public IWorkspace getWorkspace() {
        return fWorkspaceConnection.getResolvedWorkspace();
    }
    
    /**
     * Get the {@link IWorkspace} handle for this IComponent.
     *
     * @return an {@link IWorkspace} handle
     */
    public IContextHandle getContextHandle() {
        // The resolved workspace serves as the context handle.
        return getWorkspace();
    }

    /**
     * Get the {@link IWorkspaceConnection}.
     *
     * @return an {@link IWorkspaceConnection}
     */
    @Override
    public IWorkspaceConnection getWorkspaceConnection() {
        return fWorkspaceConnection;
    }

    @Override
    public IConnection getConnection(IProgressMonitor monitor) throws TeamRepositoryException {
        return this.getWorkspaceConnection();
    }

    @Override
    public ComponentHierarchyData getHierarchyData() {
        return fHierarchyData;
    }

    @Override
    public void createHierarchyData(IComponentHierarchyNode node, IHierarchicalComponentWrapper parent) {
        // The node must describe this same component by item id, or the assert fails. Any earlier
        // hierarchy data is replaced.
        Assert.isTrue(node.getComponentHandle().sameItemId(fComponent), "The component in hierarchyData cannot be different.");
        fHierarchyData = new ComponentHierarchyData(node, parent, this);
    }

    /**
     * True only for a non-stream connection, with hierarchical components enabled for the
     * repository and hierarchy data already set.
     */
    @Override
    public boolean canAddSubcomponents() {
        // when can a component has subcomponents ?
        // getHierarchyData must be non null
        // the repository must be hierarchical
        // the place must be a workspace
        if (!getWorkspaceConnection().isStream() && FileSystemCore.getComponentHierarchyManager().isHierarchicalComponentsEnabled(getRepository()) && fHierarchyData != null) {
            return true;
        }
        return false;
    }

    /**
     * True only for a non-stream connection with hierarchy data set whose node is not a root.
     */
    @Override
    public boolean canRemoveAsSubcomponent() {
        // when can a component can be removed as a subcomponent
        // it can only when the place is workspace
        // the getHierarchyData must be non null and not a root
        if (!getWorkspaceConnection().isStream() && fHierarchyData != null && !fHierarchyData.isRoot()) {
            return true;
        }
        return false;
    }

    public boolean isShared() {
        ILocalSynchronizationManager mgr = FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager();
        return mgr.isShared(getWorkspace(), getComponent());
    }
    
    public boolean canOpenGapEditor() {
        // Can open the gap editor only if there is any port data
        boolean canOpenGapEditor = false;
        // Port data is checked only for shared components, so an unshared component never enables
        // the gap editor.
        if (isShared()) {
            IWorkspaceConnection workspace = getWorkspaceConnection();
            IComponentHandle component = getComponent();
            PortsCacheManager portsManager = PortsCacheManager.getInstance();
            if (portsManager.hasPortData(workspace.teamRepository(), workspace.getResolvedWorkspace(), component)) {
                canOpenGapEditor = true;
            }
        }
        return canOpenGapEditor;
    }

    @Override
    public Object getAdapter(Class adapter) {
        if (adapter == IComponent.class) {
            return this.fComponent;
        }

        return super.getAdapter(adapter);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality requires several things. The superclass must agree and the connection must
        // match. Hierarchy data must be present on both or on neither; when present, ancestor
        // paths and cycle flags must match. Finally, both lock states must match.
        if (!super.equals(obj)) {
            return false;
        }

        if (! (obj instanceof WorkspaceComponentWrapper)) {
            return false;
        }

        WorkspaceComponentWrapper other = (WorkspaceComponentWrapper)obj;

        if (!Util.equals(fWorkspaceConnection, other.fWorkspaceConnection)) {
            return false;
        }

        if (fHierarchyData != null && other.fHierarchyData == null) {
            return false;
        }

        if (fHierarchyData == null && other.fHierarchyData != null) {
            return false;
        }

        if (fHierarchyData != null && other.fHierarchyData != null) {
            if (!fHierarchyData.getHierarchyNode().getAncestorPath().equals(other.fHierarchyData.getHierarchyNode().getAncestorPath())) {
                return false;
            }
            if (fHierarchyData.getHierarchyNode().isBranchContainsCycles() != other.fHierarchyData.getHierarchyNode().isBranchContainsCycles()) {
                return false;
            }
            if (fHierarchyData.getHierarchyNode().isInCycle() != other.fHierarchyData.getHierarchyNode().isInCycle()) {
                return false;
            }
        }

        // Lock state is queried on every comparison, so whether two wrappers are equal can change
        // as locks change.
        if (other.isLocked()!= this.isLocked()) {
            return false;
        }
        if (other.isLockedByMe() != this.isLockedByMe()) {
            return false;
        }
       
        return true;
    }

	@Override
	public int hashCode() {
        // Example: super hash 2, connection hash 5 and no hierarchy data give 31 * 2 + 5 = 67.
        // Lock and cycle flags are left out. The connection and ancestor path are both required
        // equal by equals, so equal wrappers still add the same parts.
        final int prime = 31;
        int result = prime * super.hashCode();

        result += Util.hashCode(fWorkspaceConnection);
        if (fHierarchyData != null)
            result += Util.hashCode(fHierarchyData.getHierarchyNode().getAncestorPath());

        return result;
	}
	
	public boolean isLocked() {
		return this.getWorkspaceConnection().isLocked(getComponentHandle());
	}
	
	public boolean isLockedByMe() {
		return this.getWorkspaceConnection().isLockedByMe(getComponentHandle());
	}
	
	/**
	 * Returns the "me" message when the current user holds the component lock. Otherwise the
	 * connection supplies the owner name.
	 */
	public String getLockOwnerLabel() {
    	if(isLockedByMe()) {
    		return Messages.TeamPlaceWrapper_owner_me;
    	}	
    	return getWorkspaceConnection().getLockOwnerName(getComponentHandle());
    }

}
