/*
 * Declares only String constants. Most are names of settings and the rest are identifiers, such as
 * licence and component IDs, a topic string and process operation names. Each field of an
 * interface is implicitly public static final, and a String literal assigned this way is a
 * compile-time constant. Classes that use these fields therefore get the value copied in when they
 * compile, so a class that has not been recompiled keeps the old value. A class that implements
 * this interface can use the names without qualification. The value is what counts at run time: a
 * field name often does not match its value, so search for the string when you trace where a
 * setting is read or written.
 */
package com.ibm.rdm.fronting.server.util;

public interface ConfigConstants
{
	/**
	 * These four identifiers use reverse-dotted form and upper-case field names. Field naming is
	 * mixed across the file, though, so neither the case nor the leading underscore reliably marks
	 * what kind of value a field holds.
	 */
	String				 RM_INTERNAL_LICENSE_ID         = "com.ibm.team.rrc.system";
	String				 CLM_DATACOLLECTION_LICENSE_ID  = "com.ibm.team.clm.datacollector";
	String				 RM_DATACOLLECTION_LICENSE_ID   = "com.ibm.team.clm.rm.datacollector";
	String				 RM_COMPONENT_ID                = "com.ibm.rdm.fronting.server";
	/**
	 * The values use several styles in this block: single camel-case words such as "ConverterURL",
	 * dotted lower-case paths such as "notifications.comments", and names that start with "RDM".
	 * Use the exact string when you add a matching entry or look one up.
	 */
	String				 _serverConverterURLProp                = "ConverterURL";
	/**
	 * The value ends with "Unix" but the field name does not, which is an example of names and
	 * values drifting apart.
	 */
	String				 _serverDocumentPreviewRendererFontDirectoriesProp  = "DocumentPreviewFontDirectoriesUnix";
	String				 _notificationsCommentsProp     = "notifications.comments";
	String				 _serverRecentArtifactsUpdateInterval   = "RDMRecentArtifactsUpdate.interval";
	String				 _serverReportsCleanupInterval          = "RDMNotStoredReportsLifeTimeCleanup.interval";
	String				 _serverRRDGReportsPageSize             = "RDMPublishReportsPage.size";
	String				 _serverRRDGReportsRunners              = "RDMPublishReportsRunners";
	/**
	 * The values in this block and the one before it start with "publish." while their field names
	 * use "RRDGReports". Searching by field prefix alone will not find the matching "publish."
	 * keys elsewhere.
	 */
	String				 _serverRRDGReportsFont                 = "publish.Font";
	String				 _serverRRDGReportsPDFTrueTypeFontDir   = "publish.PDFTrueTypeFontDirectory";
	String				 _serverRRDGReportsPaperSize            = "publish.PaperSize";
	String                 _serverRecentCommentsQueryModifiedSinceDuration     = "RDMRecentComments.query.modifiedsince.duration";
	String                 _serverRecentRequirementsQueryModifiedSinceDuration = "RDMRecentRequirements.query.modifiedsince.duration";
	String				 _serverNotStoredReportsLifeTime        = "RDMNotStoredReportsLifeTime";
	String				 _serverCounterService                  = "RDMCountersService";
	String				 _serverCacheTolerance                  = "RDMCacheTolerance";
	String				 _serverCacheMaxItems                   = "RDMCacheMaxItems";
	String				 _serverCacheExpiration                 = "RDMCacheExpiration";
	String				 _serverLicenseCacheExpiration          = "RDMLicenseCacheExpiration";
	String				 _serverPermissionProjectConfigurationsCacheExpiration = "RDMPermissionProjectConfigurationsCacheExpiration";
	/**
	 * The values from here through the TRS entries below share the "trs." prefix, and those for
	 * the newer format add a "trs20." segment, as in "trs.trs20.enable". Keeping the prefixes
	 * consistent keeps related keys together when they are sorted.
	 */
	String				 _serverTRSRebaseInterval               = "trs.rebase.interval";
	String				 _serverTRSRebaseChangeLogPreserving    = "trs.rebase.changelog.preserve";
	String				 _serverTRSVersionedResourceDeleteUnused  = "trs.versionedResource.deleteUnused";
	String				 _serverTRS20Enable						= "trs.trs20.enable";
	String				 _serverTRSBaseMembersPerPageMaxSize    = "trs.base.members.per.page.max.size";
	String				 _serverTRSCmSelectionCompactInterval   = "trs.trs20.configuration.selections.compact.interval";	
	String				 _serverTRS20RebasePreserveInterimProjectData =  "trs.trs20.rebase.preserveData";
	/**
	 * In this value and several below, the value is the field name without its leading underscore.
	 * That is not a rule, as the pairs after it show.
	 */
	String				 _useBulkModeForArtifactCSVImport       = "useBulkModeForArtifactCSVImport";
	String				 _serverWebAppRedirect                  = "RDMWebAppRedirect";
	String				 _serverAutomaticPrivateHeader          = "RDMWebPrivateRequests";
	String				 _serverDebugEnabled                    = "debug.enabled";
	String				 _serverDebugDisableValidation          = "debug.validation.disable";
	String				 _serverConnectionTimeout               = "connection.timeout";
	String				 _serverSocketTimeout               	= "socket.timeout";
	String				 _serverChangesetSocketTimeout          = "changeset.socket.timeout";
	String				 _serverProxyHost                       = "proxyHost";
	String				 _serverMaxConnection                   = "connection.max";
	String				 _serverMaxRouteConnection              = "connection.route.max";
	String				 _serverUploadTempDirectoryProp         = "upload.tmpdir";
	String				 _serverDumpDirectoryProp               = "dump.dir";
	String				 _validityCommentsDisabledProp          = "validity.comments.disabled";
	String				 _dataPurgeEnabledProp                  = "data.purge.enabled";
	String				 _rdmImportMode                         = "import.mode";
	String				 _oslcEnableArtifactComparisonForLinksUpdateOnly = "EnableOslcArtifactComparisonForLinksOnlyUpdates";
	String               _persistEvents                         = "persistEvents";
    /**
     * The value "asyncTaskThreads" has no "max" in it, although the field name does.
     */
    String               _maxAsyncTaskThreads                   = "asyncTaskThreads";
    String               _fetchLocalDerivedLinksEnabled         = "rrs.FetchLocalDerivedLinksEnabled";
    String               _allowOSLCPutWithOutIfMatchHeader      = "AllowOSLCPutWithOutIfMatchHeader";
    String               _disableLoginRequestForAssociatedProjects = "DisableLoginRequestForAssociatedProjects";
    String               _queryClientTimeout                           = "query.client.timeout";
    String               _impexpAcceptEmptyReferer                   = "impexp.emptyReferer";
    String               _publishAutorefreshWordTOC             = "publish.autorefreshWordTOC";
    String               _publishOldPDFEngineNumberedHeading    = "publish.pdf.legacy.useNumberingHeaders";
    String               _publishRemovePublishSpaceGenerators   = "publish.removePublishSpaceGenerators";

    /**
     * The folder and module settings below form a dotted tree: the area first, then cache,
     * structure, split or storage, then the specific setting. So "modules.cache.enabled" and
     * "modules.cache.strategy" sit side by side.
     */
    String               _serverRDMFolderCacheEnabled           = "folders.cache.enabled";
    String               _serverRDMFolderCacheStrategy          = "folders.cache.strategy";
    String               _serverRDMModuleCacheEnabled           = "modules.cache.enabled";
    String               _serverRDMModuleCacheStrategy          = "modules.cache.strategy";
    String               _serverRDMModuleCacheExpirationMs      = "modules.cache.expiryMs";
    String               _serverRDMModuleCacheMaxCacheItems     = "modules.cache.maxCacheItems";
    String               _serverRDMModuleStructurePersistence   = "modules.structure.persistence";
    String               _serverRDMModuleStructureStorageStrategy = "modules.structure.storage.strategy";
    String               _serverRDMModuleSplitEnabled           = "modules.split.enabled";
    String               _serverRDMModuleBindingStorageBatchSize = "modules.storage.bindingCreateBatchSize";

    /**
     * The view keys use "views." while the scheduler keys use "viewscheduler.", so the two groups
     * do not share a prefix.
     */
    String               _serverRDMViewFilteredSparqlExecutor   = "views.filteredSparqlExecutor";
    String               _serverRDMViewFilteredSparqlExecutorUris = "views.filteredSparqlExecutorUris";
    String               _serverRDMViewSchedulerCheckFreqMs     = "viewscheduler.checkFreqMs";
    String               _serverRDMViewSchedulerUpdateFreqMs    = "viewscheduler.updateFreqMs";

    /**
     * The three bulk keys share the "bulk." prefix and differ only in their last segment.
     */
    String               _serverRDMBulkPartitionSize            = "bulk.partitionSize";
    String               _serverRDMBulkRequestMaxThreads        = "bulk.requestMaxThreads";
    String               _serverRDMBulkExecutionMaxThreads      = "bulk.executionMaxThreads";

    String               _serverRDMpoolTransformer              = "xml.pool.transformer";  // pool size of xml transformers
    String               _serverRDMpoolDocBuilder               = "xml.pool.docbuilder";   // pool size of xml document builders
    String               _serverRDMpoolSaxParser                = "xml.pool.saxparser";    // pool size of xml sax parsers
    
    /**
     * The value carries the "RDM" prefix even though the field name places "Server" in front.
     */
    String               _serverMultiFetchDescribeSize          = "RDMMultiFetchDescribeSize";
    
    String               _reqIFExportCommonNames                   = "ReqIFExportCommonNames";
    String               _reqIFImportThreadPoolSize                = "ReqIF.importThreadPoolSize";
    String               _neighborsRepairAlways                    = "Neighbors.repairAlways";
    String               _isProjectTemplatePerfomanceMonitoringEnabled = "ProjectTemplate.projectTemplatePerformanceMonitoringEnabled";
    String               _projectCreationDelay                     = "ProjectCreation.creationDelay";
    String               _enableCommentsForTemplates               = "enable.template.comments";
    String               _imageGenerationTimeoutLimit              = "image.generation.timeout";
    String               _linkValidityEnabled                      = "com.ibm.team.web.validity.enabled";
    String               _jafEnabled                  = "jaf.enabled";
    String               _jafQueryEnabled             = "jaf.query.enabled";
	String _enableChangeEventsForTemplates = "enable.template.changeevents";
    /**
     * The process operation values are lower case and hyphenated, unlike the dotted and camel-case
     * values around them.
     */
    String               PROCESS_OPERATION_DECLARATIONS         = "process-operation-declarations";
    String               PROCESS_OPERATION_CATEGORIES           = "process-operation-categories";
    
    // RM Differencing merging
    String _vvcRMFolderMergeEnabled            = "vvc.merge.folders.enabled";
    /**
     * The three merge flags all follow the pattern "vvc.merge.", then the area, then ".enabled". A
     * new area should keep to that shape.
     */
    String _vvcRMArtifactMergeEnabled          ="vvc.merge.artifacts.enabled";
    String _vvcRMTypeSystemMergeEnabled       = "vvc.merge.types.enabled";

    /**
     * The value is divided by slashes rather than dots, so it cannot be built with the same dotted
     * pattern as the setting names.
     */
    String CONFIG_EVENT_TOPIC = "com/ibm/rdm/ConfigEvent";
    
    String _serverRDMUseBridgeForHttpClient =  "RDMUseBridgeForHttpClient";
    
    // Publishing Props
    String _serverRRDGShowVersionLabel = "publish.ShowVersionLabel";
    /**
     * The publishing values from here on mostly begin with "RDMPublish". This field's name drops
     * "Server" and keeps "Publish", while the name of the field above it keeps "RRDG" and its
     * value uses "publish.".
     */
    String _serverPublishLinksCacheExpiration =  "RDMPublishLinksCacheExpiration";
    String _serverStoreTempReportsInRepository = "RDMPublishStoreTemporaryReportsInRepository";
    String _deleteTemporaryReportsAfterRetrieval = "RDMPublishDeleteTemporaryReportsAfterRetrieval";
    String _addLinksToReportEmbeddedImages =  "RDMPublishAddLinksToReportEmbeddedImages";
    String _exposeDescriptionsInReportCoverPage = "RDMPublishExposeDescriptionsInReportCoverPage";
    
    String _repurposeArtifactStorageBatchSize = "repurpose.storage.artifactBatchSize";
    String _tracerSteps = "RDMTracerSteps";
    String _indexerWaitingThreshold = "RDMIndexerWaitingThreshold";
    String _repurposeCapabilityEnabled = "repurpose.capability.enable";
    
    /**
     * These three values begin with a full reverse-domain prefix, unlike most settings here. The
     * field ending in "ExpiryMINS" has a value that ends in "CacheExpiry", with no unit in it.
     */
    String _requirementsRefactorPrototypeEnabled = "com.ibm.rdm.fronting.enableRequirementsRefactor";
    String _additionalServiceProvidingGadgets = "com.ibm.rdm.fronting.additionalServiceProvidingGadgets";
    String _additionalServiceProvidingGadgetsCacheExpiryMINS = "com.ibm.rdm.fronting.additionalServiceProvidingGadgetsCacheExpiry";
    
    String _serverJAFChangeSetEnabled = "jaf.changeset.enabled";
    
    String _useNewLinksCacheBuilder = "RDMPublishUseNewLinksCacheBuilder";
    String _printRTFLinkedArtifacts = "RDMPrintRTFLinkedArtifacts";
    String _publishLinksCacheInitializationTimeout = "RDMPublishLinksCacheInitializationTimeout";
    String _publishIncludeCommentsByDefault =  "RDMPublishIncludeCommentsByDefault";
    
    String _filterOutBindingsWithInvalidModule = "RDMFilterOutBindingsWithInvalidModule";
    
    String _filterOutArtifactsWithDescribeFailure = "RDMFilterOutArtifactsWithDescribeFailure";
    String _publishQueryForReviewCommentsDirectly = "RDMQueryForReviewCommentsDirectly";
    String _publishBuildETLLinksCache = "RDMPublishBuildETLLinksCache";
    String _publishForceSingleResponseForLinkTypes = "RDMPublishForceSingleResponseForLinkTypes";
    String _publishUseProjectModificationsCache = "RDMPublishUseProjectModificationsCache";
    String _publishAllowAsyncModeForETL = "RDMPublishAllowAsyncModeForETL";
    String _publishFilterReportFeedsInTracer = "RDMPublishFilterReportFeedsInTracer";
    String _publishFilterTemplatesInTracer = "RDMPublishFilterTemplatesInTracer";
    
    /**
     * This field has no leading underscore and starts with a lower-case letter, but it is still a
     * public static final String like the others.
     */
    String debugSearchesForMappings = "RDMDebugSearchesForMappings";
   
    String _enableVersionedMethodMetrics = "RDMEnableVersionedMethodMetrics";
    String _deleteTRS2ResourceFromArchived = "trs.trs20.auto.delete.from.archived";
    
    String _lqeSparqlQueryBatchSize = "RDMLQESparqlQueryBatchSize";
    String _rdmSetHtmlNamespaceAsDefault =  "RDMSetDefaultNamespaceToXHtml";
    String _rdmFilterPublishRequests = "RDMValidateParamsForPublishRequests";
    /**
     * The values in this block mix "trs." and "RDM" prefixes. Fields whose names start with "lqe"
     * still have values beginning with "trs.", for example "_lqeMaxResultSetSize" is
     * "trs.max.lqe.resultset".
     */
    String _maxTRSMaintenancePosts = "trs.max.maintenance.posts";

    String _rdmIgnoreRebaseErrorsAndContinue = "RDMIgnoreRebaseErrorsAndContinue";
    String _lqeMaxResultSetSize = "trs.max.lqe.resultset";
    String _lqeIgnorePermissionGrantErrors = "trs.ignore.lqe.grant.errors";
    String _lqeAutoGrantPermission = "trs.auto.grant.access.lqe";
    String _verifyTRSMaintenanceURLs = "trs.validate.versioned.urls";
    String _deletesOverlapPeriod = "RDMPublishDeletesOverlapPeriod";
    
    /**
     * The value uses a long dotted path under "trs.validate.", the same branch as
     * "trs.validate.versioned.urls" above.
     */
    String _enableThoroughSearchForDeletedArtifacts = "trs.validate.enable.thorough.search.for.deletes";
    /**
     * The two text search values differ only in their middle segment, General or Module.
     */
    String _textSearchGeneralTrim = "TextSearch.General.Trim";
    String _textSearchModuleTrim = "TextSearch.Module.Trim";
    String _serverTRS20Use103428Workaround = "trs.use.103428.workaround";

    /**
     * Unlike the other fields named for LQE, this value starts with "lqe." instead of "trs." or
     * "RDM".
     */
    String _lqeValidationTempDirectoryProp         = "lqe.validation.temp.dir";
}
