/*
 * Decides, for one build request, which source files become buildable files and why, and fills an
 * analysis report with them together with system definition, translator, output and file-load
 * data. getAndInitAnalyzer wraps the impacts report, picks one of three subclasses, builds the
 * translator cache and calls computePrereqs. runAnalysis then runs the file pass, the system
 * definition pass, the outputs pass and the additional-files pass in that order, and always ends
 * with cleanUp. During the file pass, folder and project resource properties are written into the
 * shared fResourceProperties map before createBuildableFile reads them. processFileToBuild tries
 * reason codes in a fixed order to mark rebuilds.
 */
package com.ibm.team.enterprise.internal.build.preprocess.analyzer;

import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.enterprise.build.buildmap.common.IBuildMapService;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMapHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFileHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFileHandle;
import com.ibm.team.enterprise.build.common.IDeletedOutputFile;
import com.ibm.team.enterprise.build.common.util.DeleteFilesUtils;
import com.ibm.team.enterprise.build.preprocess.common.IEntepriseBuildPlatformAnalyzer;
import com.ibm.team.enterprise.build.preprocess.common.IEntepriseBuildPreprocessRequest.RequestFlag;
import com.ibm.team.enterprise.build.preprocess.common.IEntepriseBuildPreprocessService;
import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildAnalysisReport;
import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildChangesReport.FileChangeReason;
import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildImpactsReport;
import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildImpactsReport.ImpactType;
import com.ibm.team.enterprise.build.preprocess.fileagent.FileAgentOperationListUtil;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableFileDesc2;
import com.ibm.team.enterprise.common.EnterpriseLog;
import com.ibm.team.enterprise.build.common.dependencyset.DependencySetException;
import com.ibm.team.enterprise.dependencyset.common.IDependencySet;
import com.ibm.team.enterprise.dependencyset.common.IDependencySetService;
import com.ibm.team.enterprise.dependencyset.common.impl.DependencySet;
import com.ibm.team.enterprise.dependencyset.service.DependencySetUtil;
import com.ibm.team.enterprise.dependencyset.service.IPhysicalDependencyCalculator;
import com.ibm.team.enterprise.internal.build.preprocess.service.BuildableFile;
import com.ibm.team.enterprise.internal.build.preprocess.service.EnterpriseBuildAnalysisReport;
import com.ibm.team.enterprise.internal.build.preprocess.service.FAFileInfo;
import com.ibm.team.enterprise.internal.build.preprocess.service.ServerSideSystemDefinitionCache;
import com.ibm.team.enterprise.internal.build.preprocess.service.exceptions.MissingTranslatorPropertyException;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildCapabilitiesUtil;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildableFilesUtilFactory;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.DownloadPublisher;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.EntepriseBuildQueries;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.EnterpriseBuildUtils;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.GeneratorUtil;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.IBuildableFilesUtil;
import com.ibm.team.enterprise.internal.dependencyset.service.utils.PhysicalDependencyCalculatorFactory;
import com.ibm.team.enterprise.services.common.locator.EntepriseServiceLocator;
import com.ibm.team.enterprise.services.common.locator.IEntepriseServiceLocator;
import com.ibm.team.enterprise.services.common.utils.ConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.IConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.SourceControlUtility;
import com.ibm.team.enterprise.services.common.utils.VersionableCacheUtility;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform;
import com.ibm.team.enterprise.systemdefinition.common.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.ITranslatorEntry;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.INameItemPair;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;
import com.ibm.team.scm.service.IServerSideVersionedContentService;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

/**
 * Subclasses supply computePrereqs, doComputeBFilesInfo and doComputeAdditionalFiles; everything
 * else here is shared. Instances are meant to be obtained from getAndInitAnalyzer, because that is
 * where fTranslatorsCache and, through it, fSystemDefinitionService get set. Without them,
 * doComputeSysDefsInfo and cleanUp would dereference null. Because cleanUp nulls the caches, an
 * instance supports a single runAnalysis call.
 */
public abstract class EnterpriseBuildAnalyzer {

    protected static final String ZERO_LENGTH_STRING = "";

    /**
     * One locator shared by every analyzer instance; each service getter below asks it only the
     * first time and then keeps the result in its own field.
     */
    private static IEntepriseServiceLocator fServicesLocator = EntepriseServiceLocator.getServiceLocator();

    /**
     * All service fields start null and are filled by their getters. A few methods read
     * fSystemDefinitionService, fRepositoryItemService or fSCMService directly, so those getters
     * must already have run on this instance.
     */
    private IScmService fSCMService;
    private IServerSideVersionedContentService fServerSideVersionedContentService;
    private IServerSideSystemDefinitionService fSystemDefinitionService;
    private IBuildMapService fBuildMapService;
    private IRepositoryItemService fRepositoryItemService;
    private IDependencySetService fDependencySetService;
    private IQueryService fQueryService;
    private IInternalTeamBuildService fInternalBuildService;
    private IContentService fContentService;
    private IEntepriseBuildPreprocessService fPreprocService;

    protected static final EnterpriseLog logger = new EnterpriseLog(EnterpriseBuildAnalyzer.class);

    protected static final String FILE_SEPARATOR = "/"; //$NON-NLS-1$

    /**
     * The single report every step reads flags from and writes results into; runAnalysis returns
     * this same object.
     */
    protected IEnterpriseBuildAnalysisReport fReport;

    /**
     * Shared scratch state for the file pass, using the keys team.enterprise.source.library,
     * team.enterprise.object.library, team.enterprise.resource.definition and parent.name. Folder
     * and project methods write these before createBuildableFile reads them. An entry changes only
     * where a method explicitly puts or removes it, so a value stays in place until the next
     * folder or project overwrites it.
     */
    protected HashMap<String, String> fResourceProperties = new HashMap<String, String>();
    /**
     * Ids of folders already found to lie outside any zOSsrc ancestor, so further files in those
     * folders are skipped on z/OS without walking the ancestors again.
     */
    protected Set<UUID> nonzOSSrcFolders = new HashSet<UUID>();
    private String objectLibrarySuffix = null;
    /**
     * One configuration utility per component handle, filled by getConfigUtility; it can be
     * recreated there if cleanUp has set it to null.
     */
    protected Map<IComponentHandle, IConfigurationUtility> fCachedConfigurationUtilities;
    /**
     * Platform-specific helper chosen from the report's platform name; it builds fully qualified
     * resource names and resolves object libraries.
     */
    protected IBuildableFilesUtil fBuildableFilesUtil;
    /**
     * Passed to every dependency-set service call during one run, so whatever those calls record
     * in it is shared across all files.
     */
    protected Set<String> fFilesNoDependecnyCache = new HashSet<String>();
    protected ServerSideSystemDefinitionCache fTranslatorsCache;
    /**
     * Components fetched so far, keyed by component item id; createBuildableFile and
     * gatherFileInfo add to it on a miss, so each component is fetched from the repository at most
     * once per run.
     */
    protected Map<UUID, IComponent> fFetchedComponents;
    /**
     * Stays null unless the report is a subset build; processFilesForBuildCandidates only reads it
     * after checking isSubsetBuild.
     */
    protected Set<UUID> fSubsetFileUUIDS; // item ids of the subset files
    protected Set<UUID> fMandatorySubsetFileUUIDS; // item ids of the mandatory subset files

    /**
     * Interval, in programs marked for rebuild, between progress publications; runAnalysis reads
     * it from a build property and defaults it to 100.
     */
    protected int fNumberOfPreproccessedToUpdated;
    /**
     * Counts buildable files that createBuildableFile saw marked for rebuild.
     */
    protected int fNumOfProgramsToBuild;
    /**
     * Total already announced by increaseNumOfPrograms, always a multiple of the interval.
     * runAnalysis compares it with the real count to decide whether a final publication is still
     * needed.
     */
    private int fRealUpdatedPreprocessedNum = 0;

    /**
     * Captures the report, picks the buildable-files utility for the platform and turns both
     * subsets into id sets for fast membership tests. For example, a subset of three file
     * descriptors becomes a set of three item ids, and repeated ids collapse into one. The subset
     * set is built only for subset builds. The mandatory set is always built and is empty when no
     * mandatory subset exists.
     */
    protected EnterpriseBuildAnalyzer(IEnterpriseBuildAnalysisReport analysisReport) {
        fBuildableFilesUtil = BuildableFilesUtilFactory.getInstance().getBuildableFilesUtil(
                analysisReport.getPlatform().name());
        fCachedConfigurationUtilities = new HashMap<IComponentHandle, IConfigurationUtility>();
        fReport = analysisReport;
        fFetchedComponents = new HashMap<UUID, IComponent>();
        if (analysisReport.isSubsetBuild()) {
            // A subset build whose subset object is null is treated as an empty subset, so the set
            // exists but holds nothing.
            List<IBuildableFileDesc2> subsetFiles = analysisReport.getSubset() == null ? Collections.<IBuildableFileDesc2> emptyList()
                                                                                       : analysisReport.getSubset().getBuildableFileDescs();
            fSubsetFileUUIDS = new HashSet<UUID>(subsetFiles.size());
            for (IBuildableFileDesc2 subsetFile : subsetFiles) {
                fSubsetFileUUIDS.add(subsetFile.getFileItem().getItemId());
            }
        }
        List<IBuildableFileDesc2> mandatorySubset = analysisReport.getMandatorySubset() == null ? Collections.<IBuildableFileDesc2> emptyList()
                                                                                                : analysisReport.getMandatorySubset().getBuildableFileDescs();
        fMandatorySubsetFileUUIDS = new HashSet<UUID>(mandatorySubset.size());
        for (IBuildableFileDesc2 subsetFile : mandatorySubset) {
            fMandatorySubsetFileUUIDS.add(subsetFile.getFileItem().getItemId());
        }
    }

    /**
     * get appropriate analyzer and init it
     * 
     * @param impactsReport
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws SecurityException
     * @throws TeamRepositoryException
     */
    public static EnterpriseBuildAnalyzer getAndInitAnalyzer(IEnterpriseBuildImpactsReport impactsReport) throws TeamRepositoryException,
            SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
        // Change-set analysis is checked first, so a request that allows it uses ChangeSetAnalyzer
        // even when it is also a subset build. Only when neither applies does the full workspace
        // analyzer run.
        IEnterpriseBuildAnalysisReport analysisReport = new EnterpriseBuildAnalysisReport(impactsReport);
        EnterpriseBuildAnalyzer analyzer = null;
        if (impactsReport.canDoChangeSetAnalysis()) {
            logger.log(Messages.EnterpriseBuildAnalyzer_1);
            analyzer = new ChangeSetAnalyzer(analysisReport);
        } else if (impactsReport.isSubsetBuild()) {
            logger.log(Messages.EnterpriseBuildAnalyzer_2);
            analyzer = new FullSubsetAnalyzer(analysisReport);
        } else {
            logger.log(Messages.EnterpriseBuildAnalyzer_3);
            analyzer = new FullWorkspaceAnalyzer(analysisReport);
        }

        // Set after construction and before computePrereqs. Calling getSystemDefinitionService
        // here also fills fSystemDefinitionService, which later code reads directly.
        analyzer.fTranslatorsCache = new ServerSideSystemDefinitionCache(analyzer.getSystemDefinitionService(), "translator"); //$NON-NLS-1$
        analyzer.computePrereqs();
        return analyzer;
    }

    /**
     * Turns component ids into handles with no state id, then fetches them in one batch; handle
     * creation that yields null is dropped.
     */
    protected final void fetchComponentsFromUUID(List<UUID> compUUIDs) throws TeamRepositoryException {
        List<IComponentHandle> compHandles = new ArrayList<IComponentHandle>(compUUIDs.size());

        for (UUID uuid : compUUIDs) {
            IComponentHandle compHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(uuid, null);
            if (compHandle != null) {
                compHandles.add(compHandle);
            }
        }
        fetchComponents(compHandles);
    }

    /**
     * Fetches all handles in one repository call with the complete profile. Null results and
     * non-component items are ignored, and each component found is cached by item id, replacing
     * any earlier entry.
     */
    protected final void fetchComponents(List<IComponentHandle> compHandles) throws TeamRepositoryException {
        IItem[] items = getRepositoryItemService().fetchItems(compHandles.toArray(new IComponentHandle[compHandles.size()]),
                IRepositoryItemService.COMPLETE);

        for (IItem item : items) {
            if (item != null && item instanceof IComponent) {
                fFetchedComponents.put(item.getItemId(), (IComponent) item);
            }
        }
    }

    /**
     * Walks the component's root entries, fetches each top-level folder's direct children and
     * keeps the folder as a project when filtering is switched off or isInterestedProject accepts
     * it. The result maps each kept project to its fetched children. Top-level files are never
     * included. On IBM i, when asked, the project's source and object library properties are also
     * copied into fResourceProperties and recorded in the report's build components.
     */
    protected Map<IVersionable, List<IVersionable>> getProjectsForComponent(IConfigurationUtility config, boolean updateBuildComponents)
            throws Exception {
        Map<IVersionable, List<IVersionable>> processedProjects = new HashMap<IVersionable, List<IVersionable>>();
        enter("getProjectsForComponent"); //$NON-NLS-1$

        final Map<String, IVersionableHandle> childrenMap = config.childEntriesForRoot();
        List<IVersionable> projects = fetchVersionables(config, new ArrayList<IVersionableHandle>(childrenMap.values()));
        for (IVersionable v : projects) {
            if (v instanceof IFolderHandle) {
                final Map<String, IVersionableHandle> subFolderMap = config.childEntries((IFolderHandle) v);
                List<IVersionable> subFolders = fetchVersionables(config, new ArrayList<IVersionableHandle>(subFolderMap.values()));
                if (fReport.isFlagSet(RequestFlag.IGNORE_FILTER_NON_EE_PROJECTS)
                        || isInterestedProject((IFolder) v, subFolders, config)) {
                    processedProjects.put(v, subFolders);
                    if (fReport.getPlatform().equals(Platform.ibmi) && updateBuildComponents) {
                        String sourceLibUUID = (String) v.getUserProperties().get(
                                "team.enterprise.source.library"); //$NON-NLS-1$
                        // A library id is used only when it is non-empty and its resource
                        // definition verifies for the report's platform; otherwise nothing is
                        // written for that key.
                        if (sourceLibUUID != null && sourceLibUUID.length() > 0
                                && EnterpriseBuildUtils.verifySystemDefinitionPlatform(getSystemDefinitionService().getResourceDefinition(
                                        UUID.valueOf(sourceLibUUID)), fReport.getPlatform())) {
                            fResourceProperties.put("team.enterprise.source.library", sourceLibUUID); //$NON-NLS-1$
                            updateBuildComponents(sourceLibUUID, "team.enterprise.source.library"); //$NON-NLS-1$
                        }
                        String objectLibUUID = (String) v.getUserProperties().get(
                                "team.enterprise.object.library"); //$NON-NLS-1$
                        if (objectLibUUID != null && objectLibUUID.length() > 0
                                && EnterpriseBuildUtils.verifySystemDefinitionPlatform(getSystemDefinitionService().getResourceDefinition(
                                        UUID.valueOf(objectLibUUID)), fReport.getPlatform())) {
                            fResourceProperties.put("team.enterprise.object.library", objectLibUUID); //$NON-NLS-1$
                            updateBuildComponents(objectLibUUID, "team.enterprise.object.library"); //$NON-NLS-1$
                        }
                    }
                }
            }
        }
        exit("getProjectsForComponent"); //$NON-NLS-1$
        return processedProjects;
    }

    /**
     * Records the resource definition's current revision and name in the report's build
     * components, both keyed by the id string. Blank or whitespace-only ids are ignored. A
     * malformed id makes UUID.valueOf throw IllegalArgumentException, which is declared here.
     */
    private void updateBuildComponents(String libUUIDvalue, String propertyLibrary) throws IllegalArgumentException,
            TeamRepositoryException {
        if (libUUIDvalue != null && !libUUIDvalue.trim().equals("")) { //$NON-NLS-1$
            String revUUID = getSystemDefinitionService().getResourceDefinitionRevision(
                    UUID.valueOf(libUUIDvalue));
            IResourceDefinition resDef = getSystemDefinitionService().getResourceDefinition(UUID.valueOf(libUUIDvalue));
            fReport.getBuildComponents().getResourceDefStateIDs().put(libUUIDvalue, revUUID);
            fReport.getBuildComponents().getResourceDefNames().put(libUUIDvalue, resDef.getName());
        }
    }

    /*
     * returns true for if this project should be considered by EE a project that contains EE resources.
     */
    private boolean isInterestedProject(IFolder folder, List<IVersionable> children, IConfigurationUtility config) {
        try {
            IFileItem dotProjectFile = null;
            // case zOS but has zOSsrc folder then we are interested
            for (IVersionable child : children) {
                if (child instanceof IFolder && "zOSSrc".equalsIgnoreCase(child.getName()) //$NON-NLS-1$
                        && Platform.zos.equals(fReport.getPlatform())
                        || ".ibmi".equalsIgnoreCase(child.getName()) //$NON-NLS-1$
                        && Platform.ibmi.equals(fReport.getPlatform())) {
                    return true;
                }
                if (child instanceof IFileItem && ".project".equals(child.getName())) { //$NON-NLS-1$
                    dotProjectFile = (IFileItem) child;
                }
            }
            // since it does not have a zos or iSeriess src folder then it should have a .project file anyhow
            if (dotProjectFile != null) {
                // Decodes the .project bytes with the encoding stored on its content, so the
                // contains checks below work on text rather than raw bytes.
                IFileContent content = dotProjectFile.getContent();
                ByteArrayOutputStream baos = config.getFileOutputStream(dotProjectFile);
                String contentString = baos.toString(content.getCharacterEncoding());

                // Since we have a .project file and not in a zOSsrc folder on zOS or in ibmi folder then
                // we will use the project file nature to determine if we are interested in this project
                if (contentString.contains("com.ibm.teamz.zcomponent.zComponent") && Platform.zos.equals(fReport.getPlatform()) //$NON-NLS-1$
                        || contentString.contains("com.ibm.etools.iseries.perspective.nature") //$NON-NLS-1$
                        && Platform.ibmi.equals(fReport.getPlatform())) {
                    return true;
                } else {
                    return false;
                }
            }
            return true; // in doubt just return true
        } catch (Exception e) {
            logger.error(Messages.EnterpriseBuildAnalyzer_12, e); // we where in doubt so return true
            return true;
        }
    }

    /**
     * Depth-first walk over a project's tree. For every folder, the
     * team.enterprise.resource.definition entry is set from that folder, or removed when it is
     * absent or fails platform verification, before recursing into the folder's children. Each
     * file records its direct parent's name as parent.name and is passed to createBuildableFile
     * with the current map contents.
     */
    protected void processProjectFoldersForBuildCandidates(IVersionable project, IConfigurationUtility config, IVersionable parent,
            List<IVersionable> toCheck, boolean updateBuildComponents) throws Exception {
        enter("processProjectFoldersForBuildCandidates"); //$NON-NLS-1$

        for (IVersionable v : toCheck) {
            if (v instanceof IFolderHandle) {
                String dataSetUUID = (String) v.getUserProperties().get("team.enterprise.resource.definition"); //$NON-NLS-1$

                // Reads fSystemDefinitionService directly, relying on it having been filled when
                // the analyzer was created.
                if (dataSetUUID != null && dataSetUUID.length() > 0
                        && EnterpriseBuildUtils.verifySystemDefinitionPlatform(fSystemDefinitionService.getResourceDefinition(
                                UUID.valueOf(dataSetUUID)), fReport.getPlatform())) {
                    fResourceProperties.put("team.enterprise.resource.definition", dataSetUUID); //$NON-NLS-1$
                    if (updateBuildComponents) {
                        updateBuildComponents(dataSetUUID, "team.enterprise.resource.definition"); //$NON-NLS-1$
                    }
                } else {
                    // Removing the entry makes createBuildableFile fall back to the source/object
                    // library path, or skip the file on z/OS, instead of reusing another folder's
                    // data set.
                    fResourceProperties.remove("team.enterprise.resource.definition"); //$NON-NLS-1$
                }

                Map<String, IVersionableHandle> childrenMap = config.childEntries((IFolderHandle) v);
                List<IVersionable> childFolders = fetchVersionables(config, new ArrayList<IVersionableHandle>(childrenMap.values()));

                processProjectFoldersForBuildCandidates(project, config, v, childFolders, updateBuildComponents);
            } else if (v instanceof IFileItemHandle) {
                fResourceProperties.put("parent.name", parent.getName()); //$NON-NLS-1$
                createBuildableFile(project, v, config);
            }
        }
        exit("processProjectFoldersForBuildCandidates"); //$NON-NLS-1$
    }

    /**
     * Both fetch helpers go through the shared versionable cache, so repeated lookups of the same
     * item during a run can be served from memory.
     */
    private List<IVersionable> fetchVersionables(IConfigurationUtility configurationUtility, List<IVersionableHandle> versionableHandles)
            throws TeamRepositoryException {
        return VersionableCacheUtility.getVersionableCacheUtility().fetchVersionables(configurationUtility, versionableHandles);
    }

    private IVersionable fetchVersionable(IConfigurationUtility configurationUtility, IVersionableHandle versionableHandle)
            throws TeamRepositoryException {
        return VersionableCacheUtility.getVersionableCacheUtility().fetchVersionable(configurationUtility, versionableHandle);
    }

    /**
     * Returns null whenever no buildable file is produced: no language definition, a language
     * definition not selected or without translators, or a z/OS file outside zOSsrc. Always-load
     * files are queued for loading first, independently of whether a buildable file results. The
     * fields set on the file here are what processFileToBuild and later passes read. Throws when a
     * z/OS file sits under zOSsrc but no data set definition applies.
     */
    protected final BuildableFile createBuildableFile(IVersionable project, IVersionable v, IConfigurationUtility config)
            throws Exception {
        enter("createBuildableFile - " + v.getName());//$NON-NLS-1$
        BuildableFile bfile = null;

        // Passes the report to the preprocess service's checkAbandoned before any work is done on
        // this file.
        getPreprocessService().checkAbandoned(fReport);
        // always Load files have to be processed no matter what since there is
        // no buildable file generated for them
        if (!fReport.isFlagSet(RequestFlag.IGNORE_ALWAYS_LOAD)
                && v.getUserProperties().containsKey("team.enterprise.build.alwaysload") //$NON-NLS-1$
                && Boolean.parseBoolean((String) v.getUserProperties().get("team.enterprise.build.alwaysload"))) { //$NON-NLS-1$
            // Boolean.parseBoolean accepts only "true" in any letter case, so any other property
            // value leaves the file out of the always-load handling. The file is queued only when
            // its gathered info has a source resource definition.
            FAFileInfo fi = gatherFileInfo(v, config);
            if (fi.hasSourceResourceDefinition()) {
                fReport.addFileToLoad(fi);
            }
        }
        ILanguageDefinition langDef = EnterpriseBuildUtils.getLanguageDefinition(v, fReport.getPlatform(),
                getSystemDefinitionService());

        if (langDef != null) {
            // Only selected language definitions get their revision and name recorded and can
            // produce a buildable file. An unselected one still short-circuits the
            // no-language-definition branch below.
            boolean isLanguageDefinitionSelected = fReport.isLanguageDefinitionSelected(langDef.getUuid());
            // add the langDef to EE machinery but do not add it to Translator
            // list in not selected
            if ((isLanguageDefinitionSelected)) {
                fReport.getBuildComponents().getLangDefStateIDs().put(
                        langDef.getUuid(),
                        getSystemDefinitionService().getLanguageDefinitionRevision(UUID.valueOf(langDef.getUuid())));
                fReport.getBuildComponents().getLangDefNames().put(langDef.getUuid(), langDef.getName());
            }

            if (langDef.getTranslators() != null && langDef.getTranslators().size() > 0 && isLanguageDefinitionSelected) {
                IResourceDefinition srcLib = null;
                IResourceDefinition dataSet = null;

                String prefix = fReport.getPersonalPrefix();
                // A personal build normally qualifies names with the personal prefix. When
                // snapshot comparison is in use and the build is not a full minimum load, files
                // that did not change switch to the team prefix. For example, an unchanged file in
                // such a personal build gets the team prefix, while a changed one keeps the
                // personal prefix.
                if (fReport.isPersonalBuild() && !fReport.isFlagSet(RequestFlag.FULL_MINIMUM_LOAD)
                        && !fReport.isFlagSet(RequestFlag.NO_SNAPSHOT_COMPARISON)) {
                    if (!fReport.getAllChangedFilesUUID().contains(v.getItemId())) {
                        prefix = fReport.getTeamPrefix();
                    }
                }

                String parentName = fResourceProperties.get("parent.name"); //$NON-NLS-1$
                String uuid = fResourceProperties.get("team.enterprise.source.library"); //$NON-NLS-1$
                if (uuid != null) {
                    srcLib = getSystemDefinitionService().getResourceDefinition(UUID.valueOf(uuid));
                }

                // Object libraries are resolved only when a source library id is present; with
                // none, the list is empty and objLibString below stays empty.
                ArrayList<IResourceDefinition> objLibs = getEffectiveObjectLibUUID(langDef,
                        fResourceProperties.get("team.enterprise.object.library"), uuid); //$NON-NLS-1$

                uuid = fResourceProperties.get("team.enterprise.resource.definition"); //$NON-NLS-1$
                if (uuid != null) {
                    dataSet = getSystemDefinitionService().getResourceDefinition(UUID.valueOf(uuid));
                }
                if (dataSet == null) {
                    // On z/OS a file without a data set definition is skipped when its folder is
                    // already known to be outside zOSsrc. Otherwise its ancestors are searched:
                    // inside zOSsrc this is an error, outside it the folder is remembered and the
                    // file skipped.
                    if (fReport.getPlatform() != null && fReport.getPlatform() == Platform.zos) {
                        IFolderHandle folderHandle = (IFolderHandle) v.getParent();
                        if (folderHandle != null && nonzOSSrcFolders.contains(folderHandle.getItemId())) {
                            return null;
                        }
                        IFolder folder = (IFolder) config.fetchCompleteItem(folderHandle);
                        // lets check out if there is a zOSsrc in the parents
                        boolean isPartOfzOSSrc = isPartOfzOSsrc(folder, config);
                        if (isPartOfzOSSrc) {
                            throw new TeamRepositoryException(NLS.bind(
                                    Messages.BuildableFilesGenerator_NO_DSD_FOR_FOLDER_WITH_DETAILS, new String[] { folder.getName(),
                                            project.getName() }));
                        } else {
                            nonzOSSrcFolders.add(folder.getItemId());
                            logger.debug(NLS.bind(Messages.BuildableFilesGenerator_NOT_ZFOLDER, folder.getName()));
                            return null;
                        }
                    } else {

                        // Joins the fully qualified object library names with single spaces. For
                        // example, two libraries give "LIB1 LIB2" (qualified names), and none
                        // gives an empty string.
                        String objLibString = ZERO_LENGTH_STRING;
                        for (IResourceDefinition objLib : objLibs) {
                            if (objLibString.length() != 0) {
                                objLibString += ' ';
                            }
                            objLibString += fBuildableFilesUtil.getFullyQualifiedResourceName(objLib,
                                    fReport.getPersonalPrefix());
                        }

                        bfile = new BuildableFile(v.getName(), v.getItemId().getUuidValue(),
                                fBuildableFilesUtil.getFullyQualifiedResourceName(srcLib, fReport.getPersonalPrefix()), objLibString,
                                parentName);
                        if (objectLibrarySuffix == null && objLibs.size() > 0 && objLibs.get(0) != null) {
                            objectLibrarySuffix = objLibs.get(0).getResourceName();
                        }
                    }
                } else {
                    // The data set path takes precedence over the libraries and uses the prefix
                    // chosen above, which may be the team prefix.
                    bfile = new BuildableFile(v.getName(), v.getItemId().getUuidValue(),
                            fBuildableFilesUtil.getFullyQualifiedResourceName(dataSet, prefix), parentName);
                }
                bfile.setVersionable(v);
                bfile.setLanguageDefinition(langDef);
                bfile.setComponentHandle(config.getComponentHandle());
                bfile.setPrefix(prefix);
                bfile.setProjectName(project.getName());

                // Component names come from fFetchedComponents when possible; on a miss the
                // component is fetched with the complete profile and cached for later files.
                if (fFetchedComponents.containsKey(config.getComponentHandle().getItemId())) {
                    bfile.setComponentName(fFetchedComponents.get(config.getComponentHandle().getItemId()).getName());
                } else {
                    IComponent component = (IComponent) getRepositoryItemService().fetchItem(config.getComponentHandle(),
                            IRepositoryItemService.COMPLETE);
                    fFetchedComponents.put(component.getItemId(), component);
                    bfile.setComponentName(component.getName());
                }

                // processFileToBuild decides the rebuild flag; only files it marks count towards
                // the progress total.
                processFileToBuild(bfile, config);
                if (bfile.isRebuild()) {
                    increaseNumOfPrograms();
                }
            }
        } else {
            // Not subset build: all files that do not have a lang def are considered alwaysLoad (or not loaded if not in personal
            // context folder) this is not part of this if
            // Subset Build: subset build should be able to specify target lang defs.
            if (fReport.isSubsetBuild()) {
                // Outside subset builds a file with no language definition is simply not built. In
                // a subset build it is logged, since subset files are expected to have target
                // language definitions.
                logger.log(NLS.bind(Messages.BuildableFilesGenerator_NO_LD_FOR_BUILDABLE_SUBSET_FILE, v.getName()));
            }
        }
        exit("createBuildableFile");//$NON-NLS-1$

        return bfile;
    }

    /**
     * process for files that have an associated buildable file:
     * 
     * compareDependencies
     * 
     * if rebuild add it to report else 
     * 
     * if we have the ALWAYS_BUILD reason
     * generate dependency set and add it and re set the reason
     * else if not TRUST_OUTPUTS flag set then add it to the report to get
     * its status checked
     * 
     * @param bfile
     * @param config
     * @throws TeamRepositoryException
     */
    protected boolean processFileToBuild(BuildableFile bfile, IConfigurationUtility config) throws TeamRepositoryException {
        try {
            enter("processFileToBuild"); //$NON-NLS-1$

            UUID currUUID = UUID.valueOf(bfile.getBuildableFileUUID());
            if (fReport.isDependencyBuild()) {
                // With snapshot comparison, changes-only and non-personal builds, every file's
                // dependency set is compared when the subset previous-not-in-current flag is set
                // or the build components changed. The CREATE_ALLDEPSETS flag forces this in any
                // case.
                boolean compareAllDependencySets = false;
                if (fReport.isFlagSet(RequestFlag.CREATE_ALLDEPSETS)) {
                    compareAllDependencySets = true;
                } else if (fReport.isFlagSet(RequestFlag.BUILD_CHANGES_ONLY) && !fReport.isPersonalBuild()
                    && !fReport.isFlagSet(RequestFlag.NO_SNAPSHOT_COMPARISON)) {
                    compareAllDependencySets = fReport.isFlagSet(RequestFlag.SUBSET_PREVIOUS_NOT_INCURRENT)
                        || fReport.haveBuildComponentsChanged();
                }

                // reason codes are checked in this order; the first one that marks the file for rebuild ends the loop
                int[] reasonsToCheckInOrder = { -1, 1, 2, 4, 3, 5 };
                // Code 2 has no case below and falls to default; reason 2 is only set from inside
                // case 1.
                for (int reasonCodeToCheck : reasonsToCheckInOrder) {
                    IBuildMap oldBuildMap = null;
                    switch (reasonCodeToCheck) {
                    case -1:
                        // Runs for full builds and for non-promotion builds that skip snapshot
                        // comparison, which marks every file for rebuild here. Example: a file
                        // outside the subset but inside the mandatory subset gets reason 7. A file
                        // in the subset, or any file when no subset exists, keeps reason -1.
                        if (fReport.isFullBuild() || (fReport.isFlagSet(RequestFlag.NO_SNAPSHOT_COMPARISON) && !fReport
                                .isFlagSet(RequestFlag.PROMOTION))) {
                            int reason = -1;
                            if (fReport.getSubset() != null) {
                                if ((fSubsetFileUUIDS == null) || !fSubsetFileUUIDS.contains(currUUID)) {
                                    if (fMandatorySubsetFileUUIDS.contains(currUUID)) {
                                        reason = 7;
                                    }
                                }
                            }
                            bfile.setRebuild(true);
                            bfile.setDependencySet(getDependencySet(bfile));
                            bfile.setReason(reason);
                        }
                        break;
                    case 1:
                        if (!fReport.isFlagSet(RequestFlag.NO_SNAPSHOT_COMPARISON)) {
                            // A directly impacted file is rebuilt. Its reason is 7 if it changed
                            // and is flagged always-build, 1 if it changed otherwise, and 2 if it
                            // is impacted without changing itself.
                            if (fReport.getImpactedFilesUUIDByType(ImpactType.DIRECT).contains(currUUID)) {
                                bfile.setRebuild(true);
                                bfile.setDependencySet(getDependencySet(bfile));
                                if (fReport.getAllChangedFilesUUID().contains(currUUID)) {
                                    if (fReport.getAllFilesUUIDByChange(FileChangeReason.ALWAYS_BUILD).contains(currUUID)) {
                                        bfile.setReason(7);
                                        logger.log(NLS.bind(Messages.BuildableFilesGenerator_ALWAYS_BUILD_FILE, bfile.getName()));
                                    } else {
                                        bfile.setReason(1);
                                        logger.log(NLS.bind(Messages.BuildableFilesGenerator_FILE_CHANGED, bfile.getName()));
                                    }
                                } else {
                                    bfile.setReason(2);
                                    logger.log(NLS.bind(Messages.BuildableFilesGenerator_DEPENDENCIES_CHANGED, bfile.getName()));
                                }
                            }
                        }
                        break;
                    case 3:
                        if (!fReport.isFlagSet(RequestFlag.SKIP_IMPACTS_PARSER_OUTPUT)) {
                            // grab indirect dependencies from the post impacts
                            // analysis report
                            if (fReport.getImpactedFilesUUIDByType(ImpactType.INDIRECT).contains(currUUID)) {
                                // When all dependency sets are compared, a fresh set is computed.
                                // Otherwise the inputs of the file's previous build map are reused
                                // as the dependency set, and the casts treat the inputs as full
                                // IInputBuildFile objects. The map handle is kept on the file so
                                // computeOutputsForBF can use it without another lookup.
                                if (compareAllDependencySets) {
                                    bfile.setDependencySet(getDependencySet(bfile));
                                } else {
                                    IBuildMapHandle bmh = getBuildMapService().getBuildMapHandle(bfile.getVersionable().getItemId(),
                                            fReport.getBuildDefinition().getItemId());
                                    bfile.setPreviousBuildMapHandle(bmh);
                                    oldBuildMap = getBuildMapService().fetchComplete(bmh);

                                    List<IInputBuildFile> dependencies = new ArrayList<IInputBuildFile>();

                                    for (IInputBuildFileHandle inputHandle : oldBuildMap.getInputs()) {
                                        dependencies.add((IInputBuildFile) inputHandle);
                                    }

                                    // reuse the inputs of the previous build map as dependency set
                                    bfile.setDependencySet(new DependencySet(dependencies));
                                }
                                bfile.setRebuild(true);
                                bfile.setReason(3);
                                logger.log(NLS.bind(Messages.BuildableFilesGenerator_DEPENDENCIES_CHANGED, bfile.getName()));
                            }
                            // check if any of the parserOutputs have changed
                            if (fReport.getImpactedFilesUUIDByType(ImpactType.INDIRECT_PREV).contains(currUUID)) {
                                logger.debug("File: " + bfile.getName() + " - " + bfile.getBuildableFileUUID()); //$NON-NLS-1$ //$NON-NLS-2$
                                IBuildMapHandle handle = getBuildMapService().getBuildMapHandle(bfile.getVersionable().getItemId(),
                                        fReport.getBuildDefinition().getItemId());
                                IBuildMap selfBuildMap = getBuildMapService().fetchComplete(handle);

                                List<IOutputBuildFileHandle> parserOutputHandles = selfBuildMap.getParserOutputs();
                                boolean rebuild = false;
                                logger.debug("There are " + parserOutputHandles.size() + " parserOutputs that " + bfile.getName() //$NON-NLS-1$ //$NON-NLS-2$
                                        + " depends on"); //$NON-NLS-1$
                                for (IOutputBuildFileHandle parserOutputHandle : parserOutputHandles) {
                                    IOutputBuildFile parserOutput = (IOutputBuildFile) parserOutputHandle;
                                    if (EntepriseBuildQueries.queryOutputNotBeenBuild(parserOutput,
                                            fReport.getBuildDefinition().getItemId(), getQueryService())) {
                                        logger.debug("This parserOutput has changed: " + parserOutput.getBuildPath() + "(" //$NON-NLS-1$ //$NON-NLS-2$
                                                + parserOutput.getBuildFile() + ").  " + bfile.getName() + " will be rebuilt"); //$NON-NLS-1$ //$NON-NLS-2$
                                        rebuild = true;
                                    }
                                    if (rebuild) {
                                        break;
                                    }
                                }
                                if (rebuild) {
                                    bfile.setReason(3);
                                    bfile.setRebuild(true);
                                    logger.log(NLS.bind(Messages.BuildableFilesGenerator_DEPENDENCIES_CHANGED, bfile.getName()));
                                }
                            }
                        }
                        break;
                    case 4:
                        // A modified file that is not directly impacted, or a new file, is rebuilt
                        // with reason 4 when there is no build map for it under this build
                        // definition or that map is archived. This case runs before case 3, so
                        // such files never reach the indirect checks.
                        boolean shouldCheckForBuildMap = false;
                        if (fReport.getAllFilesUUIDByChange(FileChangeReason.MODIFIED_FILE).contains(currUUID)
                                && !fReport.getImpactedFilesUUIDByType(ImpactType.DIRECT).contains(currUUID)) {
                            shouldCheckForBuildMap = true;
                        } else if (fReport.getAllFilesUUIDByChange(FileChangeReason.NEW_FILE).contains(currUUID)) {
                            shouldCheckForBuildMap = true;
                        }
                        if (shouldCheckForBuildMap) {
                            IBuildMap buildMap = null;
                            IBuildMapHandle handle = getBuildMapService().getBuildMapHandle(currUUID,
                                    fReport.getBuildDefinition().getItemId());
                            if (handle != null) {
                                buildMap = getBuildMapService().fetch(handle);
                            }
                            if (buildMap == null || buildMap.isArchived()) {
                                bfile.setReason(reasonCodeToCheck);
                                bfile.setRebuild(true);
                                bfile.setDependencySet(getDependencySet(bfile));
                                logger.log(NLS.bind(Messages.BuildableFilesGenerator_NO_BUILD_MAP, bfile.getName()));
                            }
                        }
                        break;
                    case 5:
                        // Recomputes the dependency set and compares it with the previous build
                        // map. A non-OK status marks a rebuild and logs the status message. Reason
                        // 5 is set only when the file's reason is still 0, so an earlier non-zero
                        // reason is kept.
                        if (compareAllDependencySets || fReport.getDependencySetComparisonFilesUUID().contains(currUUID)) {

                            bfile.setDependencySet(getDependencySet(bfile));

                            IDependencySet depSet = bfile.getDependencySet();

                            IBuildMapHandle bmh = getBuildMapService().getBuildMapHandle(bfile.getVersionable().getItemId(),
                                    fReport.getBuildDefinition().getItemId());
                            bfile.setPreviousBuildMapHandle(bmh);

                            if (bmh != null) {
                                oldBuildMap = getBuildMapService().fetchComplete(bmh);
                            }

                            IStatus status = GeneratorUtil.compareDependencies(bfile, depSet, bmh, getBuildMapService(), fReport,
                                    VersionableCacheUtility.getVersionableCacheUtility(), getSCMService(),
                                    getServerSideVersionedContentService(), getRepositoryItemService(), getSystemDefinitionService());
                            if (!status.isOK()) {
                                bfile.setRebuild(true);
                                if (bfile.getReason() == 0) {
                                    bfile.setReason(5);
                                }
                                logger.log(NLS.bind(Messages.BuildableFilesGenerator_DEPENDENCY_SET_CHANGED, bfile.getName()));
                                logger.log(status.getMessage());
                            }
                        }
                        break;
                    default:
                        break;
                    }
                    // The first case that marks a rebuild ends the loop, so later, more expensive
                    // checks such as the dependency comparison are skipped for that file.
                    if (bfile.isRebuild()) {
                        break;
                    }
                }

                if (!bfile.isRebuild()) {
                    // An always-build file that no check marked is still rebuilt with reason 7 and
                    // a fresh dependency set.
                    if (fReport.getAllFilesUUIDByChange(FileChangeReason.ALWAYS_BUILD).contains(currUUID)) {
                        // file is always build!
                        bfile.setDependencySet(getDependencySet(bfile));
                        bfile.setRebuild(true);
                        bfile.setReason(7);
                        fReport.addBuildableFile(bfile, null);
                        logger.log(NLS.bind(Messages.BuildableFilesGenerator_ALWAYS_BUILD_FILE, bfile.getName()));
                        return true;
                    }

                    // file does not need to build let's see if it's outputs need a deeper look
                    if (!fReport.isFlagSet(RequestFlag.TRUST_OUTPUTS)) {
                        fReport.addBuildableFile(bfile, null);
                        logger.log(NLS.bind("Buildable file {0} not marked for rebuild. Output needs to be checked.", bfile.getName())); //$NON-NLS-1$
                        return true;
                    }
                    return false;
                }
                fReport.addBuildableFile(bfile, null);
                return true;
            } else if (fReport.isFlagSet(RequestFlag.CREATE_BUILDMAPS)) {
                IDependencySet dependencySet = getDependencySetService().buildSelfDependencySet(bfile.getVersionable(),
                        bfile.getComponentHandle(), fReport.getWorkspace(), fReport.getManagedBuildProperties(),
                        VersionableCacheUtility.getVersionableCacheUtility().getVersionableCache(), fFilesNoDependecnyCache);
                bfile.setRebuild(true);
                bfile.setReason(-1);
                bfile.setDependencySet(dependencySet);
                fReport.addBuildableFile(bfile, null);
            } else {
                return false;
            }
        } finally {
            exit("processFileToBuild");//$NON-NLS-1$
        }
        return true;
    }

    /**
     * Delegates output computation to the platform analyzer looked up by platform name; a missing
     * analyzer and a ClassNotFoundException both surface as TeamRepositoryException with the same
     * message.
     */
    protected void doComputeOutputsInfo() throws TeamRepositoryException {
    	IEntepriseBuildPlatformAnalyzer platfAnalyzer;
        try {
        	platfAnalyzer = EnterpriseAnalyzerFactory.getInstance().getAnalyzer(fReport.getPlatform().name());
            if(platfAnalyzer == null){
                throw new TeamRepositoryException(Messages.EnterpriseBuildAnalyzer_32);
            }
            else platfAnalyzer.computeOutputsForLangDefs(fReport, getSystemDefinitionService());
        } catch (ClassNotFoundException e) {
        	throw new TeamRepositoryException(Messages.EnterpriseBuildAnalyzer_32,e);
		}
    }
  
    /**
     * Reuses the build map handle stored by processFileToBuild when there is one, otherwise looks
     * it up. A missing build map is only logged at debug level, and nothing is added to the report
     * for that file.
     */
    protected void computeOutputsForBF(BuildableFile bfile) throws TeamRepositoryException {
        IBuildMapHandle buildMapHandle = bfile.getPreviousBuildMapHandle();
        if (buildMapHandle == null) {
            buildMapHandle = getBuildMapService().getBuildMapHandle(bfile.getVersionable().getItemId(),
                    fReport.getBuildDefinition().getItemId());
        }
        IBuildMap buildMap = getBuildMapService().fetchComplete(buildMapHandle);
        if (buildMap == null) {
            logger.debug(NLS.bind("Unable to retrieve a build map for buildable file {0}", bfile.getBuildFileName())); //$NON-NLS-1$
        } else {
            fReport.addOutputsForBF(bfile, buildMap.getOutputs(), buildMap.getParserOutputs());
        }
    }

    /**
     * initialize a FAFileInfo with all the necessary information about this file in order to perform the operation determined by the FA service
     * 
     * @param versionable
     * @param configurationUtility
     * @return
     */
    protected final FAFileInfo gatherFileInfo(IVersionable versionable, IConfigurationUtility configurationUtility)
            throws TeamRepositoryException {

        enter("gatherFileInfo - " + versionable.getName());

        FAFileInfo fi = new FAFileInfo();

        IFileItem file = (IFileItem) versionable;

        IFolderHandle folderHandle = (IFolderHandle) file.getParent();
        if (folderHandle == null) {
            // file is currently orphan, let's not load it
            return fi;
        }
        IFolder folder = (IFolder) fetchVersionable(configurationUtility, folderHandle);

        Object[] projectAndPath = configurationUtility.getProjectAndPath(file);
        IFolder project = (IFolder) projectAndPath[0];
        String path = (String) projectAndPath[1];

        // Looks the component up in the shared cache first; on a miss it is fetched and cached so
        // the error message and component name below can use it.
        IComponent component = fFetchedComponents.get(configurationUtility.getComponentHandle().getItemId());
        if (component == null) {
            component = (IComponent) (getRepositoryItemService().fetchItem(configurationUtility.getComponentHandle(), null));
            fFetchedComponents.put(component.getItemId(), component);
        }
        if (project == null) {
            throw new TeamRepositoryException(NLS.bind(Messages.BuildableFilesGenerator_PROJECT_INACCESSIBLE, versionable.getName(),
                    component.getName()));
        }

        String fileUUID = versionable.getItemId().getUuidValue();
        fi.setFileUUID(fileUUID);
        String fileStateUUID = versionable.getStateId().getUuidValue();
        fi.setFileStateUUID(fileStateUUID);

        String dataSetDefUUID = (String) folder.getUserProperties().get("team.enterprise.resource.definition"); //$NON-NLS-1$
        if (dataSetDefUUID != null) {
            fi.setDataSetDefinitionUUID(dataSetDefUUID);
        } else {
            String srcLibUUID = (String) project.getUserProperties().get("team.enterprise.source.library"); //$NON-NLS-1$
            if (srcLibUUID != null) {
                fi.setSourceLibDefinitionUUID(srcLibUUID);
            } else {
                logger.debug(NLS.bind(Messages.BuildableFilesGenerator_NO_SOURCE_LIBRARY, project.getName()),
                        new TeamRepositoryException(NLS.bind(Messages.BuildableFilesGenerator_NO_SOURCE_LIBRARY, project.getName())));
            }

            String objLibUUID = (String) project.getUserProperties().get("team.enterprise.object.library"); //$NON-NLS-1$
            if (objLibUUID == null) {
                throw new TeamRepositoryException(NLS.bind(Messages.BuildableFilesGenerator_NO_OBJECT_LIBRARY, project.getName()));
            }
            fi.setObjectLibDefinitionUUID(objLibUUID);
            fi.setDataSetDefinitionUUID((String) project.getUserProperties().get("team.enterprise.resource.definition")); //$NON-NLS-1$
        }
        fi.setComponentName(component.getName());

        fi.setFilePath(project.getName() + FILE_SEPARATOR + path);

        exit("gatherFileInfo");//$NON-NLS-1$
        return fi;
    }

    protected abstract void computePrereqs() throws TeamRepositoryException;

    /**
     * Runs the analysis passes in order and returns the filled report. A non-numeric interval
     * property makes Integer.valueOf throw NumberFormatException. For example, with interval 100,
     * 250 marked programs publish 100, 200 and finally 250, while exactly 200 needs no final
     * publication. With interval 0, only the final count is published. cleanUp runs whether the
     * passes succeed or throw.
     */
    public IEnterpriseBuildAnalysisReport runAnalysis() throws TeamRepositoryException {
        try {

            final String numOfPreprocessedStr = (String) fReport.getManagedBuildProperties().get(
                    "team.enterprise.build.dependency.preprocessUpdateF"); //$NON-NLS-1$
            fNumberOfPreproccessedToUpdated = (numOfPreprocessedStr == null) ? 100 : Integer.valueOf(numOfPreprocessedStr);

            doComputeBFilesInfo();
            // provide extended build result contribution
            if (fNumOfProgramsToBuild > 0 && fNumOfProgramsToBuild != fRealUpdatedPreprocessedNum) {
                DownloadPublisher.publishBuildReportExtendedContributionWithPreprocess(fReport.getBuildResult(),
                        getInternalBuildService(), Messages.BuildableFilesGenerator_Preprocessed_Buildable_Files,
                        fNumOfProgramsToBuild);
            }
            doComputeSysDefsInfo();
            doComputeOutputsInfo();
            doComputeAdditionalFiles();
            // Tells later build steps through a managed property whether any outputs are queued
            // for deletion; a null and an empty list both count as none.
            if (fReport.getDeletedOuputs() == null || fReport.getDeletedOuputs().isEmpty()) {
                fReport.setManagedBuildProperty("team.enterprise.build.dependency.realToDeleteOutputs", Boolean.FALSE.toString()); //$NON-NLS-1$
            } else {
                fReport.setManagedBuildProperty("team.enterprise.build.dependency.realToDeleteOutputs", Boolean.TRUE.toString()); //$NON-NLS-1$
            }
            // The nothing-to-build marker is set only when outputs are trusted, because otherwise
            // unmarked files were still added for an outputs check.
            if (!fReport.areProgramsToBuild() && fReport.isFlagSet(RequestFlag.TRUST_OUTPUTS)) {
                // mark in the properties that there is nothing to build
                fReport.setManagedBuildProperty("team.enterprise.build.dependency.nothingToBuild", Boolean.TRUE.toString()); //$NON-NLS-1$
                logger.log(Messages.BuildableFilesGenerator_NOTHING_TO_BUILD);
            }

            return fReport;
        } finally {
            cleanUp();
        }
    }

    /**
     * Empties and then nulls every per-run cache. After this, a second runAnalysis would fail on
     * fResourceProperties, and fTranslatorsCache must have been set by getAndInitAnalyzer for the
     * clear to succeed. The subset sets are guarded because fSubsetFileUUIDS is null for
     * non-subset builds.
     */
    protected void cleanUp() {
        fResourceProperties.clear();
        nonzOSSrcFolders.clear();
        fCachedConfigurationUtilities.clear();
        fFilesNoDependecnyCache.clear();
        fTranslatorsCache.clear();
        fFetchedComponents.clear();

        fResourceProperties = null;
        nonzOSSrcFolders = null;
        fCachedConfigurationUtilities = null;
        fFilesNoDependecnyCache = null;
        fTranslatorsCache = null;
        fFetchedComponents = null;

        if (fSubsetFileUUIDS != null) {
            fSubsetFileUUIDS.clear();
            fSubsetFileUUIDS = null;
        }
        if (fMandatorySubsetFileUUIDS != null) {
            fMandatorySubsetFileUUIDS.clear();
            fMandatorySubsetFileUUIDS = null;
        }
    }

    protected abstract void doComputeBFilesInfo() throws TeamRepositoryException;

    /**
     * For every language definition recorded during the file pass, prefers the instance held by a
     * buildable file and otherwise fetches it. It then resolves each translator entry to a
     * translator id, records the translator's revision and name once per id, and adds it to the
     * report under that language definition. Null entries, produced by getTranslatorsToRun in
     * preview, are reported as null so positions stay aligned.
     */
    protected void doComputeSysDefsInfo() throws TeamRepositoryException {
        enter("doComputeSysDefsInfo");//$NON-NLS-1$
        for (String langDefUUID : fReport.getBuildComponents().getLangDefStateIDs().keySet()) {
            ILanguageDefinition langDef = fReport.getLangDefFromBFileToBuild(UUID.valueOf(langDefUUID));
            if (langDef == null) {
                langDef = getSystemDefinitionService().getLanguageDefinition(UUID.valueOf(langDefUUID));
            }
            if (langDef != null) {
                List<ITranslatorEntry> translatorEntries = getTranslatorsToRun(langDef);
                // generate store translator information
                for (ITranslatorEntry translatorEntry : translatorEntries) {
                    if (translatorEntry != null) {
                        // add property for engine to check if we really have to run the score switch analysis
                        if (!fReport.isPreview() && translatorEntry.getCondition() != null && !translatorEntry.getCondition().isEmpty()) {
                            BuildCapabilitiesUtil.setBuildCapabilityRequired(fReport.getManagedBuildProperties(), 5);
                        }
                        final String kind = translatorEntry.getKind();
                        String uuidString = ZERO_LENGTH_STRING;
                        if ("com.ibm.team.enterprise.systemdefinition.entry.translator".equals(kind)) { //$NON-NLS-1$
                            uuidString = translatorEntry.getValue();
                        } else if ("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable".equals(kind)) { //$NON-NLS-1$
                            // for now always a property so skip check
                            final String propertyName = getPropertyName(translatorEntry.getValue());
                            final String propertyValue = (String) fReport.getManagedBuildProperties().get(propertyName);
                            if (propertyValue == null) {
                                throw new MissingTranslatorPropertyException(langDef.getName(), propertyName, fReport.getBuildRequest()
                                        .getBuildDefinitionInstance().getBuildDefinitionId());
                            }
                            uuidString = propertyValue;
                        }
                        // Let's download translator
                        ITranslator translator = (ITranslator) fTranslatorsCache.get(UUID.valueOf(uuidString));
                        if (translator != null) {
                            // The revision is looked up only for the first language definition
                            // that uses a translator. Later ones reuse the recorded entry but
                            // still add the translator to the report and its search paths.
                            if (!fReport.getBuildComponents().getTranslatorStateIDs().containsKey(translator.getUuid())) {
                                String revisionId = getSystemDefinitionService().getTranslatorRevision(UUID.valueOf(translator.getUuid()));
                                fReport.getBuildComponents().getTranslatorStateIDs().put(translator.getUuid(), revisionId);
                                fReport.getBuildComponents().getTranslatorNames().put(translator.getUuid(), translator.getName());
                            }
                            // add "real" translator
                            fReport.addTranslatorToReport(translator, langDef);
                            addSearchPathComponents(translator);
                        }
                    } else {
                        // add null to list
                        fReport.addTranslatorToReport(null, langDef);
                    }
                }
            }
        }
        exit("doComputeSysDefsInfo");//$NON-NLS-1$
    }

    protected abstract void doComputeAdditionalFiles() throws TeamRepositoryException;

    /**
     * Determine file that needs to be loaded.
     * 
     * <ol>
     * <li>Get files to load that successful build has done and remove those that should not be loaded</li>
     * <li>Remove file that should not be loaded and add those that is always loaded</li>
     * <li>Generate FAFileInfo for files to load</li>
     * </ol>
     * 
     * @throws TeamRepositoryException
     */
    protected void computeAlwaysLoadFiles() throws TeamRepositoryException {

        List<UUID> filesToBeLoaded = null;

        if (!(fReport.isPersonalBuild() && fReport.isFlagSet(RequestFlag.ONLY_OUTGOING_CHANGES))) {
            if (fReport.getPreviousSuccessfulBuildResult() != null) {

                List<String> uuidStrings = FileAgentOperationListUtil.fetchLoadFilesFromBuildResult(
                        fReport.getPreviousSuccessfulBuildResult(), getInternalBuildService(), getContentService(), EnterpriseLog.get());
                if (uuidStrings != null && !uuidStrings.isEmpty()) {
                    filesToBeLoaded = new ArrayList<UUID>();
                    for (String uuidString : uuidStrings) {
                        filesToBeLoaded.add(UUID.valueOf(uuidString));
                    }
                }

            }

        }

        if (filesToBeLoaded == null) {
            filesToBeLoaded = new ArrayList<UUID>();
        }

        // remove the never load files
        filesToBeLoaded.removeAll(fReport.getFilesUUIDNotLoad());

        // add the always load files
        for (UUID fileUUID : fReport.getFilesUUIDAlwaysLoad()) {
            if (!filesToBeLoaded.contains(fileUUID)) {
                filesToBeLoaded.add(fileUUID);
            }
        }

        for (UUID fileUUID : filesToBeLoaded) {

            IComponentHandle componentHandle = null;
            // A handle with no state id, so the file is fetched in its current workspace state
            // through the component's configuration.
            IVersionableHandle versionableHandle = (IVersionableHandle) IFileItem.ITEM_TYPE.createItemHandle(fileUUID, null);

            componentHandle = SourceControlUtility.resolveComponentInWorkspace(getSCMService(), fReport.getWorkspace(), versionableHandle);
            if (componentHandle == null) {
                continue;
            }
            IConfigurationUtility configUtil = getConfigUtility(componentHandle);
            IVersionable v = configUtil.fetchCompleteItem(versionableHandle);

            if (v != null) {
                FAFileInfo fi = gatherFileInfo(v, configUtil);
                fReport.addFileToLoad(fi);
            }
        }
    }

    /**
     * Groups the handles by parent folder, then loads library info for each group: from the
     * project on IBM i, from the folder elsewhere. In a subset build only subset files and
     * always-build files are considered. Files for which createBuildableFile returns null are left
     * out of the returned list.
     */
    protected List<BuildableFile> processFilesForBuildCandidates(IConfigurationUtility config, List<IVersionableHandle> toCheck,
            boolean updateBuildComponents) throws Exception {
        List<BuildableFile> bFiles = new ArrayList<BuildableFile>();
        Map<IFolder, List<IVersionable>> versPerFolder = organizeVersionsPerFolder(config, toCheck);

        for (Map.Entry<IFolder, List<IVersionable>> folderVEntry : versPerFolder.entrySet()) {
            List<IVersionable> childItems = folderVEntry.getValue();

            IFolder project = getProject(folderVEntry.getKey(), config);

            if (fReport.getPlatform().equals(Platform.ibmi)) {
                gatherFolderResourceInfo(project, updateBuildComponents);
            } else {
                gatherFolderResourceInfo(folderVEntry.getKey(), updateBuildComponents);
            }
            fResourceProperties.put("parent.name", folderVEntry.getKey().getName()); //$NON-NLS-1$

            for (IVersionable item : childItems) {
                // check that in the case of subset builds, a file is defined as a
                // subset file or is marked alwaysBuild
                if (!(fReport.isSubsetBuild())
                        || fSubsetFileUUIDS.contains(item.getItemId())
                        || fReport.getAllFilesUUIDByChange(FileChangeReason.ALWAYS_BUILD).contains(item.getItemId())) {
                    BuildableFile bf = createBuildableFile(project, item, config);
                    if (bf != null) {
                        bFiles.add(bf);
                    }
                }
            }

        }

        return bFiles;
    }

    /**
     * Publishes progress each time the count reaches a multiple of the interval. For example, with
     * interval 100, the 100th and 200th marked programs trigger publications and raise
     * fRealUpdatedPreprocessedNum to 100 and then 200. A zero or negative interval disables these
     * intermediate publications.
     */
    private void increaseNumOfPrograms() throws TeamRepositoryException {
        fNumOfProgramsToBuild++;
        if (fNumberOfPreproccessedToUpdated > 0 && fNumOfProgramsToBuild % fNumberOfPreproccessedToUpdated == 0) {
            fRealUpdatedPreprocessedNum += fNumberOfPreproccessedToUpdated;
            DownloadPublisher.publishBuildReportExtendedContributionWithPreprocess(fReport.getBuildResult(),
                    getInternalBuildService(), Messages.BuildableFilesGenerator_Preprocessed_Buildable_Files, fNumOfProgramsToBuild);
        }
    }

    /*
     * This method organizes the provided versions into a Map<IFolder,List<IVersionable>> of current versions of items located in a folder.
     */
    private Map<IFolder, List<IVersionable>> organizeVersionsPerFolder(IConfigurationUtility config, List<IVersionableHandle> toCheck)
            throws TeamRepositoryException {
        Map<IFolder, List<IVersionable>> perFolderMap = new HashMap<IFolder, List<IVersionable>>();

        if (toCheck != null && toCheck.size() > 0) {

            Map<UUID, IFolder> cache = new HashMap<UUID, IFolder>();

            List<IVersionable> items = fetchVersionables(config, toCheck);
            for (IVersionable item : items) {
                if (!cache.containsKey(item.getParent().getItemId())) {
                    IFolder folder = (IFolder) fetchVersionable(config, (IVersionableHandle) item.getParent());
                    cache.put(item.getParent().getItemId(), folder);
                }
                List<IVersionable> versions = perFolderMap.get(cache.get(item.getParent().getItemId()));
                if (versions == null) {
                    versions = new ArrayList<IVersionable>();
                    perFolderMap.put(cache.get(item.getParent().getItemId()), versions);
                }
                versions.add(item);
            }

            return perFolderMap;
        }
        return perFolderMap;
    }

    /**
     * Handles explicit subset descriptors. A file is treated as deleted when the configuration
     * says so, or when it has no parent but still has a build map for this build definition.
     * Deleted files are reported once as deleted changes and deleted buildable files. Parentless
     * files without a build map are skipped. The rest need a valid resource definition on the
     * project or, failing that, on the folder.
     */
    protected void processFileDescsForBuildCandidates(IConfigurationUtility config, List<IBuildableFileDesc2> toCheck,
            boolean updateBuildComponents) throws Exception {
        ArrayList<IVersionableHandle> handlesToRetrieve = new ArrayList<IVersionableHandle>(
                toCheck.size());
        for (IBuildableFileDesc2 fileDesc : toCheck) {
            // Creates a handle from the item id alone, without a state id, so the fetch returns
            // the file's current state in this configuration rather than the state named in the
            // descriptor.
            IFileItemHandle fileItemHandle = (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(fileDesc
                   .getFileItem().getItemId(), null);
            handlesToRetrieve.add(fileItemHandle);
        }

        List<IVersionable> items = fetchVersionables(config, handlesToRetrieve);
        for (IVersionable item : items) {
            boolean fileIsDeleted = config.isDeletedVersionable(item);
            IFolderHandle folderHandle = (IFolderHandle) item.getParent();
            IBuildMapHandle buildMapHandle = null;
            if (!fileIsDeleted && folderHandle == null
                    && (buildMapHandle = getBuildMapService().getBuildMapHandle(item.getItemId(), fReport.getBuildDefinition().getItemId())) != null) {
                fileIsDeleted = true; // let's use the same logic if the file is deleted and add the deletion to the report
            }

            // Create deletedOutput based on the outputs in the Buildmap for this file
            if (fReport.isFlagSet(RequestFlag.DELETE_OUTPUTS)) {
                if (!fileIsDeleted) {
                    buildMapHandle = getBuildMapService().getBuildMapHandle(item.getItemId(), fReport.getBuildDefinition().getItemId());
                }
                if (buildMapHandle != null) {
                    IBuildMap buildMap = getBuildMapService().fetchComplete(buildMapHandle);
                    List<IOutputBuildFileHandle> outputs = buildMap.getOutputs();
                    boolean isIBMiTemplate = fReport.getPlatform() == Platform.ibmi;
                    for (IOutputBuildFileHandle outputHandle : outputs) {
                        IOutputBuildFile outputFile = (IOutputBuildFile) outputHandle;
                        // only continue if timestamp is not null, i.e. has previous or current build result as reference
                        if (outputFile.getTimestamp() == null || outputFile.getTimestamp().getTime() == 0) {
                            logger.debug(new StringBuilder("Output (").append(outputFile.getBuildFile()).append(" : ") //$NON-NLS-1$ //$NON-NLS-2$
                                    .append(outputFile.getBuildPath()).append(
                                            ") is not added to the deleted output list because it has no timestamp").toString()); //$NON-NLS-1$
                            break;
                        }



                        IDeletedOutputFile deletedOutputFile = DeleteFilesUtils.createDeletedOuputFile(outputFile.getBuildFile(), outputFile.getBuildPath(),
                                isIBMiTemplate ? outputFile.getOutputType() : null, Boolean.toString(outputFile.isSequential()),
                                // use null instead of sourceFileUUID if file deleted
                                fileIsDeleted ? null : item.getItemId().getUuidValue(), outputFile.getTimestamp().getTime());

                        // only add the deleted output if not already in list
                        if (!fReport.getDeletedOuputs().contains(deletedOutputFile)) {
                            // check to avoid double deletion
                            fReport.addDeletedOutput(deletedOutputFile);
                            BuildCapabilitiesUtil.setBuildCapabilityRequired(fReport.getManagedBuildProperties(),
                                    fReport.isFlagSet(RequestFlag.ALLOW_DELETEOUT_502BTK) ? 6 : 9);
                             logger.debug(new StringBuilder("Adding the output(").append(outputFile.getBuildFile()).append(" : ") //$NON-NLS-1$ //$NON-NLS-2$
                                            .append(outputFile.getBuildPath()).append(") to the deleted output list.").toString()); //$NON-NLS-1$
                         }
                     }
                }
            }

            if (fileIsDeleted) {

                // Skipping files already recorded as deleted changes keeps a file from being
                // reported twice when it also came through change detection.
                if (!fReport.getAllFilesUUIDByChange(FileChangeReason.DELETED_FILE).contains(item.getItemId())) {

                    ((EnterpriseBuildAnalysisReport) fReport).addChangedFile(item, config.getComponentHandle().getItemId(),
                            FileChangeReason.DELETED_FILE);

                    // Falls back to the item id string when the item has no name, so the report
                    // always gets a non-empty label.
                    String name = item.getItemId().getUuidValue();
                    if (item.getName() != null && !item.getName().isEmpty()) {
                        name = item.getName();
                    }

                    fReport.addDeletedBuildableFile(DeleteFilesUtils.createDeletedBuildableFile(item.getItemId().getUuidValue(), name));

                }
                continue;
            }

            if (folderHandle == null) {
                String name = item.getItemId().getUuidValue();
                if (item.getName() != null && !item.getName().isEmpty()) {
                    name = item.getName();
                }
                logger.debug(NLS.bind(Messages.BuildableFilesGenerator_NO_PARENT_ERROR, name));
                continue;
            }

            IFolder folder = (IFolder) fetchVersionable(config, folderHandle);

            IFolder project = getProject(folder, config);

            // Project-level properties are checked first; the folder is consulted only when the
            // project gives no valid definition at all.
            boolean resourceDefinitionFound = gatherFolderResourceInfo(project, updateBuildComponents);

            if (!resourceDefinitionFound) {
                resourceDefinitionFound = gatherFolderResourceInfo(folder, updateBuildComponents);
            }

            if (!resourceDefinitionFound) {
                logger.debug(NLS
                        .bind(Messages.BuildableFilesGenerator_NO_DSD_SPECIFIED_FOR_FILE_IN_SUBSET, item.getName(), folder.getName()));
                continue;
            }

            // Overrides the parent name that gatherFolderResourceInfo may have set from the
            // project, so the file is labelled with its direct folder.
            fResourceProperties.put("parent.name", folder.getName()); //$NON-NLS-1$
            createBuildableFile(project, item, config);
        }
    }

    /**
     * gather resource info
     * 
     * @param folder
     * @throws TeamRepositoryException
     */
    protected boolean gatherFolderResourceInfo(IFolder folder, boolean updateBuildComponents) throws TeamRepositoryException {
        boolean resourceDefinitionFound = false;
        try {
            String sourceLibUUID = (String) folder.getUserProperties().get("team.enterprise.source.library"); //$NON-NLS-1$
            if (sourceLibUUID != null && sourceLibUUID.length() > 0
                    && EnterpriseBuildUtils.verifySystemDefinitionPlatform(
                            getSystemDefinitionService().getResourceDefinition(UUID.valueOf(sourceLibUUID)), fReport.getPlatform())) {
                resourceDefinitionFound = true;
                fResourceProperties.put("team.enterprise.source.library", sourceLibUUID); //$NON-NLS-1$
                if (updateBuildComponents) {
                    updateBuildComponents(sourceLibUUID, "team.enterprise.source.library"); //$NON-NLS-1$
                }
            }
            String objectLibUUID = (String) folder.getUserProperties().get("team.enterprise.object.library"); //$NON-NLS-1$
            if (objectLibUUID != null && objectLibUUID.length() > 0
                    && EnterpriseBuildUtils.verifySystemDefinitionPlatform(
                            getSystemDefinitionService().getResourceDefinition(UUID.valueOf(objectLibUUID)), fReport.getPlatform())) {
                resourceDefinitionFound = true;
                fResourceProperties.put("team.enterprise.object.library", objectLibUUID); //$NON-NLS-1$
                if (updateBuildComponents) {
                    updateBuildComponents(objectLibUUID, "team.enterprise.object.library"); //$NON-NLS-1$
                }
            }
            String resourceDefUUID = (String) folder.getUserProperties().get("team.enterprise.resource.definition"); //$NON-NLS-1$

            if (resourceDefUUID != null && resourceDefUUID.length() > 0
                    && EnterpriseBuildUtils.verifySystemDefinitionPlatform(
                            getSystemDefinitionService().getResourceDefinition(UUID.valueOf(resourceDefUUID)), fReport.getPlatform())) {
                resourceDefinitionFound = true;
                fResourceProperties.put("team.enterprise.resource.definition", resourceDefUUID); //$NON-NLS-1$
                if (updateBuildComponents) {
                    updateBuildComponents(resourceDefUUID, "team.enterprise.resource.definition"); //$NON-NLS-1$
                }
            }

            if (resourceDefinitionFound) {
                fResourceProperties.put("parent.name", folder.getName()); //$NON-NLS-1$
            }
            return resourceDefinitionFound;
        } catch (IllegalArgumentException e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Asks source control for the ancestor path of the folder in this workspace and component, and
     * returns the first path entry with a non-empty name, fetched as a folder. Returns null when
     * there is no report or no named entry.
     */
    private IFolder getProject(IFolderHandle rootFolder, IConfigurationUtility configurationUtility) throws TeamRepositoryException {
        enter("getProject");//$NON-NLS-1$

        try {
            ServiceConfigurationProvider scp = ServiceConfigurationProvider.FACTORY.create(configurationUtility.getWorkspace(),
                    configurationUtility.getComponentHandle());

            IAncestorReport[] reports = getSCMService().configurationLocateAncestors(scp, new IVersionableHandle[] { rootFolder }, null,
                    null);

            if (reports != null && reports.length > 0) {
                @SuppressWarnings("unchecked")
                List<INameItemPair> pathnamePairs = reports[0].getNameItemPairs();
                for (INameItemPair pair : pathnamePairs) {
                    // We want to return something if we have, otherwise bail
                    if (pair.getName() != null) {
                        if (!pair.getName().isEmpty()) {
                            return (IFolder) VersionableCacheUtility.getVersionableCacheUtility().fetchVersionable(configurationUtility,
                                    (IVersionableHandle) pair.getItem());
                        }
                    }
                }
            }

            return null;
        } finally {
            exit("getProject");
        }
    }

    /**
     * @param fileDescs
     *            list of IBuildableFileDesc2
     * @return Map key is the IComponent#ItemId value is a list of IBuildableFileDesc2
     * @throws TeamRepositoryException
     */
    protected Map<UUID, List<IBuildableFileDesc2>> organizeSubSetFilesPerComponent(List<IBuildableFileDesc2> fileDescs)
            throws TeamRepositoryException {

        Map<UUID, List<IBuildableFileDesc2>> map = new HashMap<UUID, List<IBuildableFileDesc2>>();
        for (IBuildableFileDesc2 fileDesc : fileDescs) {
            UUID compUUID = null;

            if (fileDesc.getComponent() == null) {
                // component not given, resolve it in the workspace
                IComponentHandle compHandle = SourceControlUtility.resolveComponentInWorkspace(getSCMService(),
                        fReport.getWorkspace(), fileDesc.getFileItem());
                if (compHandle != null) {
                    compUUID = compHandle.getItemId();
                }
            } else {
                // we know the component the file belongs to
                compUUID = fileDesc.getComponent().getItemId();
            }
            if (compUUID == null) {
                continue;
            }
            List<IBuildableFileDesc2> filesList = map.get(compUUID);

            if (filesList == null) {
                filesList = new ArrayList<IBuildableFileDesc2>();
                map.put(compUUID, filesList);
            }
            filesList.add(fileDesc);
        }

        return map;
    }

    /**
     * @param fileUUIDs
     *            set of IFileItem UUIDs
     * @return Map key is the IComponent#ItemId value is a list of IFileItem handles
     * @throws TeamRepositoryException
     */
    protected Map<UUID, List<IVersionableHandle>> organizeVersionsPerComponent(Set<UUID> fileUUIDs) throws TeamRepositoryException {
        // Same grouping for bare file ids, each turned into a state-less handle; ids whose
        // component cannot be resolved in the workspace are logged and dropped.
        Map<UUID, List<IVersionableHandle>> map = new HashMap<UUID, List<IVersionableHandle>>();
        for (UUID uuid : fileUUIDs) {

            IVersionableHandle fileHandle = (IVersionableHandle) IFileItem.ITEM_TYPE.createItemHandle(uuid, null);

            IComponentHandle componentHandle = null;
            componentHandle = SourceControlUtility.resolveComponentInWorkspace(getSCMService(), fReport.getWorkspace(), fileHandle);

            if (componentHandle == null) {
                logger.log(NLS.bind(Messages.EnterpriseBuildAnalyzer_50, uuid));
                continue;
            }
            List<IVersionableHandle> handlesList = map.get(componentHandle.getItemId());

            if (handlesList == null) {
                handlesList = new ArrayList<IVersionableHandle>();
                map.put(componentHandle.getItemId(), handlesList);
            }
            handlesList.add(fileHandle);
        }

        return map;
    }

    /**
     * Walks from the folder itself up through its parents, fetching each, until one is named
     * zOSsrc in any letter case. For example, a folder COBOL under zOSsrc returns true, and
     * reaching the root without a match returns false.
     */
    private boolean isPartOfzOSsrc(IFolder folder, IConfigurationUtility configUtil) throws TeamRepositoryException {
        IFolder parentFolder = folder;
        while (parentFolder != null && !"zOSsrc".equalsIgnoreCase(parentFolder.getName())) { //$NON-NLS-1$
            IFolderHandle parentFolderHandle = (IFolderHandle) parentFolder.getParent();
            parentFolder = (parentFolderHandle == null ? null : (IFolder) configUtil.fetchCompleteItem(parentFolderHandle));
        }
        if (parentFolder != null) {
            return true;
        }
        return false;
    }

    /**
     * Computes the object libraries for a given language definition.
     * 
     * @param languageDefinition
     * @param objectLibUUID
     * @param sourceLibUUID
     * @return
     * @throws TeamRepositoryException
     */
    private ArrayList<IResourceDefinition> getEffectiveObjectLibUUID(ILanguageDefinition languageDefinition, String objectLibUUID,
            String sourceLibUUID) throws TeamRepositoryException {
        ArrayList<IResourceDefinition> objLibs = new ArrayList<IResourceDefinition>();
        String objlibInString = null;
        if (sourceLibUUID != null) {
            String buildDefinitionId = fReport.getBuildDefinition().getItemId().getUuidValue();
            objlibInString = fBuildableFilesUtil.resolveObjectLibrary(languageDefinition, fReport.getManagedBuildProperties(),
                    buildDefinitionId, getSystemDefinitionService(), objectLibUUID);
        }

        if (objlibInString != null) {
            StringTokenizer st = new StringTokenizer(objlibInString);
            while (st.hasMoreTokens()) {
                objLibs.add((IResourceDefinition) getSystemDefinitionService().getResourceDefinition(UUID.valueOf(st.nextToken())));
            }
            return objLibs;
        }
        return objLibs;
    }

    /**
     * Returns the dependency set for this file.<br>
     * in Personal build, if file changed compute a new dependency set for current iteration
     */
    protected IDependencySet getDependencySet(BuildableFile bf) throws TeamRepositoryException {
        enter("getDependencySet");//$NON-NLS-1$
        IDependencySet ds = null;
        // Only personal dependency builds take this path. With no build map yet, a self dependency
        // set is built from scratch. Otherwise the set is rebuilt from the map, and each physical
        // dependency on a file changed in this build is recalculated with the platform's
        // calculator and the personal prefix.
        if ((fReport.isPersonalBuild() && fReport.isDependencyBuild())) {
            IBuildMapHandle buildMapHandle = getBuildMapService().getBuildMapHandle(bf.getVersionable().getItemId(),
                    fReport.getBuildDefinition().getItemId());
            if (buildMapHandle == null) { // no buildmap so far, let's create the dependency set now
                ds = getDependencySetService().buildSelfDependencySet(bf.getVersionable(), bf.getComponentHandle(), fReport.getWorkspace(),
                        fReport.getManagedBuildProperties(),
                        VersionableCacheUtility.getVersionableCacheUtility().getVersionableCache(), fFilesNoDependecnyCache);
                exit("getDependencySet(1)");//$NON-NLS-1$
                return ds;
            }
            // fetch the bmh for the dependency set
            ds = DependencySetUtil.createDependencySetFromBuildMap(buildMapHandle, fBuildMapService);

            // Let's now update all physical dependency on changed files
            List<IInputBuildFile> physicalDependencies = ds.getPhysicalDependencies();
            // Replacements are gathered during the scan and applied afterwards, so the list is not
            // modified while it is iterated. Updated entries end up appended after the unchanged
            // ones.
            ArrayList<IInputBuildFile> toRemove = new ArrayList<IInputBuildFile>();
            ArrayList<IInputBuildFile> toAdd = new ArrayList<IInputBuildFile>();
            for (IInputBuildFile physicalDependency : physicalDependencies) {
                if (physicalDependency.getFile() != null
                        && fReport.getAllChangedFilesUUID().contains(physicalDependency.getFile().getItemId())) {

                    // we know it is a IVersionableHandle
                    IVersionableHandle versionableHandle = physicalDependency.getFile();
                    IComponentHandle componentHandle = SourceControlUtility.resolveComponentInWorkspace(getSCMService(),
                            fReport.getWorkspace(), versionableHandle);
                    // A changed dependency whose component is not in the workspace stops the
                    // analysis, naming the dependency's SCM location or, when that is empty, its
                    // file id.
                    if (componentHandle == null) {
                        // missing component ?? shouldn't happen
                        String name = physicalDependency.getSCMLocation();
                        throw new TeamRepositoryException(NLS.bind(Messages.BuildableFilesGenerator_UNABLE_TO_RETRIEVE_COMPONENT_FOR_FILE,
                                new String[] { (name != null && name.length() > 0) ? name : physicalDependency.getFile().getItemId()
                                        .getUuidValue(), Integer.toString(0) }));
                    }
                    IConfigurationUtility configurationUtility = getConfigUtility(componentHandle);
                    // get the dedicated physical dependency calculator based on the platform
                    IPhysicalDependencyCalculator physicalDependencyCalculator = PhysicalDependencyCalculatorFactory.getInstance()
                            .getPhysicalDependencyCalculator(fReport.getPlatform().toString());
                    if (physicalDependencyCalculator == null) {
                        throw new DependencySetException(NLS.bind(Messages.EnterpriseBuildAnalyzer_54, fReport.getPlatform().toString()));

                    }
                    physicalDependencyCalculator.setSystemDefinitionService(fSystemDefinitionService);
                    physicalDependencyCalculator.setRepositoryItemService(fRepositoryItemService);
                    physicalDependencyCalculator.setScmService(fSCMService);

                    IVersionable v = configurationUtility.fetchCompleteItem(versionableHandle);

                    IInputBuildFile updatedPhysicalDependency = physicalDependencyCalculator.getPhysicalDependency(
                            physicalDependency.getBuildFile(), (IFileItem) v, physicalDependency.getType(), configurationUtility,
                            VersionableCacheUtility.getVersionableCacheUtility(), fReport.getPersonalPrefix());

                    toRemove.add(physicalDependency);
                    toAdd.add(updatedPhysicalDependency);
                }
            }
            if (toRemove.size() > 0) {
                physicalDependencies.removeAll(toRemove);
                physicalDependencies.addAll(toAdd);
            }
        } else {
            ds = createDependencySet(bf);
        }

        // In subset builds, a set with more than one physical dependency contributes those
        // dependencies' resource definitions, names and state ids to the build components. Only
        // definitions that verify for the platform are recorded.
        if (fReport.isSubsetBuild() && ds.getPhysicalDependencies().size() > 1) {

            for (IInputBuildFile file : ds.getPhysicalDependencies()) {
                if (file.getResourceDefinitionUUID() != null) {
                    IResourceDefinition resDef = fSystemDefinitionService.getResourceDefinition(file.getResourceDefinitionUUID());
                    if (resDef != null
                            && EnterpriseBuildUtils.verifySystemDefinitionPlatform(resDef, fReport.getPlatform())) {
                        String resourceDefUUIDString = file.getResourceDefinitionUUID().getUuidValue();
                        fReport.getBuildComponents().getResourceDefNames().put(resourceDefUUIDString, resDef.getName());
                        fReport.getBuildComponents().getResourceDefStateIDs().put(resourceDefUUIDString,
                                file.getResourceDefinitionStateUUID().getUuidValue());
                    }
                }
            }
        }
        exit("getDependencySet");//$NON-NLS-1$
        return ds;
    }

    /**
     * Builds a full dependency set using the file's language definition, with the service's
     * logging written to standard output. The file must already carry a language definition.
     */
    protected IDependencySet createDependencySet(BuildableFile bf) throws TeamRepositoryException {
        enter("createDependencySet");//$NON-NLS-1$
        IDependencySet ds = getDependencySetService().buildDependencySetWithLogging(bf.getVersionable(), bf.getLanguageDefinition().getUuid(),
                bf.getComponentHandle(), fReport.getWorkspace(), fReport.getManagedBuildProperties(),
                VersionableCacheUtility.getVersionableCacheUtility().getVersionableCache(), new PrintWriter(System.out),
                fFilesNoDependecnyCache);
        exit("createDependencySet");//$NON-NLS-1$
        return ds;
    }

    /**
     * get the configuration util for this component caches the util for next use typically files in the same component are processed successively
     * 
     * @param componentHandle
     * @return
     * @throws TeamRepositoryException
     */
    protected IConfigurationUtility getConfigUtility(IComponentHandle componentHandle) throws TeamRepositoryException {
        // Reuses one configuration utility per component handle and creates the map again if
        // cleanUp set it to null, so files of one component share a single utility.
        IConfigurationUtility configUtil = null;
        if (fCachedConfigurationUtilities == null) {
            fCachedConfigurationUtilities = new HashMap<IComponentHandle, IConfigurationUtility>();
        } else {
            configUtil = fCachedConfigurationUtilities.get(componentHandle);
        }
        if (configUtil == null) {
            configUtil = new ConfigurationUtility(componentHandle, getSCMService(), getServerSideVersionedContentService(),
                    fReport.getWorkspace(), getRepositoryItemService());
            fCachedConfigurationUtilities.put(componentHandle, configUtil);
        }
        return configUtil;
    }

    /**
     * add the version file path components to the req
     */
    protected void addSearchPathComponents(ITranslator translator) throws TeamRepositoryException {
    	// Delegates search path handling for the translator to the platform analyzer. A missing
    	// analyzer and a ClassNotFoundException both become TeamRepositoryException naming the
    	// translator.
    	IEntepriseBuildPlatformAnalyzer plaformAnalyzer; 
    	 try {
         	plaformAnalyzer = EnterpriseAnalyzerFactory.getInstance().getAnalyzer(fReport.getPlatform().name());
             if(plaformAnalyzer == null){
                 throw new TeamRepositoryException(Messages.EnterpriseBuildAnalyzer_58 + translator.getName());
             }
             else plaformAnalyzer.addSearchPathComponents(fReport, translator,  getSystemDefinitionService());
         } catch (ClassNotFoundException e) {
         	throw new TeamRepositoryException(Messages.EnterpriseBuildAnalyzer_58 + translator.getName(),e);
 		}
    }

    /**
     * Outside preview the language definition's list is returned as is. In preview the result
     * keeps the same length and order. Unconditional entries stay. A conditional entry becomes
     * null when its id is empty, was already used by an earlier conditional entry, or matches any
     * unconditional entry. Example: [T1, T1 if c, T2 if c, T2 if d] becomes [T1, null, T2 if c,
     * null].
     */
    protected List<ITranslatorEntry> getTranslatorsToRun(ILanguageDefinition langDef) throws TeamRepositoryException {
        final List<ITranslatorEntry> translators = langDef.getTranslators();

        // return all the translators for builds
        if (!fReport.isPreview()) {
            return translators;
        }

        final List<ITranslatorEntry> newList = new ArrayList<ITranslatorEntry>(translators.size());
        // first go through the list and figure out which ones we can remove
        final List<String> nonConditionalUUIDs = new ArrayList<String>(translators.size());
        // The first pass collects the ids of all unconditional entries so that the second pass can
        // recognise conditional duplicates regardless of position.
        for (ITranslatorEntry entry : translators) {
            // only put in the list the one that do not have a condition
            if (entry.getCondition() == null || entry.getCondition().isEmpty()) {
                final String kind = entry.getKind();
                String uuidString = ZERO_LENGTH_STRING;
                if ("com.ibm.team.enterprise.systemdefinition.entry.translator".equals(kind)) { //$NON-NLS-1$
                    uuidString = entry.getValue();
                } else if ("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable".equals(kind)) { //$NON-NLS-1$
                    final String propertyName = getPropertyName(entry.getValue());
                    final String propertyValue = (String) fReport.getManagedBuildProperties().get(propertyName);
                    if (propertyValue == null) {
                        throw new MissingTranslatorPropertyException(langDef.getName(), propertyName, fReport.getBuildDefinition().getId());
                    }
                    uuidString = propertyValue;
                }
                if (uuidString != null && !uuidString.isEmpty()) {
                    nonConditionalUUIDs.add(uuidString);
                }
            }
        }

        final List<String> conditionalUUIDs = new ArrayList<String>(translators.size());
        for (ITranslatorEntry entry : translators) {
            // a conditional entry is kept only once and only if no unconditional entry runs the same translator
            if (entry.getCondition() != null && !entry.getCondition().isEmpty()) {
                final String kind = entry.getKind();
                String uuidString = ZERO_LENGTH_STRING;
                if ("com.ibm.team.enterprise.systemdefinition.entry.translator".equals(kind)) { //$NON-NLS-1$
                    uuidString = entry.getValue();
                } else if ("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable".equals(kind)) { //$NON-NLS-1$
                    final String propertyName = getPropertyName(entry.getValue());
                    final String propertyValue = (String) fReport.getManagedBuildProperties().get(propertyName);
                    if (propertyValue == null) {
                        throw new MissingTranslatorPropertyException(langDef.getName(), propertyName, fReport.getBuildDefinition().getId());
                    }
                    uuidString = propertyValue;
                }
                if (uuidString == null || uuidString.isEmpty() || conditionalUUIDs.contains(uuidString)
                        || nonConditionalUUIDs.contains(uuidString)) {
                    newList.add(null);
                } else {
                    conditionalUUIDs.add(uuidString);
                    newList.add(entry);
                }
            } else {
                newList.add(entry);
            }
        }

        return newList;
    }

    /**
     * Trims the value and strips a leading ${ and a trailing }, each independently. For example, "
     * ${out.lib} " gives out.lib and "name}" gives name. Null is returned unchanged.
     */
    protected String getPropertyName(String s) {
        enter("getPropertyName - " + s);
        if (s == null) {
            exit("getPropertyName(1) - " + s);
            return s;
        }
        s = s.trim();
        if (s.startsWith("${")) {
            s = s.substring(2);
        }
        if (s.endsWith("}")) {
            s = s.substring(0, s.length() - 1);
        }
        exit("getPropertyName(2) - " + s);
        return s;
    }

    /**
     * Each getter below looks its service up on first use and then returns the cached reference.
     */
    protected IScmService getSCMService() throws TeamRepositoryException {
        if (fSCMService == null) {
            fSCMService = (IScmService) fServicesLocator.getService(IScmService.class);
        }
        return fSCMService;
    }

    protected IServerSideVersionedContentService getServerSideVersionedContentService() throws TeamRepositoryException {
        if (fServerSideVersionedContentService == null) {
            fServerSideVersionedContentService = (IServerSideVersionedContentService) fServicesLocator
                    .getService(IServerSideVersionedContentService.class);
        }
        return fServerSideVersionedContentService;
    }

    protected IServerSideSystemDefinitionService getSystemDefinitionService() throws TeamRepositoryException {
        if (fSystemDefinitionService == null) {
            fSystemDefinitionService = (IServerSideSystemDefinitionService) fServicesLocator.getService(IServerSideSystemDefinitionService.class);
        }
        return fSystemDefinitionService;
    }

    protected IBuildMapService getBuildMapService() throws TeamRepositoryException {
        if (fBuildMapService == null) {
            fBuildMapService = (IBuildMapService) fServicesLocator.getService(IBuildMapService.class);
        }

        return fBuildMapService;
    }

    protected IRepositoryItemService getRepositoryItemService() throws TeamRepositoryException {
        if (fRepositoryItemService == null) {
            fRepositoryItemService = (IRepositoryItemService) fServicesLocator.getService(IRepositoryItemService.class);
        }
        return fRepositoryItemService;
    }

    protected final IEntepriseBuildPreprocessService getPreprocessService() throws TeamRepositoryException {
        if (fPreprocService == null) {
            fPreprocService = (IEntepriseBuildPreprocessService) fServicesLocator.getService(IEntepriseBuildPreprocessService.class);
        }
        return fPreprocService;
    }

    protected IDependencySetService getDependencySetService() throws TeamRepositoryException {
        if (fDependencySetService == null) {
            fDependencySetService = (IDependencySetService) fServicesLocator.getService(IDependencySetService.class);
        }
        return fDependencySetService;
    }

    protected IQueryService getQueryService() throws TeamRepositoryException {
        if (fQueryService == null) {
            fQueryService = (IQueryService) fServicesLocator.getService(IQueryService.class);
        }
        return fQueryService;
    }

    protected IInternalTeamBuildService getInternalBuildService() throws TeamRepositoryException {
        if (fInternalBuildService == null) {
            fInternalBuildService = (IInternalTeamBuildService) fServicesLocator.getService(IInternalTeamBuildService.class);
        }
        return fInternalBuildService;
    }

    protected IContentService getContentService() throws TeamRepositoryException {
        if (fContentService == null) {
            fContentService = (IContentService) fServicesLocator.getService(IContentService.class);
        }
        return fContentService;
    }

    /**
     * Debug trace of method entry and exit prefixed with + or - and the runtime subclass name, for
     * example +FullWorkspaceAnalyzer.getProject.
     */
    protected void enter(String methodName) {
        logger.debug("+" + this.getClass().getSimpleName() + "." + methodName); //$NON-NLS-1$  //$NON-NLS-2$
    }

    protected void exit(String methodName) {
        logger.debug("-" + this.getClass().getSimpleName() + "." + methodName); //$NON-NLS-1$  //$NON-NLS-2$
    }

}
