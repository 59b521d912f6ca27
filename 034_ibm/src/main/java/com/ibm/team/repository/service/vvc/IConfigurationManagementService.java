/*
 * Defines configuration management based on items: streams, baselines and components are passed as
 * model objects and handles rather than as URI strings. Each create call takes the new
 * configuration's data together with the component or baseline handle it starts from. Two
 * project-area calls switch configuration management on and ask whether it is on.
 */
package com.ibm.team.repository.service.vvc;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.service.vvc.model.IComponent;
import com.ibm.team.repository.service.vvc.model.IComponentHandle;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IConfigurationManagementService {

    /**
     * Starts from a component handle, whereas createStream starts from a baseline handle.
     */
    IConfiguration createRootStream(IConfiguration configurationData, IComponentHandle componentHandle)
            throws TeamRepositoryException;

    IConfiguration createStream(IConfiguration configurationData, IConfigurationHandle baselineHandle)
            throws TeamRepositoryException;

    /**
     * Same inputs as createStream, plus a list of type names to leave out and a progress monitor.
     */
    public IConfiguration createStreamExcludingTypes(IConfiguration configuration, IConfigurationHandle baseline,
            List<String> typesToExclude, IProgressMonitor monitor)
                throws TeamRepositoryException;

    IConfiguration createBaseline(IConfiguration configurationData, IConfigurationHandle baselineHandle)
            throws TeamRepositoryException;

    IConfiguration updateConfiguration(IConfiguration configurationData)
            throws TeamRepositoryException;

    void deleteConfiguration(IConfigurationHandle streamHandle)
            throws TeamRepositoryException;

    /**
     * Declares only TeamServiceRegistryException, unlike the other methods in this interface.
     */
    IConfiguration getDefaultConfiguration(IItemHandle projectAreaHandle)
            throws TeamServiceRegistryException;

    /**
     * Source and target are both configuration handles, and the project area handle is passed
     * alongside them.
     */
    void copyToStream(IConfigurationHandle sourceHandle, IConfigurationHandle targetHandle,
            IItemHandle projectAreaHandle) throws TeamRepositoryException;

    IComponent updateComponent(IComponent componentData)
            throws TeamRepositoryException;

    /**
     * Enables configuration management for the provided project area.
     */
    public void enableConfigurationManagementForProjectId(IItemHandle projectAreaHandle) throws TeamRepositoryException;
    /**
     * Query counterpart of the enable call above, keyed by the same project area handle.
     */
    public boolean isConfigurationManagementEnabledForProjectId(IItemHandle projectAreaHandle) throws TeamRepositoryException;
}
