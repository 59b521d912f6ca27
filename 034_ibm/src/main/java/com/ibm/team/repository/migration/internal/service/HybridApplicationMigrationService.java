/*
 * Runs a partial export for a hybrid application migration, then the finalize steps.
 * exportRepositoryPartial requires a non-empty map of package namespace URIs to item types. It
 * primes the dispatcher with each package's model version and a hybridApplicationMode parameter,
 * then defers to the compatibility export; per-item choices go through the dispatcher in
 * shouldExportItemState. finalizeApplicationMigration finds the friend entry matching this
 * server's rootservices URL, records that entry's id, title and OAuth credentials, runs each
 * registered finalize participant, clears the transforming property and logs the id.
 * finalizeHybridApplicationMigrationOnJTS does the same by a given internal friend id, passes the
 * info to each participant, and leaves the property and the log alone.
 */
package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.ApplicationMigrationInfo;
import com.ibm.team.repository.migration.IApplicationMigrationHelperService;
import com.ibm.team.repository.migration.finalize.IFinalizeApplicationMigrationParticipant;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.migration.internal.util.FinalizeHybridApplicationMigrationHandlerRegistry;
import com.ibm.team.repository.service.IBaseServerDescriptionService;
import com.ibm.team.repository.service.internal.AuthContext;
import com.ibm.team.repository.service.internal.IInternalFriendsService;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class HybridApplicationMigrationService extends CompatibilityMigrationService implements IHybridApplicationMigrationService {

    /**
     * Configuration property key. finalizeApplicationMigration sets it to false, and
     * isTransformingJTSToApp reads it.
     */
    public static final String TRANSFORMING_JTS_TO_APP_PROPERTY = "migration.transformingJTSToApp"; //$NON-NLS-1$

    protected static Logger LOGGER = Logger.getLogger(HybridApplicationMigrationService.class);
    static {
        // INFO is applied only when no level is set, so an explicitly configured level is kept.
        if (LOGGER.getLevel() == null) {
            LOGGER.setLevel(Level.INFO);
        }
    }

    @Override
    public boolean exportRepositoryPartial(String exportRepositoryPath, String[] packagesToExport, Map<String, List<String>> itemTypesToExportInPackages,
            boolean shouldExportData, boolean forceOverwrite) throws TeamRepositoryException {
        // Without a type map this export does nothing and returns false, rather than exporting
        // whole packages.
        if (itemTypesToExportInPackages == null || itemTypesToExportInPackages.size() == 0) {
            return false;
        }
        // One model version per namespace URI key of the type map, so two URIs give two entries.
        // The packagesToExport array is not used to build this map.
        Map<String, String> modelVersions = new HashMap<String, String>(5);
        for (String nsURI : itemTypesToExportInPackages.keySet()) {
            String modelVersion = ComponentRegistry.INSTANCE.getModelVersion(nsURI);
            modelVersions.put(nsURI, modelVersion);
        }
        // The dispatcher is configured before the inherited export runs; shouldExportItemState
        // below consults the same dispatcher.
        getDispatcher().initializeMigrationHandlers(modelVersions);
        Map<String, String> migrationParameters = new HashMap<String, String>(5);
        // Stored as the string "true".
        migrationParameters.put("hybridApplicationMode", Boolean.TRUE.toString()); //$NON-NLS-1$
        getDispatcher().setMigrationParameters(migrationParameters);

        return super.exportRepositoryPartial(exportRepositoryPath, packagesToExport, itemTypesToExportInPackages, shouldExportData, forceOverwrite);
    }

    @Override
    protected boolean shouldExportItemState(IItem item, boolean isCurrent) throws TeamRepositoryException {
        // The item's own type namespace URI is passed along with isCurrent, so the dispatcher
        // decides per package.
        String nsUri = item.getItemType().getNamespaceURI();
        return getDispatcher().shouldExportItemState(item, isCurrent, nsUri);
    }

    @Override
    protected boolean shouldValidateExport() {
        return super.shouldValidateExport();
    }

    @Override
    public boolean finalizeApplicationMigration() throws TeamRepositoryException {
        // The returned root always ends in a slash, so a root R gives R/rootservices.
        String publicURL = getServerWebAppURLProperty();
        String rootServices = new StringBuilder(String.valueOf(publicURL)).append("rootservices").toString(); //$NON-NLS-1$ 
        // If this lookup returns null, setIdOfApplicationMigrated throws before any participant
        // runs.
        IFriend applicationFriendEntry = getFriendEntryForApplication(rootServices);
        setIdOfApplicationMigrated(applicationFriendEntry);

        LOGGER.debug("Executing finalize migration participants"); //$NON-NLS-1$
        // Participants run in the registry's list order. A null list skips them, but the property
        // is still cleared and the id logged.
        List<IFinalizeApplicationMigrationParticipant> handlers = FinalizeHybridApplicationMigrationHandlerRegistry.INSTANCE
                .getFinalizeApplicationMigrationParticipants();
        if (handlers != null) {
            for (IFinalizeApplicationMigrationParticipant handler : handlers) {
                LOGGER.debug(new StringBuilder(String.valueOf(handler.getId())).append(" : ").append(handler.getClass().getName()).toString()); //$NON-NLS-1$
                // An exception from any participant stops the loop and propagates, so the
                // transforming property is left as it was.
                handler.finalizeApplicationMigration();
            }
        }
        // Reached only after every participant has returned normally.
        clearTransformingJtsProperty();
        logApplicationIdForJTS(applicationFriendEntry.getId());
        return true;
    }

    private void logApplicationIdForJTS(String appId) {
        // Logged at INFO, which the static block makes the default level, so the id appears
        // without extra logger configuration.
        String pattern = Messages.getServerString("HybridApplicationMigrationService.ProvideAppIdForJTSFinalize"); //$NON-NLS-1$
        String message = NLS.bind(pattern, appId, new Object[] { appId });
        LOGGER.info(message);
    }

    @Override
    public boolean finalizeHybridApplicationMigrationOnJTS(ApplicationMigrationInfo info) throws TeamRepositoryException {
        String applicationId = info.getApplicationId();
        LOGGER.debug("Finalizing application migration on the JTS"); //$NON-NLS-1$
        // Only an id that matches an internal friend passes. An unknown or non-internal id throws
        // IllegalArgumentException before any state is changed.
        if (!isAppIdValid(applicationId)) {
            LOGGER.debug("Invalid application id in JTS"); //$NON-NLS-1$
            throw new IllegalArgumentException(Messages.getServerString("HybridApplicationMigrationService.InvalidApplicationIdProvided")); //$NON-NLS-1$
        }
        // Looked up again by id; setIdOfApplicationMigrated throws if this returns null.
        IFriend applicationFriendEntry = getFriendEntryForApplicationById(applicationId);
        setIdOfApplicationMigrated(applicationFriendEntry);

        List<IFinalizeApplicationMigrationParticipant> handlers = FinalizeHybridApplicationMigrationHandlerRegistry.INSTANCE
                .getFinalizeApplicationMigrationParticipants();
        // Each participant receives the same info object.
        if (handlers != null) {
            for (IFinalizeApplicationMigrationParticipant handler : handlers) {
                LOGGER.debug(new StringBuilder(String.valueOf(handler.getId())).append(" : ").append(handler.getClass().getName()).toString()); //$NON-NLS-1$
                handler.finalizeHybridApplicationMigrationOnJTS(info);

            }
            return true;
        }
        return true;
    }

    private void clearTransformingJtsProperty() {
        // Only this one key is passed, holding Boolean false rather than a string.
        Map<String, Object> props = new HashMap<String, Object>();
        props.put(TRANSFORMING_JTS_TO_APP_PROPERTY, false);
        updateConfigurationProperties(props);
    }

    /**
     * Stores the id and title through the helper service, then puts the entry's OAuth consumer key
     * and secret on the current AuthContext.
     */
    private void setIdOfApplicationMigrated(IFriend applicationFriendEntry) throws TeamRepositoryException {
        // A missing entry is a hard failure with a localised message, thrown before anything is
        // recorded.
        if (applicationFriendEntry == null) {
            throw new TeamRepositoryException(Messages.getServerString("HybridApplicationMigrationService.ThisApplicationNotFoundInJTSFriends")); //$NON-NLS-1$
        }
        IApplicationMigrationHelperService service = getApplicationMigrationHelperService();
        LOGGER.debug(new StringBuilder("Setting application Id to: ").append(applicationFriendEntry.getId()).toString()); //$NON-NLS-1$
        service.setIdOfApplicationMigrated(applicationFriendEntry.getId());
        LOGGER.debug(new StringBuilder("Setting application title to: ").append(applicationFriendEntry.getTitle()).toString()); //$NON-NLS-1$
        service.setNameOfApplicationMigrated(applicationFriendEntry.getTitle());
        AuthContext.getCurrent().setAppToken(applicationFriendEntry.getOauthConsumerKey());
        AuthContext.getCurrent().setAppSecret(applicationFriendEntry.getOauthConsumerSecret());
    }

    private IFriend getFriendEntryForApplication(String rootServices) throws TeamRepositoryException {
        LOGGER.debug(new StringBuilder("Finding friend entry for: ").append(rootServices).toString()); //$NON-NLS-1$
        IInternalFriendsService internalFriendsService = getInternalFriendService();
        FriendsConfig friendsConfig = internalFriendsService.getFriendsConfig();
        // URI.create throws IllegalArgumentException if the built string is not a valid URI.
        return friendsConfig.getFriendMatchForRootServicesLocation(URI.create(rootServices));
    }

    private IFriend getFriendEntryForApplicationById(String appId) throws TeamRepositoryException {
        LOGGER.debug(new StringBuilder("Finding friend entry with id: ").append(appId).toString()); //$NON-NLS-1$
        IInternalFriendsService internalFriendsService = getInternalFriendService();
        FriendsConfig friendsConfig = internalFriendsService.getFriendsConfig();
        return friendsConfig.getFriendById(appId);
    }

    /**
     * A linear scan over all friends. Ids are compared case-sensitively with equals, and a null
     * applicationId matches nothing.
     */
    private boolean isAppIdValid(String applicationId) throws TeamRepositoryException {
        IInternalFriendsService internalFriendsService = getInternalFriendService();
        FriendsConfig friendsConfig = internalFriendsService.getFriendsConfig();
        List<IFriend> friends = friendsConfig.getFriends();
        for (IFriend friend : friends) {
            if (friend.isInternal() && friend.getId().equals(applicationId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isTransformingJTSToApp() {
        boolean propertyValue = getBooleanConfigProperty(TRANSFORMING_JTS_TO_APP_PROPERTY);
        return propertyValue;
    }

    private String getServerWebAppURLProperty() {
        // Appends a slash to the public root, so root R gives R/, which
        // finalizeApplicationMigration extends to R/rootservices.
        return new StringBuilder(String.valueOf(getServerDescriptionService().getPublicUriRoot())).append("/").toString(); //$NON-NLS-1$
    }

    /**
     * These getters fetch the service anew on each call; none is cached in a field.
     */
    private IInternalFriendsService getInternalFriendService() {
        return getService(IInternalFriendsService.class);
    }

    private IApplicationMigrationHelperService getApplicationMigrationHelperService() {
        return getService(IApplicationMigrationHelperService.class);
    }

    private IBaseServerDescriptionService getServerDescriptionService() {
        return getService(IBaseServerDescriptionService.class);
    }
}
