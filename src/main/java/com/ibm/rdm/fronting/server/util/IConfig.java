/*
 * Defines the read-only view of server configuration that other code depends on: OAuth provider
 * and consumer properties, a mapping service, many service URLs, and typed settings returned as
 * String, int, long or boolean. Extending ConfigConstants gives implementers and callers the key
 * names alongside the getters. Apart from getAppContextConfigFile and isValidFrontUri, which take
 * an argument, every method is a no-argument query. No method changes configuration, so the
 * implementing class alone decides where values come from and when they refresh.
 */
package com.ibm.rdm.fronting.server.util;

import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.team.jfs.app.cache.ICache;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthProviderProperties;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.io.File;
import java.util.List;

/**
 * Methods declared in an interface are implicitly public and abstract, so each public modifier
 * below restates the default.
 */
public interface IConfig extends ConfigConstants {

	public OAuthProviderProperties getOAuthProviderProperties();

	public OAuthConsumerProperties getOAuthConsumerProperties();
	
	/**
	 * Separate from getOAuthConsumerProperties above, so callers must choose the internal or the
	 * general consumer properties deliberately.
	 */
	public OAuthConsumerProperties getInternalOAuthConsumerProperties ();

	public IJPIMappingService getJPIMappingService();

	/**
	 * These URL getters return plain Strings; a caller joining paths onto them has to handle
	 * trailing slashes itself.
	 */
	public String getJFSServerURL();

	public String getLocalJAFURL();
	
	public String getSharedJFSServerURL();

	public String getJFSStorageUrl();

	public String getJFSBaseQueryUrl();

	public String getJFSBaseSearchUrl();

	public String getJFSQueryUrl();

	public String getJFSHistoryUrl();

	public String getJFSRevisionsHistoryUrl();
	
	public String getJFSProjectAreasUrl();
	
	public String getJFSBaselinesUrl();
	
	public String getJFSChangesUrl();

	public String getAuthCheckUrl();

	public String getJAFAuthCheckUrl();

	/**
	 * The picker and creation width and height getters below return String rather than int, so a
	 * caller needing a number must parse it and handle non-numeric text.
	 */
	public String getRDMFrontSideURL();
	public String getConverterURL();
	public String getDocumentPreviewFontDirectoriesUnix();
	public String getRDMWebAppDataRedirectURL();
	public String getRDMWebAppDataModuleBindingRedirectURL();
	public String getRDMWebAppDataRevisionRedirectURL();
	public String getRDMWebAppDataReviewContextURL();
	public String getRDMWebAppProjectURL();	
	public String getRDMWebAppFoundationProjectDashboardURL();
	public String getRDMContextRootRedirectUrl();
	/**
	 * Unlike the neighbouring redirect getters, which return URL strings, this one returns only a
	 * boolean setting.
	 */
	public boolean getRDMWebAppRedirect();
	public String getRDMWebAppRequirementPickerURL();
	public String getRDMWebAppRequirementPickerWidth();
	public String getRDMWebAppRequirementPickerHeight();
	public String getRDMWebAppCollectionPickerURL();
	public String getRDMWebAppCollectionPickerWidth();
	public String getRDMWebAppCollectionPickerHeight();
	public String getRDMWebAppReqCreationURL();
	public String getRDMWebAppReqCreationWidth();
	public String getRDMWebAppReqCreationHeight();
	public String getRDMWebAppColCreationURL();
	public String getRDMWebAppColCreationWidth();
	public String getRDMWebAppColCreationHeight();
	public String getRDMRequirementFactoryURL();
	public String getRDMNotificationsComments();
	/**
	 * The affinity type comes from the cache library's ICache, tying implementers to that API.
	 */
	public ICache.CacheAffinity getRDMCacheAffinity();
	public int getRDMRecentCommentsQueryModifiedSinceDuaration();
	public long getRDMRecentArtifactsUpdateInterval();
	public int getRDMRecentRequirementsQueryModifiedSinceDuaration();
	public boolean getRDMCounterServiceEnablement();
	public int getRDMCacheTolerance();
	public int getRDMCacheMaxItems();
	public long getRDMCacheExpiration();
	public long getRDMLicenseCacheExpiration();
	public String getRDMInfocenterRoot();
	
	/**
	 * The query client timeout is a long while the connection and socket timeouts below are int,
	 * so these values cannot be swapped without a cast.
	 */
	public long getRDMClientQueryTimeout();
	public int getRDMConnectionTimeout();
	public int getRDMSocketTimeout();
	public int getRDMChangesetSocketTimeout();
	public String getRDMProxyHost ();
	public int getRDMMaxConnection();
	public int getRDMMaxRouteConnection();
	public String getRDMUploadTempDirectory();
	
	public long getRDMTRSRebaseInterval();
	
	public boolean getAllowOSLCPutWithOutIfMatchHeader();
	
	public boolean getDisableLoginRequestForAssociatedProjects();

	public boolean getPersistEvents();
	public boolean isRDMImportMode();
	public int getMaxAsyncTaskThreads ();
	
	/**
	 * getAppContextConfigDir returns a String path, while getAppContextConfigFile resolves a given
	 * file name to a java.io.File.
	 */
	public String getAppContextConfigDir();
	public File getAppContextConfigFile (String filename );

	public boolean getRDMPrivateRequests();
	public boolean getRDMDebugEnabled();

	public String getRDMModuleStructurePersistence();
	public String getRDMModuleStructureStorageStrategy();
	public boolean getRDMDebugDisableValidation();
	public String getJFSIndexingUrl();
	public long getReportsCleanupInterval();
	public int getReportsLifeTime();
	public long getRRDGReportsPageSize();
	public int  getRRDGReportsRunners();
	public String getJFSBulkOperationsUrl();
	public boolean acceptsEmptyReferer();
	public String getPublishFont();
	
	public String getPublishPDFTrueTypeFontDir();
	public boolean useOldPDFEngineOnPrint();
	public boolean useAutorefreshWordTOC();
	
	public boolean isTemplateChangeEventsEnabled();
	public boolean isTemplateCommentsEnabled();
	
	public boolean isReqIFExportCommonNames();

	public int getReqIFImportTheadPoolSize();	
	
	public boolean isProjectTemplatePerfomanceMonitoringEnabled();

	public String getRDMFolderCacheStrategy();
	public boolean getRDMFolderCacheEnabled();
	
	public boolean getRDMModuleCacheEnabled();
	public String getRDMModuleCacheStrategy();
	public long getRDMModuleCacheExpirationMs();
	public int getRDMModuleCacheMaxCacheItems();

	public long getRDMViewSchedulerCheckFreqMs();
	public long getRDMViewSchedulerUpdateFreqMs();
	
	public String getRRDGReportsPaperSize();
	public boolean useOldPDFEngineNumberedHeadings();

	public int getRDMMultiFetchDescribeSize();
	
	/**
	 * Declared without public but still public and abstract, like every interface method.
	 */
	boolean isFetchLocalDerivedLinksEnabled();
	
	public String getRDMViewFilteredSparqlExecutor();
	public String getRDMViewFilteredSparqlExecutorUris();
	
	public int getRDMBulkPartitionSize();
	public int getRDMBulkExecutionMaxThreads();
	public int getRDMBulkRequestMaxThreads();
	
	/**
	 * Returns a list of URLs rather than a single one, so callers should iterate it.
	 */
	public List<String> getFriendsRootServicesURL();
	
	public boolean isRenameInProgress();
	
	public String getJFSUsersUrl();
	
	/**
	 * Takes an arbitrary string, one of two methods here whose result depends on caller input.
	 */
	public boolean isValidFrontUri(String uri);

	public boolean getUseBulkModeForArtifactCSVImport();
	
	/**
	 * Both URIs are returned already parsed as URIUtil.ParsedURI, so callers need not parse the
	 * raw URL strings.
	 */
	public URIUtil.ParsedURI getRmURI();
	public URIUtil.ParsedURI getJtsURI();
	
	public int getIndexerPollingInterval();

	public String getRmOslcProvider ();
	public String getViewletServiceRoot();
	
	public String getMailerService();
	public String getCurrentUserService();
	
	public boolean isShowingVersionLabel();

	/**
	 * The interface ends with boolean getters for publishing behaviour, matching the publish. keys
	 * in ConfigConstants.
	 */
	public boolean getShouldRemovePublishSpaceGenerators();
	

}
