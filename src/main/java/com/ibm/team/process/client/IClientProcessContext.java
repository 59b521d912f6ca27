package com.ibm.team.process.client;

import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Client-side context that gives access to a repository and its process service.
 */
public interface IClientProcessContext extends IAdaptable {
    /**
     * @return the {@link ITeamRepository} of this context
     */
    ITeamRepository getTeamRepository();
    
    /**
     * @return the {@link IProcessItemService} of this context
     */
    IProcessItemService getProcessService();
}
