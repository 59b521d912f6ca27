package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentHierarchyNode;
import com.ibm.team.scm.common.IWorkspace;

/**
 * A hierarchical component wrapper
 */
public interface IHierarchicalComponentWrapper extends IConfigurationWrapper<IComponentHierarchyNode, IComponentHandle, IHierarchicalComponentWrapper> {

    /**
     * @return The repository this component is from.
     */
    public ITeamRepository getRepository();

    /**
     * @return The IWorkspaceConnection this IComponent is contributing in.  
     */
    public IWorkspaceConnection getWorkspaceConnection();

    /**
     * @return The IWorkspace this IComponent is contributing in.
     */
    public IWorkspace getWorkspace();

    /**
     * @return The handle of the wrapped IComponent
     */
    public IComponentHandle getComponentHandle();

    /**
     * @return The IComponent or null if there is no contributing component configuration.
     */
    public IComponent getComponent();

    /**
     * @return true if subcomponents can be added to this component otherwise returns false.
     */
    public boolean canAddSubcomponents();

    /**
     * @return true if this IComponent can be removed as a subcomponent, otherwise returns false.
     */
    public boolean canRemoveAsSubcomponent();
}
