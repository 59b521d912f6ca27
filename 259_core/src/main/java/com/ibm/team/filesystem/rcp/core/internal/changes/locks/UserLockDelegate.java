/*
 * Forwards "user_locks" events from each repository's workspace manager to one listener,
 * registering on the repositories known at construction and on any added later through the
 * repository service callback. dispose unregisters from the service and from each repository still
 * known at that point.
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

    public UserLockDelegate(IListener listener) {
        this.listener = listener;
        TeamPlatform.getTeamRepositoryService().addRepositoryServiceListener(this);
        for (ITeamRepository repository : TeamPlatform.getTeamRepositoryService().getTeamRepositories()) {
            addedRepository(repository);
        }
    }

    @Override
    public void addedRepository(ITeamRepository repository) {
        SCMPlatform.getWorkspaceManager(repository).addGenericListener("user_locks", this);
    }

    @Override
    public void removedRepository(ITeamRepository repository) {
    }

    /**
     * Passes the event batch unchanged to the listener given at construction.
     */
    @Override
    public void handleEvents(List events) {
        listener.handleEvents(events);
    }

    public void dispose() {
        TeamPlatform.getTeamRepositoryService().removeRepositoryServiceListener(this);
        for (ITeamRepository repository : TeamPlatform.getTeamRepositoryService().getTeamRepositories()) {
            SCMPlatform.getWorkspaceManager(repository).removeGenericListener("user_locks", this);
        }
    }
}
