/*
 * Writes OAuth consumer and friend entries to the repository's registration services, checking
 * first whether each entry already exists and then either creating it or updating it. The consumer
 * overloads chain: the model-object form unpacks its fields into the preauthorization form, which
 * runs the base registration before setting the preauthorization id.
 */
package com.ibm.team.repository.service.internal.setup;

import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.OAuthSecretType;
import com.ibm.team.repository.common.oauth.IOAuthConsumerRegistrationService;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.discovery.FriendUtils;
import com.ibm.team.repository.service.internal.oauth.IInternalOAuthConsumerRegistrationService;

import java.io.IOException;
import java.net.URISyntaxException;

/**
 * Registers consumers and friends. Entries that are already registered
 * are updated rather than added again.
 */
public class SetupRegistrationHelper {

    /**
     * Registers the consumer as trusted, or updates its secret if it is
     * already registered, and sets its name.
     * @throws TeamRepositoryException 
     */
    public static void registerConsumer(IInternalOAuthConsumerRegistrationService internalOauthRegSvc,
    		IOAuthConsumerRegistrationService regSvc, 
    		String key, String secret, 
    		String name) throws TeamRepositoryException {
        // A new key goes through the public registration service and is then marked trusted. A
        // known key keeps its trust setting and only has its secret replaced.
        if (!internalOauthRegSvc.isRegisteredConsumer(key)) {
            regSvc.registerConsumer(key, OAuthSecretType.STRING_LITERAL, secret);
            internalOauthRegSvc.setConsumerTrust(key, true);
        } else {
            internalOauthRegSvc.setConsumerSecret(key, OAuthSecretType.STRING_LITERAL, secret);
        }
        // The name is set on both paths, so a changed name in setup data also reaches consumers
        // that are already registered.
        internalOauthRegSvc.setConsumerName(key, name);
    }

	public static void registerConsumer(IInternalOAuthConsumerRegistrationService internalOauthRegSvc,
			IOAuthConsumerRegistrationService regSvc, String key,
			String secret, String name, String preAuthId) throws TeamRepositoryException {
        registerConsumer(internalOauthRegSvc, regSvc, key, secret, name);
        // This runs after the base overload, once the key has been registered or updated.
        internalOauthRegSvc.setConsumerPreAuthorizationId(key, preAuthId);
	}
	
    /**
     * Every field of the model consumer, including preAuthId, is passed through, so this form
     * always sets the preauthorization id.
     */
    public static void registerConsumer(IInternalOAuthConsumerRegistrationService intenralOauthRegSvc, IOAuthConsumerRegistrationService regSvc, SetupModelSerializer.OauthConsumer consumer) throws TeamRepositoryException {
        registerConsumer(intenralOauthRegSvc, regSvc, consumer.key, consumer.secret, consumer.name, consumer.preAuthId);
	}

    public static void registerFriend(IInternalFriendsService friendSvc, IFriend friend) throws TeamRepositoryException, IOException, URISyntaxException {
        // A friend with the same root services location is updated under its existing id
        IFriend existingFriend = friendSvc.getFriendsConfig().getFriendMatchForRootServicesLocation(friend.getRootServicesLocation());
        if (existingFriend != null) {
        	friendSvc.updateFriend(FriendUtils.changeID(friend, existingFriend.getId()));
        } else {
        	// With no match, the friend object is passed to addNewFriend as given.
        	friendSvc.addNewFriend(friend);
        }
	}
}
