/*
 * Runs the post-table migration steps: it adds the repository properties table and the subcontext
 * root row, then makes sure a functional user exists and is set as the pre-authorization id of the
 * OAuth consumer that matches the configured JTS friend, and finally runs a series of data repair
 * steps. Results are gathered in one MultiStatus. Only the pre-authorization status and a failure
 * of the first repair step are reported there. Every other TeamRepositoryException ends the
 * migration. Each service helper fetches its service through the inherited getService on every
 * call.
 */
package com.ibm.team.repository.service.migration;

import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.oauth.IOAuthProviderService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.impl.AbstractRepositoryMigrationHandler;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerModeService;
import com.ibm.team.repository.service.internal.IInternalDbContributorService;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.dto.OAuthConsumerRegistrationDTO;
import com.ibm.team.repository.service.internal.oauth.IInternalOAuthConsumerRegistrationService;
import com.ibm.team.repository.service.migration.nls.Messages;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class RepositoryMigrationHandler30 extends AbstractRepositoryMigrationHandler {
    
    /**
     * Used as the user id, name and email address of the created contributor and as the
     * pre-authorization id given to matching consumers.
     */
    private static final String JTS_PREAUTH_USER_ID = "jts_user"; //$NON-NLS-1$
    
    protected static Log LOGGER = LogFactory.getLog(RepositoryMigrationHandler30.class);
    
    @Override
    public IStatus postAddTables() throws TeamRepositoryException
    {
        addRepoPropertiesTable();
        addSubContextTableRootRow();
        
        IStatus setPreAuthorizedIdStatus = setPreAuthorizationIdForJTSConsumer();
        
        // Collects child statuses. The combined severity is the worst of the children, so a single
        // error marks the whole result as an error.
        MultiStatus multiStatus = new MultiStatus("com.ibm.team.repository", 0, "", null); //$NON-NLS-1$ //$NON-NLS-2$
        multiStatus.add(setPreAuthorizedIdStatus);
        
        //In case this defect data fix fails, the error is added to the returned status
        //and the migration proceeds.
        try{
            // Only this repair step is caught. A failure is reported in the returned status, and
            // the later steps still run.
            doFixDefect122300();
        } catch(TeamRepositoryException e){
            String message = Messages.getServerString("RepositoryMigrationHandler30.ErrorOccurredRepairingDefect122300"); //$NON-NLS-1$
            multiStatus.add(createErrorStatus(message, e));
        }
        
        // These steps are not wrapped, so an exception from any of them leaves postAddTables and
        // discards the statuses collected so far.
        doFixDefect141489();
        
        doFixDefect141494();
        
        doFixDefect185886();

        doFixDefect191577();
        
        doFixDefect238922();
        
        return multiStatus;
    }

    /**
     * For the JTS consumer, sets the pre-authorization id to the functional JTS user
     * of this server. On the JTS itself, only the functional user is created.
     */
    private IStatus setPreAuthorizationIdForJTSConsumer() throws TeamRepositoryException {
      
        IServerModeService serverModeService = getServerModeService();
        // On the JTS itself there is no friend entry to match, so only the functional user is
        // ensured, and its status is returned directly.
        if(serverModeService.isThisJazzTeamServer()){
            return createJTSUserIdIfNecessary();
        }
        
        logSetPreAuthorizationIdForJTSConsumer();
        
        IFriend jtsFriend = getJtsFriendEntry();
        // A missing JTS URL or friend entry is logged inside getJtsFriendEntry and treated as OK,
        // so migration carries on without setting any id.
        if(jtsFriend == null){
            //A message has already been logged
            return createOKStatus();
        }
        
        String jtsFriendTitle = jtsFriend.getTitle();
        // A blank title could match no consumer name, so the method gives up here with a warning
        // instead of scanning the consumers.
        if(jtsFriendTitle == null || jtsFriendTitle.trim().length() == 0) {
            logJTSFriendTitleNotSet();
            return createOKStatus();
        }
        
        IInternalOAuthConsumerRegistrationService regService = getOauthConsumerRegService();
        OAuthConsumerRegistrationDTO[] consumers = regService.getConsumers();
        // Every consumer whose name equals the friend title is handled, including duplicates. For
        // example, with title "JTS", a consumer named "JTS" with an empty user id gets the
        // functional id. A consumer named "JTS" that already has a user id is left unchanged.
        for(OAuthConsumerRegistrationDTO consumer : consumers){
            String consumerName = consumer.getName();
            if(consumerName == null){
                continue;
            }
            if(! consumerName.equals(jtsFriendTitle)){
                continue;
            }
            String functionalId = consumer.getUserId();
            if(functionalId == null || functionalId.trim().length() == 0){
                // Called once for each matching consumer; on later calls the lookup finds the user
                // already present and returns OK without saving again.
                IStatus jtsUserIdStatus = createJTSUserIdIfNecessary();
                // The pre-authorization id is set only when the user already existed or was just
                // saved, so the consumer never points at a missing user.
                if(jtsUserIdStatus.isOK()){
                    IOAuthProviderService oauthProvider = getOAuthProviderService();
                    oauthProvider.setConsumerPreAuthorizationId(consumer.getKey(), JTS_PREAUTH_USER_ID);
                    logPreAuthorizationIdSetForConsumer(consumerName);
                }
            }
        }
        
        // Reached even when creating the user failed for a consumer, because that error status is
        // not passed back from the loop.
        return createOKStatus();
    }
    
    private void logSetPreAuthorizationIdForJTSConsumer() {
        String pattern = Messages.getServerString("RepositoryMigrationHandler30.SettingPreAuthorizationIdForJTSConsumer"); //$NON-NLS-1$
        String message = NLS.bind(pattern, JTS_PREAUTH_USER_ID);
        LOGGER.info(message);
    }
    
    private void logJTSFriendTitleNotSet(){
        String message = Messages.getServerString("RepositoryMigrationHandler30.TitleForJTSFriendNotSet"); //$NON-NLS-1$
        LOGGER.warn(message);
    }
    
    private void logPreAuthorizationIdSetForConsumer(String consumerName){
        String pattern = Messages.getServerString("RepositoryMigrationHandler30.PreAuthorizatinIdSet"); //$NON-NLS-1$
        String message = NLS.bind(pattern, JTS_PREAUTH_USER_ID, consumerName);
        LOGGER.info(message);
    }

    /**
     * Returns the friend whose OAuth domain matches the configured JTS URI. It returns null, after
     * logging a warning, when the URI is null or empty or no friend matches.
     */
    private IFriend getJtsFriendEntry() throws TeamRepositoryException {
        IServerDescriptionService serverDescription = getServerDescriptionService();
        String jtsUrl = serverDescription.getConfiguredJazzTeamServerURI();
        if(jtsUrl == null || jtsUrl.length() == 0) {
            String message = Messages.getServerString("RepositoryMigrationHandler30.JTSURLNotSet"); //$NON-NLS-1$
            LOGGER.warn(message);
            return null;
        }
        
        IInternalFriendsService friendsService = getFriendsService();
        FriendsConfig friendsConfig = friendsService.getFriendsConfig();
        IFriend jtsFriend = friendsConfig.getFriendMatchForOauthDomain(jtsUrl);
        if(jtsFriend == null){
            String message = Messages.getServerString("RepositoryMigrationHandler30.FriendToJTSNotConfigured"); //$NON-NLS-1$
            LOGGER.warn(message);
            return null;
        }
        
        return jtsFriend;
    }

    /**
     * Looks the user up first, so an existing user is left as it is and OK is returned. Query and
     * save failures are logged and turned into error statuses instead of exceptions, which leaves
     * the decision to the caller.
     */
    private IStatus createJTSUserIdIfNecessary() {
        logCreatingUser();
        
        IInternalDbContributorService contributorService = getInternalContributorService();
        try {
            IContributorHandle contributorHandle = contributorService.fetchContributorByUserId(JTS_PREAUTH_USER_ID);
            if(contributorHandle != null){
                logFunctionalJTSUserIdExistsMessage();
                return createOKStatus();
            }
        } catch (TeamRepositoryException e) {
            String message = constructErrorQueryingForFunctionalJTSUserIdMessage();
            LOGGER.error(message, e);
            return createErrorStatus(message);
        }
        
        IContributor contributor = createContributor();
        try{
            contributorService.saveContributor(contributor);
            return createOKStatus();
        }
        catch(TeamRepositoryException e){
            String message = constructErrorCreatingUserMessage();
            LOGGER.error(message, e);
            return createErrorStatus(message);
        }
    }
    
    private IStatus createErrorStatus(String message){
        return new Status(IStatus.ERROR, "com.ibm.team.repository", message); //$NON-NLS-1$
    }
    
    private IStatus createErrorStatus(String message, Throwable throwable){
        return new Status(IStatus.ERROR, "com.ibm.team.repository", message, throwable); //$NON-NLS-1$
    }
    
    private void logCreatingUser(){
        String pattern = Messages.getServerString("RepositoryMigrationHandler30.CreatingUser"); //$NON-NLS-1$
        String message = NLS.bind(pattern, JTS_PREAUTH_USER_ID);
        LOGGER.info(message);
    }
    
    private void logFunctionalJTSUserIdExistsMessage(){
        String pattern = Messages.getServerString("RepositoryMigrationHandler30.FunctionalJTSUserIdExists"); //$NON-NLS-1$
        String message = NLS.bind(pattern, JTS_PREAUTH_USER_ID);
        LOGGER.info(message);
    }
    
    private String constructErrorQueryingForFunctionalJTSUserIdMessage(){
        String pattern = Messages.getServerString("RepositoryMigrationHandler30.ErrorQueryingDatabaseForUser"); //$NON-NLS-1$
        String message = NLS.bind(pattern, JTS_PREAUTH_USER_ID);
        return message;
    }
    
    private String constructErrorCreatingUserMessage(){
        String pattern = Messages.getServerString("RepositoryMigrationHandler30.ErrorCreatingUser"); //$NON-NLS-1$
        String message = NLS.bind(pattern, JTS_PREAUTH_USER_ID);
        return message;
    }
    
    private IContributor createContributor(){
        // A new contributor item whose user id, name and email address all hold the functional
        // user constant.
        IContributor contributor = (IContributor) IContributor.ITEM_TYPE.createItem();
        contributor.setUserId(JTS_PREAUTH_USER_ID);
        contributor.setName(JTS_PREAUTH_USER_ID);
        contributor.setEmailAddress(JTS_PREAUTH_USER_ID);
        return contributor;
    }
    
    /**
     * Casts the result of the inherited service lookup to the requested interface. The other
     * getters below follow the same pattern.
     */
    private IServerDescriptionService getServerDescriptionService(){
        return (IServerDescriptionService)getService(IServerDescriptionService.class);
    }
    
    private IInternalFriendsService getFriendsService(){
        return (IInternalFriendsService)getService(IInternalFriendsService.class);
    }
    
    private IInternalOAuthConsumerRegistrationService getOauthConsumerRegService(){
        return (IInternalOAuthConsumerRegistrationService)getService(IInternalOAuthConsumerRegistrationService.class);
    }
    
    private IOAuthProviderService getOAuthProviderService(){
        return (IOAuthProviderService)getService(IOAuthProviderService.class);
    }
    
    private IInternalDbContributorService getInternalContributorService(){
        return (IInternalDbContributorService)getService(IInternalDbContributorService.class);
    }
    
    private IServerModeService getServerModeService(){
        return (IServerModeService)getService(IServerModeService.class);
    }
}
