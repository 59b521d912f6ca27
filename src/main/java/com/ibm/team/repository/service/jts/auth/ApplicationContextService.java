/*
 * Works out facts about the application behind the current request: it reads the app token from
 * the current AuthContext, checks it against the OAuth consumer registry, and maps it onto a
 * configured friend by host consumer key, OAuth consumer key or friend id. getApplicationId is the
 * hub of the class. getApplicationTitle and getFullApplicationName pass its result to the friend
 * lookup by id, and the latter then follows that friend's root services document to its about
 * services title. The OAuth and friends services are fetched through getService on every use, and
 * no per-request state is kept between calls.
 */
package com.ibm.team.repository.service.jts.auth;

import com.ibm.team.jfs.app.discovery.utils.AboutServicesUtil;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.AuthContext;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.dto.OAuthConsumerRegistrationDTO;
import com.ibm.team.repository.service.internal.oauth.IInternalOAuthServiceProvider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A service that goes into JTS and obtains information about the application that is currently in context.  This is intended to be
 * an encapsulation inside the things that know about JTS and the Friend service.
 */
public class ApplicationContextService extends AbstractService implements IApplicationContextService
{
    // Constants -----------------------------------------------
    
    private static final Log _logger = LogFactory.getLog(ApplicationContextService.class);

    // Constructors --------------------------------------------
    public ApplicationContextService()
    {
        super();
    }

    // Interface Methods --------------------------------------

    public String getConsumerName() throws TeamRepositoryException
    {
        // Returns null when the context carries no token or when the registry has no consumer for
        // it; otherwise it returns the registered consumer's name.
        final String appKey = AuthContext.getCurrent().getAppToken();
        if (appKey == null)
        {
            debug("No application key in current context - returning null"); //$NON-NLS-1$
            return null;
        }

        // get the application name from the consumer registry
        final OAuthConsumerRegistrationDTO consumer = getOAuthProviderService().getConsumer(appKey);

        return ((consumer == null) ? null : consumer.getName());
    }

    public String getApplicationId() throws TeamRepositoryException
    {
        final String appKey = AuthContext.getCurrent().getAppToken();
        if (appKey == null)
        {
            debug("No application key in current context - returning null"); //$NON-NLS-1$
            return null;
        }

        // Order of resolution: no token gives null; an unregistered key is returned as is; a
        // registered key with no friend is also returned as is; an internal friend gives its id.
        // For example, registered token "abc" matched to an internal friend with id "jts" yields
        // "jts".
        if (!getOAuthProviderService().isRegisteredConsumer(appKey))
        {
            debug("The referenced consumer key \"%s\" is not registered on this server", appKey); //$NON-NLS-1$
            return appKey;
        }

        final IFriend friend = getFriendForConsumerKey(appKey);
        if (friend == null)
        {
            debug("No friend registered for \"%s\" - returning consumer key", appKey); //$NON-NLS-1$
            return appKey;
        }

        if (friend.isInternal())
        {
            debug("The friend for the consumer key \"%s\" is internal - returning its id \"%s\"", appKey, friend.getId()); //$NON-NLS-1$
            return friend.getId();
        }

        // Only a registered key whose friend is not internal reaches here, so external friends
        // resolve to no application id at all.
        debug("Returning null for application id");  //$NON-NLS-1$
        return null;
    }

    public boolean isRegisteredApplication(String appId) throws TeamRepositoryException
    {
        // special case - if it is null it is not registered
        if (appId == null)
        {
            return false;
        }

        // A friend whose id matches decides the answer outright, by its internal flag. Only when
        // no friend has this id is the value tested as an OAuth consumer key, so an external
        // friend's id gives false even if it is also a registered key.
        final IFriend friend = getFriendForAppId(appId);
        if (friend != null)
        {
            debug("The appId \"%s\" is a friend - returning \"%s\" for whether the friend is internal (and so registered)", appId, //$NON-NLS-1$
                friend.isInternal());
            return friend.isInternal();
        }

        final boolean isRegistered = getOAuthProviderService().isRegisteredConsumer(appId);
        debug("The application identified by \"%s\" isRegistered == \"%s\"", appId, isRegistered); //$NON-NLS-1$

        return isRegistered;
    }

    public String getApplicationTitle() throws TeamRepositoryException
    {
        String appTitle = null;

        // The title is looked up by treating getApplicationId's result as a friend id. When that
        // result is a raw consumer key rather than a friend id, no friend usually matches and the
        // title stays null.
        final String appId = getApplicationId();
        if (appId != null)
        {
            final IFriend friend = getFriendForAppId(appId);
            if (friend != null)
            {
                appTitle = friend.getTitle();
            }
        }

        return appTitle;
    }
    
    // Private Methods ---------------------------------
    
    private IFriend getFriendForConsumerKey(String consumerKey) throws TeamRepositoryException
    {
        if (consumerKey == null)
        {
            debug("Consumer key is null - returning null"); //$NON-NLS-1$
            return null;
        }

        // Trimming keeps surrounding whitespace from defeating the exact, case-sensitive
        // comparisons below; the trimmed key is used for both lookups.
        consumerKey = consumerKey.trim();
        
        final IInternalFriendsService friendsService = getFriendsService();

        // A match on a host consumer key wins over the scan of each friend's own OAuth consumer
        // key.
        IFriend friendByHostConsumerKey = friendsService.getFriendByHostConsumerKey(consumerKey);
        if(friendByHostConsumerKey != null)
        {
            debug("Found friend for host consumer key \"%s\" - returning friend", consumerKey); //$NON-NLS-1$
            return friendByHostConsumerKey;
        }
        
        // otherwise match against the OAuth consumer key of each configured friend
        for(IFriend friend : friendsService.getFriendsConfig().getFriends())
        {
            final String friendConsumerKey = friend.getOauthConsumerKey();
            // The first friend in configuration order with an equal key is returned, so later
            // duplicates are never reached.
            if (friendConsumerKey.equals(consumerKey))
            {
                debug("Found friend for consumer key \"%s\" - returning friend", consumerKey); //$NON-NLS-1$
                return friend;
            }
        }

        debug("Friend for consumer key \"%s\" not found - returning null", consumerKey); //$NON-NLS-1$
        return null;
    }

    private IFriend getFriendForAppId(String appId) throws TeamRepositoryException
    {
        if (appId == null)
        {
            debug("App id is null - returning null"); //$NON-NLS-1$
            return null;
        }

        // Trimmed as for consumer keys; the first friend in configuration order whose id is equal
        // wins.
        appId = appId.trim();
        
        for (IFriend friend : getFriendsService().getFriendsConfig().getFriends())
        {
            final String friendId = friend.getId();
            if (friendId.equals(appId))
            {
                debug("Found friend for appId \"%s\" - returning friend", appId); //$NON-NLS-1$
                return friend;
            }
        }

        debug("Friend for appId \"%s\" not found - returning null", appId); //$NON-NLS-1$
        return null;
    }

    private IInternalOAuthServiceProvider getOAuthProviderService()
    {
        return getService(IInternalOAuthServiceProvider.class);
    }

    private IInternalFriendsService getFriendsService()
    {
        IInternalFriendsService service = getService(IInternalFriendsService.class);
        return service;
    }
    
    
    public String getFullApplicationName() throws TeamRepositoryException
    {
        String appName = null;

        final String appId = getApplicationId();
        if (appId != null)
        {
            final IFriend friend = getFriendForAppId(appId);
            if (friend != null)
            {
                // The friend's root services location is turned into a string and used to find the
                // about services URL; when that URL is absent the method returns null. Exceptions
                // from this line are not wrapped by the catch below.
                RootServicesUtil ru = RootServicesUtil.instance(friend.getRootServicesLocation().toString());
                String aboutServiceUrl = ru.getAboutServicesUrl();
                if(aboutServiceUrl != null)
                {
                    AboutServicesUtil asu = null;
                    try
                    {
                        asu = AboutServicesUtil.instance(aboutServiceUrl);
                        appName = asu.getTitle();
                    }
                    catch(Exception e)
                    {
                        // Any failure while reading the about services document is rethrown as a
                        // TeamRepositoryException whose message ends with the URL, so the caller
                        // can see which endpoint failed.
                        final String message = e.getMessage() + " " + aboutServiceUrl; //$NON-NLS-1$
                        throw new TeamRepositoryException(message, e);
                    }
                }
            }
        }

        return appName;
    }


    /**
     * A null message is ignored. Arguments are formatted with String.format only when debug
     * logging is enabled, so the %s placeholders cost nothing otherwise.
     */
    private static void debug(String message, Object... args)
    {
        if (message == null)
        {
            return;
        }

        if (_logger.isDebugEnabled())
        {
            _logger.debug(String.format(message, args));
        }
    }
}
