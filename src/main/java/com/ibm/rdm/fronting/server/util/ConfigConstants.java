/*
 * Collects the string names of server settings, plus license, component and other fixed
 * identifiers, as constants so that all code refers to one shared spelling of each key. The values
 * are compile-time constant strings, so the Java compiler copies them into every class that uses
 * them: after a value changes, those classes must be recompiled or they keep looking up the old
 * key. IConfig extends this interface, which puts every name in scope for its implementers and
 * callers. Related settings share a dotted prefix in their keys, such as publish., modules.cache.
 * or bulk.
 */
package com.ibm.rdm.fronting.server.util;

/**
 * As an interface, every field here is implicitly public, static and final, and any type that
 * implements or extends it can use the names unqualified; the explicit modifiers only restate
 * that.
 */
public interface ConfigConstants {
	/**
	 * These identifiers are dotted, package-style names rather than settings keys, and the two
	 * data-collection ones differ only in their middle segment, so a single edit can swap which
	 * one matches.
	 */
	public static final String RM_INTERNAL_LICENSE_ID = "com.ibm.team.rrc.system"; //$NON-NLS-1$
	public static final String CLM_DATACOLLECTION_LICENSE_ID = "com.ibm.team.clm.datacollector"; //$NON-NLS-1$
	public static final String RM_DATACOLLECTION_LICENSE_ID = "com.ibm.team.clm.rm.datacollector"; //$NON-NLS-1$
	
	public static final String RM_COMPONENT_ID ="com.ibm.rdm.fronting.server"; //$NON-NLS-1$

	/**
	 * Settings keys start here; the field names carry a leading underscore and a longer spelling,
	 * while the lookup string is the value, e.g. _serverConverterURLProp holds ConverterURL, and
	 * IConfig declares getConverterURL returning a String.
	 */
	public static final String _serverConverterURLProp = "ConverterURL"; //$NON-NLS-1$
	public static final String _serverDocumentPreviewRendererFontDirectoriesProp = "DocumentPreviewFontDirectoriesUnix"; //$NON-NLS-1$
	public static final String _notificationsCommentsProp = "notifications.comments"; //$NON-NLS-1$
	/**
	 * IConfig's similarly named getters return long for the recent-artifacts update and reports
	 * cleanup intervals but int for the two modified-since durations, so a configured number must
	 * fit the narrower type where one is used.
	 */
	public static final String _serverRecentArtifactsUpdateInterval = "RDMRecentArtifactsUpdate.interval"; //$NON-NLS-1$
	public static final String _serverReportsCleanupInterval = "RDMNotStoredReportsLifeTimeCleanup.interval"; //$NON-NLS-1$
	public static final String _serverRRDGReportsPageSize = "RDMPublishReportsPage.size"; //$NON-NLS-1$
	public static final String _serverRRDGReportsRunners = "RDMPublishReportsRunners"; //$NON-NLS-1$
	public static final String _serverRRDGReportsFont = "publish.Font"; //$NON-NLS-1$
	public static final String _serverRRDGReportsPDFTrueTypeFontDir = "publish.PDFTrueTypeFontDirectory"; //$NON-NLS-1$
	public static final String _serverRRDGReportsPaperSize = "publish.PaperSize"; //$NON-NLS-1$
	public static final String _serverRecentCommentsQueryModifiedSinceDuration = "RDMRecentComments.query.modifiedsince.duration"; //$NON-NLS-1$
	public static final String _serverRecentRequirementsQueryModifiedSinceDuration = "RDMRecentRequirements.query.modifiedsince.duration"; //$NON-NLS-1$
	public static final String _serverNotStoredReportsLifeTime = "RDMNotStoredReportsLifeTime"; //$NON-NLS-1$
	public static final String _serverCounterService = "RDMCountersService"; //$NON-NLS-1$
	public static final String _serverCacheTolerance = "RDMCacheTolerance"; //$NON-NLS-1$
	public static final String _serverCacheMaxItems = "RDMCacheMaxItems"; //$NON-NLS-1$
	public static final String _serverCacheExpiration = "RDMCacheExpiration"; //$NON-NLS-1$
	public static final String _serverLicenseCacheExpiration = "RDMLicenseCacheExpiration"; //$NON-NLS-1$
	public static final String _serverTRSRebaseInterval = "trs.rebase.interval"; //$NON-NLS-1$
	/**
	 * IConfig exposes this setting through getUseBulkModeForArtifactCSVImport as a boolean, so any
	 * text other than a boolean value has to be resolved by whatever parses it.
	 */
	public static final String _useBulkModeForArtifactCSVImport = "useBulkModeForArtifactCSVImport"; //$NON-NLS-1$
	
	/**
	 * Key styles are mixed from here on, some with an RDM prefix and others as dotted lower-case
	 * paths such as debug.enabled, so the value string must be copied exactly rather than derived
	 * from the field name.
	 */
	public static final String _serverWebAppRedirect = "RDMWebAppRedirect"; //$NON-NLS-1$
	public static final String _serverAutomaticPrivateHeader = "RDMWebPrivateRequests"; //$NON-NLS-1$
	public static final String _serverDebugEnabled = "debug.enabled"; //$NON-NLS-1$
	public static final String _serverDebugDisableValidation = "debug.validation.disable"; //$NON-NLS-1$
	
	/**
	 * IConfig returns both timeouts and both connection limits as int, and the proxy host and
	 * upload directory as String.
	 */
	public static final String _serverConnectionTimeout = "connection.timeout"; //$NON-NLS-1$
	public static final String _serverSocketTimeout = "socket.timeout"; //$NON-NLS-1$
	public static final String _serverChangesetSocketTimeout = "changeset.socket.timeout"; //$NON-NLS-1$
	public static final String _serverProxyHost = "proxyHost"; //$NON-NLS-1$
	public static final String _serverMaxConnection = "connection.max"; //$NON-NLS-1$
	public static final String _serverMaxRouteConnection = "connection.route.max"; //$NON-NLS-1$
	public static final String _serverUploadTempDirectoryProp = "upload.tmpdir"; //$NON-NLS-1$
	
	/**
	 * Read back through IConfig.isRDMImportMode as a boolean, although the field name gives no
	 * hint that the setting is a flag.
	 */
	public static final String _rdmImportMode = "import.mode"; //$NON-NLS-1$
	
	public static final String _persistEvents = "persistEvents"; //$NON-NLS-1$
	public static final String _maxAsyncTaskThreads = "asyncTaskThreads"; //$NON-NLS-1$
	
	public static final String _fetchLocalDerivedLinksEnabled = "rrs.FetchLocalDerivedLinksEnabled"; //$NON-NLS-1$
	
	/**
	 * The value refers to the HTTP If-Match header, which a client sends to make a PUT conditional
	 * on the resource's current version; IConfig reports this setting as a boolean.
	 */
	public static final String _allowOSLCPutWithOutIfMatchHeader = "AllowOSLCPutWithOutIfMatchHeader"; //$NON-NLS-1$
	public static final String _disableLoginRequestForAssociatedProjects = "DisableLoginRequestForAssociatedProjects"; //$NON-NLS-1$
	
	public static final String _indexerPollingInterval = "indexer.polling.interval"; //$NON-NLS-1$

	public static final String _queryClientTimeout = "query.client.timeout"; //$NON-NLS-1$
	
	/**
	 * IConfig's acceptsEmptyReferer() returns a boolean for this setting; Referer is the HTTP
	 * request header naming the page a request came from.
	 */
	public static final String _impexpAcceptEmptyReferer = "impexp.emptyReferer"; //$NON-NLS-1$
	
	public static final String _publishUseOldPDFEngineOnPrint = "publish.useOldPDFEngineOnPrint"; //$NON-NLS-1$
	public static final String _publishAutorefreshWordTOC = "publish.autorefreshWordTOC"; //$NON-NLS-1$
	public static final String _publishOldPDFEngineNumberedHeading = "publish.pdf.legacy.useNumberingHeaders"; //$NON-NLS-1$
	public static final String _publishRemovePublishSpaceGenerators = "publish.removePublishSpaceGenerators"; //$NON-NLS-1$
	
	/**
	 * Folder and module caches each have an on/off flag and a strategy string; modules also have
	 * an expiry and a size bound, which IConfig returns as long and int respectively.
	 */
	public static final String _serverRDMFolderCacheEnabled = "folders.cache.enabled"; //$NON-NLS-1$
	public static final String _serverRDMFolderCacheStrategy = "folders.cache.strategy"; //$NON-NLS-1$
	public static final String _serverRDMModuleCacheEnabled = "modules.cache.enabled"; //$NON-NLS-1$
	public static final String _serverRDMModuleCacheStrategy = "modules.cache.strategy"; //$NON-NLS-1$
	public static final String _serverRDMModuleCacheExpirationMs = "modules.cache.expiryMs"; //$NON-NLS-1$
	public static final String _serverRDMModuleCacheMaxCacheItems = "modules.cache.maxCacheItems"; //$NON-NLS-1$
	public static final String _serverRDMModuleStructurePersistence = "modules.structure.persistence"; //$NON-NLS-1$
	public static final String _serverRDMModuleStructureStorageStrategy = "modules.structure.storage.strategy"; //$NON-NLS-1$
	public static final String _serverRDMViewFilteredSparqlExecutor = "views.filteredSparqlExecutor"; //$NON-NLS-1$
	public static final String _serverRDMViewFilteredSparqlExecutorUris = "views.filteredSparqlExecutorUris"; //$NON-NLS-1$
	/**
	 * Both scheduler frequencies come back from IConfig as long, like the module cache expiry
	 * above.
	 */
	public static final String _serverRDMViewSchedulerCheckFreqMs = "viewscheduler.checkFreqMs"; //$NON-NLS-1$
	public static final String _serverRDMViewSchedulerUpdateFreqMs = "viewscheduler.updateFreqMs"; //$NON-NLS-1$
	/**
	 * IConfig returns the partition size and both thread limits as int.
	 */
	public static final String _serverRDMBulkPartitionSize = "bulk.partitionSize"; //$NON-NLS-1$
	public static final String _serverRDMBulkRequestMaxThreads = "bulk.requestMaxThreads"; //$NON-NLS-1$
	public static final String _serverRDMBulkExecutionMaxThreads = "bulk.executionMaxThreads"; //$NON-NLS-1$
	
	/**
	 * These three keys form their own xml.pool. family, apart from the other dotted prefixes.
	 */
	public static final String _serverRDMpoolTransformer = "xml.pool.transformer"; //$NON-NLS-1$
	public static final String _serverRDMpoolDocBuilder = "xml.pool.docbuilder"; //$NON-NLS-1$
	public static final String _serverRDMpoolSaxParser = "xml.pool.saxparser"; //$NON-NLS-1$
	
	public static final String _serverMultiFetchDescribeSize = "RDMMultiFetchDescribeSize"; //$NON-NLS-1$
	
	public static final String _reqIFExportCommonNames = "ReqIFExportCommonNames"; //$NON-NLS-1$
	
	public static final String _reqIFImportThreadPoolSize = "ReqIF.importThreadPoolSize"; //$NON-NLS-1$
	
	public static final String _isProjectTemplatePerfomanceMonitoringEnabled = "ProjectTemplate.projectTemplatePerformanceMonitoringEnabled"; //$NON-NLS-1$
	
	public static final String _enableCommentsForTemplates = "enable.template.comments"; //$NON-NLS-1$
	public static final String _enableChangeEventsForTemplates = "enable.template.changeevents"; //$NON-NLS-1$
	
	
	/**
	 * These values use hyphens rather than dots or prefixes, setting them apart from the settings
	 * keys above.
	 */
	public static final String PROCESS_OPERATION_DECLARATIONS = "process-operation-declarations";//$NON-NLS-1$
	public static final String PROCESS_OPERATION_CATEGORIES	= "process-operation-categories";//$NON-NLS-1$

	
	/**
	 * Slash-separated, like an event topic path, unlike every dotted or prefixed key in this
	 * interface.
	 */
	public static final String CONFIG_EVENT_TOPIC = "com/ibm/rdm/ConfigEvent";

	public static final String _serverRDMUseBridgeForHttpClient = "RDMUseBridgeForHttpClient";

	/**
	 * This key belongs to the publish. family declared earlier even though it sits at the end of
	 * the interface.
	 */
	public static final String _serverRRDGShowVersionLabel = "publish.ShowVersionLabel";
	
}
