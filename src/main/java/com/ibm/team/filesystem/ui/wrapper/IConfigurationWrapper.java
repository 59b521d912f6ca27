package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IHierarchyNode;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IConfigurationWrapper<N extends IHierarchyNode, H extends IItemHandle, W extends IConfigurationWrapper> {

	/**
	 * @return the repository this configuration is from.
	 */
    public ITeamRepository getRepository();

    /**
     * @return The context handle, in particular, this is the workspace if the wrapped configuration is a component.
     */
    public IContextHandle getContextHandle();

    /**
     * Gets the connection needed for this configuration.
     *
     * @param monitor Progress monitor.
     * @return The connection.
     * @throws TeamRepositoryException Remote communication exception.
     */
    public IConnection getConnection(IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Gets the handle for the item wrapped by this IConfigurationWrapper.
     *
     * @return The wrapped item's handle.
     */
    public H getWrappedItemHandle();

    /**
     * Gets the component, if the wrapped configuration is a component.  Otherwise, returns null.
     *
     * @return The component, if the wrapped configuration is a component.  Otherwise, returns null.
     */
    public IComponent getComponent();

    /**
     * @return The hierarchy data for this IConfigurationWrapper
     */
    public HierarchyData<N, H, W> getHierarchyData();

    /**
     * Create this wrapper's HierarchyData object with the information specified via the parameters.
     *
     * @param hierarchyNode The hierarchy node for this IConfigurationWrapper
     * @param parentWrapper The parent of this IConfigurationWrapper
     */
    public void createHierarchyData(N hierarchyNode, W parentWrapper);
}
