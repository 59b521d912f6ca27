/*
 * Subscribes a listener to "user_locks" events from the workspace manager of each team repository,
 * including repositories added later, by registering with the repository service. Every event it
 * receives is forwarded unchanged, and dispose reverses both registrations for the repositories
 * known at that time.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.locks;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.scm.client.SCMPlatform;

import java.util.List;

public class UserLockDelegate extends EventSource implements ITeamRepositoryService.IRepositoryServiceListener, IListener {

    IListener listener;


    /**
     * Registers for repositories added later first, then subscribes to the workspace manager of
     * each repository already present.
     */
    public UserLockDelegate(IListener listener) {
       this.listener = listener;
       TeamPlatform.getTeamRepositoryService().addRepositoryServiceListener(this);
       for (ITeamRepository repository : TeamPlatform.getTeamRepositoryService().getTeamRepositories()) {
           addedRepository(repository);
       }
    }
    
    @Override
    public void addedRepository(ITeamRepository repository) {
        SCMPlatform.getWorkspaceManager(repository).addGenericListener("user_locks", this); //$NON-NLS-1$
    }

    @Override
    public void removedRepository(ITeamRepository repository) {

    }

    @Override
    public void handleEvents(List events) {
        // Events go straight to the listener given to the constructor; nothing is filtered here.
        listener.handleEvents(events);
    }
    
    public void dispose() {
        TeamPlatform.getTeamRepositoryService().removeRepositoryServiceListener(this);
        for (ITeamRepository repository : TeamPlatform.getTeamRepositoryService().getTeamRepositories()) {
            SCMPlatform.getWorkspaceManager(repository).removeGenericListener("user_locks", this); //$NON-NLS-1$
        }
    }
}
