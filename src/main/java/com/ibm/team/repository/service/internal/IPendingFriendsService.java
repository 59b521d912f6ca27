/*
 * Adds to the friend operations access to the friends configuration storage.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.jfs.app.friendsconfig.IFriendsConfigStorage;

public interface IPendingFriendsService extends IInternalFriendsService{
    public IFriendsConfigStorage getFriendsConfigStorage();
}
