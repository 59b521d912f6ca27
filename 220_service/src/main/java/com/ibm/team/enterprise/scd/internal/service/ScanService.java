/*
 * Runs one scan of a stream for a group of scan requests and keeps the stream's dependency
 * metadata, held in a JFS store, in step with the stream's files. scan() drives the run. It marks
 * the results SCANNING and validates the options, then either scans, searches for orphaned
 * fragments, or only dumps. In its finally blocks it stores the final state, releases the
 * per-configuration lock and publishes the scan log. internalPerformScan rebases the internal
 * workspaces, then picks a change-set scan or a full scan. Both fill ComponentContext objects
 * through processComponent or processFiles and then call scan() on each one. A Timer runs
 * UpdateStatisticTask to push progress summaries while files are processed, and a static lock map
 * keyed by scan configuration id backs obtainScanLock and releaseScanLock.
 */
package com.ibm.team.enterprise.scd.internal.service;

import com.ibm.team.enterprise.common.EnterpriseLog;
import com.ibm.team.enterprise.common.PerfCounter;
import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.enterprise.jfs.commons.query.JfsQueryUtil;
import com.ibm.team.enterprise.jfs.commons.sdk.JfsClientUtil;
import com.ibm.team.enterprise.metadata.scanner.common.ScanFileDesc;
import com.ibm.team.enterprise.metadata.scanner.common.service.IMetadataScannerService;
import com.ibm.team.enterprise.scd.common.Status;
import com.ibm.team.enterprise.scd.common.model.IScanConfigurationHandle;
import com.ibm.team.enterprise.scd.common.model.IScanRequest;
import com.ibm.team.enterprise.scd.common.model.IScanResult;
import com.ibm.team.enterprise.scd.common.model.IScanResultContribution;
import com.ibm.team.enterprise.scd.common.model.ScanScope;
import com.ibm.team.enterprise.scd.common.model.ScanState;
import com.ibm.team.enterprise.scd.common.model.ScanStatus;
import com.ibm.team.enterprise.scd.common.model.ScanType;
import com.ibm.team.enterprise.scd.internal.common.IScdQueryService;
import com.ibm.team.enterprise.scd.internal.common.model.ScdFactory;
import com.ibm.team.enterprise.scd.internal.service.event.ScdChangeEventHelper;
import com.ibm.team.enterprise.scd.internal.service.logging.IScanAttachment;
import com.ibm.team.enterprise.scd.internal.service.logging.IScanLog;
import com.ibm.team.enterprise.scd.internal.service.logging.ScanLogFactory;
import com.ibm.team.enterprise.scd.internal.service.nls.Messages;
import com.ibm.team.enterprise.scd.internal.service.resource.ComponentHelper;
import com.ibm.team.enterprise.scd.internal.service.resource.ResourceSharingUtil;
import com.ibm.team.enterprise.scd.internal.service.resource.StreamHelper;
import com.ibm.team.enterprise.scd.internal.service.scan.ComponentContext;
import com.ibm.team.enterprise.scd.internal.service.scan.ScanInfo;
import com.ibm.team.enterprise.scd.internal.service.scan.ScanUtil;
import com.ibm.team.enterprise.scd.internal.service.scan.ScanWorkspaceComparisonReport;
import com.ibm.team.enterprise.scd.internal.service.scan.ScanWorkspaces;
import com.ibm.team.enterprise.services.common.utils.ConfigurationUtility;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.service.IServerSideVersionedContentService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.osgi.util.NLS;

/**
 *
 * This class manages the details of scanning source files for the Stream SCD.
 * <p>
 * Scanning is the process of detecting changes in a Stream and updating the SCD
 * internal metadata collection accordingly.
 *
 */
public class ScanService extends AbstractScdService implements IScanService {

    /**
     * Milliseconds per second. getProgressUpdateInterval() returns seconds, so the timer period is
     * that value times this; the default of 3 gives 3000 ms.
     */
    private static final long SECOND = 1000L;
    private IScmService scmService;
    private IJPIMappingService jpiMappingService;

    private IServerSideSystemDefinitionService serverSideSystemDefinitionService;
    private IServerSideVersionedContentService serverSideVersionedContentService;
    private IMetadataScannerService scannerService;
    private IScdArtifactUpdateService scdArtifactUpdateService;
    private IServerQueryService serverQueryService;
    private IScdQueryService scdQueryService;
    private IContentService contentService;
    /**
     * Built once in activate() and shared by every run. It deletes the stream resource on a full
     * reset and is passed to StreamHelper, ResourceSharingUtil and each ComponentContext, whereas
     * query clients are built per run by makeJfsQueryUtil.
     */
    private JfsClientUtil jfsClient;

    // Initialize a EntpriseLogger for the ScanService class
    public static EnterpriseLog enterpriseLogger = new EnterpriseLog(ScanService.class);

    // Determine wether or not performance logging is enabled
    private static final boolean perfLogging = enterpriseLogger.getCcmLog() != null
            && enterpriseLogger.getCcmLog().isDebugEnabled();

    /**
     * Maps a scan configuration item id to a lock token; a key is present while that
     * configuration's lock is held. The map is static, created in activate() and set to null in
     * deactivate(), so the lock methods need an active service; both lock methods synchronize on
     * the map itself.
     */
    private static Map<UUID, Object> lockMap;

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.repository.common.service.AbstractService#activate()
     */
    @Override
    protected void activate() {
        // Resolves every collaborator once per activation. scan() and its helpers read only these
        // fields, so they depend on activate() having completed.
        super.activate();
        this.scmService = getService(IScmService.class);
        this.scannerService = getService(IMetadataScannerService.class);
        this.serverQueryService = getService(IServerQueryService.class);
        this.scdQueryService = getService(IScdQueryService.class);
        this.jpiMappingService = getService(IJPIMappingService.class);
        this.serverSideSystemDefinitionService = getService(IServerSideSystemDefinitionService.class);
        this.serverSideVersionedContentService = getService(IServerSideVersionedContentService.class);
        this.scdArtifactUpdateService = getService(IScdArtifactUpdateService.class);
        this.contentService = getService(IContentService.class);
        // Create JFS client
        this.jfsClient = JfsClientUtil.makeDefaultClient(this, //$NON-NLS-1$
                "com.ibm.team.enterprise.dependencyMetadata", false, //$NON-NLS-1$
                3, ScanService.class.getResourceAsStream("/com/ibm/team/enterprise/internal/metadata/collection/service/indexing_rules.rdf")); //$NON-NLS-1$
        // Each activation starts with no lock held.
        lockMap = new HashMap<UUID, Object>();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.repository.common.service.AbstractService#deactivate()
     */
    @Override
    protected void deactivate() {
        // Drops every held lock before the parent service is deactivated.
        lockMap.clear();
        lockMap = null;
        super.deactivate();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.team.enterprise.scd.internal.service.IScanService#scan(com.ibm
     * .team.enterprise.scd.common.model.IScanRequest[])
     */
    @Override
    public void scan(IScanRequest[] scanRequests) {
        // At least one request is required because both the stream and the scan configuration to
        // unlock are read from the first request only. The whole array is treated as one group on
        // that stream.
        Assert.isNotNull(scanRequests);
        Assert.isTrue(scanRequests.length > 0);
        ScanInfo scanInfo = null;
        IScanLog scanLog = null;
        IWorkspace stream = null;
        // Created outside the try so the inner finally can cancel it. Only the scan paths schedule
        // UpdateStatisticTask on it, once file totals are known.
        Timer updateStatisticTimer = new Timer("UpdateScanStatistic"); //$NON-NLS-1$

        try {
            // Fetches the complete stream named by the first request's configuration instance. The
            // outer finally also uses it for the change event and the lock-release message, and
            // tolerates it being null there.
            stream = (IWorkspace) repositoryItemService.fetchItem(
                    scanRequests[0].getScanConfigurationInstance().getStream(),
                    IRepositoryItemService.COMPLETE);
            // initialize ScanInfo
            CancelledScanChecker cancelledScanChecker = new CancelledScanChecker(scanRequests, repositoryItemService);
            // ScanInfo holds the per-run state that every later step reads or updates: requests,
            // stream, options, counters, the scan log and the cancellation checker. Problems found
            // while building it are kept in a status that checkInitializationStatus inspects
            // below.
            scanInfo = new ScanInfo(scanRequests, stream, getComponentResourceMaxSize(), //
                    cancelledScanChecker, this.serverSideSystemDefinitionService,
                    this.repositoryItemService, this.scmService, serverSideVersionedContentService);
            scanLog = scanInfo.getScanLog();

            scanLog.log(NLS.bind(Messages.getCommonString("ScanService.START_SCAN"), //$NON-NLS-1$
                    new Timestamp(System.currentTimeMillis())));
            scanLog.debug(new StringBuilder("Number of scan requests in the group for ") //$NON-NLS-1$
                    .append(stream.getName()).append(" is: ").append(scanRequests.length).toString()); //$NON-NLS-1$
            try {
                scanLog.debug(new StringBuilder("Set result state to SCANNING for ") //$NON-NLS-1$
                        .append(stream.getName()).toString());

                // Moves every result in the group to SCANNING in one update, stamping the start
                // time and a fresh label and seeding the summary. The properties and values arrays
                // are paired by position, so their orders must match.
                String[] properties = new String[] {
                        IScanResult.PROPERTY_SCAN_START_TIME,
                        IScanResult.PROPERTY_STATE,
                        IScanResult.PROPERTY_LABEL,
                        IScanResult.PROPERTY_SCAN_SUMMARY,
                };
                Object[] values = new Object[] {
                        Long.valueOf(System.currentTimeMillis()),
                        ScanState.SCANNING,
                        ScdServiceUtil.generateScanLabel(),
                        scanInfo.getScanSummary(),
                };

                scdArtifactUpdateService.updateScanResults(scanRequests, properties, values);

                // Both checks throw TeamRepositoryException, which the generic catch turns into an
                // ERROR status for every request. Initialization problems are reported before
                // option problems.
                checkInitializationStatus(scanInfo);
                validateScanOptions(scanInfo);
                // At component scope a single excluded component aborts the whole run with an
                // error. The other scopes only log excluded components and skip them.
                if (scanInfo.getScanScope() == ScanScope.COMPONENT) {
                    // At this scope the parts list holds component handles, so the cast holds for
                    // each element.
                    for (Object part : scanInfo.getPartsToScanList()) {
                        IComponentHandle componentHandle = (IComponentHandle) part;
                        if (scanInfo.isComponentExcludedFromScan(componentHandle)) {
                            throw new TeamRepositoryException(NLS.bind(Messages
                                    .getCommonString("ScanInfo.SCAN_COMPONENT_IS_EXCLUDED"), //$NON-NLS-1$
                                    scanInfo.getExcludedComponentName(componentHandle)));
                        }
                    }
                }
                // There are three mutually exclusive modes: a real scan followed by the INDEXING
                // state and the index check, an orphaned-fragment search whose rows are only
                // logged, or a dump-only run. The full dump below runs after whichever mode ran
                // whenever the dump option is set.
                if (!scanInfo.isNonScanOperation()) {
                    internalPerformScan(scanInfo, updateStatisticTimer);
                    // The INDEXING state is stored only after all file scanning and the JFS store
                    // have finished inside internalPerformScan.
                    scdArtifactUpdateService.updateScanResultState(scanRequests, ScanState.INDEXING);
                    internalVerifyIndexing(scanInfo);
                } else if (scanInfo.isOrphanedFragmentsScan()) {
                    // A failing orphan query is logged and swallowed, so it never changes the
                    // run's OK or WARNING status.
                    try {
                        scanLog.log(Messages.getCommonString("ScanService.ORPHANED_FRAGMENTS_SEARCH")); //$NON-NLS-1$
                        scanLog.log(makeJfsQueryUtil(scanInfo).performSELECTQuery(getOrphanedFragmentQuery()));
                    } catch (Exception e) {
                        scanLog.error(Messages.getCommonString("ScanService.ORPHANED_FRAGMENTS_ERROR"), e); //$NON-NLS-1$
                    }
                } else if (scanInfo.isFullDump()) {
                    scanLog.log(Messages.getCommonString("ScanService.DUMP_ONLY")); //$NON-NLS-1$
                }
                if (scanInfo.isFullDump()) {
                    dumpToLog(scanInfo);
                }
            } finally {
                // This runs whether the work above succeeded or threw. Cancelling the timer ends
                // further scheduled progress pushes, and any summary change made since the last
                // push is written once more, so the stored counters reflect the end of the run.
                scanInfo.resetTotalComponentFileProcessed();
                updateStatisticTimer.cancel(); // cancel any update progress
                                               // timer
                if (scanInfo.isScanSummaryChanged()) {
                    scdArtifactUpdateService.updateScanResultSummary(scanRequests, scanInfo.getScanSummary());
                }
            }
            // Reached only when nothing threw. Any warning raised during the run, including a
            // failed index check, yields WARNING instead of OK.
            ScanStatus resultStatus = scanInfo.isWarningsIssued() ? ScanStatus.WARNING : ScanStatus.OK;
            scanLog.debug(new StringBuilder("Set result status to ").append(resultStatus).append("for ") //$NON-NLS-1$ //$NON-NLS-2$
                    .append(stream.getName()).toString());
            scdArtifactUpdateService.updateScanResultStatus(scanRequests, resultStatus);
        } catch (OperationCanceledException oce) {
            scanLog.log(Messages.getCommonString("ScanService.CANCELLED_SCAN")); //$NON-NLS-1$
        } catch (Exception e) {
            // Any other failure marks every result ERROR. A fallback log is taken when the failure
            // came before ScanInfo supplied one. If storing the ERROR status itself fails, that
            // second exception is logged in place of the original one.
            ScanStatus errorStatus = ScanStatus.ERROR;
            if (scanLog == null) {
                scanLog = ScanLogFactory.getLog();
            }
            try {
                scdArtifactUpdateService.updateScanResultStatus(scanRequests, errorStatus);
                scanLog.error(Messages.getCommonString("ScanService.SCAN_ERROR"), e); //$NON-NLS-1$
            } catch (TeamRepositoryException tre) {
                scanLog.error(Messages.getCommonString("ScanService.SCAN_COMPLETED_ERROR"), tre); //$NON-NLS-1$
            }
        } finally {
            if (scanLog == null) {
                scanLog = ScanLogFactory.getLog();
            }
            try {
                // The state is CANCELLED only when the checker reports a cancel; otherwise it is
                // COMPLETED even after an error, because the outcome lives in the status. For
                // example, a run that threw ends COMPLETED with status ERROR, so the last-scan
                // save below is skipped.
                ScanState newState = ScanState.COMPLETED;
                if (scanInfo != null && scanInfo.getCancelledScanChecker().isCancelled()) {
                    newState = ScanState.CANCELLED;
                }

                String[] properties = new String[] {
                        IScanResult.PROPERTY_SCAN_FINISH_TIME,
                       IScanResult.PROPERTY_STATE,
                };
                Object[] values = new Object[] {
                        Long.valueOf(System.currentTimeMillis()),
                        newState,
                };

                // Only the first updated result is consulted, both for the last-scan check and for
                // the change event, although every result in the group is updated.
                IScanResult[] updatedResults = scdArtifactUpdateService.updateScanResults(scanRequests, properties, values);

                if (newState == ScanState.COMPLETED && updatedResults[0].getStatus() != ScanStatus.ERROR) {
                    // Save last scan date and id in ScanConfiguration entity
                    scdArtifactUpdateService.updateScanConfigurationLastScanResult(updatedResults[0]);
                }
                // The stream scanning status event is raised for completed, cancelled and failed
                // runs alike. A failure here, or in the updates above, is only logged.
                ScdChangeEventHelper.createStreamScanningStatusChangeEvent(
                        stream,
                        updatedResults[0],
                        getService(IChangeEventService.class));
            } catch (Exception e) {
                scanLog.error(Messages.getCommonString("ScanService.SCAN_COMPLETED_ERROR"), e); //$NON-NLS-1$
            }
            // allow other scans to happen only after the job status is updated
            // Whatever happens release the scan lock
            scanLog.debug(new StringBuilder("Releasing the lock after finishing scanning ") //$NON-NLS-1$
                    .append(stream != null ? stream.getName() : null).toString());
            // Uses the first request's scan configuration, the same key obtainScanLock stores in
            // lockMap. It runs on every path, and when no lock is held the removal just returns
            // null.
            releaseScanLock(scanRequests[0].getScanConfigurationInstance().getScanConfiguration());
            // The finish line and statistics are written before publishLog, so they are part of
            // the uploaded content. Any failure goes to the service log rather than the scan log.
            try {
                // Log the finish time and statistics, then publish the scan log
                scanLog.log(NLS.bind(Messages.getCommonString("ScanService.FINISH_SCAN"), //$NON-NLS-1$
                        new Timestamp(System.currentTimeMillis())));
                scanInfo.logScanStatistics();
                publishLog(scanInfo);

            } catch (Exception e) {
                error("An error occured when saving scan log", e); //$NON-NLS-1$
            }
        }
    }

    /*
     * Method to perform a model scan. The method differs based on the request
     * options.
     */
    private void internalPerformScan(ScanInfo scanInfo, Timer updateStatisticTimer) throws TeamRepositoryException {
        IScanLog scanLog = scanInfo.getScanLog();
        scanLog.debug("ScanService.internalPerformScan+"); //$NON-NLS-1$
        // A stream-scope scan of a stream with no components returns before any workspace setup or
        // metadata change. scan() still moves on to INDEXING and the index check.
        if (scanInfo.getScanScope() == ScanScope.STREAM //
                && scmService.getComponentsForWorkspace(scanInfo.getStream(), null).length == 0) {
            scanLog.log(Messages.getCommonString("ScanService.NO_COMPONENTS")); //$NON-NLS-1$
            return;
        }
        // Setup the scanWorkspaces object.
        ScanUtil.setupScanWorkspaces(scanInfo, repositoryItemService, scmService);
        // Delete the stream resource on a full reset
        if (scanInfo.getScanScope() == ScanScope.STREAM && //
                scanInfo.getScanType() == ScanType.RESET && //
                scanInfo.getShareSeedStreamId() == null) { // do full reset
            // The slug is the item id delimiter followed by the stream UUID. The stored stream
            // resource is deleted only on a stream-scope RESET without a seed stream, so a reset
            // that shares from a seed stream keeps it.
            String streamResourceSlug = new StringBuilder(String.valueOf(ResourceUtil.ITEM_ID_DELIMITER)).append(
                    scanInfo.getStream().getItemId().getUuidValue()).toString();
            try {
                // Checking existence first means a stream that has never been scanned skips the
                // delete, and each outcome is logged differently.
                if (jfsClient.existsResource("team_enterprise_scd", streamResourceSlug)) {
                    jfsClient.deleteResource("team_enterprise_scd", streamResourceSlug); //$NON-NLS-1$
                    scanLog.debug(new StringBuilder("Deleted resource for SCD slug :") //$NON-NLS-1$
                        .append(streamResourceSlug).toString());

                } else {
                    scanLog.debug(new StringBuilder("Resource is null for SCD slug :") //$NON-NLS-1$
                        .append(streamResourceSlug).toString());
                }
            } catch (Exception e) {
                // carry on, but log error if there is one
                scanLog.error(e.getMessage(), e);
            }
        }
        // Built after the optional delete and before sharing and scanning, because every later
        // step reaches the stream resource through scanInfo.getStreamHelper(). The final flag is
        // true for RESET scans.
        scanInfo.setStreamHelper(new StreamHelper(scanInfo.getStream().getItemId().getUuidValue(), jfsClient,
                makeJfsQueryUtil(scanInfo), jpiMappingService, scanLog,
                getComponentResourceMaxSize(), scanInfo.getScanType() == ScanType.RESET));

        // Share resources from specified stream if option is set.
        ResourceSharingUtil resourceSharingUtil = new ResourceSharingUtil(scmService,
                repositoryItemService, serverQueryService, scdQueryService, jfsClient);
        // The number of components it shares makes this run count as a shared scan below. Its list
        // of non-shared replaced components is passed to both workspace comparisons.
        resourceSharingUtil.shareResources(scanInfo);
        scanInfo.setNumberOfComponentsShared(resourceSharingUtil.getSharedComponents().size());

        scanLog.log(NLS.bind(Messages.getCommonString("ScanService.COMPUTING_SCANNABLE_FILES"), //$NON-NLS-1$
                new Timestamp(System.currentTimeMillis())));

        // There are two comparisons. The first brings the sync workspace up to the stream head and
        // is accepted at once. The second compares the scan workspace with that updated sync
        // workspace and replaces the first report; its sync report supplies the per-component
        // incoming and outgoing change sets that the scan paths read.
        ScanWorkspaces scanWorkspaces = scanInfo.getScanWorkspaces();
        List<IComponentHandle> nonSharedReplacedComponents = resourceSharingUtil
                .getNonSharedReplacedComponents();
        // Compare metadata workspace with the stream (from last scan to stream
        // head)
        ScanWorkspaceComparisonReport report = ScanUtil.compareWorkspaces(
                scanWorkspaces.getSyncWorkspace(), scanInfo.getStream(), nonSharedReplacedComponents,
                scmService, scanLog);

        // Transfer changes in metadata workspace to scan workspace
        ScanUtil.acceptChangesToMetadataWorkspace(report, scmService, repositoryItemService);

        // Compare scan workspace and metadata workspace
        report = ScanUtil.compareWorkspaces(scanWorkspaces.getScanWorkspace(),
                scanWorkspaces.getSyncWorkspace(), nonSharedReplacedComponents, scmService, scanLog);

        if (scanInfo.isDeleteScan()) {
            scanLog.log(Messages.getCommonString("ScanService.DELETE_SCAN")); //$NON-NLS-1$
        }
        // Takes the change-set path when resources were shared, or for an UPDATE whose sync
        // workspace did not change during setup. Everything else scans all files, such as a RESET
        // without sharing or an UPDATE after the sync workspace changed. Example: UPDATE, no seed
        // stream, 0 shared components and an unchanged sync workspace gives the change-set scan.
        boolean sharedScan = scanInfo.getShareSeedStreamId() != null
                || scanInfo.getNumberOfComponentsShared() > 0;
        boolean nonInitalUpdateScan = scanInfo.getScanType() == ScanType.UPDATE
                && !scanWorkspaces.didSyncWorkspaceChange();
        if (sharedScan || nonInitalUpdateScan) {
            // Perform an incremental change set scan; this includes the
            // processing of new and deleted components.
            performChangeSetScan(scanInfo, report, updateStatisticTimer);
        } else {
            // Otherwise all the files need to be scanned
            performFullScan(scanInfo, updateStatisticTimer);
        }
        // Store the stream resource to JFS
        scanInfo.setStreamResourceIfModifiedSince(scanInfo.getStreamHelper().storeToJFS(scanInfo.isModifiedDump()));

        // Only stream-scope runs stamp the sync workspace with the update time and accept the
        // second report. Narrower scopes leave the internal workspaces as setup left them.
        if (scanInfo.getScanScope() == ScanScope.STREAM) {
            scanLog.debug("Syncronize internal workspaces"); //$NON-NLS-1$
            scmService.setWorkspaceProperty(scanWorkspaces.getSyncWorkspace(),
                    "team.enterprise.workspace.last.update.timestamp", Long.toString(System.currentTimeMillis()), null, null); //$NON-NLS-1$
            // Bring the scan workspace at the end as what is in the metadata
            // workspace
            ScanUtil.acceptChangesToMetadataWorkspace(report, scmService, repositoryItemService);
        }
        scanLog.debug("ScanService.internalPerformScan+"); //$NON-NLS-1$
    }

    /*
     * Method to perform component scans incrementally using the change sets
     * since the last stream incremental scan.
     */
    private void performChangeSetScan(ScanInfo scanInfo, ScanWorkspaceComparisonReport report, Timer updateStatisticTimer)
            throws TeamRepositoryException {
        IScanLog scanLog = scanInfo.getScanLog();
        scanLog.debug("ScanService.performUpdateScan+"); //$NON-NLS-1$
        scanLog.log(Messages.getCommonString("ScanService.UPDATE_SCAN")); //$NON-NLS-1$
        // These branches only pick a log message. Every scope then goes through the same
        // change-set logic.
        if (scanInfo.getScanScope() == ScanScope.LANGDEF) {
            scanLog.log(Messages.getCommonString("ScanService.LANG_DEF_UPDATE_SCAN")); //$NON-NLS-1$
        } else if (scanInfo.getScanScope() == ScanScope.COMPONENT) {
            scanLog.log(Messages.getCommonString("ScanService.COMPONENT_UPDATE_SCAN")); //$NON-NLS-1$
        } else if (scanInfo.getScanScope() == ScanScope.FILE) {
            scanLog.log(Messages.getCommonString("ScanService.FILE_UPDATE_SCAN")); //$NON-NLS-1$
        }

        IWorkspace stream = scanInfo.getStream();
        // The counter is always created, but every start and stop is guarded by perfLogging, which
        // was fixed when the class loaded from whether debug logging was on.
        PerfCounter pc = new PerfCounter(enterpriseLogger.getCcmLog(),
                new StringBuilder("MetadataCollectionService.updateMetadata(") //$NON-NLS-1$
                        .append(scanInfo.getStream().getName()).append(")").toString()); //$NON-NLS-1$
        if (perfLogging) {
            pc.start("calculateCUD"); //$NON-NLS-1$
        }

        // Look for changes in stream and it's components
        scanLog.debug("Processing change sets since the last scan for the stream"); //$NON-NLS-1$

        scanLog.log(Messages.getCommonString("ScanService.CHANGED_FILES")); //$NON-NLS-1$
        // The change sets handled here are those of the rebase operations
        // (rebasing the internal sync workspace to the stream, and the internal
        // scan workspace to the internal sync workspace). New stream components
        // are handled first.

        scanLog.debug(new StringBuilder("Processing ").append(report.getNewComponents().size()).append( //$NON-NLS-1$
                " new stream components").toString()); //$NON-NLS-1$

        // So we start by handling any new stream components
        List<ComponentContext> newComponentContexts = new ArrayList<ComponentContext>();

        // Components that are new to the stream are gathered whole through processComponent rather
        // than from change sets. Excluded ones are logged, and unscannable ones are skipped
        // without a message. Their file counts enter the totals before the summary push below.
        for (IComponentHandle newComponent : report.getNewComponents()) {
            if (perfLogging) {
                pc.start("processNewComponent"); //$NON-NLS-1$
            }
            if (scanInfo.isComponentExcludedFromScan(newComponent)) {
                scanLog.log(NLS.bind(Messages.getCommonString("ScanService.EXCLUDED_COMPONENT"), scanInfo //$NON-NLS-1$
                        .getExcludedComponentName(newComponent)));
            } else if (scanInfo.isComponentScannable(newComponent)) {
                ComponentContext newComponentContext = processComponent(scanInfo, newComponent);
                newComponentContexts.add(newComponentContext);
                // Increase the total number of files processed
                scanInfo.incrementTotalFilesToProcess(newComponentContext.getFiles().size());
                scanInfo.incrementComponentsProcessed();
                if (perfLogging) {
                    pc.stop("processNewComponent"); //$NON-NLS-1$
                }
            }
        }
        // update total file processed in scan result
        scdArtifactUpdateService.updateScanResultSummary(scanInfo.getScanRequests(), scanInfo.getScanSummary());
        // Progress pushes start one interval from now and repeat at that rate. With a configured 5
        // the first push comes after 5000 ms. The totals of changed components are added while the
        // timer is already running.
        long updateInterval = getProgressUpdateInterval() * SECOND;
        // create a timed timer to update the progress
        UpdateStatisticTask updateScanStatisticTask = new UpdateStatisticTask(
                scanInfo);
        updateStatisticTimer.scheduleAtFixedRate(updateScanStatisticTask, updateInterval, updateInterval);

        if (perfLogging) {
            pc.start("processChangeSets"); //$NON-NLS-1$
        }

        // Iterate over all stream components and gather the change sets from
        // both sides of the rebase operation.

        IComponentHandle[] componentHandles = scmService.getComponentsForWorkspace(
                scanInfo.getStream(), null);
        List<ComponentContext> componentContexts = new ArrayList<ComponentContext>();
        // Every stream component gets its own ComponentContext, whose file list comes only from
        // that component's change sets in the second report, not from a full folder walk.
        for (IComponentHandle componentHandle : componentHandles) {
            if (scanInfo.isComponentExcludedFromScan(componentHandle)) {
                scanLog.log(NLS.bind(Messages.getCommonString("ScanService.EXCLUDED_COMPONENT"), //$NON-NLS-1$
                        scanInfo.getExcludedComponentName(componentHandle)));
            } else if (scanInfo.isComponentScannable(componentHandle)) {

                // Listing changed files for every component on stream and
                // push that to the componentContext

                ConfigurationUtility configurationUtility = new ConfigurationUtility(
                        componentHandle, scmService, serverSideVersionedContentService, stream);
                IComponent component = (IComponent) repositoryItemService.fetchItem(
                        componentHandle, IRepositoryItemService.COMPLETE);
                ComponentContext componentContext = new ComponentContext(scanInfo, component,
                        configurationUtility, scannerService, serverSideVersionedContentService, jfsClient);
                componentContexts.add(componentContext);

                // The capacity of 2048 only presizes the list. Files from incoming and outgoing
                // change sets share this list, so a file touched by several change sets is added
                // once per change.
                List<IFileItemHandle> fileHandles = new ArrayList<IFileItemHandle>(2048);
                List<IChangeSetHandle> incomingChangeSets = report.getSyncReport().incomingChangeSets(componentHandle);
                scanLog.debug(new StringBuilder("Found ").append(incomingChangeSets.size()) //$NON-NLS-1$
                        .append(" incoming change sets for component ") //$NON-NLS-1$
                        .append(componentHandle.getItemId().getUuidValue()).toString());
                Iterator<IChangeSetHandle> incomingChangesetsIterator = incomingChangeSets.iterator();
                while (incomingChangesetsIterator.hasNext()) {
                    IChangeSet changeSet = (IChangeSet) repositoryItemService.fetchItem(
                            incomingChangesetsIterator.next(), IRepositoryItemService.COMPLETE);
                    scanLog.debug(new StringBuilder("Found ").append(changeSet.changes().size()) //$NON-NLS-1$
                            .append(" changes for change set ") //$NON-NLS-1$
                            .append(changeSet.getItemId().getUuidValue()).toString());
                    // Only changes to files with a kind other than 0 (logged as IChange.NONE) are
                    // kept. The before state is preferred, and the after state is used when there
                    // is none, as for a file the change adds. Folder changes are logged and
                    // dropped.
                    for (ListIterator<?> changes = changeSet.changes().listIterator(); changes.hasNext();) {
                        IChange change = (IChange) changes.next();
                        if (change.item() instanceof IFileItemHandle) {
                            if (change.kind() != 0) {
                                IFileItemHandle fileHandle = (IFileItemHandle) change.beforeState();
                                if (fileHandle == null) {
                                    fileHandle = (IFileItemHandle) change.afterState();
                                }
                                fileHandles.add(fileHandle);
                                scanLog.debug(new StringBuilder("Adding to fileHandles list:").append(fileHandle).toString()); //$NON-NLS-1$
                            } else {
                                scanLog.debug("Skipping change since type is IChange.NONE");
                            }
                        } else {
                            scanLog.debug("Skipping change since item is not a file");
                        }
                    }
                }
                // Applies the same selection as for incoming change sets to the change sets on the
                // other side of the comparison.
                List<IChangeSetHandle> outgoingChangeSets = report.getSyncReport().outgoingChangeSets(componentHandle);
                scanLog.debug(new StringBuilder("Found ").append(outgoingChangeSets.size()) //$NON-NLS-1$
                        .append(" outgoing change sets for component ") //$NON-NLS-1$
                        .append(componentHandle.getItemId().getUuidValue()).toString());
                Iterator<IChangeSetHandle> outgoingChangesetsIterator = outgoingChangeSets.iterator();
                while (outgoingChangesetsIterator.hasNext()) {
                    IChangeSet changeSet = (IChangeSet) repositoryItemService.fetchItem(
                            outgoingChangesetsIterator.next(), IRepositoryItemService.COMPLETE);
                    scanLog.debug(new StringBuilder("Found ").append(changeSet.changes().size()) //$NON-NLS-1$
                            .append(" changes for change set ") //$NON-NLS-1$
                            .append(changeSet.getItemId().getUuidValue()).toString());
                    for (ListIterator<?> changes = changeSet.changes().listIterator(); changes.hasNext();) {
                        IChange change = (IChange) changes.next();
                        if (change.item() instanceof IFileItemHandle) {
                            if (change.kind() != 0) {
                                IFileItemHandle fileHandle = (IFileItemHandle) change.beforeState();
                                if (fileHandle == null) {
                                    fileHandle = (IFileItemHandle) change.afterState();
                                }
                                fileHandles.add(fileHandle);
                                scanLog.debug(new StringBuilder("Adding to fileHandles list:").append(fileHandle).toString()); //$NON-NLS-1$
                            } else {
                                scanLog.debug("Skipping change since type is IChange.NONE");
                            }
                        } else {
                            scanLog.debug("Skipping change since item is not a file");
                        }
                    }
                }
                // getFiles from changelog, and then filter, and do
                // processFiles
                processFiles(componentContext, fileHandles);

                // Counts what processFiles kept for this component. This can be fewer than the
                // handles gathered, because files that are neither scannable nor marked for
                // deletion are dropped.
                scanInfo.incrementTotalFilesToProcess(componentContext.getFiles().size());
                scanInfo.incrementComponentsProcessed();
            }
        }

        if (perfLogging) {
            pc.stop("processChangeSets"); //$NON-NLS-1$
        }
        scanLog.log(NLS.bind(Messages.getCommonString("ScanService.PROCESSING_FILES"), //$NON-NLS-1$
                new Timestamp(System.currentTimeMillis())));
        // The zero check only picks the log message; the loops below still visit every context.
        if (scanInfo.getTotalFilesToProcess() > 0) {
            scanLog.log((NLS.bind(Messages.getCommonString("ScanService.SCANNING_FILES"), //$NON-NLS-1$
                    scanInfo.getTotalFilesToProcess())));
        } else {
            scanLog.log(Messages.getCommonString("ScanService.NOTHING_TO_SCAN")); //$NON-NLS-1$
        }
        // Changed components are scanned first, then new components, and removals of deleted
        // components come last, after all file scanning.
        for (ComponentContext componentContext : componentContexts) {
            if (perfLogging) {
                pc.start("scanComponentChangesets"); //$NON-NLS-1$
            }
            componentContext.scan();
            if (perfLogging) {
                pc.stop("scanComponentChangesets"); //$NON-NLS-1$
            }
        }
        for (ComponentContext componentContext : newComponentContexts) {
            if (perfLogging) {
                pc.start("scanNewComponent"); //$NON-NLS-1$
            }
            scanLog.log(NLS.bind(Messages.getCommonString("ScanService.SCANNING_NEW_ADDED_COMPONENT"), //$NON-NLS-1$
                    componentContext.getComponent().getName()));
            componentContext.scan();
            if (perfLogging) {
                pc.stop("scanNewComponent"); //$NON-NLS-1$
            }
        }

        if (report.getDeletedComponents().size() > 0) {
            scanLog.log(NLS.bind(Messages.getCommonString("ScanService.DELETING_COMPONENTS"), //$NON-NLS-1$
                    Integer.valueOf(report.getDeletedComponents().size())));
        }
        // A component gone from the stream has its references removed from the stream resource and
        // counts as processed, but no files are scanned for it.
        for (IComponentHandle deletedComponent : report.getDeletedComponents()) {
            if (perfLogging) {
                pc.start("deleteRemovedComponent"); //$NON-NLS-1$
            }
            scanLog.log(NLS.bind(Messages.getCommonString("ScanService.DELETING_COMPONENT_SCD"), //$NON-NLS-1$
                    new StringBuilder("[UUID: ").append(deletedComponent.getItemId().getUuidValue()) //$NON-NLS-1$
                            .append("]").toString())); //$NON-NLS-1$
            scanInfo.getStreamHelper().deleteComponentReferences(
                    deletedComponent.getItemId().getUuidValue());
            scanInfo.incrementComponentsProcessed();
            if (perfLogging) {
                pc.stop("deleteRemovedComponent"); //$NON-NLS-1$
            }
        }

        scanLog.debug("ScanService.performUpdateScan-"); //$NON-NLS-1$
    }

    /**
     * Scans every gathered file of the chosen components instead of only changed ones. At
     * component scope it uses the requested components, otherwise all stream components, and file
     * scope regroups its own file list. A component-scope delete scan only removes stored
     * references and never starts the progress timer.
     */
    private void performFullScan(ScanInfo scanInfo, Timer updateStatisticTimer) throws TeamRepositoryException {
        IScanLog scanLog = scanInfo.getScanLog();
        scanLog.debug("ScanService.performFullScan+"); //$NON-NLS-1$
        IWorkspace stream = scanInfo.getStream();
        // getting the component ids that should be scanned for this workspace
        IComponentHandle[] componentHandles = null;
        if (scanInfo.getScanScope() == ScanScope.COMPONENT) {
            List<Object> partsToScanList = scanInfo.getPartsToScanList();
            componentHandles = new IComponentHandle[partsToScanList.size()];
            for (int ii = 0; ii < partsToScanList.size(); ++ii) {
                componentHandles[ii] = (IComponentHandle) partsToScanList.get(ii);
            }
        } else {
            componentHandles = scmService.getComponentsForWorkspace(stream, null);
        }
        // Full Scan
        PerfCounter pc = new PerfCounter(enterpriseLogger.getCcmLog(),
                new StringBuilder("ScanService.performFullScan(") //$NON-NLS-1$
                        .append(stream.getName()).append(")").toString()); //$NON-NLS-1$

        if (scanInfo.getScanScope() == ScanScope.COMPONENT && scanInfo.isDeleteScan()) {
            for (IComponentHandle componentHandle : componentHandles) {
                if (perfLogging) {
                    pc.start("deleteComponentSCD"); //$NON-NLS-1$
                }
                // The UUID label is the fallback name when no component item comes back. Deletion
                // still proceeds, keyed by the handle's UUID.
                String componentName = new StringBuilder("[UUID: ") //$NON-NLS-1$
                        .append(componentHandle.getItemId().getUuidValue()).append("]").toString(); //$NON-NLS-1$
                IComponent component = (IComponent) repositoryItemService.fetchItem(componentHandle,
                        IRepositoryItemService.COMPLETE);
                if (component != null) {
                    componentName = component.getName();
                }
                scanLog.log(NLS.bind(Messages.getCommonString("ScanService.DELETING_COMPONENT_SCD"), componentName)); //$NON-NLS-1$
                scanInfo.getStreamHelper().deleteComponentReferences(componentHandle.getItemId().getUuidValue());
                scanInfo.incrementComponentsProcessed(); // add one to the
                // processed count
                if (perfLogging) {
                    pc.stop("deleteComponentSCD");
                }
            }
        } else {

            List<ComponentContext> componentContexts = null;
            // File scope builds contexts from the requested files only; every other scope walks
            // whole components.
            if (scanInfo.getScanScope() == ScanScope.FILE) {
                componentContexts = processFileScanList(scanInfo, pc);
            } else {
                componentContexts = processComponents(componentHandles, scanInfo, pc);
            }
            // update total file processed in scan result
            scdArtifactUpdateService.updateScanResultSummary(scanInfo.getScanRequests(), scanInfo.getScanSummary());

            // create a timed timer to update the progress
            long updateInterval = getProgressUpdateInterval() * SECOND;
            UpdateStatisticTask updateScanStatisticTask = new UpdateStatisticTask(
                    scanInfo);
            updateStatisticTimer.scheduleAtFixedRate(updateScanStatisticTask, updateInterval, updateInterval);
            scanLog.log(NLS.bind(Messages.getCommonString("ScanService.PROCESSING_FILES"), //$NON-NLS-1$
                    new Timestamp(System.currentTimeMillis())));
            // Looping over all components per stream and updating the
            // componentMetadata
            for (ComponentContext componentContext : componentContexts) {
                if (perfLogging) {
                    pc.start("updateComponentMetadata"); //$NON-NLS-1$
                }
                if (scanInfo.getScanScope() == ScanScope.LANGDEF) {
                    scanLog.log(NLS.bind(Messages.getCommonString("ScanService.SCANNING_LANG_DEF_COMPONENT"), //$NON-NLS-1$
                            componentContext.getComponent().getName()));
                } else if (scanInfo.getScanScope() == ScanScope.FILE) {
                    scanLog.log(NLS.bind(Messages.getCommonString("ScanService.SCANNING_FILE_COMPONENT"), //$NON-NLS-1$
                            componentContext.getComponent().getName()));
                } else {
                    scanLog.log(NLS.bind(Messages.getCommonString("ScanService.SCANNING_COMPONENT"), //$NON-NLS-1$
                            componentContext.getComponent().getName()));
                }
                componentContext.scan(); // The files were retrieved in the process files method.
                if (perfLogging) {
                    pc.stop("updateComponentMetadata"); //$NON-NLS-1$
                }
            }
        }
        scanLog.debug("ScanService.performFullScan-"); //$NON-NLS-1$
    }

    /**
     * Groups the requested file items by the stream component each belongs to, creating one
     * ComponentContext per component on first sight. It then runs processFiles for each
     * non-excluded component with just its requested files. Contexts come from a HashMap, so their
     * order need not follow the request order.
     */
    private List<ComponentContext> processFileScanList(ScanInfo scanInfo, PerfCounter pc)
            throws TeamRepositoryException {
        Assert.isTrue(scanInfo.getScanScope() == ScanScope.FILE);
        Assert.isNotNull(scanInfo.getPartsToScanList());
        IScanLog scanLog = scanInfo.getScanLog();
        Map<IComponentHandle, ComponentContext> componentContexts = new HashMap<IComponentHandle, ComponentContext>();
        Map<IComponentHandle, List<IFileItemHandle>> fileHandleMap = new HashMap<IComponentHandle, List<IFileItemHandle>>();
        for (Object obj : scanInfo.getPartsToScanList()) {
            IFileItem file = (IFileItem) obj;
            IComponentHandle componentHandle = ScdServiceUtil.getComponentForFile(
                    scanInfo.getStream(), file, file.getName(), this.scmService);
            // A file whose component cannot be found counts both as a file to process and as
            // skipped, so the totals still cover every requested file. For example, with 3
            // requested files and 1 unresolved, that one adds 1 to the total and 1 to skipped.
            if (componentHandle == null) {
                scanInfo.getScanLog().warn(
                        NLS.bind(Messages
                                .getCommonString("ScanService.UNABLE_TO_RETRIEVE_COMPONENT_FOR_FILE"), //$NON-NLS-1$
                                new Object[] {
                                file.getName(), scanInfo.getStream().getName(), "0" })); //$NON-NLS-1$
                scanInfo.incrementTotalFilesToProcess(1);
                scanInfo.incrementFilesSkipped();
                continue;
            }
            // Per-component lists are created on demand. A file item is itself a file handle, so
            // it is stored directly.
            List<IFileItemHandle> fileHandles = fileHandleMap.get(componentHandle);
            if (fileHandles == null) {
                fileHandles = new ArrayList<IFileItemHandle>();
                fileHandleMap.put(componentHandle, fileHandles);
            }
            fileHandles.add(file);
            ComponentContext componentContext = componentContexts.get(componentHandle);
            if (componentContext == null) {
                ConfigurationUtility configurationUtility = new ConfigurationUtility(
                        componentHandle, scmService, serverSideVersionedContentService, scanInfo.getStream());
                IComponent component = (IComponent) repositoryItemService.fetchItem(componentHandle,
                        IRepositoryItemService.COMPLETE);
                componentContext = new ComponentContext(scanInfo, component, configurationUtility,
                        scannerService, serverSideVersionedContentService, jfsClient);
                componentContexts.put(componentHandle, componentContext);
            }
        }
        for (ComponentContext componentContext : componentContexts.values()) {
            if (scanInfo.isComponentExcludedFromScan(componentContext.getComponentHandle())) {
                scanLog.log(NLS.bind(Messages.getCommonString("ScanService.EXCLUDED_COMPONENT"), //$NON-NLS-1$
                        scanInfo.getExcludedComponentName(componentContext.getComponentHandle())));
            } else {
                processFiles(componentContext, fileHandleMap.get(componentContext.getComponentHandle()));
                // Increase the total number of files processed
                scanInfo.incrementTotalFilesToProcess(componentContext.getFiles().size());
                scanInfo.incrementComponentsProcessed();
            }
        }
        return new ArrayList<ComponentContext>(componentContexts.values());
    }

    /**
     * Builds one fully gathered ComponentContext per non-excluded handle, in array order, updating
     * the component and file counters. Both the full scan and the language-definition dump call
     * it.
     */
    private List<ComponentContext> processComponents(IComponentHandle[] componentHandles, ScanInfo scanInfo,
            PerfCounter pc) throws TeamRepositoryException {
        IScanLog scanLog = scanInfo.getScanLog();
        List<ComponentContext> componentContexts = new ArrayList<ComponentContext>();
        for (IComponentHandle componentHandle : componentHandles) {
            if (scanInfo.isComponentExcludedFromScan(componentHandle)) {
                scanLog.log(NLS.bind(Messages.getCommonString("ScanService.EXCLUDED_COMPONENT"), //$NON-NLS-1$
                        scanInfo.getExcludedComponentName(componentHandle)));
            } else {
                if (perfLogging) {
                    pc.start("processComponent"); //$NON-NLS-1$
                }
                ComponentContext componentContext = processComponent(scanInfo, componentHandle);
                componentContexts.add(componentContext);
                scanInfo.incrementComponentsProcessed(); // add one to the processed count
                scanInfo.incrementTotalFilesToProcess(componentContext.getFiles().size());
                if (perfLogging) {
                    pc.stop("processComponent"); //$NON-NLS-1$
                }
            }
        }
        return componentContexts;
    }

    /**
     * Creates the context for one component in the stream's configuration and fills it with every
     * file reachable from the component root. When the root yields no child map (null), the
     * context comes back with no files.
     */
    private ComponentContext processComponent(ScanInfo scanInfo, IComponentHandle componentHandle)
            throws TeamRepositoryException {
        IWorkspace stream = scanInfo.getStream();
        scanInfo.getScanLog().debug(new StringBuilder("Stream = ").append(stream.getName()) //$NON-NLS-1$
                .append(" componentId = ").append(componentHandle.getItemId().getUuidValue()).toString()); //$NON-NLS-1$
        ConfigurationUtility configurationUtility = new ConfigurationUtility(
                componentHandle, scmService, serverSideVersionedContentService, stream);
        IComponent component = (IComponent) repositoryItemService.fetchItem(componentHandle,
                IRepositoryItemService.COMPLETE);
        ComponentContext componentContext = new ComponentContext(scanInfo, component,
                configurationUtility, scannerService, serverSideVersionedContentService, jfsClient);
        Map<String, IVersionableHandle> childrenMap = configurationUtility.childEntriesForRoot();
        if (childrenMap != null) {
            List<IFileItemHandle> fileHandles = new ArrayList<IFileItemHandle>(2048);
            gatherFilesFromFolders(componentContext, childrenMap, fileHandles);
            processFiles(componentContext, fileHandles);
        }
        return componentContext;
    }

    /**
     * Recursively visits the folders for this component in search of files
     *
     * @param componentContext
     *            the component context
     * @param childrenMap
     *            the map of child folders
     * @param files
     *            the list the found files are added to
     * @throws TeamRepositoryException
     */
    private void gatherFilesFromFolders(ComponentContext componentContext,
            Map<String, IVersionableHandle> childrenMap, List<IFileItemHandle> files) throws TeamRepositoryException {
        // Fetches all children of one folder in a single call, then recurses into each subfolder,
        // so the recursion depth equals the folder nesting depth. Items that are neither folders
        // nor files are ignored.
        List<IVersionable> children = componentContext.getConfigurationUtility().fetchCompleteItems(
                new ArrayList<IVersionableHandle>(childrenMap.values()));
        for (IVersionable v : children) {
            if (v instanceof IFolderHandle) {
                Map<String, IVersionableHandle> map = componentContext.getConfigurationUtility().childEntries(
                        (IFolderHandle) v);
                gatherFilesFromFolders(componentContext, map, files);
            } else if (v instanceof IFileItemHandle) {
                files.add((IFileItemHandle) v);
            }
        }
    }

    /**
     * Decides for each file whether it enters the context, to be scanned or deleted. Paths and
     * complete items are derived from the same handle list and paired by index, so
     * fetchCompleteItems must return items in the order of files.
     */
    private void processFiles(ComponentContext componentContext, List<IFileItemHandle> files)
            throws TeamRepositoryException {
        ScanInfo scanInfo = componentContext.getScanInfo();

        // Before we process the files, make sure we haven't been cancelled
        // (don't want to spend time processing the rest of files - avoids
        // having various checks of the cancelation status when processing
        // the files or for some operations).

        scanInfo.getCancelledScanChecker().terminateIfCancelled();

        String[] filePaths = ScanUtil.calculateFilePaths(
                files.toArray(new IVersionableHandle[files.size()]),
                componentContext.getConfigurationUtility(), scmService);
        List<IVersionable> fileItems = componentContext.getConfigurationUtility().fetchCompleteItems(files);
        for (int ii = 0; ii < fileItems.size(); ++ii) {
            IFileItem fileItem = (IFileItem) fileItems.get(ii);
            String filePath = filePaths[ii];
            ILanguageDefinition langDef = scanInfo.getLanguageDefinition(fileItem, fileItem.getName());
            // A file is marked for deletion when its item is missing, its name is empty, or its
            // language definition is flagged for deletion. Such files enter the context even when
            // not scannable. Example: an unscannable file with an ordinary definition is dropped,
            // while the same file under a flagged definition is added with Delete = true.
            boolean delete = fileItem == null || fileItem.getName().isEmpty()
                    || scanInfo.isDeleteLangDef(langDef);
            // Scanning needs both the file and its language definition to be scannable.
            boolean shouldScan = (scanInfo.isFileScannable(fileItem) && scanInfo.isLDScannable(langDef));
            ScanFileDesc sfd = new ScanFileDesc(fileItem, filePath, delete);
            sfd.setLanguageDefinition(langDef);
            if (shouldScan || delete) {
                componentContext.putFile(sfd);
                // The debug line falls back to the item UUID when no path could be computed.
                scanInfo.getScanLog().debug(new StringBuilder("Adding file ") //$NON-NLS-1$
                        .append(filePath != null ? filePath : fileItem.getItemId().getUuidValue())
                        .append(" Delete = ").append(delete) //$NON-NLS-1$
                        .append(" langDef = ") //$NON-NLS-1$
                        .append(sfd.getLanguageDefinition() != null ? sfd.getLanguageDefinition().getName()
                                : "null").toString()); //$NON-NLS-1$
            }
        }
    }

    /**
     * Runs only after a real scan. If storing the stream resource produced a modification marker,
     * a query is sent with it and its results are discarded; with no marker nothing is queried. A
     * failure becomes a warning, so the run ends WARNING rather than ERROR.
     */
    private void internalVerifyIndexing(ScanInfo scanInfo) {
        IScanLog scanLog = scanInfo.getScanLog();
        scanLog.debug("ScanService.internalVerifyIndexing+"); //$NON-NLS-1$
        scanLog.log(NLS.bind(Messages.getCommonString("ScanService.UPDATING_INDEXES"), //$NON-NLS-1$
                new Timestamp(System.currentTimeMillis())));
        try {
            String ifModifiedSince = scanInfo.getStreamResourceIfModifiedSince();
            scanLog.debug(new StringBuilder("ifModifiedSince = ").append(ifModifiedSince).toString()); //$NON-NLS-1$
            if (ifModifiedSince != null) {
                makeJfsQueryUtil(scanInfo).performSELECTQuery(getDummyQuery(), null, ifModifiedSince);
            }
        } catch (Exception e) {
            // We don't fail because there really wasn't anything wrong with the
            // scan which is the topic. So we just log it as a warning and
            // flag the warnings issues flag.
            scanLog.warn(Messages.getCommonString("ScanService.ERROR_UPDATING_INDEXES"), e); //$NON-NLS-1$
            scanInfo.setWarningsIssued(true);
        }
        scanLog.debug("ScanService.internalVerifyIndexing-"); //$NON-NLS-1$
    }

    /**
     * A delete scan is allowed only as a RESET at language-definition or component scope, and
     * seed-stream sharing only as a RESET at stream scope. Example: a delete with UPDATE at
     * component scope fails the first check because the type is not RESET.
     */
    private void validateScanOptions(ScanInfo scanInfo) throws TeamRepositoryException {
        if (scanInfo.isDeleteScan() && (scanInfo.getScanType() != ScanType.RESET ||
                (scanInfo.getScanScope() != ScanScope.LANGDEF && //
                 scanInfo.getScanScope() != ScanScope.COMPONENT))) {
            throw new TeamRepositoryException(Messages.getCommonString("ScanService.INVALID_DELETE_ARG")); //$NON-NLS-1$
        }
        if (scanInfo.getShareSeedStreamId() != null
                && (scanInfo.getScanType() != ScanType.RESET || scanInfo.getScanScope() != ScanScope.STREAM)) {
            throw new TeamRepositoryException(Messages.getCommonString("ScanService.INVALID_SHARE_ARG")); //$NON-NLS-1$
        }
        // A delete scan cannot be combined with sharing from a seed stream
        if (scanInfo.isDeleteScan() && scanInfo.getShareSeedStreamId() != null) {
            throw new TeamRepositoryException(Messages.getCommonString("ScanService.INVALID_ARG_COMBINATION")); //$NON-NLS-1$
        }
    }

    /**
     * Writes stored metadata to the scan log without changing it, using a StreamHelper built here
     * with the reset flag false. By scope it dumps the stream resource plus every component, the
     * requested components, the raw metadata of each file at language-definition scope, or that of
     * each requested file.
     */
    private void dumpToLog(ScanInfo scanInfo) throws TeamRepositoryException {
        IWorkspace stream = scanInfo.getStream();
        StreamHelper streamHelper = new StreamHelper(stream.getItemId().getUuidValue(), jfsClient,
                makeJfsQueryUtil(scanInfo), jpiMappingService, scanInfo.getScanLog(),
                getComponentResourceMaxSize(), false);
        PerfCounter pc = new PerfCounter(enterpriseLogger.getCcmLog(),
                new StringBuilder("ScanService.dumpToLog(").append(stream.getName()) //$NON-NLS-1$
                        .append(")").toString()); //$NON-NLS-1$
        if (scanInfo.getScanScope() == ScanScope.STREAM) {
            scanInfo.getScanLog().log(NLS.bind(Messages.getCommonString("ScanService.STREAM_SCD_DUMP"), //$NON-NLS-1$
                    scanInfo.getStream().getName()));
            streamHelper.dumpToLog();
            IComponentHandle[] componentHandles = scmService
                    .getComponentsForWorkspace(stream, null);
            // A component with no stored data yields no helper and is skipped.
            for (IComponentHandle componentHandle : componentHandles) {
                ComponentHelper componentHelper = streamHelper.openComponent(componentHandle
                        .getItemId().getUuidValue());
                if (componentHelper != null) {
                    componentHelper.dumpToLog();
                }
            }
        } else if (scanInfo.getScanScope() == ScanScope.COMPONENT) {
            // only dump the components
            scanInfo.getScanLog().log(Messages.getCommonString("ScanService.COMPONENT_DUMP")); //$NON-NLS-1$
            scanInfo.logPartsToScanList();
            List<Object> partsToScanList = scanInfo.getPartsToScanList();
            IComponentHandle[] componentHandles = new IComponentHandle[partsToScanList.size()];
            for (int ii = 0; ii < partsToScanList.size(); ++ii) {
                componentHandles[ii] = (IComponentHandle) partsToScanList.get(ii);
            }
            for (IComponentHandle componentHandle : componentHandles) {
                ComponentHelper componentHelper = streamHelper.openComponent(componentHandle
                        .getItemId().getUuidValue());
                if (componentHelper != null) {
                    componentHelper.dumpToLog();
                }
            }
        } else if (scanInfo.getScanScope() == ScanScope.LANGDEF) {
            // only dump the files of specified language definition
            scanInfo.getScanLog().log(Messages.getCommonString("ScanService.LANG_DEF_DUMP")); //$NON-NLS-1$
            scanInfo.logPartsToScanList();
            IComponentHandle[] componentHandles = scmService
                    .getComponentsForWorkspace(stream, null);
            // File selection reuses processComponents, so the dump covers the files a
            // language-definition scan would, and the ScanInfo counters are incremented as a side
            // effect. Cancellation is checked before each file.
            List<ComponentContext> componentContexts = processComponents(componentHandles, scanInfo,
                    pc);
            // Loop over all files per component and log their raw metadata
            for (ComponentContext componentContext : componentContexts) {
                String componentId = componentContext.getComponentHandle().getItemId()
                        .getUuidValue();
                ComponentHelper componentHelper = streamHelper.openComponent(componentId);
                for (Iterator<ScanFileDesc> fileDescs = componentContext.getFiles().values()
                        .iterator(); fileDescs.hasNext();) {
                    scanInfo.getCancelledScanChecker().terminateIfCancelled();
                    ScanFileDesc fileDesc = fileDescs.next();
                    String metadata = componentHelper.getRawFileMetadata(fileDesc.getFileItem()
                            .getItemId().getUuidValue());
                    if (metadata != null) {
                        scanInfo.getScanLog().log(metadata);
                    }
                }
            }
        } else if (scanInfo.getScanScope() == ScanScope.FILE) {
            // only dump the file list
            scanInfo.getScanLog().log(Messages.getCommonString("ScanService.FILE_DUMP")); //$NON-NLS-1$
            scanInfo.logPartsToScanList();
            List<Object> partsToScanList = scanInfo.getPartsToScanList();
            IFileItem[] fileItems = new IFileItem[partsToScanList.size()];
            for (int ii = 0; ii < partsToScanList.size(); ++ii) {
                fileItems[ii] = (IFileItem) partsToScanList.get(ii);
                // Each file's component is resolved again. An unresolved file is warned about and
                // skipped, and unlike in processFileScanList it is not counted.
                IComponentHandle componentHandle = ScdServiceUtil.getComponentForFile(
                        scanInfo.getStream(), fileItems[ii], fileItems[ii].getName(), this.scmService);
                if (componentHandle == null) {
                    scanInfo.getScanLog().warn(
                            NLS
                                    .bind(
                                            Messages
                                                    .getCommonString("ScanService.UNABLE_TO_RETRIEVE_COMPONENT_FOR_FILE"), //$NON-NLS-1$
                                            new Object[] {
                                                    fileItems[ii].getName(), scanInfo.getStream().getName(), "0" })); //$NON-NLS-1$
                    continue;
                }
                ComponentHelper componentHelper = scanInfo.getStreamHelper()
                        .openComponent(componentHandle.getItemId().getUuidValue());
                String metadata = componentHelper.getRawFileMetadata(fileItems[ii].getItemId()
                        .getUuidValue());
                if (metadata != null) {
                    scanInfo.getScanLog().log(metadata);
                }
            }
        }
    }

    /**
     * Turns ScanInfo's constructor status into behaviour. An ERROR status throws, wrapping the
     * first recorded exception if there is one, or else after logging each error message. Any
     * other non-OK status only logs its warnings, and the scan continues.
     */
    private void checkInitializationStatus(ScanInfo scanInfo) throws TeamRepositoryException {
        Status scanInfoStatus = scanInfo.getConstructorStatus();
        if (!scanInfoStatus.isOK()) {
            if (scanInfoStatus.getStatus() == ScanStatus.ERROR) {
                // If there is an exception, throw it.
                if (!scanInfoStatus.getExceptions().isEmpty()) {
                    throw new TeamRepositoryException((Throwable) scanInfoStatus.getExceptions().iterator()
                            .next());
                }
                // otherwise do as best as you can.
                for (Iterator<String> errors = scanInfoStatus.getErrors().iterator(); errors
                        .hasNext();) {
                    scanInfo.getScanLog().error(errors.next());
                }
                throw new TeamRepositoryException("Errors occurred during scan initialization."); //$NON-NLS-1$
            } else {
                // Anything else we are happy to issue a warning for.
                for (Iterator<String> warnings = scanInfoStatus.getWarnings().iterator(); warnings
                        .hasNext();) {
                    scanInfo.getScanLog().warn(warnings.next());
                }
            }
        }
    }

    /**
     * Builds a SPARQL SELECT on a property named noSuchProperty. internalVerifyIndexing sends it
     * only for the call with its modification marker and never reads its rows.
     */
    private String getDummyQuery() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("PREFIX scm: <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/> \n"); //$NON-NLS-1$
        buffer.append("SELECT ?prop \n"); //$NON-NLS-1$
        buffer.append("WHERE { \n"); //$NON-NLS-1$
        buffer.append("  ?resource scm:noSuchProperty ?prop. \n"); //$NON-NLS-1$
        buffer.append("}\n"); //$NON-NLS-1$

        return buffer.toString();
    }

    /**
     * Selects distinct ComponentFragment resources whose modification time is not later than that
     * of some StreamDirectory and that no resource references through scm:fragment. The OPTIONAL
     * match combined with the !bound filter keeps only rows where that reference is absent.
     */
    private String getOrphanedFragmentQuery() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("PREFIX dc: <http://purl.org/dc/terms/> \n"); //$NON-NLS-1$
        buffer.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> \n"); //$NON-NLS-1$
        buffer.append("PREFIX scm: <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/> \n"); //$NON-NLS-1$
        buffer.append("PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> \n"); //$NON-NLS-1$
        buffer.append("SELECT DISTINCT ?fragment \n"); //$NON-NLS-1$
        buffer.append("WHERE {\n"); //$NON-NLS-1$
        buffer.append(" {\n"); //$NON-NLS-1$
        buffer.append("  ?any rdf:type scm:StreamDirectory.\n"); //$NON-NLS-1$
        buffer.append("  ?any dc:modified ?modified.\n"); //$NON-NLS-1$
        buffer.append(" }\n"); //$NON-NLS-1$
        buffer.append(" ?fragment rdf:type scm:ComponentFragment.\n"); //$NON-NLS-1$
        buffer.append(" ?fragment dc:modified ?modified2.\n"); //$NON-NLS-1$
        buffer.append(" FILTER ( ?modified2 <= xsd:dateTime(?modified))\n"); //$NON-NLS-1$
        buffer.append(" OPTIONAL {?any2 scm:fragment ?fragment }\n"); //$NON-NLS-1$
        buffer.append(" FILTER ( !bound(?any2) ) .\n"); //$NON-NLS-1$
        buffer.append("}"); //$NON-NLS-1$
        return buffer.toString();
    }

    /**
     * Obtain exclusive lock for scan
     *
     * @return the acquired object or null if busy
     */
    @Override
    public final Object obtainScanLock(IScanConfigurationHandle scanConfigurationHandle) {
        // The check and the insert happen together under the map's monitor, so two concurrent
        // callers for one configuration cannot both get a token. The first gets a new object, and
        // later callers get null until releaseScanLock removes the key.
        Object object = null;
        synchronized (lockMap) {
            if (!lockMap.containsKey(scanConfigurationHandle.getItemId())) {
                object = new Object();
                lockMap.put(scanConfigurationHandle.getItemId(), object);
            }
        }
        return object;
    }

    /**
     * Release the scan lock
     *
     * @return returns the released lock object, else null if there was no lock
     */
    @Override
    public final Object releaseScanLock(IScanConfigurationHandle scanConfigurationHandle) {
        Object object = null;
        synchronized (lockMap) {
            // Releasing a configuration that holds no lock returns null and changes nothing, which
            // is why scan() can release unconditionally at the end.
            object = lockMap.remove(scanConfigurationHandle.getItemId());
        }
        return object;
    }

    /**
     * Creates a JFS query client using the indexing timeout of the scan.
     *
     * @param scanInfo
     *            the scan info
     * @return the query client
     */
    private JfsQueryUtil makeJfsQueryUtil(ScanInfo scanInfo) {
        // Each call builds a new query client with this run's indexing timeout, whereas jfsClient
        // is shared across runs.
        scanInfo.getScanLog().debug(
                new StringBuilder("indexingTimeout = ").append(scanInfo.getIndexingTimeout()) //$NON-NLS-1$
                        .toString());
        return JfsQueryUtil.makeDefaultClient(this, "com.ibm.team.enterprise.dependencyMetadata", //$NON-NLS-1$
                scanInfo.getIndexingTimeout());
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.enterprise.scd.internal.service.IScanService#getComponentResourceMaxSize()
     */
    @Override
    public long getComponentResourceMaxSize() {
        // Read from configuration on each call. The value reaches ScanInfo and every StreamHelper
        // built in this class.
        return getLongConfigProperty("ScanService.resourceMaxSize"); //$NON-NLS-1$
    }

    /**
     * The interval is in seconds between progress pushes. A zero or negative setting falls back to
     * DEFAULT_DELAY, so 0 gives 3 and the timer fires every 3000 ms.
     */
    public long getProgressUpdateInterval() {
        long delay = getLongConfigProperty("ScanService.progressUpdateInterval"); //$NON-NLS-1$
        if (delay > 0) {
            return delay;
        } else {
            return UpdateStatisticTask.DEFAULT_DELAY;
        }
    }

    /**
     * TimedTask to update scan progress
     *
     */
    class UpdateStatisticTask extends TimerTask {

        /**
         * Fallback progress interval, in seconds.
         */
        protected static final int DEFAULT_DELAY = 3;

        private ScanInfo scanInfo;

        public UpdateStatisticTask(ScanInfo scanInfo) {
            this.scanInfo = scanInfo;
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {
            // The update runs under a duplicated service context that impersonates the
            // administrator contributor record. The thread's previous context is put back in
            // finally on every exit.
            TeamServiceContext tc = TeamServiceContext.duplicateContext();
            tc.setImpersonatingUser(true);
            tc.setContributorRecordUUID(ContributorRecord.ADMIN_UUID);
            TeamServiceContext savedContext = TeamServiceContext.setCurrent(tc);

            try {
                // Writes only when the counters changed since the last push. If the write throws,
                // the flag is not reset, so the next tick retries with the summary current at that
                // time.
                if (scanInfo.isScanSummaryChanged()) {
                    scdArtifactUpdateService.updateScanResultSummary(scanInfo.getScanRequests(),
                            scanInfo.getScanSummary());
                    scanInfo.resetScanSummaryChangedFlag();
                }
            } catch (TeamRepositoryException re) {
                return; // ignore and return
            } finally {
                TeamServiceContext.setCurrent(savedContext);
            }
        }
    };

    /**
     * Upload the log content as scan result contribution to jazz repository
     *
     * @param scanInfo
     * @throws IOException
     * @throws TeamRepositoryException
     */
    private void publishLog(ScanInfo scanInfo) throws IOException, TeamRepositoryException {
        enter("publishLog"); //$NON-NLS-1$
        IScanLog scanLog = scanInfo.getScanLog();
        // Only a log that also implements IScanAttachment has content to upload. Its bytes are
        // taken once, stored as separate content for each request, and attached to that request's
        // result.
        if (scanLog instanceof IScanAttachment) {
            IScanAttachment attachment = (IScanAttachment) scanLog;
            byte[] bytes = attachment.getContent();
            for (IScanRequest scanRequest : scanInfo.getScanRequests()) {
                // fetch the scan result
                IScanResult scanResult = (IScanResult) repositoryItemService.fetchItem(
                        scanRequest.getScanResult(), IRepositoryItemService.COMPLETE);
                // craete scan result contribution of type log
                IScanResultContribution logContribution = ScdFactory.eINSTANCE
                        .createScanResultContribution();
                // The label is scan- plus the result's start time plus .log; a start time of 12345
                // gives scan-12345.log.
                logContribution.setLabel(
                        new StringBuilder("scan-") //$NON-NLS-1$
                                .append(scanResult.getScanStartTime()).append(".log").toString()); //$NON-NLS-1$

                IContent logContent = storeContent(bytes);
                logContribution.setContributionData(logContent);
                enterpriseLogger.debug(NLS.bind(
                        Messages.getCommonString("ScanService.UPDATING_SCAN_RESULT_WITH_LOG"), //$NON-NLS-1$
                        scanResult.getLabel(), logContribution.getLabel()));
                scdArtifactUpdateService.updateScanResultScanLog(scanRequest, logContribution);

            }
        }
        exit("publishLog"); //$NON-NLS-1$
    }

    private IContent storeContent(byte[] bytes) throws IOException, TeamRepositoryException {
        enterpriseLogger.debug("Publishing scan log."); //$NON-NLS-1$
        // The bytes are read once to compute the hash, then the stream is rewound.
        // ByteArrayInputStream.reset() returns to the mark, which is position 0 when no mark was
        // set, so the whole content is stored with its exact length.
        InputStream is = new ByteArrayInputStream(bytes);
        HashCode hashCode = HashCode.createHashCode(is);
        is.reset();

        return contentService.storeContent3(
                "text/plain", //$NON-NLS-1$
                "UTF-8", //$NON-NLS-1$
                LineDelimiter.LINE_DELIMITER_NONE,
                is,
                bytes.length,
                null, hashCode);
    }

}
