/*
 * Declares the internal operations for managing friends: adding, testing, updating and removing
 * entries, listing them as FriendDTO arrays, reading the friends configuration, and looking single
 * friends up by host consumer key, by OAuth proxy domain or through a filter.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.dto.FriendDTO;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

public interface IInternalFriendsService {
    /**
     * Among these methods, only adding a friend declares URISyntaxException.
     */
    public void addNewFriend(IFriend friend) throws IOException, TeamRepositoryException, URISyntaxException;
    public void testAddFriend(IFriend friend) throws TeamRepositoryException, IOException;
    public FriendDTO[] getFriends(boolean includeInactiveFriends) throws TeamRepositoryException, IOException;
    public FriendDTO[] getAllFriends() throws TeamRepositoryException, IOException;
    /**
     * Removal goes by the friend's id string, while add, test and update take a whole IFriend.
     */
    public void removeFriend(String friendId) throws IOException, TeamRepositoryException;
    public void updateFriend(IFriend friend) throws TeamRepositoryException, IOException;
    public FriendsConfig getFriendsConfig() throws TeamRepositoryException;
    FriendsConfig getLocalFriendsConfig() throws TeamRepositoryException;
    public IFriend getFriendByHostConsumerKey(String key) throws TeamRepositoryException;
    /**
     * Unlike the listing methods above, this returns IFriend objects in a List rather than a DTO
     * array.
     */
    public List<IFriend> getFriendsWithFilter(String set, boolean activeOnly, boolean enabledOAuthProxyOnly, boolean sortOAuthProxyOnly) throws TeamRepositoryException;
    public IFriend getFriendMatchForOauthDomain(String oAuthProxyDomain) throws TeamRepositoryException;
}
