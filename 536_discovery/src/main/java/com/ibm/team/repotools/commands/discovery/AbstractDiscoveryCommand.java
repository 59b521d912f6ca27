/*
 * Base class for the discovery commands: it defines the option names that subclasses share and
 * gives them lazily created REST service proxies. Each getter checks and fills its own cached
 * field inside a block synchronized on the inherited LOCK, so concurrent callers see a single
 * lookup per command instance. isThisJazzTeamServer builds on the server description proxy to ask
 * the connected server what kind it is.
 */
package com.ibm.team.repotools.commands.discovery;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IServerDescriptionRestService;
import com.ibm.team.repository.service.internal.discovery.IApplicationRegistrationFriendRestService;
import com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService;
import com.ibm.team.repository.service.internal.oauth.IOAuthRestService;
import com.ibm.team.repotools.commands.remote.RemoteRepositoryCommand;

public abstract class AbstractDiscoveryCommand extends RemoteRepositoryCommand {
    
    protected final static String FRIEND_NAME = "friendName"; //$NON-NLS-1$
    protected final static String FRIEND_KEY = "friendKey"; //$NON-NLS-1$
    protected final static String FRIEND_SECRET = "friendSecret"; //$NON-NLS-1$
    protected final static String CONSUMER_NAME = "consumerName"; //$NON-NLS-1$
    protected final static String CONSUMER_KEY = "consumerKey"; //$NON-NLS-1$
    protected final static String CONSUMER_SECRET = "consumerSecret"; //$NON-NLS-1$

    protected final static String NONE = "<none>"; //$NON-NLS-1$

    /**
     * Keys that a credentials property file must hold with non-blank values; the same names double
     * as command-line option names.
     */
    protected final static String[] PROPERTY_FILE_KEYS= {FRIEND_KEY, FRIEND_SECRET, CONSUMER_KEY, CONSUMER_SECRET };
    
    private IApplicationRegistrationFriendRestService appRegistrationService;
    private IFriendsAdminRestService friendsAdminRestService;
    private IOAuthRestService oauthRestService;
    private IServerDescriptionRestService serverDescriptionService;

    /**
     * Returns the cached proxy, or looks it up on the first call. If the lookup yields null, the
     * field stays null and the next call tries again; the registration command treats a null
     * result as not logged in.
     */
    protected final IApplicationRegistrationFriendRestService 
    getAppRegistrationRestService()
        throws TeamRepositoryException {
        synchronized (LOCK) {
            if (appRegistrationService == null) {
                appRegistrationService = 
                    (IApplicationRegistrationFriendRestService) 
                    getServiceFromClientLibrary(IApplicationRegistrationFriendRestService.class); 
            }
            return appRegistrationService;
        }
    }
  
    protected final IFriendsAdminRestService getFriendsAdminRestService()
        throws TeamRepositoryException {
        synchronized (LOCK) {
            if (friendsAdminRestService == null) {
                friendsAdminRestService = (IFriendsAdminRestService) 
                    getServiceFromClientLibrary(IFriendsAdminRestService.class); 
            }
            return friendsAdminRestService;
        }
    }
    
    protected final IOAuthRestService getOAuthRestService()
        throws TeamRepositoryException {
        synchronized (LOCK) {
            if (oauthRestService == null) {
                oauthRestService = (IOAuthRestService) 
                    getServiceFromClientLibrary(IOAuthRestService.class); 
            }
            return oauthRestService;
        }
    }
    
    /**
     * Follows the same lazy, LOCK-guarded caching pattern as the other three getters.
     */
    protected final IServerDescriptionRestService  getServerDescriptionRestService()
            throws TeamRepositoryException {
        synchronized (LOCK) {
            if (serverDescriptionService == null) {
                serverDescriptionService = (IServerDescriptionRestService) 
                    getServiceFromClientLibrary(IServerDescriptionRestService.class); 
            }
            return serverDescriptionService;
        }
    }
    
    /**
     * Any TeamRepositoryException from the service lookup or from the remote query reaches the
     * caller unchanged.
     */
    protected final boolean isThisJazzTeamServer() throws TeamRepositoryException {
        return getServerDescriptionRestService().getIsJazzTeamServer();
    }
}
