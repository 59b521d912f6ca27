/*
 * Adds a hybrid mode to the filtered export and two ways to finalize a migrated application.
 * Before delegating the export, it records each requested namespace's model version and a
 * hybridApplicationMode parameter on the dispatcher; the dispatcher also decides, per item,
 * whether an item state is exported. finalizeApplicationMigration finds the friend entry whose
 * rootservices location matches this server's public URI. It records that friend's id, title and
 * OAuth credentials, runs the registered finalize participants, clears the transforming property
 * and logs the id. finalizeHybridApplicationMigrationOnJTS first checks the given id against
 * internal friends, then does the same setup and passes the info object to each participant.
 */
package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.foundation.documentation.annotation.ArchitecturalComment;
import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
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

@ServiceName("Hybrid Application Migration Service")
@ServiceDescription("Migration service for hybrid applications. " +
		"Hybrid applications are partially not separated from the JTS, and are internal friends. "+
		" The application data is transformed within the JTS database by the application migration " +
		"as part of the JTS migration." +
		"This class implements IMigrationService - IInternalMigrationService - IHybridMigrationService " +
		"This class extends AbstractMigrationService - MigrationService - CompatibilityMigrationService ")
@ServiceMotivation(" To provide a specific migration of a hybrid JTS to allow the app data to be moved. " +
		"This was specifically created as part of the RM/RDNG data in the" +
		" JTS database used until 5.0.1")
@ArchitecturalComment("This architecture is obsolete since RM/RDNG was removed from JTS. " +
		"Hybrid should no longer be a needed operation but this code may need to be retained for" +
		" migrations from the earlier systems.")
@Visibility("public")
public class HybridApplicationMigrationService extends CompatibilityMigrationService implements IHybridApplicationMigrationService {

	/**
	 * Configuration key read by isTransformingJTSToApp and set to false by
	 * clearTransformingJtsProperty after finalization.
	 */
	public static final String TRANSFORMING_JTS_TO_APP_PROPERTY = "migration.transformingJTSToApp"; //$NON-NLS-1$
	
	protected static Logger LOGGER = Logger.getLogger(HybridApplicationMigrationService.class);

	static {
		// In log4j a null level means none was set explicitly. INFO is applied only then, so a
		// configured level still wins, but an inherited DEBUG level no longer shows this class's
		// debug messages.
		if(LOGGER.getLevel() == null)
			LOGGER.setLevel(Level.INFO);
	}
	
	@Comment("Exports the repository information, allowing for partial export, package URI " +
			"selection, allowing data exportation, online migration and forcing overwrite of existing " +
			"data. Overrides MigrationService implementation to allow for hybrid application")
	public boolean exportRepositoryPartial(String exportRepositoryPath, String[] packagesToExport,
			Map<String, List<String>> itemTypesToExportInPackages,
			boolean shouldExportData, boolean forceOverwrite)
			throws TeamRepositoryException {
		// Unlike the parent, which falls back to a full export, a null or empty type map makes
		// this return false with nothing exported.
		if(itemTypesToExportInPackages == null || itemTypesToExportInPackages.size() == 0) {
			return false;
		}
		
		Map<String, String> modelVersions = new HashMap<String, String>(5);
		for(String nsURI: itemTypesToExportInPackages.keySet()) {
			// The current model version from the component registry is recorded for each namespace
			// URI the caller listed.
			String modelVersion = ComponentRegistry.INSTANCE.getModelVersion(nsURI);
			modelVersions.put(nsURI, modelVersion);
		}
		
		// Handlers must be initialized with these versions before the export begins, so this and
		// the parameter setup below have to come before the super call.
		getDispatcher().initializeMigrationHandlers(modelVersions);
		
		Map<String,String> migrationParameters = new HashMap<String, String>(5);
		// The value is stored as the string "true", not as a Boolean.
		migrationParameters.put("hybridApplicationMode", Boolean.TRUE.toString()); //$NON-NLS-1$
		getDispatcher().setMigrationParameters(migrationParameters);
		
		// Delegates to the compatibility export, which then applies the per-package type
		// filtering.
		return super.exportRepositoryPartial(exportRepositoryPath, packagesToExport,
				itemTypesToExportInPackages, shouldExportData, forceOverwrite);
		
	}
	
	@Override
	protected boolean shouldExportItemState(IItem item, boolean isCurrent) throws TeamRepositoryException {
		// The namespace URI of the item's type is passed along, so the dispatcher can choose per
		// package whether this state is written.
		String nsUri = item.getItemType().getNamespaceURI();
		return getDispatcher().shouldExportItemState(item, isCurrent, nsUri);
	}

	@Override
	protected boolean shouldValidateExport() {
		
		return super.shouldValidateExport();
	}
	
	@Comment("finalize the application migration")
	public boolean finalizeApplicationMigration() throws TeamRepositoryException {
		// Check if application is actually in friends service
		
		String publicURL = getServerWebAppURLProperty();
		// The URI root has "/" appended, so this yields "<public root>/rootservices", the location
		// matched against the friends configuration.
		String rootServices = publicURL + "rootservices"; //$NON-NLS-1$
		// When no friend matches, setIdOfApplicationMigrated throws, so the getId call below runs
		// only with an entry that was found.
		IFriend applicationFriendEntry = getFriendEntryForApplication(rootServices);
		setIdOfApplicationMigrated(applicationFriendEntry);
		
		LOGGER.debug("Executing finalize migration participants");
		
		// Participants run in the registry's list order. A null list skips them, and any
		// participant's exception stops the loop before the property is cleared.
		List<IFinalizeApplicationMigrationParticipant> handlers = FinalizeHybridApplicationMigrationHandlerRegistry.INSTANCE.getFinalizeApplicationMigrationParticipants();
		if(handlers != null) {
			for(IFinalizeApplicationMigrationParticipant handler: handlers) {
				LOGGER.debug(handler.getId() + " : " + handler.getClass().getName()); //$NON-NLS-1$
				handler.finalizeApplicationMigration();
			}
		}
		
		// The transforming flag is cleared only after all participants have returned normally.
		clearTransformingJtsProperty();
		logApplicationIdForJTS(applicationFriendEntry.getId());
		return true;
	}
	
	private void logApplicationIdForJTS(String appId) {
		String message = NLS.bind(Messages.getServerString("HybridApplicationMigrationService.ProvideAppIdForJTSFinalize"), appId, new Object[] { appId }); //$NON-NLS-1$
		LOGGER.info(message);
	}

	@Comment("finalize the hybrid application in the JTs for the migration")
	public boolean finalizeHybridApplicationMigrationOnJTS(ApplicationMigrationInfo info) throws TeamRepositoryException {
		String applicationId = info.getApplicationId();
		LOGGER.debug("Finalizing application migration on the JTS");
		// An id is valid only if an internal friend has exactly that id. A null id matches no
		// friend, so it fails here with an unchecked IllegalArgumentException.
		if(isAppIdValid(applicationId) == false) {
			LOGGER.debug("Invalid application id in JTS"); //$NON-NLS-1$
			throw new IllegalArgumentException(Messages.getServerString("HybridApplicationMigrationService.InvalidApplicationIdProvided")); //$NON-NLS-1$
		}

		IFriend applicationFriendEntry = getFriendEntryForApplicationById(applicationId);
		
		setIdOfApplicationMigrated(applicationFriendEntry);
		
		// Unlike finalizeApplicationMigration, this path calls
		// finalizeHybridApplicationMigrationOnJTS on the participants and neither clears the
		// transforming property nor logs the id.
		List<IFinalizeApplicationMigrationParticipant> handlers = FinalizeHybridApplicationMigrationHandlerRegistry.INSTANCE.getFinalizeApplicationMigrationParticipants();
		if(handlers != null) {
			for(IFinalizeApplicationMigrationParticipant handler: handlers) {
				LOGGER.debug(handler.getId() + " : " + handler.getClass().getName()); //$NON-NLS-1$
				handler.finalizeHybridApplicationMigrationOnJTS(info);
			}
			// True is returned whether or not participants are registered; failures show up only
			// as exceptions.
			return true;
		}
		
		return true;
	}

	private void clearTransformingJtsProperty() {
		Map<String, Object> props = new HashMap<String, Object>();
		// The key is written as Boolean false rather than removed, so isTransformingJTSToApp reads
		// false afterwards.
		props.put(TRANSFORMING_JTS_TO_APP_PROPERTY, false);
		updateConfigurationProperties(props);
	}

	private void setIdOfApplicationMigrated(
			IFriend applicationFriendEntry) throws TeamRepositoryException {
		// Both finalize paths rely on this check to turn a missing friend entry into a
		// TeamRepositoryException.
		if(applicationFriendEntry == null) {
			throw new TeamRepositoryException(Messages.getServerString("HybridApplicationMigrationService.ThisApplicationNotFoundInJTSFriends")); //$NON-NLS-1$
		}
		IApplicationMigrationHelperService service = getApplicationMigrationHelperService();
		LOGGER.debug("Setting application Id to: " + applicationFriendEntry.getId()); //$NON-NLS-1$
		service.setIdOfApplicationMigrated(applicationFriendEntry.getId());
		LOGGER.debug("Setting application title to: " + applicationFriendEntry.getTitle()); //$NON-NLS-1$
		service.setNameOfApplicationMigrated(applicationFriendEntry.getTitle());
		// The friend's OAuth consumer key and secret are stored as the app token and secret on the
		// current thread's AuthContext.
		AuthContext.getCurrent().setAppToken(applicationFriendEntry.getOauthConsumerKey());
		AuthContext.getCurrent().setAppSecret(applicationFriendEntry.getOauthConsumerSecret());
	}
	
	private IFriend getFriendEntryForApplication(String rootServices) throws TeamRepositoryException {
		LOGGER.debug("Finding friend entry for: " + rootServices); //$NON-NLS-1$
		
		IInternalFriendsService internalFriendsService = getInternalFriendService();
		FriendsConfig friendsConfig = internalFriendsService.getFriendsConfig();
		// URI.create throws IllegalArgumentException if the built string is not a valid URI.
		return friendsConfig.getFriendMatchForRootServicesLocation(URI.create(rootServices));
	}

	private IFriend getFriendEntryForApplicationById(String appId) throws TeamRepositoryException {
		LOGGER.debug("Finding friend entry with id: " + appId); //$NON-NLS-1$
		
		IInternalFriendsService internalFriendsService = getInternalFriendService();
		FriendsConfig friendsConfig = internalFriendsService.getFriendsConfig();
		return friendsConfig.getFriendById(appId);
	}

	
	private boolean isAppIdValid(String applicationId) throws TeamRepositoryException {
		IInternalFriendsService internalFriendsService = getInternalFriendService();
		FriendsConfig friendsConfig = internalFriendsService.getFriendsConfig();
		
		List<IFriend> friends = friendsConfig.getFriends();
		// Linear scan over all friends; a non-internal friend with the same id does not count.
		for(IFriend friend: friends) {
			if(friend.isInternal() && friend.getId().equals(applicationId)) {
				return true;
			}
		}
		return false;
	}
	
	@Comment("check for property value to see if the migration is doing a hybrid application transform")
	public boolean isTransformingJTSToApp() {
		boolean propertyValue = getBooleanConfigProperty(TRANSFORMING_JTS_TO_APP_PROPERTY);
		return propertyValue;
	}
	
	private String getServerWebAppURLProperty() {
		// The trailing "/" lets callers append a relative path such as "rootservices" directly.
		return getServerDescriptionService().getPublicUriRoot() + "/"; //$NON-NLS-1$
	}
	
	private IInternalFriendsService getInternalFriendService() {
		// Services are looked up on each call rather than cached in fields.
		return getService(IInternalFriendsService.class);
	}

	private IApplicationMigrationHelperService getApplicationMigrationHelperService() {
		return getService(IApplicationMigrationHelperService.class);
	}

	private IBaseServerDescriptionService getServerDescriptionService() {
		return getService(IBaseServerDescriptionService.class);
	}
	
	
}
