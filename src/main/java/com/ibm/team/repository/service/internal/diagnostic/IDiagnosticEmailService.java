package com.ibm.team.repository.service.internal.diagnostic;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * While scheduled diagnostic runs will be emailed to recipients
 * set in the advanced properties, this service can be used by
 * the end user to "make" those emails before hand.
 *
 */
public interface IDiagnosticEmailService {

    /**
     * Will email a report that includes only the results of completed scheduled tests
     * 
     * @throws TeamRepositoryException
     */
    public void sendBackgroundTaskAdminEmail() throws TeamRepositoryException;
    
    /**
     * Will email a report that includes results of all and only the latest runs
     * 
     * @throws TeamRepositoryException
     */
    public void sendUserInitiatedAdminEmail() throws TeamRepositoryException;

}
