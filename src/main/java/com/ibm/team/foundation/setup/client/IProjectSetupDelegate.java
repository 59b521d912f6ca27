/*
 * Declares the operations a project setup is driven through: checking whether a project may be
 * created, beginning and ending setup, supplying the process description, reporting a result, and
 * giving login credentials.
 */
package com.ibm.team.foundation.setup.client;

import com.ibm.team.foundation.setup.client.repository.ISetupContext;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IProjectSetupDelegate {

    /**
     * Returns nothing, so a refusal can only be signalled by throwing, such as
     * ProjectSetupException.
     */
    void canCreateProject(ISetupContext projectSetupContext, IProgressMonitor monitor) throws TeamRepositoryException, ProjectSetupException;

    void beginProjectSetup(ISetupContext projectSetupContext, IProgressMonitor monitor) throws TeamRepositoryException;

    ProcessDescription getProcessSpecificationDescription(ISetupContext projectSetupContext, IProgressMonitor monitor)
            throws TeamRepositoryException;

    void endProjectSetup(ISetupContext projectSetupContext, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Typed as Object, so callers must cast the result themselves.
     */
    Object getSetupResult(ISetupContext projectSetupContext, IProgressMonitor monitor) throws TeamRepositoryException;

    String getLoginUserName();

    String getLoginUserId();

    String getLoginPassword();
}
