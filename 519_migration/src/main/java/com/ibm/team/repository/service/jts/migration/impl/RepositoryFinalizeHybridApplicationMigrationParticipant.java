/*
 * Finalizes an application migration. When a JTS is being turned into an app, it first aligns the
 * database prefix URL lock service's public URL with the server's public URI root, minus any
 * trailing slash. It then sets the component's ignorePublicURLMismatch property to false and marks
 * the repository root as needing a reset. In every case it then queries all OAuth consumer
 * registrations, fetches each one inside an OAuth item access scope, and deletes those with no
 * component id. Services are looked up through the inherited getService on each use, and the
 * logger is the only field.
 */
package com.ibm.team.repository.service.jts.migration.impl;

import com.ibm.team.jfs.app.config.ConfigurationPropertyChangeFactory;
import com.ibm.team.jfs.app.config.ConfigurationPropertyException;
import com.ibm.team.jfs.app.config.IConfigurationPropertiesService;
import com.ibm.team.jfs.app.config.IConfigurationUpdate;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.OAuthConsumerRegistration;
import com.ibm.team.repository.common.model.RepositoryRoot;
import com.ibm.team.repository.common.model.query.BaseOAuthConsumerRegistrationQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.migration.AbstractFinalizeApplicationMigrationParticipant;
import com.ibm.team.repository.migration.ApplicationMigrationInfo;
import com.ibm.team.repository.service.IBaseServerDescriptionService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.oauth.IInternalOAuthConsumerRegistrationService;
import com.ibm.team.repository.service.internal.oauth.shared.OAuthItemAccessController;
import com.ibm.team.repository.service.jts.migration.nls.Messages;
import com.ibm.team.repository.service.mapping.internal.IInternalPrefixUrlLockService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RepositoryFinalizeHybridApplicationMigrationParticipant extends AbstractFinalizeApplicationMigrationParticipant {
    
    protected static final Log logger = LogFactory.getLog(RepositoryFinalizeHybridApplicationMigrationParticipant.class);
    
    /**
     * The prefix URL update runs before the reset request. If the public URI root is missing, the
     * exception is thrown before the repository root is touched. Consumer cleanup runs whether or
     * not the JTS is being transformed.
     */
    public void finalizeApplicationMigration() throws TeamRepositoryException {
        //the hybrid prefixurl is only migrated when transforming a JTS into an app.
        if(isTransformingJTSToApp()){
            updateDatabasePrefixUrlLockServiceURLForHybrid();
            requestResetRepoRootId();
        }
        
        List<OAuthConsumerRegistration> nonImplicitConsumers = getNonImplicitConsumers();
        // An empty result returns early, so nothing is logged or deleted.
        if (nonImplicitConsumers == null || nonImplicitConsumers.size() == 0) {
            return;
        }
        
        logger.debug("Deleting non-implicit consumers");
        
        for (OAuthConsumerRegistration consumer: nonImplicitConsumers) {
            logger.debug("Deleting " + consumer);
            // Consumers are deleted one at a time by key. If a delete fails, the exception leaves
            // the loop, and the consumers after it stay in place.
            getInternalOAuthConsumerRegistrationService().deleteConsumer(consumer.getKey());
        }
    }

    /**
     * This participant does no work on the JTS side of a hybrid migration.
     */
    public void finalizeHybridApplicationMigrationOnJTS(ApplicationMigrationInfo migrationInfo) throws TeamRepositoryException {
    }
   
    private List<OAuthConsumerRegistration> getNonImplicitConsumers() throws TeamRepositoryException {
        List<OAuthConsumerRegistration> registrations = new ArrayList<OAuthConsumerRegistration>(2);
        
        BaseOAuthConsumerRegistrationQueryModel.OAuthConsumerRegistrationQueryModel r = BaseOAuthConsumerRegistrationQueryModel.OAuthConsumerRegistrationQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(r);
        // The query uses the root model with no filter, so it walks every consumer registration.
        // The result is closed in the finally block even if a fetch throws.
        IItemQueryResult queryResults = getServerQueryService().queryItems(query);

        try {
            while (queryResults.hasNext()) {
                IItemHandle handle = queryResults.nextHandle();
                OAuthConsumerRegistration registration = fetchRegistrationFromHandle(handle);
                // Only registrations with a null component id are kept for deletion.
                if (!isConsumerPrivate(registration)) {
                    registrations.add(registration);
                }
            }
        } finally {
            queryResults.close();
        }
        
        return registrations;
    }
    
    private OAuthConsumerRegistration fetchRegistrationFromHandle(final IItemHandle handle) throws TeamRepositoryException {
        // run() cannot throw the checked TeamRepositoryException, and an anonymous class can only
        // capture final locals. The one-element arrays carry the fetched item and any exception
        // back out of the Runnable.
        final OAuthConsumerRegistration[] result = new OAuthConsumerRegistration[1];
        final TeamRepositoryException[] exp = new TeamRepositoryException[1]; 
        OAuthItemAccessController.allowOAuthItemAccess(new Runnable() {
            public void run() {
                try {
                    result[0] = (OAuthConsumerRegistration) getItemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
                } catch (TeamRepositoryException e) {
                    exp[0] = e;
                }
            }
        });
        // The captured exception is rethrown after allowOAuthItemAccess returns, so fetch failures
        // still reach the caller.
        if (exp[0] != null) {
            throw exp[0];
        }
        
        return result[0];
    }

    protected void updateDatabasePrefixUrlLockServiceURLForHybrid() throws TeamRepositoryException {
        logger.debug("Updating PrefixURLLockServiceURL");
        IInternalPrefixUrlLockService prefixLockService = getDatabasePrefixUrlLockService();
        IBaseServerDescriptionService serverDescService = getServerDescriptionService();
        
        String dbURL = prefixLockService.getPublicUrl();
        String propertyURL = serverDescService.getPublicUriRoot();
        // Example: a root of "abc/" becomes "abc". A database URL of "abc" then needs no write,
        // while a null or different one is replaced with "abc".
        String trimmedProperty = trimTrailingSlash(propertyURL);
        
        logger.debug("Database URL: " +  dbURL);
        logger.debug("Property URL: " +  trimmedProperty);
        
        //Get the server public URI via getPublicUriRoot. If one does not exist then error
        if (propertyURL == null || propertyURL.equals("")) {
            // A null or empty root aborts before the lock service or the configuration property is
            // changed. trimTrailingSlash accepts null, so computing the trimmed value first cannot
            // fail.
            throw new TeamRepositoryException(Messages.getServerString("RepositoryFinalizeHybridApplicationMigrationParticipant.ServerURLNotSetDuringHybridMigration"));
        }
        
        // The lock service is written only when its URL is unset or differs from the trimmed root.
        if(dbURL == null || !dbURL.equals(trimmedProperty)) {
            prefixLockService.setPublicUrl(trimmedProperty);
        }
        // The mismatch property is reset even when the database URL already matched.
        removeIgnorePublicURLMismatchProperty();
    }
    
    private void removeIgnorePublicURLMismatchProperty() throws TeamRepositoryException {
        logger.debug("setting ignorePublicURLMismatch property to false");
        IConfigurationPropertiesService configPropService = getConfigPropertiesService();
        IConfigurationUpdate update = configPropService.createUpdate(true);
        
        // The key is the component id followed by ".ignorePublicURLMismatch".
        String property = getComponentId() + "." + "ignorePublicURLMismatch";
       
        update.addUpdate(ConfigurationPropertyChangeFactory.createPropertyReplacement(property, "false"));
        logger.debug("Set " + property + " to false");
        // The replacement takes effect only when apply runs, under the current user or the
        // fallback id.
        apply(update);

    }
    
    private void apply(IConfigurationUpdate update) throws TeamRepositoryException{
        TeamServiceContext current= TeamServiceContext.getCurrent();
        try {
          String userId= current.getUserid();
          if(userId == null){
            //admin user make the change
            userId = "ADMIN";
          }
          
          //update the configuration properties
          update.apply(userId);
        } catch(ConfigurationPropertyException e) {
            // Configuration failures are wrapped so that callers only have to deal with
            // TeamRepositoryException.
            throw new TeamRepositoryException(e);
        }
    }
    
    private void requestResetRepoRootId() throws TeamRepositoryException {
        logger.debug("Fetching RepoRoot to set ResetRequired");
        IRepositoryItemService repoService = getItemService();
        // A working copy is taken because the repository root is modified and then saved. The
        // reset flag persists only through saveItem.
        RepositoryRoot repoRoot = (RepositoryRoot)repoService.getRepositoryRoot().getWorkingCopy();
        repoRoot.setResetRequired(true);
        
        repoService.saveItem(repoRoot);
        logger.debug("RepoRoot updated");
    }
    
    private String trimTrailingSlash(String uri) {
        String trimmedUri = uri;
              // Only one slash is removed, so "a//" becomes "a/".
              if(uri != null && uri.endsWith("/")){
                  trimmedUri = uri.substring(0, uri.length()-1);
        }
              return trimmedUri;
    }
    
    private boolean isConsumerPrivate(OAuthConsumerRegistration consumerRegistration) {
        // Any non-null component id counts as private, whatever its value, so those registrations
        // are never deleted.
        if (consumerRegistration.getComponentId() != null) {
            return true;
        }
        
        return false;
    }
    
    private IBaseServerDescriptionService getServerDescriptionService() {
        // Each service getter looks the service up again on every call, with no caching.
        IBaseServerDescriptionService serverDescService = (IBaseServerDescriptionService) getService(IBaseServerDescriptionService.class);
        return serverDescService;
    }
    
    private IInternalPrefixUrlLockService getDatabasePrefixUrlLockService() {
        IInternalPrefixUrlLockService prefixLockService = (IInternalPrefixUrlLockService) getService(IInternalPrefixUrlLockService.class);
        return prefixLockService;
    }
    
    private IServerQueryService getServerQueryService() {
        return (IServerQueryService) getService(IServerQueryService.class);
    }
    
    private IRepositoryItemService getItemService(){
    	return (IRepositoryItemService) getService(IRepositoryItemService.class);
    }
    
    private IInternalOAuthConsumerRegistrationService getInternalOAuthConsumerRegistrationService() {
        return (IInternalOAuthConsumerRegistrationService) getService(IInternalOAuthConsumerRegistrationService.class);    	
    }
    
    private IConfigurationPropertiesService getConfigPropertiesService() {
        return (IConfigurationPropertiesService) getService(IConfigurationPropertiesService.class);
    }
    
 
}
