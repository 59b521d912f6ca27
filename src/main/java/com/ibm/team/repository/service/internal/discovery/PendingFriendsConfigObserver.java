/*
 * Mirrors pending-friend changes from friends-configuration events into the internal friends
 * service and ignores events about other friends. Each pending-friend callback looks up
 * IInternalFriendsService through the inherited getService and forwards the friend. Checked IO and
 * URI errors are wrapped in TeamRepositoryException, so callers deal with only one exception type.
 */
package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.discovery.IFriendsConfigObserver;
import com.ibm.team.repository.service.internal.IInternalFriendsService;

import java.io.IOException;
import java.net.URISyntaxException;

public class PendingFriendsConfigObserver extends AbstractService implements IFriendsConfigObserver {

    @Override
    public void notifyFriendCreated(IFriend createdFriend) throws TeamRepositoryException {
        // do nothing
    }

    @Override
    public void notifyFriendRemoved(IFriend removedFriend) throws TeamRepositoryException {
        // do nothing
    }

    @Override
    public void notifyFriendUpdated(IFriend updatedFriend) throws TeamRepositoryException {
        // do nothing
    }

    @Override
    public void notifyPendingFriendAdded(IFriend pendingFriend) throws TeamRepositoryException {
        // Adding is the only operation here that also declares URISyntaxException; it is wrapped
        // the same way as IOException.
        try {
            internalFriendsService().addNewFriend(pendingFriend);
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        } catch (URISyntaxException e) {
            throw new TeamRepositoryException(e);
        }
    }

    @Override
    public void notifyPendingFriendRemoved(IFriend pendingFriend) throws TeamRepositoryException {
        try {
            // Removal passes only the title, so it relies on the title matching the one the friend
            // was stored under.
            internalFriendsService().removeFriend(pendingFriend.getTitle());
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }
    }

    @Override
    public void notifyPendingFriendUpdated(IFriend updatedPendingFriend) throws TeamRepositoryException {
        try {
            internalFriendsService().updateFriend(updatedPendingFriend);
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Not cached in a field, so every notification repeats the lookup.
     */
    private IInternalFriendsService internalFriendsService() {
        return (IInternalFriendsService) getService(IInternalFriendsService.class);
    }

}
