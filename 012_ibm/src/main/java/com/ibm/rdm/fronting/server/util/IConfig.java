package com.ibm.rdm.fronting.server.util;

import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.team.jfs.app.cache.ICache;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthProviderProperties;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.io.File;
import java.util.List;

/**
 * Read access to the server configuration. It extends ConfigConstants so implementations and
 * callers can use the property keys unqualified.
 */
public interface IConfig extends ConfigConstants{
	
	/**
	 * OAuth settings for this server as a provider, as a consumer, and as a consumer for internal
	 * calls.
	 */
	OAuthProviderProperties getOAuthProviderProperties();
	OAuthConsumerProperties getOAuthConsumerProperties();
	OAuthConsumerProperties getInternalOAuthConsumerProperties();
	
	IJPIMappingService getJPIMappingService();

	/**
	 * Base URLs of the JFS and JAF servers. The getters after these return URLs of specific JFS
	 * services.
	 */
	String getJFSServerURL();
	String getLocalJAFURL();
	String getSharedJFSServerURL();

	String getJFSStorageUrl();
	String getJFSBaseQueryUrl();
	String getJFSBaseSearchUrl();
	String getJFSQueryUrl();
	String getJFSHistoryUrl();
	String getJFSRevisionsHistoryUrl();
	String getJFSProjectAreasUrl();
	String getJFSBaselinesUrl();
	String getJFSChangesUrl();

	String getAuthCheckUrl();
	String getJAFAuthCheckUrl();
	
	/**
	 * Gives the URL for the service rooted at the deployed RDM application, e.g.
	 * <code>
	 * https://rm.example:9443/rm
	 * </code>
	 * @return The URL on which RDM services can be reached
	 */
	String getRDMFrontSideURL();
	
	String getConverterURL();
	
	String getDocumentPreviewFontDirectoriesUnix();
	
	/**
	 * Returns the URL on which the created platform API works which redirects client to the url that is needed by the web client
	 */
	String getRDMWebAppDataRedirectURL();
	/**
	 * Returns the URL on which the created platform API works which redirects client to the url that is needed by the web client
	 * for a resource specified using the URN binding ID.
	 */
	String getRDMWebAppDataModuleBindingRedirectURL();
	
	/**
	 * Returns the URL on which the created platform API works which redirects client to the url that is needed by the web client
	 */
	String getRDMWebAppDataRevisionRedirectURL();
	/**
	 * Returns the portion of the URL used by webapp to correctly open a mashup with proper context entering inside the strings revisionUri and artifactUri.
	 * 
	 */
	String getRDMWebAppDataReviewContextURL();
		
	/**
	 * Returns the URL on which the created platform API works which redirects client to the url to the RM Web UI project
	 */
	String getRDMWebAppProjectURL();
	
	/**
	 * Returns the URL on which the created platform API works which redirects client to the url to the RM Web UI project
	 */
	String getRDMWebAppFoundationProjectDashboardURL();
	
	String getRDMContextRootRedirectUrl();
	
	boolean getRDMWebAppRedirect();
	
	/**
	 * 
	 * @return URL for the requirement picker within RDM Web UI
	 */
	String getRDMWebAppRequirementPickerURL();
	
	/**
	 * 
	 * @return Requirement Picker width within RDM Web UI
	 */
	String getRDMWebAppRequirementPickerWidth();
	
	/**
	 * 
	 * @return Requirement Picker height within RDM Web UI
	 */
	String getRDMWebAppRequirementPickerHeight();
	
	/**
	 * 
	 * @return URL for the collections picker within RDM Web UI
	 */
	String getRDMWebAppCollectionPickerURL();
	
	/**
	 * 
	 * @return Collection Picker width within RDM Web UI
	 */
	String getRDMWebAppCollectionPickerWidth();
	
	/**
	 * 
	 * @return Collection Picker height within RDM Web UI
	 */
	String getRDMWebAppCollectionPickerHeight();
	
	/**
	 * 
	 * @return URL for the requirement creation within RDM Web UI
	 */
	String getRDMWebAppReqCreationURL();
	
	/**
	 * 
	 * @return Requirement creation width within RDM Web UI
	 */
	String getRDMWebAppReqCreationWidth();
	
	/**
	 * 
	 * @return Requirement creation height within RDM Web UI
	 */
	String getRDMWebAppReqCreationHeight();
	
	/**
	 * 
	 * @return URL for the collection creation within RDM Web UI
	 */
	String getRDMWebAppColCreationURL();
	
	/**
	 * 
	 * @return Collection creation width within RDM Web UI
	 */
	String getRDMWebAppColCreationWidth();
	
	/**
	 * 
	 * @return Collection creation height within RDM Web UI
	 */
	String getRDMWebAppColCreationHeight();
	
	/**
	 * 
	 * @return URL for the requirement factory for RRC Web UI
	 */
	String getRDMRequirementFactoryURL();
	
	String getRDMNotificationsComments();

	/**
	 * Affinity setting taken from the JFS cache API.
	 */
	ICache.CacheAffinity getRDMCacheAffinity();
	
	int getRDMRecentCommentsQueryModifiedSinceDuaration();
	
	long getRDMRecentArtifactsUpdateInterval();
	
	int getRDMRecentRequirementsQueryModifiedSinceDuaration();
	
	boolean getRDMCounterServiceEnablement();
	
	int getRDMCacheTolerance();
	
	int getRDMCacheMaxItems();
	
	long getRDMCacheExpiration();
	
	long getRDMLicenseCacheExpiration();
	
	long getRDMPublishLinksCacheExpiration();
	
	String getRDMInfocenterRoot();
	
	long getRDMClientQueryTimeout();
	
	int getRDMConnectionTimeout();
	
	int getRDMSocketTimeout();
	
	int getRDMChangesetSocketTimeout();
	
	String getRDMProxyHost();
	
	int getRDMMaxConnection();
	
	int getRDMMaxRouteConnection();
	
	String getRDMUploadTempDirectory();
	
	long getRDMTRSRebaseInterval();
	
	boolean getAllowOSLCPutWithOutIfMatchHeader();
	
	/**
	 * Returns a flag to disable login requests
	 * for RRS proxy to search associated 
	 * RM projects accessible by friend RRC projects.
	 * 
	 * @return {@code true} if the flag is set, otherwise {@code false}
	 */
	boolean getDisableLoginRequestForAssociatedProjects();
	
	boolean getPersistEvents();
	
	boolean isRDMImportMode();
	
	int getMaxAsyncTaskThreads();

	/**
	 * @return the absolute path on the file system corresponding to the base
	 * config directory for the deployed WAR
	 */
	String getAppContextConfigDir();
	
	/**
	 * Looks for a file in the appContextConfigDir.
	 * 
	 * @param configFile
	 * @return null if the file path doesn't exist
	 */
	File getAppContextConfigFile(String configFile);
	
	
	/**
	 * Flags read as booleans. Callers get true or false only and cannot tell whether a value was
	 * set.
	 */
	boolean getRDMPrivateRequests();
	
	boolean getRDMDebugEnabled();
	
	String getRDMModuleStructurePersistence();
	
	String getRDMModuleStructureStorageStrategy(); 
	
	boolean getRDMDebugDisableValidation();
	
	String getJFSIndexingUrl();
	
	long getReportsCleanupInterval();

	int getReportsLifeTime();

	long getRRDGReportsPageSize();

	int getRRDGReportsRunners();
	
	String getJFSBulkOperationsUrl();
	
	boolean acceptsEmptyReferer();
	
	String getPublishFont();
	
	String getPublishPDFTrueTypeFontDir();
	
	boolean useOldPDFEngineOnPrint();
	
	boolean useAutorefreshWordTOC();

	boolean isTemplateChangeEventsEnabled();
	
	boolean isTemplateCommentsEnabled();
	
	boolean isReqIFExportCommonNames();
	
	int getReqIFImportTheadPoolSize();
	
	boolean isProjectTemplatePerfomanceMonitoringEnabled();
	
	/**
	 * Folder and module caches each have their own enable flag and strategy. Only the module cache
	 * exposes an expiry in milliseconds and a maximum item count.
	 */
	String getRDMFolderCacheStrategy();
	
	boolean getRDMFolderCacheEnabled();
	
	boolean getRDMModuleCacheEnabled();
	
	String getRDMModuleCacheStrategy();
	
	long getRDMModuleCacheExpirationMs();
	
	int getRDMModuleCacheMaxCacheItems();
	
	long getRDMViewSchedulerCheckFreqMs();
	
	long getRDMViewSchedulerUpdateFreqMs();
	
	String getRRDGReportsPaperSize();
	
	boolean useOldPDFEngineNumberedHeadings();

	int getRDMMultiFetchDescribeSize();
	
	boolean isFetchLocalDerivedLinksEnabled();
	
	String getRDMViewFilteredSparqlExecutor();
	
	String getRDMViewFilteredSparqlExecutorUris();
	
	/**
	 * Bulk operation settings: the partition size and separate thread limits for requests and for
	 * execution.
	 */
	int getRDMBulkPartitionSize();
	
	int getRDMBulkExecutionMaxThreads();
	
	int getRDMBulkRequestMaxThreads();
	
	/**
	 * Provides a list of all the friend hosts
	 */
	List<String> getFriendsRootServicesURL();
	
	boolean isRenameInProgress();
	
	String getJFSUsersUrl();
	
	boolean isValidFrontUri(String uri);
	
	boolean getUseBulkModeForArtifactCSVImport();
	
	/**
	 * Parsed forms of the RM and JTS base URIs, for callers that need their parts rather than a
	 * string.
	 */
	URIUtil.ParsedURI getRmURI();
	
	URIUtil.ParsedURI getJtsURI();
	
	int getIndexerPollingInterval();
	
	String getRmOslcProvider();
	
	String getViewletServiceRoot();
	
	String getMailerService();
	
	String getCurrentUserService();

	boolean isShowingVersionLabel();
	
	boolean getShouldRemovePublishSpaceGenerators();
	
}
