package com.ibm.team.repository.service.internal.startup;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * An checker that can be run on System startup to check for and output any problems.
 *
 */
public interface IStartupChecker {
    
    
    /**
     * Run the checker
     * 
     * @throws TeamRepositoryException
     */
    void run() throws TeamRepositoryException;

}
