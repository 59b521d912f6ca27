package com.ibm.team.scm.client;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Convenient helper to perform common versionable resolutions.
 */
@SuppressWarnings("unchecked")
public interface IVersionableManager
{
    /**
     * Repository behind this manager. fetchCompleteStates and fetchPartialStates take raw lists,
     * so handle types are not checked at compile time. fetchCompleteState is documented as second
     * choice to IWorkspaceConfiguration.fetchCompleteItems, which groups handles per component and
     * returns them keyed by component id.
     */
    public ITeamRepository teamRepository();
        
    /**
     * Loads the version for a the given handle.
     * 
     * It is recommended to use the method {@link IWorkspaceConfiguration#fetchCompleteItems(List, List, IProgressMonitor)} instead.
     * 
     * @param handle
     * @param monitor
     * @return the resolved versionable
     * @throws TeamRepositoryException
     */
    public IVersionable fetchCompleteState(IVersionableHandle handle, IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * @param handles
     * @param monitor
     * @return all versionables for the given series of versions
     * 
     * @throws TeamRepositoryException
     */
    public List fetchCompleteStates(List handles, IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * @param handle
     * @param requiredProperties
     * @param monitor
     * @return a partial version (including immediate properties) for the given handle 
     * @throws TeamRepositoryException
     */
    public IVersionable fetchPartialState(IVersionableHandle handle, Collection requiredProperties, IProgressMonitor monitor)
        throws TeamRepositoryException;
    
    /**
     * Loads all versionables (including immediate properties) for the given series of handles
     * @param handles
     * @param requiredProperties
     * @param monitor
     * @return all partial versionables
     */
    public List fetchPartialStates(List handles, Collection requiredProperties, IProgressMonitor monitor)
        throws TeamRepositoryException;
}
