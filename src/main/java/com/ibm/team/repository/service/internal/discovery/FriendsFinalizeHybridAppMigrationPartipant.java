/*
 * Finalizes an application migration by rewriting the friends configuration and its discovery
 * service contributions. In finalizeApplicationMigration, each internal friend is removed along
 * with its contributions and, unless its id matches the migrated application's id, re-added as a
 * non-internal copy that keeps the same OAuth credentials, domains and trust flag. Afterwards,
 * contributions under one fixed application id are dropped. In
 * finalizeHybridApplicationMigrationOnJTS, when the migration info requests a domain check, the
 * public repository URL is added to the migrated application's friend and saved. Services are
 * fetched through the inherited getService each time they are needed.
 */
package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.friendsconfig.internal.FriendFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.UriUtil;
import com.ibm.team.repository.migration.AbstractFinalizeApplicationMigrationParticipant;
import com.ibm.team.repository.migration.ApplicationMigrationInfo;
import com.ibm.team.repository.migration.IApplicationMigrationHelperService;
import com.ibm.team.repository.service.internal.IInternalFriendsService;

import java.io.IOException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FriendsFinalizeHybridAppMigrationPartipant extends AbstractFinalizeApplicationMigrationParticipant {

    protected static final Log logger = LogFactory.getLog(FriendsFinalizeHybridAppMigrationPartipant.class);
    /**
     * Fixed application id whose service contributions are removed once, after every internal
     * friend has been handled.
     */
    private static final String JTS_APP_ID = "_NGqsgIoFEd-FkvwBkzK3_A"; //$NON-NLS-1$


    public FriendsFinalizeHybridAppMigrationPartipant() {
    }

    @Override
    public void finalizeApplicationMigration() throws TeamRepositoryException {
        logger.debug("Begin replacing internal friends");
        IInternalFriendsService internalFriendsService = getInternalFriendService();
        FriendsConfig friendsConfig = internalFriendsService.getFriendsConfig();
        IDiscoveryUpdateService discoveryService = (IDiscoveryUpdateService) getService(IDiscoveryUpdateService.class);
        
        List<IFriend> friends = friendsConfig.getFriends();
        // Replace internal/self friends with migrated friends
        for (IFriend friend : friends) {
            if (friend.isInternal()) {
                String friendId = friend.getId();
                // Fetched on each iteration; when it equals the friend's id, that friend is the
                // migrated application itself and is deleted without a replacement.
                String appId = getApplicationMigrqationHelperService().getIdOfApplicationMigrated();
                logger.debug("deleting internal friend "+friend); //$NON-NLS-1$
                // Remove the internal friend and its service contributions
                removeFriendAndDiscoveryInfo(friend, friendsConfig, discoveryService);
                // For example, with internal friends A and B and migrated id B, A is deleted and
                // re-added as non-internal while B is only deleted.
                if (!friendId.equals(appId)) {
                    // Create a non-internal copy using the internal friend's oauth consumer key and secret
                    IFriend newFriend = createDuplicateFriend(friend);
                    logger.debug("creating friend "+newFriend); //$NON-NLS-1$
                    friendsConfig.addNewFriend(newFriend);
                }
            }
        }
        discoveryService.removeServiceContributions(JTS_APP_ID);
    }

    private void removeFriendAndDiscoveryInfo(IFriend friend,
            FriendsConfig friendsConfig, IDiscoveryUpdateService discoveryUpdateService) throws TeamRepositoryException {
        // Contributions are removed by friend id before the friend leaves the configuration.
        discoveryUpdateService.removeServiceContributions(friend.getId());
        friendsConfig.removeFriend(friend);
    }

    /**
     * Every field is copied from the given friend except the internal flag, which is forced to
     * false.
     */
    private IFriend createDuplicateFriend(IFriend friend) {
        return FriendFactory.FACTORY.createFriend(friend.getId(),
                friend.getTitle(),
                friend.getOauthDomainURIs(),
                friend.getRootServicesLocation(),
                friend.getOauthConsumerKey(),
                friend.getOauthConsumerSecret(),
                false, // new friend should be not be internal
                friend.isTrustedConsumer());
    }

    private IInternalFriendsService getInternalFriendService() {
        return (IInternalFriendsService) getService(IInternalFriendsService.class);
    }

    private IApplicationMigrationHelperService getApplicationMigrqationHelperService() {
        return (IApplicationMigrationHelperService) getService(IApplicationMigrationHelperService.class);
    }

    @Override
    public void finalizeHybridApplicationMigrationOnJTS(ApplicationMigrationInfo applicationMigrationInfo) throws TeamRepositoryException {
        
        // When this flag is false, or when the friend or the public URL is null, the configuration
        // is left unchanged.
        if (applicationMigrationInfo.shouldCheckFriendOauthDomain()) {
            IInternalFriendsService internalFriendsService = getInternalFriendService();
            FriendsConfig friendsConfig = internalFriendsService.getFriendsConfig();
            // Look for the friend of the migrated application
            IFriend friend = friendsConfig.getFriendById(applicationMigrationInfo.getApplicationId());
            if (friend != null) {
                String repoUrl = getPublicRepositoryURL();
                if (repoUrl != null) {
                    // The trimmed form is both the value checked and the value stored, so a URL
                    // that differs only by a trailing slash is not added twice.
                    repoUrl = UriUtil.trimTrailingSlash(repoUrl);
                    if (!friend.getOauthDomainURIs().contains(repoUrl)) {
                        // Mutates the list returned by the friend in place; the change is saved
                        // only through the updateFriend call below.
                        friend.getOauthDomainURIs().add(repoUrl);
                        try {
                            internalFriendsService.updateFriend(friend);
                        } catch (IOException ex) {
                            // IOException from saving is wrapped so callers only handle
                            // TeamRepositoryException.
                            throw new TeamRepositoryException(ex);
                        }
                    }
                }
            }
        }
    }
}
