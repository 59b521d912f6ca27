package com.ibm.team.repository.service.internal;

import com.ibm.team.jfs.app.friendsconfig.IFriend;

/**
 * Signals changes to a friend configuration.
 */
public interface IFriendConfigChangeListenerService {
    /**
     * source is a free-form String that travels with the changed friend.
     */
    public void signalConfigChanged(IFriend friend, String source);
}
