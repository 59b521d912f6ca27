/*
 * Computes, on the server, what a dependency build must rebuild and prepares the build agent's
 * commands. Request properties become flags and a property map; changed files come from comparing
 * snapshots, workspaces or baselines, and are then widened into DIRECT, INDIRECT, SCD, USER_SCD
 * and INDIRECT_PREV impacts before analysis runs. The expected call order is computeRequestChanges
 * or computeChanges, then computeImpacts, then performAnalysis, each taking the previous step's
 * report. All per-request state lives in those mutable report objects and the inherited services.
 * A separate path uses canPreprocessingBeReused to decide whether an earlier result can be reused,
 * which tryAndReusePreprocessing requires before returning commands, while generatePreprocess,
 * generateBuildReport and archiveBuildMaps produce and publish results.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service;

import com.ibm.icu.util.Calendar;
import com.ibm.rational.brinonix.buildagent.service.BFACmdBlockType;
import com.ibm.rational.brinonix.buildagent.service.BuildAgentCmdBlock;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildDefinitionInstance;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.build.internal.common.helper.BuildLabelHelper;
import com.ibm.team.build.internal.service.PropertyVariableHelper;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMapHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;
import com.ibm.team.enterprise.build.common.IBuildUtility;
import com.ibm.team.enterprise.build.common.IDeletedBuildableFile;
import com.ibm.team.enterprise.build.common.IDeletedOutputFile;
import com.ibm.team.enterprise.build.common.buildreport.BuildReportGenerator;
import com.ibm.team.enterprise.build.common.util.DeleteFilesUtils;
import com.ibm.team.enterprise.build.preprocess.common.IEntepriseBuildPreprocessRequest;
import com.ibm.team.enterprise.build.preprocess.common.IEntepriseBuildPreprocessRequest.RequestFlag;
import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildAnalysisReport;
import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildChangesReport;
import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildImpactsReport;
import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildImpactsReport.ImpactType;
import com.ibm.team.enterprise.build.preprocess.docs.reader.BuildComponentsReader;
import com.ibm.team.enterprise.build.preprocess.docs.reader.EntepriseBuildDocsReader;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableFileDesc2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubset2;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetUtil;
import com.ibm.team.enterprise.common.EnterpriseThreadCache;
import com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity;
import com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessRegistry;
import com.ibm.team.enterprise.internal.build.preprocess.analyzer.EnterpriseBuildAnalyzer;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildCapabilitiesUtil;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildComponents;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildComponentsUtil;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.DownloadPublisher;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.PreProcessBuildResult;
import com.ibm.team.enterprise.services.common.utils.ConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.IConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.SourceControlUtility;
import com.ibm.team.enterprise.services.common.utils.Utils;
import com.ibm.team.enterprise.services.common.utils.VersionableCacheUtility;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.osgi.util.NLS;
import org.xml.sax.SAXException;

/**
 * Builds on AbstractPreprocessService, whose service fields (fScmService, fQueryService,
 * fRepositoryItemService and the others used here) and enter/exit tracing are used throughout. The
 * class itself keeps no per-request state: only the static abandoned-check interval and the report
 * file names.
 */
public class EnterpriseBuildPreprocessService extends AbstractPreprocessService {

    /**
     * Minimum gap in milliseconds between two repository fetches in checkAbandoned for one
     * request; with 5000 a long run polls the build state at most once every five seconds. It is
     * static but not final, so one value is shared by every instance.
     */
    private static long FREQUENCY_OF_ABANDONED_BUILD_CHECKS = 5000;

    private static final String BUILD_REPORT_PREFIX = "buildReport"; //$NON-NLS-1$
    private static final String XML_EXTENSION = ".xml"; //$NON-NLS-1$
    /**
     * Resolves to buildReport.xml; the prefix and extension are also passed separately to
     * File.createTempFile in generateBuildReport, so the temporary file and the published name
     * share base and suffix.
     */
    private static final String BUILD_REPORT_XML = BUILD_REPORT_PREFIX + XML_EXTENSION;

    /**
     * Entry point taking a raw build request. The request is wrapped by
     * preProcessRequestForChanges and cast to EnterpriseBuildChangesReport, so that factory must
     * return this concrete type or the cast throws ClassCastException before any change gathering;
     * the rest is the same pipeline that computeRequestChanges uses.
     */
    public IEnterpriseBuildChangesReport computeChanges(IBuildRequest buildRequest) throws TeamRepositoryException {
        try {
            enter("computeChanges"); //$NON-NLS-1$
            IEntepriseBuildPreprocessRequest request = EnterpriseBuildPreprocessRequest.preProcessRequestForChanges(buildRequest);
            EnterpriseBuildChangesReport report = (EnterpriseBuildChangesReport) request;
            return computeRequestChangesInternal(report);
        } finally {
            exit("computeChanges"); //$NON-NLS-1$
        }
    }

    /**
     * Adds files that must be rebuilt whatever changed, all recorded with reason ALWAYS_BUILD. It
     * is called from the finally block of computeRequestChangesInternal, so it runs even after the
     * early returns there. A full team build skips everything because every file is rebuilt
     * anyway; otherwise extension files are gathered, then always-build files of the buildable
     * subset (only for a subset build that is not a full build), then the mandatory subset.
     */
    private void gatherListOfAlwaysBuildFiles(EnterpriseBuildChangesReport report) throws TeamRepositoryException {
        enter("gatherListOfAlwaysBuildFiles");
        try {
            if (report.isFullTeamBuild()) {
                logger.debug("Do not need to gather always build files because we are rebuilding everything"); //$NON-NLS-1$
                return;
            }
            // Runs before the subset loops below; any file it records as changed is then skipped
            // by their membership check.
            gatherListOfFilesFromExtensions(report);
            if (report.isSubsetBuild() && !report.isFullBuild()) {
                // Add any files from the buildable subset that have the always_build but are not already in the list of changed files.

                List<IBuildableFileDesc2> subsetFiles = report.getSubset() == null ? null : report.getSubset().getBuildableFileDescs();
                if (subsetFiles != null && !subsetFiles.isEmpty()) {
                    Map<String, IComponentHandle> componentMap = new HashMap<String, IComponentHandle>();
                    for (IBuildableFileDesc2 buildableFileDesc : subsetFiles) {
                        if (buildableFileDesc.isAlwaysBuild()) {
                            // Only the file's UUID is taken from the descriptor; the versionable
                            // is resolved afresh from the report's workspace below, so the
                            // workspace state of the file is what gets recorded.
                            UUID buildableFileItemUUID = buildableFileDesc.getFileItem().getItemId();
                            // Files already in the changed list keep the change reason they
                            // already have, so a changed always-build file is recorded once, under
                            // its first reason.
                            if (!report.getAllChangedFilesUUID().contains(buildableFileItemUUID)) {
                                IComponentHandle component = componentMap.get(buildableFileDesc.getComponent().getItemId());
                                if (component == null) {
                                    component = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(buildableFileDesc.getComponent().getItemId(), null);
                                    componentMap.put(buildableFileDesc.getComponent().getItemId().getUuidValue(), component);
                                }
                                // The configuration is scoped to one component in the report's
                                // workspace; VersionableCacheUtility resolves the file item handle
                                // against it to get the file's state there.
                                IConfigurationUtility configuration = new ConfigurationUtility(component, fScmService, fServerSideVersionedContentService,
                                        report.getWorkspace());
                                IVersionable v = VersionableCacheUtility.getVersionableCacheUtility().fetchVersionable(configuration,
                                        (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(buildableFileItemUUID, null));

                                // A null versionable means the file could not be resolved in this
                                // configuration; such entries are dropped without logging.
                                if (v != null) {
                                    // ALWAYS_BUILD is the reason computeImpactedFiles later reads
                                    // back to add these files as direct impacts.
                                    report.addChangedFile(v, component.getItemId(), IEnterpriseBuildChangesReport.FileChangeReason.ALWAYS_BUILD);
                                    logger.debug(new StringBuilder("Adding ").append(v.getName()).append(" (") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                            .append(v.getItemId()).append(") to the list of always build programs").toString()); //$NON-NLS-1$
                                }
                            }
                        }
                    }
                }
            }
            // The mandatory subset is processed for every build that reached this point, subset or
            // not, full or not; only the full team build return above bypasses it.
            gatherMandatorySubsetFiles(report);
        } finally {
            exit("gatherListOfAlwaysBuildFiles");
        }
    }

    /**
     * Adds the files of the mandatory subset, if defined, that are not already
     * in the list of changed files as always build files.
     */
    private void gatherMandatorySubsetFiles(EnterpriseBuildChangesReport report) throws TeamRepositoryException {
        enter("gatherMandatorySubsetFiles");
        // No mandatory subset, or one with no files, leaves the report unchanged.
        List<IBuildableFileDesc2> subsetFiles = report.getMandatorySubset() == null ? null : report.getMandatorySubset().getBuildableFileDescs();
        if (subsetFiles != null && !subsetFiles.isEmpty()) {
            Map<String, IComponentHandle> componentMap = new HashMap<String, IComponentHandle>();
            for (IBuildableFileDesc2 buildableFileDesc : subsetFiles) {
                UUID buildableFileItemUUID = buildableFileDesc.getFileItem().getItemId();
                // Same rule as for the always-build subset files: a file already changed is
                // skipped, so it appears once and keeps its first reason.
                if (!report.getAllChangedFilesUUID().contains(buildableFileItemUUID)) {
                    IComponentHandle component = componentMap.get(buildableFileDesc.getComponent().getItemId());
                    if (component == null) {
                        component = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(buildableFileDesc.getComponent().getItemId(), null);
                        componentMap.put(buildableFileDesc.getComponent().getItemId().getUuidValue(), component);
                    }
                    IConfigurationUtility configuration = new ConfigurationUtility(component, fScmService, fServerSideVersionedContentService, report.getWorkspace());
                    // Unlike the always-build loop, the descriptor's own file item handle is
                    // passed, cast to IFileItemHandle, instead of a handle rebuilt from its UUID.
                    IVersionable v = VersionableCacheUtility.getVersionableCacheUtility().fetchVersionable(configuration,
                            (IFileItemHandle) buildableFileDesc.getFileItem());

                    if (v != null) {
                        // Mandatory subset files share the ALWAYS_BUILD reason, so later stages
                        // treat them exactly like always-build files.
                        report.addChangedFile(v, component.getItemId(), IEnterpriseBuildChangesReport.FileChangeReason.ALWAYS_BUILD);
                        logger.debug(new StringBuilder("Adding ").append(v.getName()).append(" (") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                .append(v.getItemId()).append(") to the list of always build programs").toString()); //$NON-NLS-1$
                    }
                }
            }
        }
        exit("gatherMandatorySubsetFiles");
    }

    /**
     * Finds direct impacts: inputs, for this build definition, that use one of the report's impact
     * candidate files, found by a paged data query. restrictResult limits the outcome: null keeps
     * every row, a non-empty list keeps only rows whose UUID is in it, and an empty list skips the
     * query with a warning. Always-build files are added as direct impacts at the end in every
     * case, unfiltered by restrictResult.
     */
    private void computeImpactedFiles(EnterpriseBuildImpactsReport report, List<UUID> restrictResult) throws TeamRepositoryException {
        enter("computeImpactedFiles");
        /*
         * If we have changed files, then check if we have any input that uses those files
         */
        if (report.getImpactCandidateFiles() != null && report.getImpactCandidateFiles().size() > 0) {
            // Example: with restrictResult [A, B] and a query returning rows A and C, only A is
            // added; with null both A and C are added.
            if (restrictResult == null || !restrictResult.isEmpty()) {
                IDataQuery query = EnterpriseBuildImpactsReport.getImpactedFilesQuery(report);
                // Starting from EMPTY_RESULT means a null query gives the loop below an empty page
                // instead of a null reference.
                IDataQueryPage results = IDataQueryPage.EMPTY_RESULT;
                if (query != null) {
                    // The single query argument is the build definition's item id; each page holds
                    // up to 512 rows.
                    results = fQueryService.queryData(query, new Object[] { report.getBuildDefinition().getItemId() }, 512);
                }

                // Handles the current page, then fetches the next one by token and start position
                // until hasNext is false; for example 1,100 matching rows arrive as pages of 512,
                // 512 and 76.
                do {
                    for (int i = 0; i < results.getSize(); i++) {
                        if (restrictResult == null || restrictResult.contains(results.getRow(i).getUUID(0))) {
                            report.addImpactedFile(results.getRow(i).getUUID(0), IEnterpriseBuildImpactsReport.ImpactType.DIRECT);
                        }
                    }
                    if (results.hasNext()) {
                        results = (IDataQueryPage) fQueryService.fetchPage(results.getToken(), results.getNextStartPosition(), 512);
                    } else {
                        break;
                    }
                } while (true);
            } else {
                logger.warn("The direct impacts computation has been restricted to zero. No direct impacts checked."); //$NON-NLS-1$
            }
        }
        // A null list means no direct impacts have been recorded yet; an existing empty list takes
        // the other branch and logs a count of zero.
        if (report.getImpactedFilesUUIDByType(IEnterpriseBuildImpactsReport.ImpactType.DIRECT) == null) {
            logger.debug("No impacted files found. "); //$NON-NLS-1$
        } else {
            logger.debug(new StringBuilder("Number of impacted files : ").append(report.getImpactedFilesUUIDByType(IEnterpriseBuildImpactsReport.ImpactType.DIRECT).size()).toString()); //$NON-NLS-1$
            if (report.getImpactedFilesUUIDByType(IEnterpriseBuildImpactsReport.ImpactType.DIRECT).size() > 0) {
                StringBuffer buffer = new StringBuffer("Impacted file UUIDs="); //$NON-NLS-1$
                for (UUID impactedFileUUID : report.getImpactedFilesUUIDByType(IEnterpriseBuildImpactsReport.ImpactType.DIRECT)) {
                    buffer.append(new StringBuilder(String.valueOf(impactedFileUUID.getUuidValue())).append(",").toString()); //$NON-NLS-1$
                }
                // The substring drops the comma appended after the last UUID.
                logger.debug(buffer.substring(0, buffer.length() - 1));
            }
        }

        logger.debug(NLS.bind("Adding {0} files from the always build files to the list of impacts. ", report.getAllFilesUUIDByChange(IEnterpriseBuildChangesReport.FileChangeReason.ALWAYS_BUILD).size())); //$NON-NLS-1$
        // Always-build files become direct impacts whether or not any candidates existed and even
        // when restrictResult was empty.
        report.addImpactedFiles(report.getAllFilesUUIDByChange(IEnterpriseBuildChangesReport.FileChangeReason.ALWAYS_BUILD), IEnterpriseBuildImpactsReport.ImpactType.DIRECT);
        exit("computeImpactedFiles");
    }

    /**
     * Wraps a changes report in an impacts report and fills its impact lists stage by stage.
     * Nothing is computed for REBUILD_BINARY, and impacts are only sought for changes-only builds
     * that still compare snapshots; every other build just logs that everything is rebuilt. For
     * subset builds impacts are limited to subset files, and each stage removes what it found from
     * the remaining list, so later stages only query for subset files not yet impacted.
     */
    public IEnterpriseBuildImpactsReport computeImpacts(IEnterpriseBuildChangesReport changesReport) throws TeamRepositoryException {
        EnterpriseBuildImpactsReport report;
        enter("computeImpacts");

        try {
            // Any failure of the constructor, including a report of another type failing the cast,
            // is wrapped in a TeamRepositoryException with one message.
            report = new EnterpriseBuildImpactsReport((EnterpriseBuildChangesReport) changesReport, fSystemDefinitionService);
        } catch (Exception e) {
            throw new TeamRepositoryException(Messages.EnterpriseBuildPreprocessService_23, e);
        } finally {
            exit("computeImpacts");
        }

        try {
            if (report.isFlagSet(RequestFlag.REBUILD_BINARY)) {
                return report;
            }
            if (report.isFlagSet(RequestFlag.BUILD_CHANGES_ONLY) && !report.isFlagSet(RequestFlag.NO_SNAPSHOT_COMPARISON)) {

                // If this is a subset build then check if the subset files are the same as the changed files. If they are, return.
                if (report.isSubsetBuild() && report.getSubsetsFilesUUID().size() <= report.getAllChangedFilesUUID().size()) {
                    boolean allFilesChanged = true;
                    for (UUID subsetFileuuid : report.getSubsetsFilesUUID()) {
                        if (!report.getAllChangedFilesUUID().contains(subsetFileuuid)) {
                            allFilesChanged = false;
                            break;
                        }
                    }
                    if (allFilesChanged) {
                        List<UUID> impactChanges = report.getAllChangedFilesUUID();
                        // Don't include new files in the file list for impact changes
                        impactChanges.removeAll(report.getAllFilesUUIDByChange(IEnterpriseBuildChangesReport.FileChangeReason.NEW_FILE));
                        report.addImpactedFiles(impactChanges, IEnterpriseBuildImpactsReport.ImpactType.DIRECT);
                        // isSubsetTemporary is read as a string from the subset's own properties
                        // and only picks the log message; the label is shown for a persistent
                        // subset only.
                        if (Boolean.parseBoolean((String) report.getSubset().getProperties().get("isSubsetTemporary"))) {
                            logger.log(Messages.ENTERPRISE_PREPROCESS_ALL_TMPSUBSET_CHANGED);
                        } else {
                            logger.log(NLS.bind(Messages.ENTERPRISE_PREPROCESS_ALL_SUBSET_CHANGED, report.getSubset().getLabel()));
                        }
                        return report;
                    }
                }

                // The types of Impacts to check will be depending on the type of build we are doing, so this list provides you the order to check Impacts in.
                ImpactType[] impactsToCheckOrder = { IEnterpriseBuildImpactsReport.ImpactType.DIRECT, IEnterpriseBuildImpactsReport.ImpactType.INDIRECT,
                        IEnterpriseBuildImpactsReport.ImpactType.SCD, IEnterpriseBuildImpactsReport.ImpactType.USER_SCD,
                        IEnterpriseBuildImpactsReport.ImpactType.INDIRECT_PREV };

                // null means no restriction, so every stage reports all impacts it finds.
                List<UUID> restrictResult = null;
                if (report.isSubsetBuild()) {
                    // We don't care about changed files that are not in the subset, so only compute impacts for files in the subset.
                    restrictResult = report.getSubsetsFilesUUID();
                }

                for (ImpactType impactToCheck : impactsToCheckOrder) {
                    // An emptied restriction means every subset file is already impacted, so the
                    // remaining stages are skipped.
                    if (restrictResult != null && restrictResult.isEmpty()) {
                        // No need to check any more impacts
                        break;
                    }
                    switch (impactToCheck) {
                    case INDIRECT_PREV:
                        // Runs last; restrictResult is handed to it but not trimmed afterwards, as
                        // no stage follows.
                        gatherListOfPreviousParserOutputFiles(report, restrictResult);
                        break;
                    case DIRECT:
                        // With SKIP_IMPACTS_INPUT no query runs: the candidate files themselves
                        // become direct impacts, without filtering by restrictResult and without
                        // the always-build addition that computeImpactedFiles performs.
                        if (report.isFlagSet(RequestFlag.SKIP_IMPACTS_INPUT)) {
                            logger.debug("Skipping queries for impacted input files");
                            report.addImpactedFiles(report.getImpactCandidateFiles(), IEnterpriseBuildImpactsReport.ImpactType.DIRECT);
                        } else {
                            computeImpactedFiles(report, restrictResult);
                        }
                        // Direct impacts leave the restriction list, so later stages only search
                        // for the remaining subset files.
                        if (restrictResult != null) {
                            restrictResult.removeAll(report.getImpactedFilesUUIDByType(IEnterpriseBuildImpactsReport.ImpactType.DIRECT));
                        }
                        break;
                    case INDIRECT:
                        // These two flags are only logged here; their effect is applied per input
                        // inside the loop below.
                        if (report.isFlagSet(RequestFlag.SKIP_IMPACTS_ALWAYS_BUILD)) {
                            logger.debug("Skipping queries for impacted always build files");
                        }
                        if (report.isFlagSet(RequestFlag.SKIP_IMPACTS_PARSER_OUTPUT)) {
                            logger.debug("Skipping queries for impacted parser output files");
                        }

                        // Indirect impacts are derived only from direct ones; with no direct
                        // impacts this stage records nothing, not even deleted outputs.
                        List<UUID> origImpacts = report.getImpactedFilesUUIDByType(IEnterpriseBuildImpactsReport.ImpactType.DIRECT);
                        if (origImpacts != null && origImpacts.size() > 0) {
                            // Follow the parser outputs of the impacted files until no new indirect impacts are found.
                            Map<UUID, IConfigurationUtility> componentConfigurationMap = new HashMap<UUID, IConfigurationUtility>();
                            boolean addDeletedFiles = true;
                            List<IDeletedOutputFile> deletedOutputs = null;
                            // Worklist walk to a fixed point: each round maps the current files to
                            // their outputs, finds files that use those outputs and continues only
                            // with ones not yet in the INDIRECT list. Example: direct {A}; A's
                            // outputs used by B gives round two {B}; B's outputs used by C gives
                            // {C}; C's outputs used only by B add nothing new, so the loop ends.
                            Set<UUID> nextImpacts = new HashSet<UUID>(origImpacts);
                            while (nextImpacts.size() > 0) {
                                // Returns, for each input build file among the current UUIDs, its
                                // output build files for this definition; the map drives both
                                // output deletion and further impact tracing.
                                Map<IInputBuildFile, List<IOutputBuildFile>> itOutputs = computeBuildableOutputs(nextImpacts, report.getBuildDefinition().getItemId());
                                // A fresh set per round collects only the newly found indirect
                                // impacts, which become the next round's inputs.
                                nextImpacts = new HashSet<UUID>();
                                for (Map.Entry<IInputBuildFile, List<IOutputBuildFile>> outputEntry : itOutputs.entrySet()) {
                                    // Deleted outputs are collected only when DELETE_OUTPUTS is
                                    // requested; in strict subset mode the subset's file list is
                                    // passed so deletion can be limited to subset inputs.
                                    if (addDeletedFiles && report.getBuildRequestFlags().contains(RequestFlag.DELETE_OUTPUTS)) {
                                        List<IBuildableFileDesc2> subsetFiles = null;
                                        // If this is not subset build, or the strict option is
                                        // false, then outputs will be deleted even if their
                                        // input files are not subset buildable files.
                                        if (report.getBuildRequestFlags().contains(RequestFlag.SUBSET_BUILD) && report.getBuildRequestFlags().contains(RequestFlag.STRICT_SUBSET_DELETIONS)) {
                                            if (report.getSubset() != null) { // safegaurd against caller not setting subset appropriately
                                                subsetFiles = report.getSubset().getBuildableFileDescs();
                                            }
                                        }
                                        // The current INDIRECT list is passed as the deletedFiles
                                        // argument, so inputs already found as indirect impacts
                                        // are recorded without an input UUID.
                                        deletedOutputs = computeOutputsDeletion(
                                                outputEntry.getKey(),
                                                outputEntry.getValue(),
                                                report.getBuildRequestFlags().contains(RequestFlag.TEMPLATE_I),
                                                report.getImpactedFilesUUIDByType(IEnterpriseBuildImpactsReport.ImpactType.INDIRECT),
                                                subsetFiles);
                                        report.addDeletedOutputs(deletedOutputs);
                                    }
                                    // Parser-output impacts are followed unless
                                    // SKIP_IMPACTS_PARSER_OUTPUT is set, but a subset build that
                                    // still has unimpacted subset files follows them anyway.
                                    // Example: flag set, subset build, two subset files left gives
                                    // true; flag set and no subset gives false.
                                    boolean calculateImpactsOfOutputs = !report.isFlagSet(RequestFlag.SKIP_IMPACTS_PARSER_OUTPUT)
                                            || (report.isSubsetBuild() && restrictResult != null && !restrictResult.isEmpty());
                                    // With SKIP_IMPACTS_ALWAYS_BUILD, outputs of an input whose
                                    // file is an always-build file are not traced.
                                    if (calculateImpactsOfOutputs && report.isFlagSet(RequestFlag.SKIP_IMPACTS_ALWAYS_BUILD)
                                            && report.getAllFilesUUIDByChange(IEnterpriseBuildChangesReport.FileChangeReason.ALWAYS_BUILD)
                                                    .contains(outputEntry.getKey().getFile().getItemId())) {
                                        calculateImpactsOfOutputs = false;
                                    }
                                    if (calculateImpactsOfOutputs) {
                                        IInputBuildFile inputFile = outputEntry.getKey();
                                        // The component comes from the input build file when
                                        // recorded, otherwise it is resolved by locating the file
                                        // in the report's workspace.
                                        IComponentHandle compHandle = inputFile.getComponent() == null ? SourceControlUtility.resolveComponentInWorkspace(fScmService,
                                                report.getWorkspace(), inputFile.getFile()) : inputFile.getComponent();
                                        // With no component the language-definition check below is
                                        // skipped, so calculateImpactsOfOutputs keeps the value
                                        // set above.
                                        if (compHandle == null) {
                                            ; // nothing to do - shouldn't have to calculate
                                              // impacts for this input.
                                        } else {
                                            IConfigurationUtility configuration = componentConfigurationMap.get(compHandle.getItemId());
                                            try {
                                                if (configuration == null) {
                                                    // must use "checkAndCreate" for subset builds
                                                    // (in case an old subset was used)
                                                    configuration = ConfigurationUtility.checkAndCreateConfiguration(compHandle, fScmService,
                                                            fServerSideVersionedContentService, report.getWorkspace());
                                                    componentConfigurationMap.put(inputFile.getItemId(), configuration);
                                                }
                                                // The input file's versionable in this configuration
                                                // is checked against its language definition for the
                                                // report's platform; a definition that turns impact
                                                // calculation off stops tracing of this input.
                                                calculateImpactsOfOutputs = shouldComputeImpacts(VersionableCacheUtility.getVersionableCacheUtility()
                                                        .fetchVersionable(configuration, outputEntry.getKey().getFile()), report.getPlatform());
                                            } catch (ComponentNotInWorkspaceException e) {
                                                // A component missing from the workspace is logged
                                                // as a warning with the file, path and workspace
                                                // names, and tracing of this input stops instead of
                                                // failing the build.
                                                logger.warn(
                                                        NLS.bind(Messages.EnterpriseBuildPreprocessService_COMPONENT_NOT_IN_WKS, new Object[] { inputFile.getBuildFile(), inputFile.getPathName(),
                                                                report.getWorkspace().getName() }),
                                                        e);
                                                calculateImpactsOfOutputs = false;
                                            }
                                        }
                                    }
                                    if (calculateImpactsOfOutputs) {
                                        // Finds files that use any of these outputs for this
                                        // definition, limited by restrictResult when one is given.
                                        List<UUID> parserOutputs = computeImpactedOutputs(outputEntry.getValue(), report.getBuildDefinition().getItemId(), restrictResult);
                                        // Don't get indirect impacts that have already been found.
                                        parserOutputs.removeAll(report.getImpactedFilesUUIDByType(IEnterpriseBuildImpactsReport.ImpactType.INDIRECT));
                                        // Only newly found files are recorded and queued, which
                                        // keeps the worklist from revisiting a file.
                                        if (!parserOutputs.isEmpty()) {
                                            report.addImpactedFiles(parserOutputs, IEnterpriseBuildImpactsReport.ImpactType.INDIRECT);
                                            nextImpacts.addAll(parserOutputs);
                                        }
                                    }

                                }
                            }
                        }
                        // Indirect impacts leave the restriction list before the SCD stage runs
                        // its queries.
                        if (restrictResult != null) {
                            restrictResult.removeAll(report.getImpactedFilesUUIDByType(IEnterpriseBuildImpactsReport.ImpactType.INDIRECT));
                        }
                        break;
                    case SCD:
                        // Records SCD impacts through
                        // gatherListOfFilesWithPotentialChangedDependencies, limited by
                        // restrictResult.
                        gatherListOfFilesWithPotentialChangedDependencies(report, restrictResult);
                        if (restrictResult != null) {
                            restrictResult.removeAll(report.getImpactedFilesUUIDByType(IEnterpriseBuildImpactsReport.ImpactType.SCD));
                        }
                        break;
                    case USER_SCD:
                        // Records USER_SCD impacts through gatherListOfFilesWithChangedUserData,
                        // limited the same way.
                        gatherListOfFilesWithChangedUserData(report, restrictResult);
                        if (restrictResult != null) {
                            restrictResult.removeAll(report.getImpactedFilesUUIDByType(IEnterpriseBuildImpactsReport.ImpactType.USER_SCD));
                        }
                        break;
                    }
                }
            } else { // rebuildAll
                // Taken when BUILD_CHANGES_ONLY is off or NO_SNAPSHOT_COMPARISON is on; the report
                // comes back with no impacts computed.
                logger.log(Messages.EnterpriseBuildPreprocessService_25);
            }
            return report;
        } finally {
            exit("computeImpacts");
        }
    }

    /**
     * Builds deleted-output entries for the outputs of one input build file. deletedFiles lists
     * input UUIDs that are not stored in the entries, and subsetFiles, when non-null, restricts
     * deletion to inputs matched in that subset. Outputs without a positive timestamp produce no
     * entry, so an empty list can come back even for many outputs.
     */
    private List<IDeletedOutputFile> computeOutputsDeletion(IInputBuildFile buildFile, List<IOutputBuildFile> outputsToCheck, boolean isIBMiTemplate, List<UUID> deletedFiles,
            List<IBuildableFileDesc2> subsetFiles) throws TeamRepositoryException {
        enter("computeOutputsDeletion");
        List<IDeletedOutputFile> deletedOutputs = new ArrayList<IDeletedOutputFile>();
        for (IOutputBuildFile out : outputsToCheck) {
            // Computed lazily, at most once per output, and only when a subset entry passes the
            // file comparison.
            String componentUUID = null;
            // If subset files is not null then determine validity of deleted outputs entry
            boolean outputDeletionAllowed = true;
            // Labeled block so the first matching subset entry can leave the check with break.
            // With no subset list or no component on the input, deletion stays allowed; otherwise
            // it starts disallowed and is re-allowed only when a subset entry passes both the file
            // comparison and the component comparison below.
            goodInputCheck: {
                if (subsetFiles != null && buildFile.getComponent() != null) {
                    outputDeletionAllowed = false;
                    for (IBuildableFileDesc2 fileDesc : subsetFiles) {
                        if (fileDesc.getFileItem().getItemId().equals(buildFile.getItemId().getUuidValue())) {
                            // compute component uuid when needed - lazy evaluation
                            if (componentUUID == null) {
                                componentUUID = buildFile.getComponent().getItemId().getUuidValue();
                            }
                            if (fileDesc.getComponent().getItemId().equals(componentUUID)) {
                                outputDeletionAllowed = true;
                            }
                            // The first entry that passes the file comparison decides; later
                            // entries are not examined even when its component differed.
                            break goodInputCheck;
                        }
                    }
                }
            }
            // A null or non-positive timestamp yields no entry even when deletion is allowed.
            if (outputDeletionAllowed && (out.getTimestamp() != null && out.getTimestamp().getTime() > 0)) {
                // The output type is only kept for IBM i templates.
                IDeletedOutputFile deletedOutputFile = DeleteFilesUtils.createDeletedOuputFile(out.getBuildFile(), out.getBuildPath(), isIBMiTemplate ? out.getOutputType() : null,
                        Boolean.toString(out.isSequential()), deletedFiles.contains(buildFile.getItemId()) ? null : buildFile.getItemId().getUuidValue(), out.getTimestamp().getTime());
                deletedOutputs.add(deletedOutputFile);
            }
        }
        exit("computeOutputsDeletion");
        return deletedOutputs;
    }

    /**
     * In a personal build that only considers outgoing changes, you compare the workspace to the stream it flows to.
     *
     * @param report
     * @throws TeamRepositoryException
     */
    private void gatherListOfChangedFilesForPersonalBuildOutgoing(EnterpriseBuildChangesReport report) throws TeamRepositoryException {
        enter("gatherListOfChangedFilesForPersonalBuildOutgoing"); //$NON-NLS-1$
        IWorkspace stream = Utils.getWorkspaceStream(report.getWorkspace(), fRepositoryItemService);
        // A workspace with no flow target fails the request with TeamBuildException before any
        // comparison.
        if (stream == null) {
            throw new TeamBuildException(Messages.BuildableFilesGenerator_WORKSPACE_DOES_NOT_FLOW_TO_STREAM);
        }
        IBaselineSet previousSnapshot = report.getPreviousSuccessfulBuildResultSnapshot();
        // Without a previous successful snapshot the build is turned into a non-personal fetch-all
        // build: NO_SNAPSHOT_COMPARISON and FETCH_ALL are added, PERSONAL_BUILD removed and the
        // fetchAll ant property set; the comparison below still runs.
        if (previousSnapshot == null) {
            logger.log(Messages.BuildableFilesGenerator_NO_PREVIOUS_SNAPSHOT_PERSONAL_2);
            report.addFlag(RequestFlag.NO_SNAPSHOT_COMPARISON);
            report.removeFlag(RequestFlag.PERSONAL_BUILD);
            report.addFlag(RequestFlag.FETCH_ALL);
            report.setManagedBuildProperty("team.enterprise.build.ant.fetchAll", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Compares the workspace with its stream over every component, since the component filter
        // array is empty; only the outgoing change sets of this report are used.
        IChangeHistorySyncReport syncReport = fScmService.compareWorkspaces(report.getWorkspace(), stream, null, 0, new IComponentHandle[] {}, null, null);


        // Deal with the outgoing change sets
        gatherFilesFromChangeSets(getChangeHandlesFromSyncReport(syncReport.outgoingChangeSets().toArray()), false, report);
        // Components present in the workspace but not in the stream have no stream counterpart to
        // compare with, so all their files are gathered below.
        List<IComponentHandle> localComponents = syncReport.localComponents();
        List<IComponentHandle> remoteComponents = syncReport.remoteComponents();

        // Gather all files of the components that are only in the workspace.
        Set<UUID> remoteComponentUUIDs = new HashSet<UUID>();
        for (IComponentHandle remoteComponent : remoteComponents) {
            remoteComponentUUIDs.add(remoteComponent.getItemId());
        }

        for (IComponentHandle localComponent : localComponents) {
            if (!remoteComponentUUIDs.contains(localComponent.getItemId())) {
                gatherAllFilesFromComponent(
                        new ConfigurationUtility(localComponent, fScmService, fServerSideVersionedContentService, report.getWorkspace()),
                        false, report);

            }
        }
        exit("gatherListOfChangedFilesForPersonalBuildOutgoing"); //$NON-NLS-1$
    }

    /**
     * In a personal build, you compare the workspace to the latest build result, not the stream's associated Baseline set.
     *
     * @param report
     * @throws TeamRepositoryException
     */
    private void gatherListOfChangedFilesForPersonalBuild(EnterpriseBuildChangesReport report) throws TeamRepositoryException {
        enter("gatherListOfChangedFilesForPersonalBuild"); //$NON-NLS-1$

        IWorkspace stream = Utils.getWorkspaceStream(report.getWorkspace(), fRepositoryItemService);
        // The stream is only checked for existence here; the comparison itself is against the
        // baselines of the previous successful build.
        if (stream == null) {
            throw new TeamBuildException(Messages.BuildableFilesGenerator_WORKSPACE_DOES_NOT_FLOW_TO_STREAM);
        }
        boolean failBuild = false;
        try {
            IBaselineSet previousSnapshot = report.getPreviousSuccessfulBuildResultSnapshot();
            // Without a previous snapshot the request becomes a full build: snapshot comparison
            // off, personal and outgoing-only flags removed, fetchAll set true and
            // buildChangesOnly set false in the managed properties, then the method returns
            // without gathering any files.
            if (previousSnapshot == null) {
                logger.log(Messages.BuildableFilesGenerator_NO_PREVIOUS_SNAPSHOT_PERSONAL_2);
                report.addFlag(RequestFlag.NO_SNAPSHOT_COMPARISON);
                report.removeFlag(RequestFlag.PERSONAL_BUILD);
                report.addFlag(RequestFlag.FETCH_ALL);
                report.setManagedBuildProperty("team.enterprise.build.ant.fetchAll", "true"); //$NON-NLS-1$ //$NON-NLS-2$
                report.removeFlag(RequestFlag.ONLY_OUTGOING_CHANGES);
                report.setManagedBuildProperty("team.enterprise.build.ant.buildChangesOnly", "false"); //$NON-NLS-1$ //$NON-NLS-2$
                return;
            } else {
                List<IBaselineHandle> baselineHandles = previousSnapshot.getBaselines();
                // Maps each component UUID to its baseline in the previous snapshot so each
                // workspace component can be paired with it in one lookup.
                HashMap<UUID, IBaseline> baselinesByComponentUUID = new HashMap<UUID, IBaseline>();
                for (IBaselineHandle bh : baselineHandles) {
                    // Only the component property is fetched, which is all the map key needs.
                    IBaseline b = (IBaseline) fRepositoryItemService.fetchItem(bh, new String[] { IBaseline.COMPONENT_PROPERTY });
                    baselinesByComponentUUID.put(b.getComponent().getItemId(), b);
                }

                // Every component currently in the workspace is visited; one without a baseline in
                // the previous snapshot was added after that build.
                IComponentHandle componentHandles[] = fScmService.getComponentsForWorkspace(report.getWorkspace(), null);
                IChangeHistorySyncReport syncReport;
                IConfigurationUtility configuration = null;
                for (IComponentHandle componentHandle : componentHandles) {
                    // A new configuration per component scopes file resolution for both
                    // gatherFilesFromConfig and gatherAllFilesFromComponent.
                    configuration = new ConfigurationUtility(componentHandle, fScmService, fServerSideVersionedContentService, report.getWorkspace());
                    if (baselinesByComponentUUID.containsKey(componentHandle.getItemId())) {
                        // Incoming change sets are gathered with the flag true and outgoing ones
                        // with false; a side with no change sets is skipped.
                        syncReport = fScmService.compareWorkspaceToBaseline(report.getWorkspace(), baselinesByComponentUUID.get(componentHandle.getItemId()),
                                null, null);

                        if (syncReport.incomingChangeSets().size() > 0) {
                            List<IChangeSetHandle> changeHandles = getChangeHandlesFromSyncReport(syncReport.incomingChangeSets().toArray(
                                    new Object[syncReport.incomingChangeSets().size()]));
                            gatherFilesFromConfig(getChangeSetFromHandles(changeHandles), configuration, true, report);

                        }
                        if (syncReport.outgoingChangeSets().size() > 0) {
                            List<IChangeSetHandle> changeHandles = getChangeHandlesFromSyncReport(syncReport.outgoingChangeSets().toArray(
                                    new Object[syncReport.outgoingChangeSets().size()]));
                            gatherFilesFromConfig(getChangeSetFromHandles(changeHandles), configuration, false, report);

                        }

                    } else {
                        // A component absent from the previous snapshot has all its files
                        // gathered.
                        gatherAllFilesFromComponent(configuration, false, report);
                    }
                }
            }

        } catch (TeamRepositoryException e) {
            if (failBuild) {
                throw e;
            } else {
                // do full rebuild otherwise
                report.addFlag(RequestFlag.NO_SNAPSHOT_COMPARISON);
                // Any repository failure during the comparison falls back to
                // NO_SNAPSHOT_COMPARISON; files gathered before the failure stay in the report.
                logger.log(NLS.bind(Messages.BuildableFilesGenerator_ERROR_CALCULATING_DELTA, e.getLocalizedMessage()));
                logger.error(e);
            }
        }
        exit("gatherListOfChangedFilesForPersonalBuild"); //$NON-NLS-1$
    }

    /**
     * Gathers changed files for a team build. Promotion builds ignore components with reason
     * PROMOTED, other builds those with reason EXCLUDED. A preview build compares the workspace
     * with each non-ignored baseline of the previous successful snapshot; a definition build
     * compares its current snapshot with the previous one. In both, incoming change sets are
     * gathered with true, outgoing with false, and components added since then have all their
     * files gathered.
     */
    private void gatherListOfChangedFilesForTeamBuild(EnterpriseBuildChangesReport report) throws TeamRepositoryException {
        enter("gatherListOfChangedFilesForTeamBuild"); //$NON-NLS-1$

        IChangeHistorySyncReport syncReport = null;
        List<UUID> ignoredComponents = null;

        if (report.isPromotion()) {
            // Promotion builds ignore the promoted components
            ignoredComponents = report.getIgnoredComponentsPerReason(IEntepriseBuildPreprocessRequest.ComponentIgnoreReason.PROMOTED);
        } else {
            // Other builds ignore only the excluded components
            ignoredComponents = report.getIgnoredComponentsPerReason(IEntepriseBuildPreprocessRequest.ComponentIgnoreReason.EXCLUDED);
        }

        // Preview builds may lack a current snapshot, since computeRequestChangesInternal lets
        // them through without one, so the live workspace is compared instead.
        if (report.isPreview()) {
            /**
             * In a preview build, you compare the workspace to the baselines of the previous successful build snapshot.
             */
            List<Object> incomingChangeSets = new ArrayList<Object>();
            List<Object> outgoingChangeSets = new ArrayList<Object>();

            List<IBaselineHandle> baselineHandles = report.getPreviousSuccessfulBuildResultSnapshot().getBaselines();
            // All baselines are fetched in one call with only their component property.
            IItem[] items = fRepositoryItemService.fetchItems(baselineHandles.toArray(new IBaselineHandle[baselineHandles.size()]), new String[] {
                    IBaseline.COMPONENT_PROPERTY });
            for (IItem item : items) {
                // Fetched entries that are not baselines are skipped.
                if (item instanceof IBaseline) {
                    IBaseline bl = (IBaseline) item;
                    if (!ignoredComponents.contains(bl.getComponent().getItemId())) {
                        syncReport = fScmService.compareWorkspaceToBaseline((IWorkspaceHandle) report.getWorkspace().getItemHandle(), bl, null, null);
                        // Change sets from all per-baseline comparisons are pooled so each side is
                        // gathered in one call.
                        incomingChangeSets.addAll(syncReport.incomingChangeSets());
                        outgoingChangeSets.addAll(syncReport.outgoingChangeSets());
                    }
                }
            }

            if (incomingChangeSets.size() > 0) {
                gatherFilesFromChangeSets(getChangeHandlesFromSyncReport(incomingChangeSets.toArray()), true, report);
            }

            if (outgoingChangeSets.size() > 0) {
                gatherFilesFromChangeSets(getChangeHandlesFromSyncReport(outgoingChangeSets.toArray()), false, report);
            }

            List<IComponentHandle> addedComponents = gatherAddedComponents(syncReport, report.getAllIgnoredComponents());

            for (IComponentHandle addedComponent : addedComponents) {
                if (ignoredComponents != null && ignoredComponents.contains(addedComponent.getItemId())) {
                    continue;
                }
                gatherAllFilesFromComponent(new ConfigurationUtility(addedComponent, fScmService, fServerSideVersionedContentService, report.getWorkspace(), true),
                        false, report);
            }

        } else {
            /**
             * In a Build Definition build you compare the snapshot of the build result to the previous successful one.
             */

            if (ignoredComponents != null) {
                // The ignored component UUIDs become handles so they can be passed to
                // compareBaselineSets.
                IComponentHandle[] ignoredComponentsArray = new IComponentHandle[ignoredComponents.size()];
                for (int i = 0; i < ignoredComponents.size(); i++) {
                    ignoredComponentsArray[i] = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(ignoredComponents.get(i), null);
                }
                // Compares the current result snapshot with the previous successful one.
                syncReport = fScmService.compareBaselineSets(report.getBuildResultSnapshot(), report.getPreviousSuccessfulBuildResultSnapshot(), ignoredComponentsArray,
                        null);
            } else {
                syncReport = fScmService.compareBaselineSets(report.getBuildResultSnapshot(), report.getPreviousSuccessfulBuildResultSnapshot(), null, null);
            }

            // Deal with all changes sets (both incoming and outgoing)
            if (syncReport.incomingChangeSets().size() > 0) {
                gatherFilesFromChangeSets(getChangeHandlesFromSyncReport(syncReport.incomingChangeSets().toArray()), true, report);
            }
            if (syncReport.outgoingChangeSets().size() > 0) {
                gatherFilesFromChangeSets(getChangeHandlesFromSyncReport(syncReport.outgoingChangeSets().toArray()), false, report);
            }

            // gatherAddedComponents receives every ignored component, while the check below skips
            // only those with this build's ignore reason.
            List<IComponentHandle> addedComponents = gatherAddedComponents(syncReport, report.getAllIgnoredComponents());
            for (IComponentHandle addedComponent : addedComponents) {
                if (ignoredComponents != null && ignoredComponents.contains(addedComponent.getItemId())) {
                    continue;
                }
                gatherAllFilesFromComponent(new ConfigurationUtility(addedComponent, fScmService, fServerSideVersionedContentService, report.getWorkspace(), true),
                        false, report);
            }
        }

        exit("gatherListOfChangedFilesForTeamBuild"); //$NON-NLS-1$
    }

    /**
     * Creates an analyzer initialised from the impacts report and runs it. The four initialisation
     * exceptions are wrapped with one message; runAnalysis runs after the exit trace, so its own
     * failures are not wrapped here.
     */
    public IEnterpriseBuildAnalysisReport performAnalysis(IEnterpriseBuildImpactsReport report) throws TeamRepositoryException {
        EnterpriseBuildAnalyzer analyzer = null;
        enter("performAnalysis"); //$NON-NLS-1$

        try {
            analyzer = EnterpriseBuildAnalyzer.getAndInitAnalyzer(report);
        } catch (SecurityException e) {
            throw new TeamRepositoryException(Messages.EnterpriseBuildPreprocessService_42, e);
        } catch (IllegalArgumentException e) {
            throw new TeamRepositoryException(Messages.EnterpriseBuildPreprocessService_42, e);
        } catch (NoSuchFieldException e) {
            throw new TeamRepositoryException(Messages.EnterpriseBuildPreprocessService_42, e);
        } catch (IllegalAccessException e) {
            throw new TeamRepositoryException(Messages.EnterpriseBuildPreprocessService_42, e);
        }
        exit("performAnalysis"); //$NON-NLS-1$
        return analyzer.runAnalysis();
    }

    /**
     * Determine if the specified file should have impacts calculated
     *
     * @param file
     * @param platform
     *            the platform
     * @return true if the impacts should be calculated, false otherwise
     * @throws TeamRepositoryException
     */
    public boolean shouldComputeImpacts(final IVersionable file, ISystemDefinition.Platform platform) throws TeamRepositoryException {
        try {
            ILanguageDefinition ld = getLanguageDefinitionForFile(file, platform);
            // A file with no language definition gets impacts computed by default; only a
            // definition whose calculate-impacts setting is off leads to false, after the skip is
            // logged.
            if (ld == null || ld.isCalculateImpacts()) {
                return true;
            }
            logger.log(NLS.bind(Messages.BuildableFilesGenerator_SKIPPED_FILE_IMPACTS, file.getName(), ld.getName()));
        } catch (TeamRepositoryException e) {
            // TeamRepositoryException passes through unchanged; any other exception is wrapped so
            // callers see one checked type.
            throw e;
        } catch (Exception e) {
            throw new TeamRepositoryException(e);
        }
        return false;
    }

    /**
     * Determines whether we can reuse preprocessing. Checks whether ant properties that affect preprocessing have been modified, as well as looking at whether code
     * changes might impact the results of preprocessing.
     *
     * @param requestReport
     *            the preprocessing request
     * @return true if preprocessing can be reused.
     * @throws TeamRepositoryException
     */
    public boolean canPreprocessingBeReused(IEntepriseBuildPreprocessRequest requestReport) throws TeamRepositoryException {
        enter("canPreprocessingBeReused"); //$NON-NLS-1$
        try {
            // Add state flags indicating that reuse has been computed, along with the result of the computation.
            ((EnterpriseBuildPreprocessRequest) requestReport).setReusePreprocessingComputed();

            // Reuse is only possible for a rebuild that names the earlier result; anything else
            // returns false after the computed state has been set above.
            if (!requestReport.isRebuild()) {
                return false;
            }

            UUID rebuildUUID = requestReport.getRebuildResultUUID();
            if (rebuildUUID == null) {
                return false;
            }

            // Handle to the earlier build result; its request supplies the old properties and code
            // state compared below.
            IBuildResultHandle resultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(rebuildUUID, null);

            IBuildRequest request = getBuildRequest(resultHandle);
            // Reconstructs the earlier preprocess request from that result's build request for the
            // property and code comparisons.
            IEntepriseBuildPreprocessRequest failedRequest = EnterpriseBuildPreprocessRequest.preProcessRequest(request, true);

            // Contributions the earlier result must hold: these four always, plus buildSubset.xml
            // for a subset build, simulationRegistry.xml for a simulation and mandatorySubset.xml
            // when a mandatory subset label is set. Example: a subset simulation build with a
            // mandatory subset needs seven files.
            List<String> mandatoryFiles = new ArrayList<String>(
                    Arrays.asList("buildableFiles.xml", "buildComponents.xml", //$NON-NLS-1$ //$NON-NLS-2$
                            "FAOperationList.xml", "macrodefs.xml")); //$NON-NLS-1$ //$NON-NLS-2$
            if (requestReport.isSubsetBuild()) {
                mandatoryFiles.add("buildSubset.xml"); //$NON-NLS-1$
            }

            if (requestReport.isSimulation()) {
                mandatoryFiles.add("simulationRegistry.xml"); //$NON-NLS-1$
            }

            if (requestReport.getMandatorySubSetLabel() != null && !requestReport.getMandatorySubSetLabel().isEmpty()) {
                mandatoryFiles.add("mandatorySubset.xml"); //$NON-NLS-1$
            }

            // Checks run in order: missing files, differing build components, changed properties,
            // then code changes; the first failure logs its reason and returns false.
            if (!fileContributionExists(resultHandle, mandatoryFiles.toArray(new String[mandatoryFiles.size()]))) {
                logger.log(Messages.EnterpriseBuildPreprocessService_48);
                return false;
            }

            // Check that build components have the same revision
            BuildComponentsReader reader = (BuildComponentsReader) EntepriseBuildDocsReader.getReaderForType(
                    EntepriseBuildDocsReader.ReaderType.BUILDCOMPONENTS, resultHandle);
            // A missing reader or a parse result of another type both count as unusable
            // components.
            Object compsObject = reader != null ? reader.parse() : null;

            if (compsObject == null || !(compsObject instanceof BuildComponents)) {
                logger.log(Messages.EnterpriseBuildPreprocessService_50);
                return false;
            }
            // Compares the current build components with those stored in the earlier result.
            if (!isBuildComponentsMatchRaw(requestReport.getBuildComponents(), (BuildComponents) compsObject)) {
                logger.log(Messages.EnterpriseBuildPreprocessService_49);
                return false;
            }

            // Compare previous build properties to the current set to see what has changed.
            List<IBuildProperty> oldProperties = failedRequest.getBuildRequest().getBuildDefinitionInstance().getProperties();
            // The earlier request's properties are compared with the current managed properties,
            // given whether this is a personal build and the isOldTeamzBuildResult verdict on the
            // old properties.
            if (haveBuildPropertiesChanged(requestReport.getManagedBuildProperties(), oldProperties, requestReport.isPersonalBuild(), isOldTeamzBuildResult(oldProperties))) {
                logger.log(Messages.EnterpriseBuildPreprocessService_51);
                return false;
            }

            // Check if code changes made between the old and new build might affect preprocessing
            if (haveCodeChangesChanged(requestReport, failedRequest)) {
                logger.log(Messages.EnterpriseBuildPreprocessService_52);
                return false;
            }

            // All tests are a go!
            ((EnterpriseBuildPreprocessRequest) requestReport).setCanReusePreprocessing();
            return requestReport.canReusePreprocessing();
        } finally {
            exit("canPreprocessingBeReused");//$NON-NLS-1$
        }
    }

    /**
     * Tries to reuse the preprocessing for the specified request.
     *
     * @param preprocRequest
     * @param parentActivityID
     *            the id of the parent activity
     * @return the commands to reuse the specified result.
     * @throws TeamRepositoryException
     *             if we can not reuse the preprocessing result.
     */
    public List<BuildAgentCmdBlock> tryAndReusePreprocessing(IEntepriseBuildPreprocessRequest preprocRequest, String parentActivityID) throws TeamRepositoryException {
        enter("tryAndReusePreprocessing");//$NON-NLS-1$
        try {
            // Fetch build results of failed build.
            if (!preprocRequest.canReusePreprocessing()) {
                // canPreprocessingBeReused must have succeeded on this request first; otherwise
                // reuse is refused with an exception.
                throw new TeamRepositoryException(Messages.EnterpriseBuildPreprocessService_55);
            }
            IBuildResultHandle resultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(preprocRequest.getRebuildResultUUID(), null);

            // Only the label is fetched, for the log line naming the reused build.
            IBuildResult buildResult = (IBuildResult) fRepositoryItemService.fetchItem(resultHandle, new String[] { IBuildResult.PROPERTY_LABEL });
            logger.log(NLS.bind(Messages.EnterpriseBuildPreprocessService_56, buildResult.getLabel()));

            List<BuildAgentCmdBlock> cmds = new ArrayList<BuildAgentCmdBlock>();

            // Build registry and fill it with the activities for reusing preprocessing.
            EnterpriseBuildPreprocessRegistry registry = EnterpriseBuildPreprocessRegistry.getActivitiesRegistryForResult(preprocRequest, parentActivityID, resultHandle,
                    fTeamBuildService);

            // Execute all registry activities, adding the resulting command blocks to the return object.
            List<EnterpriseBuildPreprocessActivity> activities = registry.getActivities();
            // Activities run in registry order, and their command blocks are concatenated in that
            // order.
            for (EnterpriseBuildPreprocessActivity activity : activities) {
                cmds.addAll(activity.execute());
            }
            exit("tryAndReusePreprocessing"); //$NON-NLS-1$
            return cmds;
        } finally {
            // Clears EnterpriseThreadCache on every exit, normal or exceptional.
            EnterpriseThreadCache.clear();
        }
    }

    /**
     * Builds a changes report from an existing preprocess request and runs the shared change
     * pipeline. The constructor's reflection-related exceptions are wrapped with one message.
     */
    public IEnterpriseBuildChangesReport computeRequestChanges(IEntepriseBuildPreprocessRequest buildRequest) throws TeamRepositoryException {
        EnterpriseBuildChangesReport report;
        enter("computeRequestChanges"); //$NON-NLS-1$
        try {
            report = new EnterpriseBuildChangesReport(buildRequest);
        } catch (SecurityException e) {
            throw new TeamRepositoryException(Messages.EnterpriseBuildPreprocessService_59, e);
        } catch (IllegalArgumentException e) {
            throw new TeamRepositoryException(Messages.EnterpriseBuildPreprocessService_59, e);
        } catch (NoSuchFieldException e) {
            throw new TeamRepositoryException(Messages.EnterpriseBuildPreprocessService_59, e);
        } catch (IllegalAccessException e) {
            throw new TeamRepositoryException(Messages.EnterpriseBuildPreprocessService_59, e);
        }

        try {
            // Failures in change gathering itself are outside those handlers, so they propagate
            // unwrapped.
            return computeRequestChangesInternal(report);
        } finally {
            exit("computeRequestChanges"); //$NON-NLS-1$
        }
    }

    /**
     * Creates a Properties object from the build result's build.properties file.
     *
     * @param buildResult
     * @return a Properties object
     * @throws TeamRepositoryException
     */
    @Override
    public Properties gatherPropertiesFromBuildResult(IBuildResult buildResult) throws TeamRepositoryException {

        // Find the contribution that contains the build.properties file
        IBuildResultContribution previousContributions[] = fTeamBuildService.getBuildResultContributions(buildResult,
                new String[] { IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID });

        // Only extended contributions are scanned; the first one named build.properties decides
        // the result and later ones are ignored.
        if (previousContributions.length > 0) {
            IContent content = null;
            String fileName = null;
            String fileContent = ""; //$NON-NLS-1$
            for (IBuildResultContribution contribution : previousContributions) {
                fileName = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
                // Just continue if we don't find the contribution we are looking for.
                if ("build.properties".equals(fileName)) { //$NON-NLS-1$
                    content = contribution.getExtendedContributionData();
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(8 * 1024);
                    fContentService.retrieveContent(content, outputStream);
                    // Content is decoded with its recorded character encoding, UTF-8 when none is
                    // recorded.
                    String encoding = content.getCharacterEncoding();
                    if (encoding == null) {
                        encoding = "UTF-8"; //$NON-NLS-1$
                    }
                    try {
                        fileContent = outputStream.toString(encoding);
                        // An empty file yields null, the same as no file, rather than an empty
                        // Properties.
                        if (fileContent.equals("")) { //$NON-NLS-1$
                            return null;
                        }
                        Properties p = new Properties();
                        p.load(new ByteArrayInputStream(fileContent.getBytes()));
                        return p;
                    } catch (Exception e) {
                        // Any decoding or parsing failure is logged and yields null, so callers
                        // treat it as no properties.
                        logger.error(NLS.bind(Messages.BuildableFilesGenerator_BUILD_PROPERTIES_EXCEPTION, e.getLocalizedMessage()));
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Runs everything needed to gather the request changes report.
     *
     * @param report
     * @return the same report object as been passed in.
     * @throws TeamRepositoryException
     */
    protected final IEnterpriseBuildChangesReport computeRequestChangesInternal(EnterpriseBuildChangesReport report) throws TeamRepositoryException {
        enter("computeRequestChangesInternal"); //$NON-NLS-1$
        try {
            // The server configuration adds ONLY_OUTGOING_CHANGES to every report; only the
            // personal-build branch below reads it.
            if (fConfigurationPropertyProviderService.isConsiderOnlyOutgoingChangesetsInPersonalBuild()) {
                report.addFlag(IEntepriseBuildPreprocessRequest.RequestFlag.ONLY_OUTGOING_CHANGES);
            }

            // Personal builds compare the workspace, team builds compare snapshots; any other
            // request type is rejected below.
            if (report.isPersonalBuild()) {
                if (report.isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.ONLY_OUTGOING_CHANGES)) {
                    gatherListOfChangedFilesForPersonalBuildOutgoing(report);
                } else {
                    gatherListOfChangedFilesForPersonalBuild(report);
                }
            } else if (report.isTeamBuild()) {
                try {
                    // Team builds that are not changes-only rebuild everything, so no change
                    // gathering is done; the return still runs the finally block.
                    if (!report.isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.BUILD_CHANGES_ONLY)) {
                        logger.log(Messages.EnterpriseBuildPreprocessService_68);
                        return report;
                    }

                    // A missing current snapshot disables comparison except for preview builds,
                    // which compare the workspace instead; an already set NO_SNAPSHOT_COMPARISON
                    // also skips gathering.
                    if (report.getBuildResultSnapshot() == null && !report.isPreview()) {
                        logger.log(Messages.BuildableFilesGenerator_NO_CURRENT_SNAPSHOT);
                        report.addFlag(IEntepriseBuildPreprocessRequest.RequestFlag.NO_SNAPSHOT_COMPARISON);
                    } else if (!report.isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.NO_SNAPSHOT_COMPARISON)) {
                        gatherListOfChangedFilesForTeamBuild(report);
                    }
                } catch (TeamRepositoryException e) {
                    // Failures while gathering change sets fall back to no snapshot comparison and
                    // return early, skipping the component and property change checks.
                    report.addFlag(IEntepriseBuildPreprocessRequest.RequestFlag.NO_SNAPSHOT_COMPARISON);
                    logger.log(NLS.bind(Messages.BuildableFilesGenerator_ERROR_GATHERING_CHANGE_SETS, e.getLocalizedMessage()));
                    logger.error(e);
                    return report;
                }
                // Build component and property changes are computed for every team build that
                // reaches here, including one without snapshot comparison.
                computeBuildComponentsChanges(report);
                computeBuildPropertiesChanges(report);
            } else {
                throw new TeamRepositoryException(Messages.EnterpriseBuildPreprocessService_69);
            }
        } finally {
            // In finally so always-build and mandatory subset files are added on every exit path,
            // including the early returns above.
            gatherListOfAlwaysBuildFiles(report);
            exit("computeRequestChangesInternal"); //$NON-NLS-1$
        }
        return report;
    }

    /**
     * Walks back through results of the same build definition to find the latest completed,
     * non-error build with a usable snapshot. Each query uses the last candidate's start time as
     * its upper bound, so skipped results move the search further back. Returns the result, its
     * snapshot handle and its build properties, or a two-element array of nulls when the workspace
     * does not flow to the same stream as that build.
     */
    @Override
    public Object[] fetchLastSuccessfulTeamBuildResultAndSnapshotHandle(IBuildResult currentResult) throws TeamRepositoryException {
        enter("fetchLastSuccessfulTeamBuildResultAndSnapshotHandle"); //$NON-NLS-1$
        IBuildResult previousResult = null;
        IBuildResultContribution[] previousContributions = null;
        IBaselineSetHandle previousSnapshotHandle = null;

        /*
         * Fetch previous build. The search criteria is the same build definition ID as the current one, no errors, a completed state and an older build start time.
         */
        IBaseBuildResultQueryModel.IBuildResultQueryModel queryModel = IBaseBuildResultQueryModel.IBuildResultQueryModel.ROOT;
        IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
        IPredicate one = queryModel.buildDefinition()._eq(itemQuery.newItemHandleArg());
        IPredicate two = queryModel.buildStartTime()._lt(itemQuery.newLongArg());
        IPredicate three = queryModel.buildStatus()._notEq(itemQuery.newStringArg());
        IPredicate four = queryModel.buildState()._eq(itemQuery.newStringArg());

        // Conditions: same definition, started earlier, status other than ERROR, state COMPLETED;
        // newest first with at most one result, so each query yields the nearest older candidate.
        itemQuery.filter(one._and(two)._and(three)._and(four));
        itemQuery.orderByDsc(queryModel.buildStartTime());
        itemQuery.setResultLimit(1);

        IBuildRequest buildRequest = fetchBuildRequestFromResult(currentResult);

        // The current workspace UUID comes from the definition properties of the request that
        // started this result.
        String fWorkspaceUUID = (String) buildRequest.getBuildDefinitionProperties().get(
                "team.enterprise.scm.workspaceUUID"); //$NON-NLS-1$

        // Get current workspace, to check the stream of previous builds
        IWorkspaceHandle wksHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(fWorkspaceUUID), null);

        /* Search until we find a valid Team Build result with a build snapshot */
        while (true) {
            // Arguments fill the four predicates in order; currentResult is replaced as candidates
            // are skipped, moving the start-time bound back.
            IItemQueryPage queryPage = fQueryService.queryItems(itemQuery, new Object[] { currentResult.getBuildDefinition(), currentResult.getBuildStartTime(),
                    BuildStatus.ERROR.toString(), BuildState.COMPLETED.toString() }, 1);

            IItemHandle[] itemHandles = queryPage.handlesAsArray();
            if (itemHandles.length > 0) {
                // Fetches the contributions used for the snapshot lookup and the definition and
                // start time used by the next query.
                previousResult = (IBuildResult) fRepositoryItemService.fetchItem(itemHandles[0], new String[] { IBuildResult.PROPERTY_BUILD_RESULT_CONTRIBUTIONS,
                        IBuildResult.PROPERTY_BUILD_DEFINITION, IBuildResult.PROPERTY_BUILD_START_TIME, IBuildResult.PROPERTY_BUILD_REQUESTS });
            } else
                break;

            /*
             * Fetch the snapshot of the build. Builds without one are skipped.
             */
            previousContributions = fTeamBuildService.getBuildResultContributions(previousResult, new String[] { "buildSnapshot" }); //$NON-NLS-1$
            // A result without a build snapshot contribution becomes the new starting point and is
            // skipped.
            previousSnapshotHandle = getSnapshotFromBuildContrib(previousContributions);
            if (previousSnapshotHandle != null) {
                // if this last successful build was a preview build, keep searching back
                // use the build.properties of the resulting build result, not the build request properties
                Properties propertiesFromOldSnapshot = gatherPropertiesFromBuildResult(previousResult);
                if (propertiesFromOldSnapshot != null
                        && Boolean.parseBoolean(propertiesFromOldSnapshot.getProperty("team.enterprise.build.dependency.previewBuild"))) { //$NON-NLS-1$
                    // A preview result becomes the new starting point, so the next query looks
                    // before it.
                    currentResult = previousResult;
                    continue; // skip this build.
                }

                // Confirm that this snapshot has the same streams as the one we're already using
                if (!isWorkspaceFlowingToSameStream(wksHandle, propertiesFromOldSnapshot, fRepositoryItemService))
                    return new Object[2];

                exit("fetchLastSuccessfulTeamBuildResultAndSnapshotHandle"); //$NON-NLS-1$

                return new Object[] { previousResult, previousSnapshotHandle, propertiesFromOldSnapshot };
            } else
                currentResult = previousResult;
        }

        // Reached only when the query runs out; returns the last values held, both null when the
        // first query found nothing.
        exit("fetchLastSuccessfulTeamBuildResultAndSnapshotHandle"); //$NON-NLS-1$
        return new Object[] { previousResult, previousSnapshotHandle };
    }

    /**
     * Translates build property strings into request flags. Boolean.valueOf and
     * Boolean.parseBoolean return false for null, so an absent property never adds a flag; only
     * the text true, in any letter case, does.
     */
    @Override
    public EnumSet<RequestFlag> computeBuildPropertiesInfo(Map<String, String> buildProperties) throws TeamRepositoryException {
        enter("computeBuildPropertiesInfo"); //$NON-NLS-1$
        EnumSet<RequestFlag> flags = EnumSet.noneOf(RequestFlag.class);

        // Check if this is a promotion build
        if (buildProperties.get("team.enterprise.build.dependency.promotionBuild") != null) { //$NON-NLS-1$
            addFlag(flags, RequestFlag.PROMOTION);
        }

        String templateId = buildProperties.get("com.ibm.team.build.internal.template.id"); //$NON-NLS-1$
        // Exactly one template flag is set; an absent or unknown template id gives TEMPLATE_NONE.
        if ("com.ibm.team.enterprise.ibmi.build.dependency.template".equals(templateId)) { //$NON-NLS-1$
            addFlag(flags, RequestFlag.TEMPLATE_I);
        } else if ("com.ibm.team.enterprise.zos.build.dependency.template".equals(templateId)) { //$NON-NLS-1$
            addFlag(flags, RequestFlag.TEMPLATE_Z);
        } else {
            addFlag(flags, RequestFlag.TEMPLATE_NONE);
        }

        // Rebuild Binary
        if (Boolean.valueOf(buildProperties.get("team.enterprise.build.dependency.rebuild.binary"))) { //$NON-NLS-1$
            addFlag(flags, RequestFlag.REBUILD_BINARY);
        }

        // Rebuild Full
        if (Boolean.valueOf(buildProperties.get("team.enterprise.build.dependency.rebuild.full"))) { //$NON-NLS-1$
            // A full rebuild also requests build map creation.
            addFlag(flags, RequestFlag.REBUILD_FULL);
            addFlag(flags, RequestFlag.CREATE_BUILDMAPS);
        }

        // Check if this request is a dependency build
        if (IBuildUtility.isDependencyBuild(buildProperties)) {
            addFlag(flags, RequestFlag.DEPENDENCY_BUILD);

            if (Boolean.valueOf(buildProperties.get("team.enterprise.build.ant.buildChangesOnly"))) { //$NON-NLS-1$
                // Build changes only flag
                addFlag(flags, RequestFlag.BUILD_CHANGES_ONLY);
            }

            if (Boolean.valueOf(buildProperties.get("team.enterprise.build.ant.createAllDependencySets"))) { //$NON-NLS-1$
                // Create all dependency sets flag
                addFlag(flags, RequestFlag.CREATE_ALLDEPSETS);
            }

            if (Boolean.valueOf(buildProperties.get("team.enterprise.build.ignoreAlwaysLoadDuringFullAnalysis"))) { //$NON-NLS-1$
                // Ignore always load flag
                addFlag(flags, RequestFlag.IGNORE_ALWAYS_LOAD);
            }

            if (Boolean.valueOf(buildProperties.get("team.enterprise.build.ant.simulationMode"))) { //$NON-NLS-1$
                // Simulation flag
                addFlag(flags, RequestFlag.SIMULATION);
            }

            if (Boolean.valueOf(buildProperties.get("team.enterprise.build.allowDeleteOutputsOn502Toolkit"))) { //$NON-NLS-1$
                // Allow delete outputs on 502 toolkit
                addFlag(flags, RequestFlag.ALLOW_DELETEOUT_502BTK);
            }

            // TRUST_OUTPUTS and PREVIEW_BUILD are not set for a binary rebuild even when their
            // properties are true.
            if (flags != null && !flags.contains(RequestFlag.REBUILD_BINARY)) {
                // Trust outputs flag for rebuild.
                if (Boolean.valueOf(buildProperties.get("team.enterprise.build.dependency.trustOutputs"))) { //$NON-NLS-1$
                    addFlag(flags, RequestFlag.TRUST_OUTPUTS);
                }

                // For preview
                if (Boolean.valueOf(buildProperties.get("team.enterprise.build.dependency.previewBuild"))) { //$NON-NLS-1$
                    addFlag(flags, RequestFlag.PREVIEW_BUILD);
                }
            }
        }

        // Check if this build is using a generated build file.
        if (Boolean.valueOf(buildProperties.get("team.enterprise.build.ant.useGeneratedBuildFile"))) { //$NON-NLS-1$
            addFlag(flags, RequestFlag.USE_GENERATED_BUILD);
        }

        // Check if this build allows concurrent builds.
        if (Boolean.valueOf(buildProperties.get("team.enterprise.build.dependency.AllowConcurrentTeamBuilds"))) { //$NON-NLS-1$
            addFlag(flags, RequestFlag.ALLOW_CONCURRENT);
        }
        // Check if outputs need to be deleted
        if (Boolean.valueOf(buildProperties.get("team.enterprise.build.dependency.needToDeleteOutputs"))) { //$NON-NLS-1$
            addFlag(flags, RequestFlag.DELETE_OUTPUTS);
        }

        if (Boolean.valueOf(buildProperties.get("team.enterprise.build.ignoreFilteringNonEEProjects"))) { //$NON-NLS-1$
            addFlag(flags, RequestFlag.IGNORE_FILTER_NON_EE_PROJECTS);
        }
        if (Boolean.valueOf(buildProperties.get("team.enterprise.build.dependency.forceFullAnalysis"))) { //$NON-NLS-1$
            addFlag(flags, RequestFlag.FORCE_FULL_ANALYSIS);
        }
        if (Boolean.valueOf(buildProperties.get("team.enterprise.build.dependency.forceChangeSetAnalysis"))) { //$NON-NLS-1$
            addFlag(flags, RequestFlag.FORCE_CS_ANALYSIS);
        }
        if (Boolean.parseBoolean(buildProperties.get("com.ibm.team.enterprise.strict.subset.deletions"))) { //$NON-NLS-1$
            addFlag(flags, RequestFlag.STRICT_SUBSET_DELETIONS);
        }
        String subset = buildProperties.get("team.enterprise.build.ant.buildableSubset"); //$NON-NLS-1$

        // A non-empty subset name marks a subset build; isSubsetTemporary only counts inside one.
        if (subset != null && !subset.equals("") && !subset.isEmpty()) { //$NON-NLS-1$
            // Subset Build flag
            addFlag(flags, RequestFlag.SUBSET_BUILD);
            if (Boolean.parseBoolean(buildProperties.get("isSubsetTemporary"))) { //$NON-NLS-1$
                addFlag(flags, RequestFlag.SUBSET_TEMPORARY);
            }
        }

        String rebuildResult = buildProperties.get("team.enterprise.build.dependency.rebuild.resultUuid"); //$NON-NLS-1$
        String dependencyBaseline = buildProperties.get("team.enterprise.dependencyBaselineURL"); //$NON-NLS-1$
        // Example: a non-empty rebuild UUID sets REBUILD; an empty one sets it only when the
        // dependency baseline property is absent or non-empty, so empty plus empty sets nothing,
        // and a missing rebuild UUID never does.
        if (rebuildResult != null && (!rebuildResult.equals("") || dependencyBaseline == null || !dependencyBaseline.isEmpty())) { //$NON-NLS-1$
            // Rebuild flag
            addFlag(flags, RequestFlag.REBUILD);
            // REBUILD_SKIP_FAIL is only set together with REBUILD_SKIP_PREPROCESSING, which in
            // turn needs REBUILD.
            if (Boolean.valueOf(buildProperties.get("team.enterprise.build.dependency.rebuild.reuse"))) { //$NON-NLS-1$
                addFlag(flags, RequestFlag.REBUILD_SKIP_PREPROCESSING);
                if (Boolean.valueOf(buildProperties.get("team.enterprise.build.dependency.rebuild.reuse.fail"))) { //$NON-NLS-1$
                    addFlag(flags, RequestFlag.REBUILD_SKIP_FAIL);
                }
            }
        }

        // Check if this build needs to forced delete the load directory before fetching.
        if (Boolean.valueOf(buildProperties.get("team.enterprise.scm.deleteDestinationBeforeFetch"))) { //$NON-NLS-1$
            addFlag(flags, RequestFlag.DELETE_LOAD);
        }

        // Check if this build is allowed to terminate early when it detects that
        // there is nothing to build
        String canEarlyTerminate = buildProperties.get("team.enterprise.build.dependency.allowEarlyTerminate"); //$NON-NLS-1$
        if ((canEarlyTerminate != null) && Boolean.valueOf(canEarlyTerminate)) {
            addFlag(flags, RequestFlag.BUILD_ALLOW_EARLY_FINISH);
        }

        // Check if this build will accept changes before fetching to the load directory.
        if (Boolean.valueOf(buildProperties.get("team.enterprise.scm.acceptBeforeFetch"))) { //$NON-NLS-1$
            addFlag(flags, RequestFlag.ACCEPT_BEFORE_FETCH);
        }
        // Check if the user has requested a fetch all
        if (Boolean.valueOf(buildProperties.get("team.enterprise.build.ant.fetchAll")) //$NON-NLS-1$
                || Boolean.valueOf(buildProperties.get("team.enterprise.build.ant.fetchAll"))) { //$NON-NLS-1$
            addFlag(flags, RequestFlag.FETCH_ALL);
        }

        if (Boolean.valueOf(buildProperties.get("team.enterprise.build.ant.fetchWorkspaceBeforeBuild"))) { //$NON-NLS-1$
            addFlag(flags, RequestFlag.FETCH_WKS_BEFORE_BUILD);
        }
        if (Boolean.valueOf(buildProperties.get("team.enterprise.build.ant.simulationMode"))) { //$NON-NLS-1$
            addFlag(flags, RequestFlag.SIMULATION);
            // Simulation also records a build capability requirement in the property map itself,
            // so this call changes the map it was given.
            BuildCapabilitiesUtil.setBuildCapabilityRequired(buildProperties, 2);
        }

        // Each impact query kind can be disabled separately; computeImpacts reads these three
        // flags.
        if (Boolean.parseBoolean(buildProperties.get("team.enterprise.build.impacts.disableInputQueries"))) { //$NON-NLS-1$
            addFlag(flags, RequestFlag.SKIP_IMPACTS_INPUT);
        }
        if (Boolean.parseBoolean(buildProperties.get("team.enterprise.build.impacts.disableParserOutputQueries"))) { //$NON-NLS-1$
            addFlag(flags, RequestFlag.SKIP_IMPACTS_PARSER_OUTPUT);
        }
        if (Boolean.parseBoolean(buildProperties.get("team.enterprise.build.impacts.disableAlwaysBuildQueries"))) { //$NON-NLS-1$
            addFlag(flags, RequestFlag.SKIP_IMPACTS_ALWAYS_BUILD);
        }

        exit("computeBuildPropertiesInfo"); //$NON-NLS-1$
        return flags;
    }

    /**
     * Compute properties that arise from the build request that will be used in other parts of enterprise builds. This also adds the collected ant properties to the
     * request.
     *
     * @param buildRequest
     * @return a map containing build request properties (including values passed in with the request).
     * @throws TeamRepositoryException
     */
    @Override
    public Map<String, String> computeBuildPropertiesForRequest(IBuildRequest buildRequest) throws TeamRepositoryException {
        enter("computeBuildPropertiesForRequest"); //$NON-NLS-1$

        IBuildEngineHandle bEngineHandle = buildRequest.getHandler();
        IBuildEngine buildEngine = (IBuildEngine) fRepositoryItemService.fetchItem(bEngineHandle, null);

        Map<String, String> properties = new HashMap<String, String>();

        IBuildResultHandle buildResultHandle = buildRequest.getBuildResult();
        // Identifiers of this request, engine and definition; engine or definition properties with
        // the same names, put later, replace them.
        properties.put("buildResultUUID", buildResultHandle.getItemId().getUuidValue()); //$NON-NLS-1$
        properties.put("engineUUID", buildEngine.getItemId().getUuidValue()); //$NON-NLS-1$
        properties.put("requestUUID", buildRequest.getItemId().getUuidValue()); //$NON-NLS-1$
        properties.put("buildDefinitionId", buildRequest.getBuildDefinitionInstance().getBuildDefinitionId()); //$NON-NLS-1$
        properties.put("repositoryAddress", getRepositoryURL()); //$NON-NLS-1$
        properties.put("buildEngineId", buildEngine.getId()); //$NON-NLS-1$

        IBuildConfigurationElement buildAgentConfigurationElement = buildEngine.getConfigurationElement("com.ibm.rational.brinonix.buildagent"); //$NON-NLS-1$
        // The host name is taken from the build agent configuration element when the engine has
        // one.
        if (buildAgentConfigurationElement != null) {
            IConfigurationProperty buildAgentHostNameProperty = buildAgentConfigurationElement.getConfigurationProperty("com.ibm.rational.brinonix.buildagent.hostname"); //$NON-NLS-1$
            if (buildAgentHostNameProperty != null) {
                properties.put("buildEngineHostName", buildAgentHostNameProperty.getValue()); //$NON-NLS-1$
            }
        }

        try {
            // Only the user id is fetched; a contributor that cannot be found or read leaves
            // buildRequesterUserId unset instead of failing.
            IContributor contributor = (IContributor) fRepositoryItemService.fetchItem(buildRequest.getInitiatingContributor(), new String[] {
                    IContributor.USERID_PROPERTY });
            properties.put("buildRequesterUserId", contributor.getUserId()); //$NON-NLS-1$
        } catch (ItemNotFoundException e) {
        } catch (PermissionDeniedException e) {
        }

        // Check if personal
        if (isPersonalBuild(buildResultHandle)) {
            // personalBuild is only ever put as true here; a property of that name from the engine
            // or definition, put below, would still replace it.
            properties.put("personalBuild", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // walk through engine properties
        for (Object object : buildEngine.getProperties()) {
            IBuildProperty property = (IBuildProperty) object;
            properties.put(property.getName(), property.getValue());
        }

        // walk through definition instance
        for (Object object : buildRequest.getBuildDefinitionInstance().getProperties()) {
            IBuildProperty property = (IBuildProperty) object;
            properties.put(property.getName(), property.getValue());
        }

        // Check for the build label in the properties
        String buildLabel = properties.get("buildLabel"); //$NON-NLS-1$

        // Label precedence: a buildLabel property, then the build result's label, then a generated
        // label.
        if (buildLabel == null) {
            IBuildResult buildResult = (IBuildResult) fRepositoryItemService.fetchItem(buildRequest.getBuildResult(), new String[] { IBuildResult.PROPERTY_LABEL });

            // use the label of the build result if it has one
            if (buildResult.getLabel() != null) {
                buildLabel = buildResult.getLabel();
                properties.put("buildLabel", buildLabel); //$NON-NLS-1$
            }

            // otherwise we need to create a new label.
            if (buildLabel == null) {
                // The generated label uses the current calendar time, prefixed with the text of
                // getLabelPrefix for the request.
                String generatedLabel = BuildLabelHelper.generateLabel(Calendar.getInstance(), true);
                buildLabel = new StringBuilder(String.valueOf(getLabelPrefix(buildRequest))).append(generatedLabel).toString();
                properties.put("buildLabel", buildLabel); //$NON-NLS-1$
            }
        }

        // Put properties back into the build request.
        IBuildDefinitionInstance definitionInstance = buildRequest.getBuildDefinitionInstance();

        // Only properties the definition instance already defines are updated; keys added above
        // such as requestUUID are not added to the instance.
        for (Entry<String, String> buildProperty : properties.entrySet()) {
            IBuildProperty property = definitionInstance.getProperty(buildProperty.getKey());
            if (property != null)
                property.setValue(buildProperty.getValue());
        }

        // Record whether the dependency build configuration uses a generated build file
        IBuildConfigurationElement configurationElement = definitionInstance.getConfigurationElement("com.ibm.team.enterprise.ibmi.build.common.IIBMiDependencyBuildConfigurationElement"); //$NON-NLS-1$
        // Two dependency configuration elements are tried in turn; the first present supplies
        // useGeneratedBuildFile, normalised to true or false by Boolean.valueOf.
        if (configurationElement == null) {
            configurationElement = definitionInstance.getConfigurationElement("com.ibm.team.enterprise.zos.build.common.IZosDependencyBuildConfigurationElement"); //$NON-NLS-1$
        }
        if (configurationElement != null) {
            IConfigurationProperty confProperty = configurationElement.getConfigurationProperty("team.enterprise.build.ant.useGeneratedBuildFile"); //$NON-NLS-1$
            if (confProperty != null) {
                properties.put("team.enterprise.build.ant.useGeneratedBuildFile", Boolean.valueOf(confProperty.getValue()).toString()); //$NON-NLS-1$
            }
        }
        // Absent means true is added; present with any value other than true means the key is
        // removed, so the map never holds a false value for it.
        if (!properties.containsKey("com.ibm.rational.brinonix.buildagent.singletonPropertiesSet")) { //$NON-NLS-1$
            properties.put("com.ibm.rational.brinonix.buildagent.singletonPropertiesSet", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            if (!Boolean.parseBoolean(properties.get("com.ibm.rational.brinonix.buildagent.singletonPropertiesSet"))) { //$NON-NLS-1$
                properties.remove("com.ibm.rational.brinonix.buildagent.singletonPropertiesSet"); //$NON-NLS-1$
            }
        }

        // A non-empty public URI root is published as server.webapp.url, which generateBuildReport
        // prefers over repositoryAddress.
        String publicUriRoot = fBaseService.getPublicUriRoot();
        if (publicUriRoot != null && publicUriRoot.length() > 0) {
            properties.put("server.webapp.url", publicUriRoot); //$NON-NLS-1$
        }

        // Substitute localhost in properties with actual hostName
        IBuildUtility.resolveLocalhostIfNecessary(properties);

        // Log all messages to the analyzer log as well as the preprocess log.
        if (Boolean.valueOf(properties.get("team.enterprise.build.dualLogging"))) { //$NON-NLS-1$
            logger.setDualLogging(true);
        }
        // Substitution runs after all values are in; the request is then updated again so
        // substituted values replace those written above, and configuration element variables are
        // resolved from the same map.
        PropertyVariableHelper.substituteBuildPropertyVariables(properties);
        updateRequestWithSubstitutedProperties(buildRequest, properties);
        PropertyVariableHelper.substituteConfigurationElementPropertyVariables(buildRequest.getBuildDefinitionInstance().getConfigurationElements(), properties);
        exit("computeBuildPropertiesForRequest"); //$NON-NLS-1$
        return properties;
    }

    /*
     * Update the build properties of the request with their substituted values.
     */
    private void updateRequestWithSubstitutedProperties(IBuildRequest buildRequest, Map<String, String> buildProperties) {
        // Map keys without a matching property in the definition instance are ignored; no
        // properties are added.
        IBuildDefinitionInstance definitionInstance = buildRequest.getBuildDefinitionInstance();

        for (Entry<String, String> buildProperty : buildProperties.entrySet()) {
            IBuildProperty property = definitionInstance.getProperty(buildProperty.getKey());
            if (property != null)
                property.setValue(buildProperty.getValue());
        }
    }

    /**
     * Produces a fresh copy of build components: names are copied, and each system definition
     * element's state id is re-read as its current revision by UUID. Subset and mandatory subset
     * slugs and revisions are filled when labels are given and cleared otherwise, and excluded
     * components are cleared.
     */
    @Override
    public BuildComponents computeBuildComponentsState(IBuildRequest buildRequest, BuildComponents buildComponents, String subSetLabel, String mandatorySubSetSlug)
            throws TeamRepositoryException {
        enter("computeBuildComponentsState"); //$NON-NLS-1$

        BuildComponents newBComps = new BuildComponents();
        // No input components gives an empty BuildComponents, not null.
        if (buildComponents == null) {
            exit("computeBuildComponentsState"); //$NON-NLS-1$
            return newBComps;
        }

        newBComps.getLangDefNames().putAll(buildComponents.getLangDefNames());
        newBComps.getTranslatorNames().putAll(buildComponents.getTranslatorNames());
        newBComps.getResourceDefNames().putAll(buildComponents.getResourceDefNames());
        newBComps.getSearchPathDefNames().putAll(buildComponents.getSearchPathDefNames());

        Set<Entry<String, String>> entrySet = null;
        entrySet = buildComponents.getLangDefStateIDs().entrySet();
        for (Entry<String, String> entry : entrySet) {
            String uuid = entry.getKey();
            // Example: an empty key is skipped, while a UUID key gets the language definition
            // revision that is current now, replacing the stored one.
            if (uuid != null && uuid.length() > 0) {
                String stateId = fSystemDefinitionService.getLanguageDefinitionRevision(UUID.valueOf(uuid));
                newBComps.getLangDefStateIDs().put(uuid, stateId);
            }
        }

        entrySet = buildComponents.getTranslatorStateIDs().entrySet();
        for (Entry<String, String> entry : entrySet) {
            String uuid = entry.getKey();
            if (uuid != null && uuid.length() > 0) {
                String stateId = fSystemDefinitionService.getTranslatorRevision(UUID.valueOf(uuid));
                newBComps.getTranslatorStateIDs().put(uuid, stateId);
            }
        }

        entrySet = buildComponents.getResourceDefStateIDs().entrySet();
        for (Entry<String, String> entry : entrySet) {
            String uuid = entry.getKey();
            if (uuid != null && uuid.length() > 0) {
                String stateId = fSystemDefinitionService.getResourceDefinitionRevision(UUID.valueOf(uuid));
                newBComps.getResourceDefStateIDs().put(uuid, stateId);
            }
        }

        entrySet = buildComponents.getSearchPathDefStateIDs().entrySet();
        for (Entry<String, String> entry : entrySet) {
            String uuid = entry.getKey();
            if (uuid != null && uuid.length() > 0) {
                String stateId = fSystemDefinitionService.getSearchPathRevision(UUID.valueOf(uuid));
                newBComps.getSearchPathDefStateIDs().put(uuid, stateId);
            }
        }

        // A missing or empty subset label clears the subset name, slug and revision.
        if (subSetLabel != null && subSetLabel.length() != 0) {
            String subSetSlug = null;
            IBuildDefinition buildDef = fTeamBuildService.getBuildDefinition(buildRequest.getBuildDefinitionInstance().getBuildDefinitionId());
            IBuildableSubset2 subset = null;

            // Old-style subset labels are converted to the new slug form; otherwise the slug is
            // derived from label and definition id. The subset itself is still looked up by the
            // original label.
            if (BuildableSubsetUtil.isOldSlug(subSetLabel)) {
                subSetSlug = BuildableSubsetUtil.convertToNewSlug(subSetLabel, buildRequest.getBuildDefinitionInstance().getBuildDefinitionId());
            } else {
                subSetSlug = BuildableSubsetUtil.getSlug(subSetLabel, buildRequest.getBuildDefinitionInstance().getBuildDefinitionId());
            }

            subset = fBuildableSubsetService.getBuildableSubset2(subSetLabel, buildDef, true);
            newBComps.setBuildableSubsetSlug(subSetSlug);
            newBComps.setBuildableSubsetName(subset.getLabel());
            // The revision is looked up by slug, not by label.
            newBComps.setBuildableSubsetRevision(fBuildableSubsetService.getBuildableSubsetRevision(subSetSlug));
        } else {
            newBComps.setBuildableSubsetName(null);
            newBComps.setBuildableSubsetSlug(null);
            newBComps.setBuildableSubsetRevision(null);
        }

        if (mandatorySubSetSlug != null && !mandatorySubSetSlug.isEmpty()) {
            // The slug is kept even when the revision lookup below fails.
            newBComps.setMandatorySubsetSlug(mandatorySubSetSlug);
            try {
                String revision = fBuildableSubsetService.getBuildableSubsetRevision(mandatorySubSetSlug);
                newBComps.setMandatorySubsetRevision(revision);
            } catch (TeamRepositoryException e) {
                // continue without a mandatory subset revision
                newBComps.setMandatorySubsetRevision(null);
            }
        } else {
            newBComps.setMandatorySubsetSlug(null);
            newBComps.setMandatorySubsetRevision(null);
        }

        newBComps.clearExcludedComponents();

        exit("computeBuildComponentsState"); //$NON-NLS-1$
        return newBComps;
    }

    /**
     * Reads buildComponents.xml from the result's extended contributions and parses it. A null
     * handle, no such contribution, empty content, an unsupported encoding or a parse error all
     * give null, the last two after logging.
     */
    @Override
    public BuildComponents fetchBuildComponentsFromBuildResult(IBuildResultHandle buildResultHandle) throws TeamRepositoryException {
        enter("fetchBuildComponentsFromBuildResult"); //$NON-NLS-1$
        try {
            if (buildResultHandle == null) {
                return null;
            }

            // Find the contribution that contains the serialized buildComponents
            IBuildResultContribution previousContributions[] = fInternalTeamBuildService.getBuildResultContributions(buildResultHandle,
                    new String[] { IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID });
            if (previousContributions.length > 0) {
                IContent content = null;
                String fileName = null;
                String xmlContent = ""; //$NON-NLS-1$
                for (IBuildResultContribution contribution : previousContributions) {
                    fileName = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
                    // Just continue if we don't find the contribution we are looking for.
                    if ("buildComponents.xml".equals(fileName)) { //$NON-NLS-1$
                        content = contribution.getExtendedContributionData();
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(8 * 1024);
                        fContentService.retrieveContent(content, outputStream);
                        // Recorded encoding of the content, UTF-8 when none is recorded.
                        String encoding = content.getCharacterEncoding();
                        if (encoding == null) {
                            encoding = "UTF-8"; //$NON-NLS-1$
                        }
                        try {
                            xmlContent = outputStream.toString(encoding);
                            if (xmlContent.equals("")) { //$NON-NLS-1$
                                return null;
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            logger.error(NLS.bind(Messages.EnterpriseBuildPreprocessService_1, "buildComponents.xml", e.getLocalizedMessage())); //$NON-NLS-1$
                            return null;
                        }
                        try {
                            return BuildComponentsUtil.parseBuildComponents(xmlContent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            logger.error(NLS.bind(Messages.EnterpriseBuildPreprocessService_0, "buildComponents.xml", e.getLocalizedMessage())); //$NON-NLS-1$
                            return null;
                        }
                    }
                }
            }
            return null;
        } finally {
            exit("fetchBuildComponentsFromBuildResult"); //$NON-NLS-1$
        }
    }

    /**
     * Fetches all requests of a result completely and returns one whose action is requestBuild; if
     * several match, the last wins, and null means none matched.
     */
    @Override
    public IBuildRequest fetchBuildRequestFromResult(IBuildResult buildResult) throws TeamRepositoryException {
        // Fetch the build requests of the result and keep the one that requested the build
        IBuildRequestHandle[] buildRequestHandles = (IBuildRequestHandle[]) buildResult.getBuildRequests().toArray();

        IItem[] buildRequests = Utils.getItemsFromRepository(fRepositoryItemService, buildRequestHandles, IRepositoryItemService.COMPLETE);
        IBuildRequest buildRequest = null;
        for (IItem request : buildRequests) {
            IBuildRequest br = (IBuildRequest) request;
            // Null entries from the fetch fail the request check and are skipped.
            if (request != null && br.getBuildAction().getAction().equals("com.ibm.team.build.action.requestBuild")) {
                buildRequest = br;
            }
        }

        return buildRequest;
    }

    /**
     * Runs every activity of a full-preprocess registry in order and joins their command blocks. A
     * preprocess-only run with no commands gets one placeholder block. When the analysis reports
     * nothing to build but has deleted buildable files, the commands are replaced by that
     * placeholder and, for team builds that are not previews, the build maps of the deleted files
     * are archived.
     */
    public PreProcessBuildResult generatePreprocess(IBuildRequest buildRequest) throws TeamRepositoryException {
        enter("generatePreprocess"); //$NON-NLS-1$
        try {
            // Create a registry and get all of the activities associated with this request.
            EnterpriseBuildPreprocessRegistry registry = EnterpriseBuildPreprocessRegistry.getActivitiesRegistryForFullPreprocess(buildRequest);
            List<EnterpriseBuildPreprocessActivity> activities = registry.getActivities();
            List<BuildAgentCmdBlock> block = new ArrayList<BuildAgentCmdBlock>();

            // Execute all the activities, adding their commands together into a single block.
            for (EnterpriseBuildPreprocessActivity activity : activities) {
                block.addAll(activity.execute());
            }

            if (registry.getRequestReport().isPreprocessOnly()) {
                // The placeholder runs an empty command line in ${HOME}, so the agent still
                // receives one block.
                if (block.isEmpty()) { // don't pass a list with no commands
                    BuildAgentCmdBlock cmdBlock = new BuildAgentCmdBlock(BFACmdBlockType.EXECCOMMANDS, true);
                    cmdBlock.addCmdLine(""); //$NON-NLS-1$
                    cmdBlock.setWorkingDir("${HOME}");//$NON-NLS-1$
                    block.add(cmdBlock);
                }
            } else {
                // nothingToBuild is read as a string from the managed properties; only true leads
                // to the deleted-file handling.
                if (Boolean.valueOf((String) registry.getRequestReport().getManagedBuildProperties().get("team.enterprise.build.dependency.nothingToBuild"))) { //$NON-NLS-1$
                    // Only an analysis report exposes deleted buildables; other report types keep
                    // their commands.
                    if (registry.getRequestReport() instanceof IEnterpriseBuildAnalysisReport) {
                        // only replace the block when there are deleted buildable files
                        IEnterpriseBuildAnalysisReport anaReport = ((IEnterpriseBuildAnalysisReport) registry.getRequestReport());
                        if (anaReport.getDeletedBuildables() != null && !anaReport.getDeletedBuildables().isEmpty()) {
                            // clear the commands and send an empty one
                            block.clear();
                            BuildAgentCmdBlock cmdBlock = new BuildAgentCmdBlock(BFACmdBlockType.EXECCOMMANDS, true);
                            cmdBlock.addCmdLine(""); //$NON-NLS-1$
                            cmdBlock.setWorkingDir("${HOME}");//$NON-NLS-1$
                            block.add(cmdBlock);

                            // Personal and preview builds leave build maps untouched.
                            if (!anaReport.isPersonalBuild() && !anaReport.isPreview()) {
                                // we should archive all the build maps related to the deleted
                                // buildables files
                                archiveBuildMaps(anaReport.getBuildDefinition(), anaReport.getDeletedBuildables());
                            }
                        }
                    }
                }
            }

            PreProcessBuildResult result = new PreProcessBuildResult(registry.getRequestReport(), block);
            exit("generatePreprocess"); //$NON-NLS-1$
            return result;
        } finally {
            // Clears EnterpriseThreadCache on every exit, normal or exceptional.
            EnterpriseThreadCache.clear();
        }
    }

    /**
     * Builds the build report from the buildable files file into a temporary file, publishes it as
     * a download named buildReport.xml on the build result and deletes the temporary file. It then
     * publishes a link and an extended contribution carrying the report URL and the number of
     * files to rebuild. Each listed checked failure is wrapped with one message.
     */
    public void generateBuildReport(IEnterpriseBuildAnalysisReport analysisReport, File buildableFilesFile) throws TeamRepositoryException {
        enter("generateBuildReport"); //$NON-NLS-1$

        try {
            File buildReportFile = File.createTempFile(BUILD_REPORT_PREFIX, XML_EXTENSION);
            // The resource prefix property is passed through to the generator.
            BuildReportGenerator brg = new BuildReportGenerator(buildableFilesFile, buildReportFile,
                    (String) analysisReport.getManagedBuildProperties().get("team.enterprise.scm.resourcePrefix")); //$NON-NLS-1$
            brg.run();
            String publicUriRoot = (String) analysisReport.getManagedBuildProperties().get("server.webapp.url"); //$NON-NLS-1$
            // The URL base prefers server.webapp.url and falls back to repositoryAddress, both put
            // into the managed properties by computeBuildPropertiesForRequest.
            if (publicUriRoot == null || publicUriRoot.length() == 0) {
                publicUriRoot = (String) analysisReport.getManagedBuildProperties().get("repositoryAddress"); //$NON-NLS-1$
            }
            // The report URL is derived from that base and the build result's UUID.
            String buildReportURL = BuildReportGenerator.getBuildReportURI(publicUriRoot, analysisReport.getBuildRequest().getBuildResult().getItemId().getUuidValue());

            DownloadPublisher dp = new DownloadPublisher();

            dp.publishDownload(
                    analysisReport.getBuildRequest().getBuildResult(),
                    fInternalTeamBuildService,
                    fContentService,
                    buildReportFile,
                    BUILD_REPORT_XML,
                    Messages.TeamzPreprocessPreBuildAgentParticipant_BUILD_REPORT);

            // A temporary file that cannot be deleted fails the step before the link and
            // contribution are published.
            if (!buildReportFile.delete()) {
                throw new TeamBuildException(NLS.bind(Messages.BuildableFilesGenerator_FAILED_TO_DELETE, buildReportFile.getAbsolutePath()));
            }

            IBuildResultHandle resultHandle = analysisReport.getBuildRequest().getBuildResult();

            dp.publishLink(resultHandle, fInternalTeamBuildService, fContentService, buildReportURL, BUILD_REPORT_XML);

            // The contribution pairs the report URL with the count of files marked for rebuild.
            dp.publishBuildReportExtendedContribution(resultHandle, fInternalTeamBuildService, fContentService, buildReportURL, analysisReport.getAllBuildableFilesForRebuild()
                    .size());

        } catch (IllegalArgumentException e) {
            throw new TeamRepositoryException(Messages.EnterpriseBuildPreprocessService_93, e);
        } catch (IOException e) {
            throw new TeamRepositoryException(Messages.EnterpriseBuildPreprocessService_93, e);
        } catch (TransformerConfigurationException e) {
            throw new TeamRepositoryException(Messages.EnterpriseBuildPreprocessService_93, e);
        } catch (SAXException e) {
            throw new TeamRepositoryException(Messages.EnterpriseBuildPreprocessService_93, e);
        } catch (ParserConfigurationException e) {
            throw new TeamRepositoryException(Messages.EnterpriseBuildPreprocessService_93, e);
        } catch (TransformerFactoryConfigurationError e) {
            throw new TeamRepositoryException(Messages.EnterpriseBuildPreprocessService_93, e);
        } catch (TransformerException e) {
            throw new TeamRepositoryException(Messages.EnterpriseBuildPreprocessService_93, e);
        } finally {
            exit("generateBuildReport"); //$NON-NLS-1$
        }
    }

    /**
     * Returns the content of the first extended contribution named simulationRegistry.xml, or null
     * for a null result or when there is none; the content itself is not read here.
     */
    public IContent getSimulationRegistryContent(IBuildResult buildResult) throws TeamRepositoryException {
        if (buildResult != null) {
            // Find the contribution that contains the simulation file
            IBuildResultContribution previousContributions[] = fInternalTeamBuildService.getBuildResultContributions(buildResult, new String[] { IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID });

            if (previousContributions.length > 0) {
                IContent content = null;
                String fileName = null;
                for (IBuildResultContribution contribution : previousContributions) {
                    fileName = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
                    // Just continue if we don't find the contribution we are looking for.
                    if ("simulationRegistry.xml".equals(fileName)) { //$NON-NLS-1$
                        content = contribution.getExtendedContributionData();
                        return content;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Marks as archived the build map of each deleted buildable file under this definition. A null
     * map of deleted files does nothing, and files with no map or an unfetchable one are skipped.
     * Each map is changed through a working copy and saved on its own.
     */
    public void archiveBuildMaps(IBuildDefinitionHandle buildDefinitionHandle, Map<String, IDeletedBuildableFile> deletedFiles) throws TeamRepositoryException {
        enter("archiveBuildMaps"); //$NON-NLS-1$
        logger.debug("Archiving build maps that are associated with deleted buildable files"); //$NON-NLS-1$
        if (deletedFiles != null) {
            logger.debug(new StringBuilder("Found ").append(deletedFiles.size()).append(" files being deleted").toString()); //$NON-NLS-1$ //$NON-NLS-2$
            for (IDeletedBuildableFile deletedBuildable : deletedFiles.values()) {
                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuilder("Archive build map that is associated with ").append(deletedBuildable.getFileName()).toString()); //$NON-NLS-1$
                }
                // The map is looked up by the deleted file's UUID together with the definition id.
                IBuildMapHandle handle = fBuildMapService.getBuildMapHandle(UUID.valueOf(deletedBuildable.getFileUUID()), buildDefinitionHandle.getItemId());
                if (handle != null) {
                    IBuildMap buildMap = fBuildMapService.fetch(handle);
                    if (buildMap != null) {
                        buildMap = (IBuildMap) buildMap.getWorkingCopy();
                        buildMap.setArchived(true);
                        fBuildMapService.save(buildMap);
                    }
                }
            }
        }
        exit("archiveBuildMaps"); //$NON-NLS-1$
    }

    /**
     * Returns true when every name has an extended contribution with that file name. Found names
     * are removed from a copy of the array, so the answer is whether the copy ends empty. Example:
     * names buildableFiles.xml and macrodefs.xml with only buildableFiles.xml contributed leaves
     * one name, giving false; no contributions at all gives false even for an empty name list.
     */
    @Override
    public boolean fileContributionExists(IBuildResultHandle buildHandle, String[] fileNames) throws TeamRepositoryException {
        IBuildResultContribution[] contribs = fTeamBuildService.getBuildResultContributions(buildHandle, new String[] { IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID });
        List<String> files = new ArrayList<String>(Arrays.asList(fileNames));
        if (contribs.length == 0) {
            return false;
        }

        for (Iterator<String> filesIt = files.iterator(); filesIt.hasNext();) {
            String fileName = filesIt.next();
            for (IBuildResultContribution contribution : contribs) {
                String resultFileName = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
                if (resultFileName.equals(fileName)) {
                    // Removal goes through the iterator, the only way to drop an element during
                    // this loop without ConcurrentModificationException.
                    filesIt.remove();
                    break;
                }
            }
        }
        if (files.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Throttled check that throws OperationCanceledException when the build result is INCOMPLETE
     * or has been deleted. Other failures are logged at debug level and ignored, so a failed
     * lookup does not cancel the build.
     */
    @Override
    public void checkAbandoned(IEntepriseBuildPreprocessRequest request) throws OperationCanceledException {
        long currentTimeMillis = System.currentTimeMillis();

        // Example: if lastAbandonedCheck returns 10,000 and now is 14,000, 15,000 is not below
        // 14,000, so no fetch; at 15,001 the fetch runs.
        if (request.lastAbandonedCheck() + FREQUENCY_OF_ABANDONED_BUILD_CHECKS < currentTimeMillis) {
            // The time is recorded before the fetch, so a failing fetch is not retried until the
            // interval passes again.
            request.setNextAbandonedCheck(currentTimeMillis);
            try {
                logger.debug("checking whether the build has been abandoned"); //$NON-NLS-1$

                IBuildResult buildResult = (IBuildResult) fRepositoryItemService.fetchItem(request.getBuildResult(), IBuildResult.PROPERTIES_COMPLETE);
                if (buildResult.getState() == BuildState.INCOMPLETE) {
                    logger.debug("build has been abandoned"); //$NON-NLS-1$
                    throw new OperationCanceledException();
                }
            } catch (Exception e) {
                // The cancellation thrown inside the try lands in this generic handler and is
                // rethrown unchanged.
                if (e instanceof OperationCanceledException) {
                    throw (OperationCanceledException) e;
                } else if (e instanceof ItemNotFoundException) {
                    // A result that no longer exists means the build was deleted, which also
                    // cancels.
                    logger.debug("build has been deleted"); //$NON-NLS-1$
                    throw new OperationCanceledException();
                } else {
                    logger.debug("exception", e); //$NON-NLS-1$
                }
            }
        }
    }
}
