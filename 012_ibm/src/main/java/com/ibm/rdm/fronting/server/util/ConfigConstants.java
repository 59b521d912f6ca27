/*
 * Names the identifiers used by the configuration: license and component IDs, configuration
 * property keys, process operation keys and an event topic. Interface fields are implicitly
 * public, static and final, so these are compile-time string constants. IConfig extends this
 * interface, so code typed against IConfig sees them unqualified.
 */
package com.ibm.rdm.fronting.server.util;

/**
 * Identifiers and names used by the config.
 */
public interface ConfigConstants {
	
	/**
	 * License identifiers, written as fixed dotted names.
	 */
	String RM_INTERNAL_LICENSE_ID = "com.ibm.team.rrc.system";
	
	String CLM_DATACOLLECTION_LICENSE_ID = "com.ibm.team.clm.datacollector";
	
	String RM_DATACOLLECTION_LICENSE_ID = "com.ibm.team.clm.rm.datacollector";

	/**
	 * Internal identifier for the RDM component
	 */
	String RM_COMPONENT_ID = "com.ibm.rdm.fronting.server";
	
	/**
	 * From here on, each underscore-prefixed constant is a property name, not a value or default.
	 * Changing a string changes the name under which that setting is looked up.
	 */
	String _serverConverterURLProp = "ConverterURL";
	String _serverDocumentPreviewRendererFontDirectoriesProp = "DocumentPreviewFontDirectoriesUnix";
	String _notificationsCommentsProp = "notifications.comments";
	/**
	 * Keys for intervals, lifetimes and durations; their units are not recorded here.
	 */
	String _serverRecentArtifactsUpdateInterval =  "RDMRecentArtifactsUpdate.interval";
	String _serverReportsCleanupInterval = "RDMNotStoredReportsLifeTimeCleanup.interval";
	String _serverRRDGReportsPageSize = "RDMPublishReportsPage.size";
	String _serverRRDGReportsRunners = "RDMPublishReportsRunners";
	String _serverRRDGReportsFont = "publish.Font";
	String _serverRRDGReportsPDFTrueTypeFontDir = "publish.PDFTrueTypeFontDirectory";
	String _serverRRDGReportsPaperSize = "publish.PaperSize";
	String _serverRecentCommentsQueryModifiedSinceDuration = "RDMRecentComments.query.modifiedsince.duration";
	String _serverRecentRequirementsQueryModifiedSinceDuration = "RDMRecentRequirements.query.modifiedsince.duration";
	String _serverNotStoredReportsLifeTime = "RDMNotStoredReportsLifeTime";
	String _serverCounterService = "RDMCountersService";
	
	/**
	 * Cache tuning keys. The license and publish-links caches each have an expiration key separate
	 * from the general one.
	 */
	String _serverCacheTolerance = "RDMCacheTolerance";
	String _serverCacheMaxItems = "RDMCacheMaxItems";
	String _serverCacheExpiration = "RDMCacheExpiration";
	String _serverLicenseCacheExpiration = "RDMLicenseCacheExpiration";
	String _serverPublishLinksCacheExpiration =  "RDMPublishLinksCacheExpiration";
	/**
	 * Dotted lower-case keys sit beside CamelCase ones, so each must be copied exactly, case
	 * included.
	 */
	String _serverTRSRebaseInterval = "trs.rebase.interval";
	String _useBulkModeForArtifactCSVImport = "useBulkModeForArtifactCSVImport";
	
	
	
	/**
	 * Redirect, debug and HTTP connection keys. The changeset socket timeout has its own key,
	 * apart from the general socket timeout.
	 */
	String _serverWebAppRedirect = "RDMWebAppRedirect";
	String _serverAutomaticPrivateHeader = "RDMWebPrivateRequests";
	String _serverDebugEnabled = "debug.enabled";
	String _serverDebugDisableValidation = "debug.validation.disable";
	String _serverConnectionTimeout = "connection.timeout";
	String _serverSocketTimeout = "socket.timeout";
	String _serverChangesetSocketTimeout = "changeset.socket.timeout";
	String _serverProxyHost = "proxyHost";
	String _serverMaxConnection = "connection.max";
	String _serverMaxRouteConnection = "connection.route.max";
	String _serverUploadTempDirectoryProp = "upload.tmpdir";
	String _rdmImportMode = "import.mode";
	String _persistEvents = "persistEvents";
	String _maxAsyncTaskThreads = "asyncTaskThreads";
	String _fetchLocalDerivedLinksEnabled = "rrs.FetchLocalDerivedLinksEnabled";
	String _allowOSLCPutWithOutIfMatchHeader = "AllowOSLCPutWithOutIfMatchHeader";
	String _disableLoginRequestForAssociatedProjects = "DisableLoginRequestForAssociatedProjects";
	String _indexerPollingInterval = "indexer.polling.interval";
	String _queryClientTimeout = "query.client.timeout";
	String _impexpAcceptEmptyReferer = "impexp.emptyReferer";
	String _publishUseOldPDFEngineOnPrint = "publish.useOldPDFEngineOnPrint";
	String _publishAutorefreshWordTOC = "publish.autorefreshWordTOC";
	String _publishOldPDFEngineNumberedHeading = "publish.pdf.legacy.useNumberingHeaders";
	String _publishRemovePublishSpaceGenerators = "publish.removePublishSpaceGenerators";
	/**
	 * Folder and module cache keys come in enabled/strategy pairs. Modules also have expiry,
	 * item-count and structure storage keys, and the expiry key's name states its millisecond
	 * unit.
	 */
	String _serverRDMFolderCacheEnabled = "folders.cache.enabled";
	String _serverRDMFolderCacheStrategy = "folders.cache.strategy";	
	String _serverRDMModuleCacheEnabled = "modules.cache.enabled";
	String _serverRDMModuleCacheStrategy = "modules.cache.strategy";	
	String _serverRDMModuleCacheExpirationMs = "modules.cache.expiryMs";	
	String _serverRDMModuleCacheMaxCacheItems = "modules.cache.maxCacheItems";	
	String _serverRDMModuleStructurePersistence = "modules.structure.persistence"; 
	String _serverRDMModuleStructureStorageStrategy = "modules.structure.storage.strategy";
	String _serverRDMViewFilteredSparqlExecutor = "views.filteredSparqlExecutor";	
	String _serverRDMViewFilteredSparqlExecutorUris = "views.filteredSparqlExecutorUris";	
	String _serverRDMViewSchedulerCheckFreqMs = "viewscheduler.checkFreqMs";
	String _serverRDMViewSchedulerUpdateFreqMs = "viewscheduler.updateFreqMs";
	/**
	 * Bulk-operation keys: a partition size plus separate thread limits for requests and for
	 * execution.
	 */
	String _serverRDMBulkPartitionSize = "bulk.partitionSize";
	String _serverRDMBulkRequestMaxThreads = "bulk.requestMaxThreads";
	String _serverRDMBulkExecutionMaxThreads = "bulk.executionMaxThreads";
	/**
	 * Pool keys for three XML helpers: transformer, document builder and SAX parser.
	 */
	String _serverRDMpoolTransformer = "xml.pool.transformer";
	String _serverRDMpoolDocBuilder = "xml.pool.docbuilder";
	String _serverRDMpoolSaxParser = "xml.pool.saxparser";
	String _serverMultiFetchDescribeSize = "RDMMultiFetchDescribeSize";
	String _reqIFExportCommonNames = "ReqIFExportCommonNames";
	String _reqIFImportThreadPoolSize = "ReqIF.importThreadPoolSize";
	
	String _isProjectTemplatePerfomanceMonitoringEnabled = "ProjectTemplate.projectTemplatePerformanceMonitoringEnabled";
	String _enableCommentsForTemplates = "enable.template.comments";
	String _enableChangeEventsForTemplates = "enable.template.changeevents";
	
	/**
	 * These two have no underscore prefix and use hyphenated values, unlike the property keys
	 * above.
	 */
	String PROCESS_OPERATION_DECLARATIONS = "process-operation-declarations";
	String PROCESS_OPERATION_CATEGORIES = "process-operation-categories";
	
	/**
	 * A topic name made of slash-separated segments, for configuration change events.
	 */
	String CONFIG_EVENT_TOPIC = "com/ibm/rdm/ConfigEvent";
	String _serverRDMUseBridgeForHttpClient = "RDMUseBridgeForHttpClient";
	String _serverRRDGShowVersionLabel = "publish.ShowVersionLabel";
	
	
}
