package com.ibm.team.enterprise.internal.build.preprocess.service;

import com.ibm.rational.brinonix.buildagent.service.BFACmdBlockType;
import com.ibm.rational.brinonix.buildagent.service.BuildAgentCmdBlock;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.enterprise.build.common.IBuildUtility;
import com.ibm.team.enterprise.build.common.IDeletedBuildableFile;
import com.ibm.team.enterprise.build.preprocess.service.IConfigurationPropertyProviderService;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetService;
import com.ibm.team.enterprise.buildmap.common.IBuildMapService;
import com.ibm.team.enterprise.buildmap.common.util.BuildMapUtil;
import com.ibm.team.enterprise.buildmap.service.IBuildMapRestService;
import com.ibm.team.enterprise.common.EnterpriseLog;
import com.ibm.team.enterprise.common.EnterpriseThreadCache;
import com.ibm.team.enterprise.dependencyset.common.IDependencySetService;
import com.ibm.team.enterprise.dependencyset.common.util.BuildReportGenerator;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildCapabilitiesUtil;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildComponents;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildComponentsUtil;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.DownloadPublisher;
import com.ibm.team.enterprise.internal.metadata.collection.utils.MetadataCollectionServiceUtil;
import com.ibm.team.enterprise.metadata.collection.common.helper.MetadataChangeEventHelper;
import com.ibm.team.enterprise.metadata.collection.common.service.IMetadataCollectionService;
import com.ibm.team.enterprise.rdf.query.common.IDependencyQueryService;
import com.ibm.team.enterprise.services.common.utils.Utils;
import com.ibm.team.enterprise.simulationregistry.util.SimulationRegistryUtil;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IBaseServerDescriptionService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;
import com.ibm.team.scm.service.IServerSideVersionedContentService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.eclipse.osgi.util.NLS;
import org.xml.sax.SAXException;

/**
 * Preprocessor pre-build agent participant, invoked to generate the build commands to check for input source files and download them.
 */
public class AntDependencyPreBuildAgentParticipant extends AbstractRTCBuildAgentParticipant {

    /**
     * Build property key under which generateCmds stores the canonical path of the macro
     * definitions file written by the macro definitions generator. It is public, so code outside
     * this class can read the same key.
     */
    public static final String MACRO_DEFS_XML_PATH = "team.enterprise.macroDefsXml"; //$NON-NLS-1$
    /**
     * The prefixes and the extension are passed to File.createTempFile, so temporary files get the
     * prefix, a generated part and .xml. The fixed names further down are the file names under
     * which those files are published to the build result and later looked up in earlier results.
     */
    private static final String BUILD_REPORT_PREFIX = "buildReport"; //$NON-NLS-1$
    private static final String SIMULATION_REGISTRY_PREFIX = "simulationRegistry"; //$NON-NLS-1$
    private static final String XML_EXTENSION = ".xml"; //$NON-NLS-1$
    private static final String BUILD_REPORT_XML = "buildReport.xml"; //$NON-NLS-1$
    private static final String SIMULATION_REGISTRY_XML = "simulationRegistry.xml"; //$NON-NLS-1$
    private static final String HTTPS = "https://"; //$NON-NLS-1$
    private static final String COLON = ":"; //$NON-NLS-1$
    private static final String HTTPS_LOCALHOST = HTTPS + "localhost" + COLON; //$NON-NLS-1$
    private static final String DOT = "."; //$NON-NLS-1$

    /**
     * Build property holding the repository address. resolveLocalhost reads and rewrites it, and
     * generateBuildReport uses it when server.webapp.url is empty.
     */
    private static final String REPOSITORY_ADDRESS = "repositoryAddress"; //$NON-NLS-1$

    /**
     * All services are looked up in init. Every other method uses them without checking, so they
     * rely on init having run first.
     */
    protected IRepositoryItemService fRepositoryItemService;
    private IScmService fScmService;
    protected IContentService fContentService;
    protected IInternalTeamBuildService fInternalTeamBuildService;
    protected IQueryService fQueryService;
    private ILinkService fLinkService;

    /**
     * Load directory on the build machine, taken from team.enterprise.scm.fetchDestination. It is
     * used inside the generated shell commands and as the destination folder of the transferred
     * simulation registry.
     */
    private String fLoadDirectory;
    private boolean fDeleteLoadDirectory;
    /**
     * The generators are created by init only when a workspace UUID is given. generateCmds sets
     * them back to null in its finally block, so they only exist during one generateCmds call.
     */
    private BuildableFilesGenerator fBuildableFilesGenerator;
    private FileAgentOperationsGenerator fFileAgentOperationsGenerator;
    private MacroDefsGenerator fMacroDefsGenerator;
    /**
     * Used by updateDependencyData both to rescan the stream and to create the source data
     * baseline.
     */
    private IMetadataCollectionService fMetadataCollectionService;

    /**
     * Built from team.enterprise.scm.workspaceUUID. init throws when that property is missing or
     * empty, so the later methods can dereference this handle.
     */
    private IWorkspaceHandle fWorkspaceHandle;
    private IBuildDefinition fBuildDefinition;
    /**
     * Build-type flags read once by init. isDependencyBasedBuild stays false for a full rebuild.
     * isTrustOutputs and isPreviewBuild stay false unless this is a dependency build that is not a
     * binary rebuild.
     */
    private boolean isDependencyBasedBuild;
    private boolean isFullRebuild;
    private boolean isBinaryRebuild;
    private boolean isPersonalDependencyBuild;
    private boolean isTrustOutputs;
    private boolean isPreviewBuild;

    /**
     * fIsBuildChangesOnly is read under the same condition as the two flags above. It is one of
     * the conditions for early termination, and it makes copySimulationRegistry search for an
     * earlier registry. fIsSimulationMode adds the dual Windows/Unix script header and the
     * registry transfer.
     */
    protected boolean fIsBuildChangesOnly;
    protected boolean fIsSimulationMode;

    /**
     * Build components of the result being rebuilt, fetched only for full or binary rebuilds. In
     * every other case null is passed to all three generators.
     */
    private BuildComponents fOriginalBuildComponents;
    /**
     * Temporary registry file set by copySimulationRegistry. generateCmds deletes it directly on
     * the nothing-to-build path, because the block that would have transferred it is discarded
     * there.
     */
    private File fRegistryFile;

    /**
     * System definition cache created under the name "translator" and shared by all three
     * generators. It is cleared and dropped in the finally block of generateCmds.
     */
    private ServerSideSystemDefinitionCache translatorCache;

    /**
     * Static logger shared by all instances, used here for the warning about change events and for
     * debug output while deleting build maps.
     */
    public static EnterpriseLog logger = new EnterpriseLog(AntDependencyPreBuildAgentParticipant.class);

    /**
     * Returns the blocks in the order the agent runs them: Ant library check, load directory
     * check, buildable files, file agent operations, macro definitions, then the optional
     * simulation registry transfer and the optional transfer of deleted buildable files. On the
     * early-terminate and nothing-to-build paths it returns one block with a single empty command
     * line instead.
     */
    public List<BuildAgentCmdBlock> generateCmds() throws Exception {

        // Records whether an exception escaped. The finally block uses it to clear the thread
        // cache and the log binding only on failure.
        Exception ex = null;
        try {

            // Start timing metrics
            String buildActivityId = startActivity(Messages.ACTIVITY_LABEL_PreprocessParticipant);

            // setup the cache for this thread if the cache has not been turned off
            if(!Boolean.parseBoolean((String)getBuildProperties().get("team.enterprise.build.dependency.noPreprocessorCache"))) { //$NON-NLS-1$
                // The thread cache is set up unless
                // team.enterprise.build.dependency.noPreprocessorCache is "true". A missing
                // property parses as false, so caching is on by default.
                EnterpriseThreadCache.init();
                EnterpriseThreadCache.enableSubcache(IServerSideSystemDefinitionService.class.getName());
            }
            // enable dual logging if requested
            if (Boolean.parseBoolean((String)getBuildProperties().get("team.enterprise.build.dualLogging"))) { //$NON-NLS-1$
                // enable dual logging for this thread
                EnterpriseLog.init(getBuildLog());
            }

            // initialize services
            init();

            // handle localhost builds
            resolveLocalhost();

            // initialize the FileAgentAcceptOperations to either allow a terminate early or accept changes
            FileAgentAcceptOperations faAcceptOps = new FileAgentAcceptOperations(fRepositoryItemService,
                    fScmService, fContentService, fInternalTeamBuildService, fLinkService, getBuildRequest(),
                    buildActivityId, getBuildProperties(), getBuildLog());

            // when allowed, early terminate the build
            IBuildProperty canEarlyTerminate = getBuildRequest().getBuildDefinitionInstance().getProperty("team.enterprise.build.dependency.allowEarlyTerminate"); //$NON-NLS-1$
            // Early termination is only considered when the build definition instance of the
            // request has team.enterprise.build.dependency.allowEarlyTerminate set to exactly
            // "true". A missing property or any other value skips the whole check.
            if (canEarlyTerminate != null && canEarlyTerminate.getValue().equals("true")){ //$NON-NLS-1$
                // The current result is fetched together with its definition and start time,
                // because getTeamBuildResult uses both as query arguments to find earlier results.
                IBuildResult buildResult = (IBuildResult)fRepositoryItemService.fetchItem(getBuildRequest().getBuildResult(), new String[] {IBuildResult.PROPERTY_BUILD_RESULT_CONTRIBUTIONS,
                        IBuildResult.PROPERTY_BUILD_DEFINITION, IBuildResult.PROPERTY_BUILD_START_TIME,
                IBuildResult.PROPERTY_BUILD_REQUESTS});

                // Ending early needs all four conditions: the build workspace has no incoming
                // changes, an earlier completed non-error team build exists, no error build
                // started after it, and only changes are built. The check runs before
                // faAcceptOps.preBuild, so incoming changes are still unaccepted when they are
                // examined.
                if (!faAcceptOps.buildWorkpaceHasIncomingChanges() && getTeamBuildResult(buildResult, false) != null && !isThereNewFailedBuild(buildResult) && fIsBuildChangesOnly) {
                    // In simulation mode the latest earlier registry is republished to this
                    // result, with onlyCopy true. The command block returned by that call is not
                    // added to any list here.
                    if(fIsSimulationMode){
                        copySimulationRegistry(getBuildRequest(), true);
                    }
                    // Indicate that this is an early terminate
                    getBuildProperties().put("team.enterprise.build.dependency.nothingToBuild", Boolean.TRUE.toString()); //$NON-NLS-1$
                    // The preprocess activity is closed here because the early return skips its
                    // normal completion near the end of the method.
                    completeActivity(buildActivityId);

                    // The complete workspace item is fetched only to print its name in the
                    // early-termination message.
                    IWorkspace workspace = (IWorkspace)fRepositoryItemService.fetchItem(fWorkspaceHandle, IRepositoryItemService.COMPLETE);

                    getBuildLog().println(NLS.bind(Messages.TeamzPreprocessPreBuildAgentParticipant_TERMINATE_EARLY, workspace.getName()));

                    // Generate an empty build agent command
                    List<BuildAgentCmdBlock> cmdBlocks = new ArrayList<BuildAgentCmdBlock>();
                    // One EXECCOMMANDS block with an empty command line, run in ${HOME}, so the
                    // agent receives a command list that does nothing.
                    BuildAgentCmdBlock cmdBlock = new BuildAgentCmdBlock(BFACmdBlockType.EXECCOMMANDS, true);
                    cmdBlock.addCmdLine(""); //$NON-NLS-1$
                    cmdBlock.setWorkingDir("${HOME}"); //$NON-NLS-1$
                    cmdBlocks.add(cmdBlock);
                    return cmdBlocks;
                }
            }
            // accept incoming changes if any
            faAcceptOps.preBuild();

            // Full rebuilds, binary rebuilds and personal dependency builds don't update the dependency data.
            if (!isFullRebuild && !isBinaryRebuild && !isPersonalDependencyBuild) {
                // The nested activity is opened under the preprocess activity, so the time spent
                // scanning and creating the baseline is reported as part of preprocessing.
                String activityId = startActivity(Messages.ACTIVITY_LABEL_UpdatingDependencyData, buildActivityId);
                updateDependencyData(activityId);
                completeActivity(activityId);
            }

            // A preview build that trusts outputs only preprocesses. Every generator below still
            // runs for its side effects, such as files and build properties, but its command block
            // is not added. For example, isPreviewBuild true with isTrustOutputs false still
            // yields the full command list.
            boolean isPreprocessOnly = isPreviewBuild && isTrustOutputs;

            // Find programs to build
            // Generate the commands to initiate checkout and download
            List<BuildAgentCmdBlock> cmdBlocks = new ArrayList<BuildAgentCmdBlock>();
            // The Ant library check is built first so that, when added, it runs before the load
            // directory is touched or any file is transferred.
            BuildAgentCmdBlock cmdBlock = generateCmdsForCheckingRTCEEAntLibrary();
            if (!isPreprocessOnly) cmdBlocks.add(cmdBlock);

            cmdBlock = generateCmdsForCheckingLoadDirectory();
            if (!isPreprocessOnly) cmdBlocks.add(cmdBlock);

            String activityId = startActivity(Messages.ACTIVITY_LABEL_CollectingBuildableFiles, buildActivityId);
            // The buildable files generator decides which files are built and loaded. Both the
            // file agent operations and the macro definitions generators consume its results, so
            // it must run before them.
            cmdBlock = fBuildableFilesGenerator.generateCmds(activityId);
            if (!isPreprocessOnly) cmdBlocks.add(cmdBlock);
            completeActivity(activityId);

            activityId = startActivity(Messages.ACTIVITY_LABEL_GeneratingFileAgentOperations, buildActivityId);
            // Download operations are generated only for the files that the buildable files
            // generator chose to load.
            cmdBlock = fFileAgentOperationsGenerator.generateCmds(fBuildableFilesGenerator.getFilesToLoad());
            if (!isPreprocessOnly) cmdBlocks.add(cmdBlock);
            completeActivity(activityId);

            // Use the value determined by BuildableFilesGenerator rather than just the isPersonalDependencyBuild we defined.
            if (isPersonalDependencyBuild && !fBuildableFilesGenerator.IsPersonalDependencyBuild()) {
                // Overwrite value given directly to macro defs generator.
                fMacroDefsGenerator.setPersonalDependencyBuild(false);
            }

            activityId = startActivity(Messages.ACTIVITY_LABEL_GeneratingMacroDefs, buildActivityId);
            // Macro definitions are generated only for the language definitions found among the
            // buildable files, which are the keys of getLangDefUUIDs.
            cmdBlock = fMacroDefsGenerator.generateCmds(fLoadDirectory, fBuildableFilesGenerator.getLangDefUUIDs().keySet());
            if (!isPreprocessOnly) cmdBlocks.add(cmdBlock);
            // The canonical path of the written file is exposed under MACRO_DEFS_XML_PATH.
            // getCanonicalPath can throw IOException, which leaves through the catch block below.
            getBuildProperties().put(MACRO_DEFS_XML_PATH, fMacroDefsGenerator.getDestinationFile().getCanonicalPath());
            completeActivity(activityId);

            activityId = startActivity(Messages.ACTIVITY_LABEL_CreatingBuildableFilesList, buildActivityId);
            // The buildable files list needs the language definition outputs computed by the macro
            // definitions generator. That is why it is created only after that generator has run,
            // not during the earlier collection step.
            fBuildableFilesGenerator.createBuildableFilesFile(fMacroDefsGenerator.getLangDefOutputs(),
                    fMacroDefsGenerator.getLangDefOutputsWithDDName());
            completeActivity(activityId);

            if(fIsSimulationMode){
                activityId = startActivity(Messages.ACTIVITY_LABEL_InitializingSimulationRegistry, buildActivityId);
                // With onlyCopy false a new empty registry is made when no earlier one exists, so
                // a block normally comes back. The null check stays because the method's contract
                // allows null.
                cmdBlock = copySimulationRegistry(getBuildRequest(), false);
                if(cmdBlock != null && !isPreprocessOnly) cmdBlocks.add(cmdBlock);
                completeActivity(activityId);
            }

            // Publish the list of deleted buildable files and transfer it to the build machine
            activityId = startActivity(Messages.ACTIVITY_LABEL_CreatingDeletedBuildableFilesList, buildActivityId);
            // Unlike the blocks above, this one is added whenever it is non-null, including in
            // preprocess-only builds.
            cmdBlock = fBuildableFilesGenerator.publishAndGenerateCmdToTransferDeletedBuildableFiles();
            if (cmdBlock != null) cmdBlocks.add(cmdBlock);
            completeActivity(activityId);
            // The whole preprocess activity ends here, before the clean-up branches below, so
            // their work is not counted in it.
            completeActivity(buildActivityId);

            // Stored as the text "true" or "false" so it can be read back with Boolean.valueOf,
            // like the other build properties.
            String realToDeleteOutputs = fBuildableFilesGenerator.containedDeletedOutputs() ? Boolean.TRUE.toString() : Boolean.FALSE.toString();
            getBuildProperties().put("team.enterprise.build.dependency.realToDeleteOutputs", realToDeleteOutputs); //$NON-NLS-1$

            // if preprocess and translate only then generate no build commands
            if (isPreprocessOnly) {
                // The list is usually empty at this point, because every other block was skipped.
                // It can still hold the deleted buildable files block, and in that case no empty
                // block is added.
                if (cmdBlocks.isEmpty()) {
                    cmdBlock = new BuildAgentCmdBlock(BFACmdBlockType.EXECCOMMANDS, true);
                    cmdBlock.addCmdLine(""); //$NON-NLS-1$
                    cmdBlock.setWorkingDir("${HOME}"); //$NON-NLS-1$
                    cmdBlocks.add(cmdBlock);
                }
                // The early-terminate branch has already returned, so on this path nothingToBuild
                // can only have been set outside this method. Boolean.valueOf treats a missing
                // value as false.
                if (Boolean.valueOf((String) getBuildProperties().get("team.enterprise.build.dependency.nothingToBuild"))){ //$NON-NLS-1$
                    // delete macroDefsDirectory
                    fMacroDefsGenerator.cleanUp();
                }

                // generate the build report
                generateBuildReport();

            }
            // Clean up and return no build commands if nothing to build and no outputs to delete
            else if (Boolean.valueOf((String) getBuildProperties().get("team.enterprise.build.dependency.nothingToBuild")) && !fBuildableFilesGenerator.containedDeletedOutputs()) { //$NON-NLS-1$
                // With nothing to build and no deleted outputs, every block collected above is
                // discarded, including a deleted-files transfer, and replaced by one empty
                // command.
                cmdBlocks.clear();
                cmdBlock = new BuildAgentCmdBlock(BFACmdBlockType.EXECCOMMANDS, true);
                cmdBlock.addCmdLine(""); //$NON-NLS-1$
                cmdBlock.setWorkingDir("${HOME}"); //$NON-NLS-1$
                cmdBlocks.add(cmdBlock);

                // For team builds that are not previews, delete the build maps of the deleted buildable files.
                if (!isPersonalDependencyBuild && !isPreviewBuild) {
                    // Each UUID key of the deleted buildable files map removes that file's build
                    // map under this build definition. The generator's temporary files are cleaned
                    // only after that.
                    deleteBuildMaps(fBuildDefinition,
                            fBuildableFilesGenerator.getDeletedBuildableFiles());
                    fBuildableFilesGenerator.cleanUpTemp();
                }

                // copySimulationRegistry has already published the registry to the build result,
                // and its transfer block was discarded above, so only the local temporary copy
                // remains to remove.
                if (fIsSimulationMode && fRegistryFile != null) {
                    fRegistryFile.delete();
                }

                // delete macroDefsDirectory

                fMacroDefsGenerator.cleanUp();

            }

            // The buildable files and file agent operations generators clean up under the same
            // nothing-to-build condition as above, or in preprocess-only builds. In every other
            // case their files are left in place when the blocks are returned.
            if((Boolean.valueOf((String) getBuildProperties().get("team.enterprise.build.dependency.nothingToBuild"))&& !fBuildableFilesGenerator.containedDeletedOutputs()) //$NON-NLS-1$
                    || isPreprocessOnly){
                fBuildableFilesGenerator.cleanUp();
                fFileAgentOperationsGenerator.cleanUp();
            }

            return cmdBlocks;
        } catch (Exception e) {
            // The exception is kept for the finally block and rethrown unchanged, so callers see
            // the original type.
            ex = e;
            throw e;
        } finally {
            // The generators and the cache are released on every exit, whether it succeeds or
            // fails. This is harmless for a later call, because generateCmds always calls init,
            // which creates them again.
            fBuildableFilesGenerator = null;
            fFileAgentOperationsGenerator = null;
            fMacroDefsGenerator = null;
            if(translatorCache !=null){
                translatorCache.clear();
                translatorCache = null;
            }
            // The thread cache and the dual-logging binding are cleared only when an exception
            // escaped. On success they are left as they are.
            if(ex != null){
                // clear the thread cache on error cases
                EnterpriseThreadCache.clear();
                EnterpriseLog.clear();
            }

        }
    }

    /**
     * Initialize the tools
     * @throws Exception
     */
    private void init() throws Exception {
        // Services are fetched before any build property is read, because gatherOldBuildComponents
        // and the generator constructors below use them.
        fRepositoryItemService = getService(IRepositoryItemService.class);
        fScmService = getService(IScmService.class);
        fContentService = getService(IContentService.class);
        fInternalTeamBuildService = getService(IInternalTeamBuildService.class);
        fLinkService = getService(ILinkService.class);
        fMetadataCollectionService = getService(IMetadataCollectionService.class);
        fQueryService = getService(IQueryService.class);
        // A new cache is created on every init call and handed to all three generators, so they
        // share the entries they look up.
        translatorCache = new ServerSideSystemDefinitionCache(getService(IServerSideSystemDefinitionService.class), "translator"); //$NON-NLS-1$

        // Gather parameters
        isFullRebuild = Boolean.valueOf((String) getBuildProperties().get("team.enterprise.build.dependency.rebuild.full")); //$NON-NLS-1$
        // Don't run the test if it is full rebuild cause full rebuild will override
        if (!isFullRebuild) {
            isDependencyBasedBuild = IBuildUtility.isDependencyBuild(getBuildProperties());
        }

        // A missing binary-rebuild property parses as false.
        isBinaryRebuild = Boolean.valueOf((String) getBuildProperties().get("team.enterprise.build.dependency.rebuild.binary")); //$NON-NLS-1$

        // Both full and binary rebuilds read the UUID of the result being rebuilt from
        // team.enterprise.build.dependency.rebuild.resultUuid and load that result's build
        // components.
        if (isFullRebuild || isBinaryRebuild) {
            // check if rebuild of previous build
            fOriginalBuildComponents = gatherOldBuildComponents((String)getBuildProperties().get("team.enterprise.build.dependency.rebuild.resultUuid")); //$NON-NLS-1$
        }

        // The trust-outputs, preview and changes-only flags are honoured only for dependency
        // builds that are not binary rebuilds. Otherwise they stay false, which also rules out
        // early termination and the preprocess-only mode.
        if (isDependencyBasedBuild && !isBinaryRebuild) {
            isTrustOutputs = Boolean.valueOf((String) getBuildProperties().get("team.enterprise.build.dependency.trustOutputs")); //$NON-NLS-1$
            isPreviewBuild = Boolean.valueOf((String) getBuildProperties().get("team.enterprise.build.dependency.previewBuild")); //$NON-NLS-1$
            fIsBuildChangesOnly = Boolean.valueOf((String) getBuildProperties().get("team.enterprise.build.ant.buildChangesOnly")); //$NON-NLS-1$
        }

        // Simulation mode is read for every build type, independent of the dependency flags.
        fIsSimulationMode = Boolean.valueOf((String) getBuildProperties().get("team.enterprise.build.ant.simulationMode")); //$NON-NLS-1$

        fLoadDirectory = (String) getBuildProperties().get("team.enterprise.scm.fetchDestination"); //$NON-NLS-1$
        // booleanValue unboxes the result, and a missing property gives false, so the load
        // directory is kept by default.
        fDeleteLoadDirectory = Boolean.valueOf((String) getBuildProperties().get("team.enterprise.scm.deleteDestinationBeforeFetch")).booleanValue(); //$NON-NLS-1$

        String fWorkspaceUUID = (String) getBuildProperties().get("team.enterprise.scm.workspaceUUID"); //$NON-NLS-1$
        // Without a workspace UUID nothing else is set up, and the else branch throws. Its message
        // depends on whether a dependency build was detected.
        if (fWorkspaceUUID != null && fWorkspaceUUID.length() > 0) {
            fWorkspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(fWorkspaceUUID), null);

            // check if personal build
            String templateId = (String) getBuildProperties().get("com.ibm.team.build.internal.template.id"); //$NON-NLS-1$
            // Only the two dependency build templates fetch the build result to find out whether
            // this is a personal build. Any other template leaves isPersonalDependencyBuild false.
            if ("com.ibm.team.enterprise.ibmi.build.dependency.template".equals(templateId) || //$NON-NLS-1$
                    "com.ibm.team.enterprise.zos.build.dependency.template".equals(templateId)) { //$NON-NLS-1$
                IBuildResultHandle resultHandle = getBuildRequest().getBuildResult();
                IBuildResult result  = (IBuildResult) fRepositoryItemService.fetchItem(
                        resultHandle, new String[] {IBuildResult.PROPERTY_PERSONAL_BUILD, IBuildResult.PROPERTY_BUILD_REQUESTS});
                isPersonalDependencyBuild = result.isPersonalBuild();
            }

            ITeamBuildService teamBuildService = getService(ITeamBuildService.class);

            // Get build definition so that we can perform build type checks
            String buildDefId = (String) getBuildProperties().get("buildDefinitionId"); //$NON-NLS-1$
            // The definition is looked up by the buildDefinitionId property. Its item UUID and
            // state UUID are copied into build properties so later steps can read them as text.
            fBuildDefinition = teamBuildService.getBuildDefinition(buildDefId);
            getBuildProperties().put("team.enterprise.buildDefinitionUUID", fBuildDefinition.getItemId().getUuidValue()); //$NON-NLS-1$
            getBuildProperties().put("team.enterprise.buildDefinitionStateUUID", fBuildDefinition.getStateId().getUuidValue()); //$NON-NLS-1$

            // Set the web application root in build properties
            IBaseServerDescriptionService baseServerDescriptionService = getService(IBaseServerDescriptionService.class);
            String publicUriRoot = baseServerDescriptionService.getPublicUriRoot();
            // server.webapp.url is set only when the server reports a non-empty public URI root.
            // Otherwise generateBuildReport falls back to the repository address.
            if(publicUriRoot != null && publicUriRoot.length() > 0){
                getBuildProperties().put("server.webapp.url", publicUriRoot); //$NON-NLS-1$
            }

            // A missing property parses as false, so concurrent team builds are refused by
            // default.
            boolean allowConcurrentTeamBuilds = Boolean.valueOf((String) getBuildProperties().get("team.enterprise.build.dependency.AllowConcurrentTeamBuilds")).booleanValue(); //$NON-NLS-1$

            // Don't check team build request queue if: 1) concurrent builds are allowed, 2) it is not a dependency build, 3) it is a preview dependency build, 4) it is a personal dependency build
            if(!allowConcurrentTeamBuilds && isDependencyBasedBuild && !isPreviewBuild && !isPersonalDependencyBuild){
                // Any earlier in-progress, non-personal, non-preview build of the same definition
                // stops this build with an error that names that build's label.
                IBuildResult buildResult = getCurrentRunningTeamBuild(fBuildDefinition);
                if(buildResult != null){
                    throw new TeamRepositoryException(NLS.bind(Messages.AntDependencyPreBuildAgentParticipant_CANNOT_RUN_CONCURRENT_BUILD_ERROR, buildResult.getLabel()));
                }
            }

            // All three generators receive the same translator cache and the same original build
            // components. The components are null unless this is a full or binary rebuild. The
            // buildable files generator also receives this participant.
            fBuildableFilesGenerator = new BuildableFilesGenerator(fRepositoryItemService,
                    fScmService,
                    getService(IServerSideVersionedContentService.class),
                    translatorCache,
                    getService(IDependencySetService.class),
                    getService(IBuildMapRestService.class),
                    getService(IBuildMapService.class),
                    getService(IInternalTeamBuildService.class),
                    getService(IContentService.class),
                    getService(IQueryService.class),
                    getService(IBuildableSubsetService.class),
                    getService(IServerSideSystemDefinitionService.class),
                    getService(IDependencyQueryService.class),
                    getService(IConfigurationPropertyProviderService.class),
                    getBuildRequest(),
                    getBuildProperties(),
                    fOriginalBuildComponents,
                    fBuildDefinition,
                    this,
                    isPersonalDependencyBuild,
                    getBuildLog());

            fFileAgentOperationsGenerator = new FileAgentOperationsGenerator(getService(IInternalTeamBuildService.class),
                    getService(IContentService.class),
                    getService(IServerSideSystemDefinitionService.class),
                    translatorCache,
                    getService(IBuildableSubsetService.class),
                    getBuildRequest(),
                    getBuildProperties(),
                    fOriginalBuildComponents,
                    isPersonalDependencyBuild,
                    getBuildLog());

            // Here the definition ID comes from the request's build definition instance, not from
            // the buildDefinitionId property used above.
            String buildDefinitionId = getBuildRequest().getBuildDefinitionInstance().getBuildDefinitionId();

            fMacroDefsGenerator = new MacroDefsGenerator(fRepositoryItemService,
                    getService(IServerSideSystemDefinitionService.class),
                    translatorCache,
                    getService(IBuildableSubsetService.class),
                    fInternalTeamBuildService,
                    getService(IContentService.class),
                    getBuildRequest(),
                    getBuildProperties(),
                    fOriginalBuildComponents,
                    fBuildDefinition,
                    buildDefinitionId,
                    isPersonalDependencyBuild,
                    isPreviewBuild,
                    getBuildLog());


            if(fIsSimulationMode){
                BuildCapabilitiesUtil.setBuildCapabilityRequired(getBuildProperties(), 2);
            }

        } else {
            if (isDependencyBasedBuild) {
                // isDependencyBasedBuild is still false for a full rebuild, so a full rebuild
                // without a workspace UUID gets the second message.
                throw new TeamBuildException(Messages.TeamzPreprocessPreBuildAgentParticipant_3);
            } else {
                throw new TeamBuildException(Messages.TeamzPreprocessPreBuildAgentParticipant_4);
            }
        }
    }

    private BuildComponents gatherOldBuildComponents(String buildResultUUID) throws TeamRepositoryException {
        // The earlier result is fetched completely by the given UUID and then passed on as a
        // handle to load the build components stored with it.
        IBuildResultHandle oldBuildResult = (IBuildResultHandle)fRepositoryItemService.fetchItem(IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(buildResultUUID), null), IRepositoryItemService.COMPLETE);
        return BuildComponentsUtil.fetchBuildComponentsFromBuildResult(oldBuildResult, fInternalTeamBuildService, fContentService, getBuildLog());
    }

    /**
     * Determines if the build toolkit supports RTC EE
     */
    private BuildAgentCmdBlock generateCmdsForCheckingRTCEEAntLibrary() {
        // The glob matches the Ant library jar with any version suffix. If nothing matches, the
        // shell leaves the pattern as literal text, -f fails, and the block exits with status 1.
        BuildAgentCmdBlock cmdBlock = new BuildAgentCmdBlock(BFACmdBlockType.EXECCOMMANDS, true);

        // In simulation mode the block becomes one script that runs under both a Unix shell and
        // Windows cmd. The header sends cmd to the :win label, the Unix part ends with exit before
        // that label, and the Windows lines follow it.
        if(fIsSimulationMode){
            addSimulationCommandHeader(cmdBlock);
        }

        String echoNotFound = "echo RTC EE Ant library is not found.  You may be using an old build toolkit prior to version 4."; //$NON-NLS-1$
        // Unix
        cmdBlock.addCmdLine("if [ ! -f $BLD_TOOLKIT/com.ibm.team.enterprise.build.ant_*.jar ]; then"); //$NON-NLS-1$
        cmdBlock.addCmdLine(echoNotFound);
        cmdBlock.addCmdLine("  exit 1"); //$NON-NLS-1$
        cmdBlock.addCmdLine("fi"); //$NON-NLS-1$

        // Windows
        if (fIsSimulationMode) {
            // exit ends the Unix shell run here, so the shell never reaches the Windows lines
            // after the label.
            cmdBlock.addCmdLine("exit"); //$NON-NLS-1$
            cmdBlock.addCmdLine(":win"); //$NON-NLS-1$
            // exit /B 1 leaves the batch script with status 1 without closing the cmd process
            // itself.
            cmdBlock.addCmdLine("if not exist $BLD_TOOLKIT\\com.ibm.team.enterprise.build.ant_*.jar (" + echoNotFound + "&& exit /B 1)"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        cmdBlock.setWorkingDir("${HOME}"); //$NON-NLS-1$
        cmdBlock.setActivity(Messages.ACTIVITY_LABEL_CheckRTCEEAntLibrary);
        return cmdBlock;
    }


    /**
     * Generate command to check load directory
     */
    private BuildAgentCmdBlock generateCmdsForCheckingLoadDirectory() {
        // When requested, the commands first remove the load directory, then create it if it is
        // missing. mkdir -p also creates any missing parent directories.
        BuildAgentCmdBlock cmdBlock = new BuildAgentCmdBlock(BFACmdBlockType.EXECCOMMANDS, true);

        if(fIsSimulationMode){
            addSimulationCommandHeader(cmdBlock);
        }

        // Unix
        if (fDeleteLoadDirectory) {
            // Removal happens only when team.enterprise.scm.deleteDestinationBeforeFetch is true.
            // The directory is then recreated empty by the lines just below.
            cmdBlock.addCmdLine("if [ -d '" + fLoadDirectory + "' ]; then "); //$NON-NLS-1$ //$NON-NLS-2$
            cmdBlock.addCmdLine("  rm -r '" + fLoadDirectory + "'"); //$NON-NLS-1$ //$NON-NLS-2$
            cmdBlock.addCmdLine("fi"); //$NON-NLS-1$
        }
        cmdBlock.addCmdLine("if [ ! -d '" + fLoadDirectory + "' ]; then "); //$NON-NLS-1$ //$NON-NLS-2$
        cmdBlock.addCmdLine("  mkdir -p '" + fLoadDirectory + "'"); //$NON-NLS-1$ //$NON-NLS-2$
        cmdBlock.addCmdLine("fi"); //$NON-NLS-1$

        // Windows
        if (fIsSimulationMode) {
            cmdBlock.addCmdLine("exit"); //$NON-NLS-1$
            cmdBlock.addCmdLine(":win"); //$NON-NLS-1$

            if (fDeleteLoadDirectory) {
                // rd /s /q removes the whole tree without prompting, and the next line recreates
                // the directory.
                cmdBlock.addCmdLine("if exist " + fLoadDirectory + " rd /s /q " + fLoadDirectory); //$NON-NLS-1$ //$NON-NLS-2$
            }
            cmdBlock.addCmdLine("if not exist " + fLoadDirectory + " mkdir " + fLoadDirectory); //$NON-NLS-1$ //$NON-NLS-2$
        }

        cmdBlock.setWorkingDir("${HOME}"); //$NON-NLS-1$
        cmdBlock.setActivity(Messages.ACTIVITY_LABEL_CheckLoadDirectory);
        return cmdBlock;
    }

    @Override
    public boolean shouldBuild() throws Exception {
        // Always returns false. The participant's output is the command list returned by
        // generateCmds.
        return false;
    }

    /**
     * Scan the stream to update its dependency data and create a source data baseline for this build.
     *
     * @throws Exception
     */
    private void updateDependencyData(String parentActivityId) throws Exception {

        // if this is not a dependency build, do not attempt to run scanner (changes do not matter)
        if (IBuildUtility.isDependencyBuild(getBuildProperties())) {

            // A missing force-rescan property parses as false, and the value is passed on to the
            // metadata scan.
            boolean force = Boolean.valueOf((String) getBuildProperties().get("team.enterprise.build.ant.forceMetadataRescan")); //$NON-NLS-1$

            IWorkspace stream = Utils.getWorkspaceStream(fWorkspaceHandle, fRepositoryItemService);

            // The stream that the build workspace belongs to is the one that is scanned and
            // locked, so without one the build stops.
            if(stream == null) {
                throw new TeamBuildException(Messages.TeamzPreprocessPreBuildAgentParticipant_10);
            }

            Map<String, String> properties = stream.getProperties();
            String scannable = properties.get("team.enterprise.scan.stream"); //$NON-NLS-1$
            // The stream must have its own team.enterprise.scan.stream property set to true. Any
            // other value, including a missing one, stops the build.
            if (scannable == null || !Boolean.parseBoolean(scannable)) {
                throw new TeamBuildException(Messages.TeamzPreprocessPreBuildAgentParticipant_11);
            }

            // Set the scan key to lock out other scans of the stream.
            String activityId = startActivity(Messages.ACTIVITY_LABEL_AcquiringStreamLock, parentActivityId);
            try {
                // A non-null team.enterprise.scan.key on the stream means another scan holds the
                // lock.
                if(stream.getProperties().get("team.enterprise.scan.key") != null) { //$NON-NLS-1$
                    //something other than the preprocessor has the key set
                    //wait 5 seconds, then check if the property has been cleared. Repeat for the configured minutes (10 by default)
                    boolean locked = true;
                    int waitInMinutes = 10;
                    String waitProperty = (String)getBuildProperties().get("team.enterprise.build.dependency.scan.streamUnlockWaitInMinutes"); //$NON-NLS-1$
                    if (waitProperty!= null) {
                        try {
                            // A value that is not an integer is ignored and the default of 10
                            // minutes stays.
                            waitInMinutes = Integer.valueOf(waitProperty);
                        }
                        catch (NumberFormatException e) {
                            // ignore, just use the default
                        }
                    }
                    // The stream is polled every 5 seconds, 12 times per configured minute, so the
                    // default of 10 minutes gives up to 120 polls. A wait of 0 or less makes no
                    // poll at all, so a held lock fails at once.
                    for(int j=0; j<waitInMinutes*12 && locked; j++) {
                        Thread.sleep(5000);
                        // Each poll refreshes the stream from its current item and state IDs. The
                        // check therefore reads newly refreshed properties, not the ones fetched
                        // before the wait.
                        WorkspaceRefreshParameter parm = ScmDtoFactory.eINSTANCE.createWorkspaceRefreshParameter();
                        parm.setWorkspace((IWorkspaceHandle)stream.getItemType().createItemHandle(stream.getItemId(), stream.getStateId()));
                        WorkspaceRefreshResult[] results = fScmService.refreshWorkspaces(new WorkspaceRefreshParameter[] {parm}, null);
                        stream = results[0].getWorkspace();
                        if(stream.getProperties().get("team.enterprise.scan.key")==null){ //$NON-NLS-1$
                            locked = false;
                        }
                    }
                    if(locked){
                        throw new TeamBuildException(Messages.TeamzPreprocessPreBuildAgentParticipant_12);
                    }
                }

                // The lock key is derived from the stream and stored as its scan key. The returned
                // stream replaces the local one, so the later calls and the finally block work on
                // the updated state.
                String scanlockKey = MetadataCollectionServiceUtil.createScanlockKey(stream);
                stream = fScmService.setWorkspaceProperty(stream, "team.enterprise.scan.key", scanlockKey, null, null); //$NON-NLS-1$

                // A failure to create the status change event only logs a warning and does not
                // stop the scan.
                try {
                    MetadataChangeEventHelper.createStreamScanningStatusChangeEvent(stream, true,
                            getService(IChangeEventService.class));
                } catch (TeamRepositoryException e) {
                    logger.warn("An error occurred while creating source code data change event", e); //$NON-NLS-1$
                }
                completeActivity(activityId);

                activityId = startActivity(Messages.ACTIVITY_LABEL_UpdatingDependencyData, parentActivityId);
                //This call will attempt to lock the stream with the specified scanlock id and start a scan
                fMetadataCollectionService.updateMetadataForStream(stream, force, scanlockKey);
                completeActivity(activityId);

                // The baseline is tied to this build's result UUID and definition UUID.
                IBuildResultHandle buildResultHandle = getBuildRequest().getBuildResult();
                String buildResultUUID = buildResultHandle.getItemId().getUuidValue();
                String buildDefinitionUUID = fBuildDefinition.getItemId().getUuidValue();

                activityId = startActivity(Messages.ACTIVITY_LABEL_CreatingSourceDataBaseline, parentActivityId);
                // createBuildBaseline returns three strings that are used by position: the
                // baseline URI, its last-modified value and its URL. Each is stored as a build
                // property.
                String[] baselineInfo = fMetadataCollectionService.createBuildBaseline(stream, buildDefinitionUUID, buildResultUUID);
                completeActivity(activityId);
                // Set up for the download lists and query scans
                getBuildProperties().put("team.enterprise.dependencyBaselineURI", baselineInfo[0]); //$NON-NLS-1$
                getBuildProperties().put("team.enterprise.dependencyBaselineLastModified", baselineInfo[1]); //$NON-NLS-1$
                getBuildProperties().put("team.enterprise.dependencyBaselineURL", baselineInfo[2]); //$NON-NLS-1$

            } finally {
                //Done with the scans, remove scan key to unlock the scanners
                fScmService.setWorkspaceProperty(stream, "team.enterprise.scan.key",  null, null, null); //$NON-NLS-1$
                // The end of scanning is announced even when the scan failed, because this runs in
                // the finally block after the key is removed.
                try {
                    MetadataChangeEventHelper.createStreamScanningStatusChangeEvent(stream, false,
                            getService(IChangeEventService.class));
                } catch (TeamRepositoryException e) {
                    logger.warn("An error occurred while creating source code data change event", e); //$NON-NLS-1$
                }
            }
        }
    }

    private void generateBuildReport() throws IllegalArgumentException, IOException, TeamRepositoryException,
    TransformerConfigurationException, SAXException, ParserConfigurationException,
    TransformerFactoryConfigurationError, TransformerException {
        // The report is written to a temporary file, uploaded to the build result and then deleted
        // locally. A failed delete throws before the link and the extended contribution are
        // published.
        File buildReportFile = File.createTempFile(BUILD_REPORT_PREFIX, XML_EXTENSION);
        BuildReportGenerator brg = new BuildReportGenerator(fBuildableFilesGenerator.getBuildableFile(), buildReportFile, (String)getBuildProperties().get("team.enterprise.scm.resourcePrefix")); //$NON-NLS-1$
        brg.run();

        // generate the report URL
        String publicUriRoot = (String) getBuildProperties().get("server.webapp.url"); //$NON-NLS-1$
        if(publicUriRoot == null || publicUriRoot.length() == 0)
        {
            // server.webapp.url is filled by init only when the server reports a public URI root.
            // Without it, the repository address set or rewritten by resolveLocalhost is used.
            publicUriRoot = (String) getBuildProperties().get(REPOSITORY_ADDRESS);
        }

        // For example, with a URI root R the link is R followed by "buildReport/_buildResultUUID="
        // and this build result's UUID.
        String buildReportURL = BuildMapUtil.getBuildMapURIRoot(publicUriRoot) + "buildReport/" + "_buildResultUUID=" //$NON-NLS-1$ //$NON-NLS-2$
        + getBuildRequest().getBuildResult().getItemId().getUuidValue();

        // attach the file and link for TeamBuild
        DownloadPublisher dp = new DownloadPublisher();
        dp.publishDownload(getBuildRequest().getBuildResult(), fInternalTeamBuildService,
                getService(IContentService.class), buildReportFile, BUILD_REPORT_XML,
                Messages.TeamzPreprocessPreBuildAgentParticipant_BUILD_REPORT);
        if (!buildReportFile.delete()) {
            throw new TeamBuildException(NLS.bind(Messages.BuildableFilesGenerator_FAILED_TO_DELETE,
                    buildReportFile.getAbsolutePath()));
        }

        IBuildResultHandle resultHandle = getBuildRequest().getBuildResult();
        dp.publishLink(resultHandle, fInternalTeamBuildService, fContentService,
                buildReportURL, BUILD_REPORT_XML);
        // The extended contribution also carries the number of programs to build, as counted by
        // the buildable files generator.
        dp.publishBuildReportExtendedContribution(resultHandle, fInternalTeamBuildService, fContentService, buildReportURL,
                fBuildableFilesGenerator.getNumOfProgramsToBuild());
    }

    /**
     * The repository address is rewritten only when team.enterprise.build.resolve.localhost is
     * true. A missing property parses as false and leaves the address untouched.
     */
    private void resolveLocalhost() throws UnknownHostException {
        // Retrieve the build property to see if localhost is handled
        String resolveLocalhost = (String)getBuildProperties().get("team.enterprise.build.resolve.localhost"); //$NON-NLS-1$

        // Return if localhost should not be resolved
        if (!Boolean.parseBoolean(resolveLocalhost)) return;

        // If the repository address property starts with https://localhost:
        // replace the repository address property with https://xx.xx.xx.xx:port
        String repositoryAddress = (String)getBuildProperties().get(REPOSITORY_ADDRESS);
        if (repositoryAddress.startsWith(HTTPS_LOCALHOST)) {
            // Each byte is masked with 0xFF because Java bytes are signed; a byte of -64 prints as
            // 192 after masking. The first four bytes are written as the dotted address.
            byte[] address = InetAddress.getLocalHost().getAddress();
            StringBuilder newAddress = new StringBuilder();
            newAddress.append(HTTPS);
            newAddress.append(address[0] & 0xFF).append(DOT); newAddress.append(address[1] & 0xFF).append(DOT);
            newAddress.append(address[2] & 0xFF).append(DOT); newAddress.append(address[3] & 0xFF).append(COLON);
            newAddress.append(repositoryAddress.substring(HTTPS_LOCALHOST.length()));
            repositoryAddress = newAddress.toString();
            // The rewritten address is stored back, so later readers of repositoryAddress,
            // including generateBuildReport, see the numeric host.
            getBuildProperties().put(REPOSITORY_ADDRESS, repositoryAddress);
        }
    }

    /**
     * Returns true when an earlier completed error build exists and either no non-error build
     * exists or the error build started later. Example: an error at start time 2000 and a success
     * at 1500 give true. Equal start times give false.
     */
    private boolean isThereNewFailedBuild(IBuildResult buildResult) throws IllegalArgumentException, TeamRepositoryException {
        IBuildResult lastErrorBuild = getTeamBuildResult(buildResult, true);
        if(lastErrorBuild != null) {
            //if there is a new error build, check if the last error build is newer than previous build result
            IBuildResult lastSuccessfulBuild = getTeamBuildResult(buildResult, false);
            if(lastSuccessfulBuild == null) {
                return true;
            }
            else if(lastErrorBuild.getBuildStartTime() > lastSuccessfulBuild.getBuildStartTime()) {
                return true;
            }
            else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Finds the newest completed result of the same definition that started before buildResult.
     * With error true it must have status ERROR; with error false, any other status. A preview
     * result, or one without a snapshot, is skipped by querying again from its start time.
     */
    private IBuildResult getTeamBuildResult(IBuildResult buildResult, boolean error) throws IllegalArgumentException, TeamRepositoryException {
        IBaseBuildResultQueryModel.IBuildResultQueryModel queryModel = IBaseBuildResultQueryModel.IBuildResultQueryModel.ROOT;
        IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);

        IPredicate one = queryModel.buildDefinition()._eq(itemQuery.newItemHandleArg());
        IPredicate two = queryModel.buildStartTime()._lt(itemQuery.newLongArg());
        IPredicate three = null;

        if(error){
            // Both branches bind the same ERROR value in the arguments below; only the comparison
            // flips between equal and not equal.
            three =  queryModel.buildStatus()._eq(itemQuery.newStringArg());
        } else{
            three =  queryModel.buildStatus()._notEq(itemQuery.newStringArg());
        }

        IPredicate four = queryModel.buildState()._eq(itemQuery.newStringArg());

        itemQuery.filter(one._and(two)._and(three)._and(four));
        itemQuery.orderByDsc(queryModel.buildStartTime());
        // One result per query is enough, because each pass examines only the newest candidate
        // and, if it is skipped, restarts the query from that candidate's start time.
        itemQuery.setResultLimit(1);

        // The loop ends because each skipped pass moves buildResult to an older result. It returns
        // null once no older result matches.
        while(true){
            IItemQueryPage queryPage =
                    getService(IQueryService.class).queryItems(
                            itemQuery,
                            new Object[] {buildResult.getBuildDefinition(), buildResult.getBuildStartTime(), BuildStatus.ERROR.toString(), BuildState.COMPLETED.toString()},
                            1);
            IItemHandle[] itemHandles = queryPage.handlesAsArray();
            if(itemHandles.length > 0) {
                IBuildResult previousResult = (IBuildResult)fRepositoryItemService.fetchItem(itemHandles[0], new String[] {IBuildResult.PROPERTY_BUILD_RESULT_CONTRIBUTIONS,
                        IBuildResult.PROPERTY_BUILD_DEFINITION, IBuildResult.PROPERTY_BUILD_START_TIME,
                IBuildResult.PROPERTY_BUILD_REQUESTS});
                // Only the buildSnapshot contributions are read here; getSnapshot takes the first
                // of them.
                IBuildResultContribution[] previousContributions = fInternalTeamBuildService.getBuildResultContributions(previousResult, new String[] {"buildSnapshot"}); //$NON-NLS-1$
                IBaselineSetHandle previousSnapshotHandle = getSnapshot(previousContributions);
                // If there is no snapshot, then we do not need to check any further.
                if (previousSnapshotHandle != null) {
                    // Check if there was a corresponding snapshot for the previous build result and if so, check for the new preview property. If there is one, search for the previous one.
                    // That is, only compare to non-preview builds.
                    Properties propertiesFromOldSnapshot = gatherPropertiesFromBuildResult(previousResult);
                    // A result with readable properties is returned only if it was not a preview
                    // build and its workspace flows to the same stream as this build's. A
                    // non-preview result on another stream ends the search with null instead of
                    // looking further back.
                    if(propertiesFromOldSnapshot != null) {
                        if(!Boolean.parseBoolean(propertiesFromOldSnapshot.getProperty("team.enterprise.build.dependency.previewBuild"))){ //$NON-NLS-1$
                            if(isWorkspaceFlowingToSameStream(previousResult, propertiesFromOldSnapshot)){
                                return previousResult;
                            }
                            // The previous build used a workspace flowing to a different stream.
                            return null;
                        }
                    }
                    else {
                        // Without its properties the previous build is not known to be a preview build.
                        return previousResult;
                    }
                }

                //previous build result was a preview build or has no snapshot
                //check the build before it
                buildResult = previousResult;
            } else {
                // No earlier matching result exists, so early termination and the newer-failure
                // check both treat this as "none".
                return null;
            }
        }
    }

    private Properties gatherPropertiesFromBuildResult(IBuildResult previousResult) throws TeamRepositoryException {
        // Looks through the artifact contributions for one published under the file name
        // build.properties and loads it. No such contribution, empty content, or any decoding or
        // parsing failure gives null.
        IBuildResultContribution[] previousContributions = fInternalTeamBuildService.getBuildResultContributions(previousResult, new String[] { IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID});
        if(previousContributions.length > 0) {
            for(IBuildResultContribution contribution : previousContributions) {
                String fileName = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
                if("build.properties".equals(fileName)) { //$NON-NLS-1$
                    IContent content = contribution.getExtendedContributionData();
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(8192);
                    fContentService.retrieveContent(content, outputStream);
                    String encoding = content.getCharacterEncoding();
                    // Content stored without a character encoding is decoded as UTF-8.
                    if (encoding == null) {
                        encoding = "UTF-8"; //$NON-NLS-1$
                    }

                    String fileContent = ""; //$NON-NLS-1$
                    try {
                            fileContent = outputStream.toString(encoding);
                        if(fileContent.equals("")) { //$NON-NLS-1$
                            return null;
                        }
                        Properties p = new Properties();
                        p.load(new ByteArrayInputStream(fileContent.getBytes()));
                        return p;
                    } catch (Exception e) {
                        // Every exception while decoding or loading is turned into null, which
                        // callers treat as unknown properties.
                        return null;
                    }
                }
            }
            // build.properties not found in list of contributions
            return null;
        }
        // No content found.
        return null;
    }

    /**
     * Returns true when the old build used the same workspace, when both workspaces belong to the
     * same stream, or when either stream lookup gives null. Returns false when the old workspace
     * no longer exists or the two streams differ.
     */
    private boolean isWorkspaceFlowingToSameStream(IBuildResult previousResult, Properties propertiesFromOldSnapshot) throws TeamRepositoryException {
        if(propertiesFromOldSnapshot != null) {
            String oldWorkspaceUUID = propertiesFromOldSnapshot.getProperty("team.enterprise.scm.workspaceUUID"); //$NON-NLS-1$
            if(!fWorkspaceHandle.getItemId().getUuidValue().equals(oldWorkspaceUUID)){
                IWorkspaceHandle oldWorkspaceHandle = (IWorkspaceHandle)IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(oldWorkspaceUUID), null);
                IWorkspace oldWorkspaceStream = null;
                try {
                    oldWorkspaceStream = Utils.getWorkspaceStream(oldWorkspaceHandle, fRepositoryItemService);
                } catch (ItemNotFoundException e) {
                    return false; // workspace may have been deleted.
                }

                IWorkspace currentWorkspaceStream = Utils.getWorkspaceStream(fWorkspaceHandle, fRepositoryItemService);
                // Streams are compared by item UUID, so two different states of the same stream
                // count as equal.
                if(oldWorkspaceStream != null && currentWorkspaceStream != null && !oldWorkspaceStream.getItemId().getUuidValue().equals(currentWorkspaceStream.getItemId().getUuidValue())){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Only the first contribution is read, and an empty array gives null.
     */
    private IBaselineSetHandle getSnapshot(IBuildResultContribution[] contributions) {
        if(contributions.length > 0){
            return (IBaselineSetHandle)contributions[0].getExtendedContribution();
        }
        return null;
    }

    /**
     * Get the most recent in-progress team build result that started before this build and is not a preview build.
     *
     * @param buildDefinitionHandle the build definition to look for running builds of
     * @return the running build result, or null if there is none
     * @throws TeamRepositoryException
     */
    protected IBuildResult getCurrentRunningTeamBuild(IBuildDefinitionHandle buildDefinitionHandle) throws TeamRepositoryException {

        // The same three properties are fetched for the current result and for every candidate, so
        // start time, label and build requests are available on each.
        String[] buildResultProperties = new String[]{IBuildResult.PROPERTY_BUILD_START_TIME, IBuildResult.PROPERTY_LABEL, IBuildResult.PROPERTY_BUILD_REQUESTS};
        IBuildResult currentBuildResult = (IBuildResult) fRepositoryItemService.fetchItem(getBuildRequest().getBuildResult(), buildResultProperties);
        // Without a current result there is no start time to compare against, so no running build
        // is reported.
        if (currentBuildResult == null) {
            return null;
        }

        IBaseBuildResultQueryModel.IBuildResultQueryModel buildResultQueryModel = IBaseBuildResultQueryModel.IBuildResultQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(buildResultQueryModel);

        // Matches results of the given definition that are in progress, not personal, and started
        // before this build, newest first.
        IPredicate isBuildDefinitionEqual = buildResultQueryModel.buildDefinition().itemId()._eq(query.newUUIDArg());
        IPredicate isInProgress = buildResultQueryModel.buildState()._eq(BuildState.IN_PROGRESS.name());
        IPredicate isNotPersonalBuild = buildResultQueryModel.personalBuild()._eq(Boolean.FALSE);
        IPredicate isStartedBefore = buildResultQueryModel.buildStartTime()._lt(query.newLongArg());
        query.filter(isBuildDefinitionEqual._and(isInProgress)._and(isNotPersonalBuild)._and(isStartedBefore));
        query.orderByDsc(buildResultQueryModel.buildStartTime());

        Object[] queryParameters = new Object[]{buildDefinitionHandle.getItemId(), currentBuildResult.getBuildStartTime()};
        // Pages are requested with Integer.MAX_VALUE as page size and walked until a non-preview
        // result is found or no page remains.
        IItemQueryPage queryPage = fQueryService.queryItems(query, queryParameters, Integer.MAX_VALUE);
        IBuildResult buildResult = null;

        IBuildResult previousBuildResult = null;
        while (queryPage.getSize() > 0 && buildResult == null) {
            IItem[] items = fRepositoryItemService.fetchItems(queryPage.handlesAsArray(), buildResultProperties);
            for (IItem item : items) {
                previousBuildResult = (IBuildResult) item;
                // A result whose first request returns no properties map is skipped. A result
                // whose request could not be fetched gets an empty map, which parses as not
                // preview, so that result is returned.
                Map<String, String> properties = retrieveBuildPropertiesFromBuildResult(previousBuildResult);
                if (properties != null) {
                    if(!Boolean.parseBoolean(properties.get("team.enterprise.build.dependency.previewBuild"))){ //$NON-NLS-1$
                        buildResult = previousBuildResult;
                        break;
                    }
                }
            }
            if(!queryPage.hasNext()){
                return buildResult;
            }
            // The next page continues from the position the query service reports, using the same
            // token.
            queryPage = (IItemQueryPage) fQueryService.fetchPage(queryPage.getToken(), queryPage.getNextStartPosition(), Integer.MAX_VALUE);
        } //No more build results
        return buildResult;
    }

    /**
     * Get the build properties for a build result.
     * @param buildResult buildResult to retrieve properties for
     * @return build properties map
     * @throws TeamRepositoryException
     */
    @SuppressWarnings("unchecked")
    protected Map<String, String> retrieveBuildPropertiesFromBuildResult(IBuildResult buildResult) throws TeamRepositoryException {
        List<IBuildRequestHandle> buildRequests = buildResult.getBuildRequests();
        // Only the first build request of the result is read, and its build definition properties
        // are returned.
        IBuildRequest buildRequest = (IBuildRequest) fRepositoryItemService.fetchItem(buildRequests.get(0), IBuildRequest.PROPERTIES_COMPLETE);
        if (buildRequest != null) {
            return buildRequest.getBuildDefinitionProperties();
        }

        return Collections.EMPTY_MAP;
    }

    /**
     * Copies the simulation registry of the latest earlier simulation build;
     * if none is found and onlyCopy is false, generates an empty registry file.
     * @param buildRequest the current build request
     * @param onlyCopy true to only copy an existing registry
     * @return the command block transferring the registry, or null if there is no registry
     * @throws Exception
     */
    protected BuildAgentCmdBlock copySimulationRegistry(IBuildRequest buildRequest, boolean onlyCopy) throws Exception {

        // Reset first, so a registry file from an earlier call is never reused or deleted by
        // mistake.
        fRegistryFile = null;

        // An earlier registry is searched for only when copying is all that is wanted or only
        // changes are built. Example: onlyCopy false and fIsBuildChangesOnly false skip the
        // search, and a new empty registry is serialized.
        if(onlyCopy || fIsBuildChangesOnly){
            IBuildResult buildResult = (IBuildResult)fRepositoryItemService.fetchItem(buildRequest.getBuildResult(), new String[] {IBuildResult.PROPERTY_BUILD_RESULT_CONTRIBUTIONS,IBuildResult.PROPERTY_BUILD_DEFINITION, IBuildResult.PROPERTY_BUILD_START_TIME, IBuildResult.PROPERTY_BUILD_REQUESTS});
            IBuildResult simulationResult = getLatestSimulationBuild(buildResult);

            if (simulationResult != null) {
                IBuildResultContribution[] previousContributions = fInternalTeamBuildService.getBuildResultContributions(simulationResult, new String[] { IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID});
                if(previousContributions.length > 0) {
                    for(IBuildResultContribution contribution : previousContributions) {
                        String fileName = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
                        if(SIMULATION_REGISTRY_XML.equals(fileName)) {
                            // The first contribution named simulationRegistry.xml is downloaded
                            // into a new temporary file. try-with-resources closes the stream
                            // before the file is used.
                            fRegistryFile = File.createTempFile(SIMULATION_REGISTRY_PREFIX, XML_EXTENSION);
                            IContent content = contribution.getExtendedContributionData();
                            try (FileOutputStream  outputStream = new FileOutputStream(fRegistryFile)) {
                                fContentService.retrieveContent(content, outputStream);
                            }
                            break;
                        }
                    }
                }
            }
        }

        // When only copying, a missing earlier registry means null is returned and nothing is
        // published.
        if(!onlyCopy && fRegistryFile == null){
            fRegistryFile = File.createTempFile(SIMULATION_REGISTRY_PREFIX, XML_EXTENSION);
            SimulationRegistryUtil.serializeRegistry(SimulationRegistryUtil.createNewRegistry(), fRegistryFile);
        }

        if (fRegistryFile != null) {
            // The FILE block sends the registry to the load directory as simulationRegistry.xml,
            // runs in the request's working directory, and sets the block's delete flag for the
            // local file.
            BuildAgentCmdBlock cmdBlock = new BuildAgentCmdBlock(BFACmdBlockType.FILE, true);
            // add the file transfer commands for the simulation registry
            cmdBlock.setFilePath(fRegistryFile.getCanonicalPath());
            cmdBlock.setNeedDeleteFile(true);
            cmdBlock.setWorkingDir(getWorkingDirectory(buildRequest));
            cmdBlock.setDestinationPath(fLoadDirectory + "/" + SIMULATION_REGISTRY_XML); //$NON-NLS-1$
            cmdBlock.setActivity(Messages.ACTIVITY_LABEL_TransferSimulationRegistry);

            // attach the file and link for TeamBuild
            DownloadPublisher dp = new DownloadPublisher();
            // The same file is also published to this build result under simulationRegistry.xml.
            // That is the name the search in a later build looks for.
            dp.publishDownload(buildRequest.getBuildResult(), fInternalTeamBuildService,
                    fContentService, fRegistryFile, SIMULATION_REGISTRY_XML,
                    Messages.AntPreBuildParticipant_SIMULATION_REGISTRY_FILE_LABEL);
            return cmdBlock;
        }
        return null;
    }

    /**
     * Get the most recent earlier simulation build result of the same build definition that has a simulation registry.
     * @param buildResult - The buildResult to start looking for the most recent simulation buildResult that has simulationRegistry
     * @return the simulation build result, or null if there is none
     * @throws TeamRepositoryException
     */
    protected IBuildResult getLatestSimulationBuild(IBuildResult buildResult) throws TeamRepositoryException{

        if(buildResult == null){
            return null;
        }

        IBaseBuildResultQueryModel.IBuildResultQueryModel queryModel = IBaseBuildResultQueryModel.IBuildResultQueryModel.ROOT;
        IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);

        // Unlike getTeamBuildResult, the query matches any state and status. The state is checked
        // afterwards in code.
        IPredicate one = queryModel.buildDefinition()._eq(itemQuery.newItemHandleArg());
        IPredicate two = queryModel.buildStartTime()._lt(itemQuery.newLongArg());
        // The build results are not filtered by status.

        itemQuery.filter(one._and(two));
        itemQuery.orderByDsc(queryModel.buildStartTime());
        // One result per pass; a skipped result becomes the new starting point, so the search
        // moves strictly backwards in start time.
        itemQuery.setResultLimit(1);

        while(true){
            IItemQueryPage queryPage =
                    fQueryService.queryItems(
                            itemQuery,
                            new Object[] {buildResult.getBuildDefinition(), buildResult.getBuildStartTime()},
                            1);
            IItemHandle[] itemHandles = queryPage.handlesAsArray();
            if(itemHandles.length > 0) {
                IBuildResult previousResult = (IBuildResult)fRepositoryItemService.fetchItem(itemHandles[0], new String[] {IBuildResult.PROPERTY_BUILD_RESULT_CONTRIBUTIONS,
                        IBuildResult.PROPERTY_BUILD_DEFINITION, IBuildResult.PROPERTY_BUILD_START_TIME,
                        IBuildResult.PROPERTY_BUILD_REQUESTS, IBuildResult.PROPERTY_BUILD_STATE});

                // Results without a snapshot, without readable build.properties, or not run in
                // simulation mode are skipped by continuing from their start time.
                IBuildResultContribution[] previousContributions = fInternalTeamBuildService.getBuildResultContributions(previousResult, new String[] {"buildSnapshot"}); //$NON-NLS-1$
                IBaselineSetHandle previousSnapshotHandle = null;
                if(previousContributions.length > 0){
                    previousSnapshotHandle = (IBaselineSetHandle)previousContributions[0].getExtendedContribution();
                }
                // If there is no snapshot, then we do not need to check any further.
                if(previousSnapshotHandle != null){

                    // Check if there was a corresponding snapshot for the previous build result and if so, check for previous snapshot until a simulation one is found
                    Properties propertiesFromOldSnapshot = gatherPropertiesFromBuildResult(previousResult);
                    if(propertiesFromOldSnapshot != null) {
                        if(Boolean.parseBoolean((propertiesFromOldSnapshot.getProperty("team.enterprise.build.ant.simulationMode")))){ //$NON-NLS-1$

                            // Get build result state as well as its properties
                            BuildState buildState = previousResult.getState();
                            // A canceled or incomplete simulation build counts only if it
                            // published a registry file. Every other state, including completed,
                            // is returned directly. When the file is found, the case falls through
                            // into default and returns that result.
                            switch(buildState) {
                            case CANCELED:
                            case INCOMPLETE:
                                // use this build only if it published a simulation registry file
                                boolean missingFile = true;
                                previousContributions = fInternalTeamBuildService.getBuildResultContributions(previousResult, new String[] { IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID});
                                if(previousContributions.length > 0) {
                                    for(IBuildResultContribution contribution : previousContributions) {
                                        String fileName = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
                                        // Once the simulation registry file is found in the contributions, that will be the latest simulation registry file that we will use
                                        if(SIMULATION_REGISTRY_XML.equals(fileName)) {
                                            missingFile = false;
                                            break;
                                        }
                                    }
                                }

                                if(missingFile){
                                    // Continue searching for the more recent version of the Simulation Registry
                                    buildResult = previousResult;
                                    // This break leaves the switch, not the while loop, so the
                                    // search continues with the next older result.
                                    break;
                                }
                            default:
                                // For all other build states, we would use that buildResult's simulation registry
                                return previousResult;
                            }
                        }
                    }
                }

                //keep searching the older build results
                buildResult = previousResult;
            }
            else{
                // No older result is left, so the caller creates or skips the registry on its own.
                return null;
            }
        }
    }

    /**
     * Two lines that make one script valid for both shells. In a Unix shell the first is an empty
     * assignment followed by a comment, and the second is an echo whose output goes to /dev/null.
     * In cmd the first is a rem remark, and the second ends with & goto win, which jumps to the
     * :win label. Callers add exit before :win.
     */
    protected static void addSimulationCommandHeader(BuildAgentCmdBlock cmdBlock) {
        cmdBlock.addCmdLine("rem= # The following allows this script to work on both Windows and Unix-based environments");  //$NON-NLS-1$
        cmdBlock.addCmdLine("echo ^>/dev/null \\>nul \\& goto win"); //$NON-NLS-1$
    }

    /**
     * The map keys are buildable file UUIDs, and each removes the build map for that file under
     * the given definition. A null map only logs the heading line.
     */
    protected void deleteBuildMaps(IBuildDefinitionHandle buildDefinitionHandle, Map<String, IDeletedBuildableFile> deletedUUIDMaps) {
        getBuildLog().println("Deleting build maps that are associated with deleted buildable files"); //$NON-NLS-1$
        if (deletedUUIDMaps != null) {
            getBuildLog().println("Found " + deletedUUIDMaps.size() +" files being deleted"); //$NON-NLS-1$ //$NON-NLS-2$
            IBuildMapService buildMapService = getService(IBuildMapService.class);
            String buildDefinitionUuid = buildDefinitionHandle.getItemId().getUuidValue();
            for (String buildableFileUuid : deletedUUIDMaps.keySet()) {
                // The file name is looked up only when debug logging is on.
                if (logger.isDebugEnabled())
                    logger.debug("Delete build map that is associated with " + deletedUUIDMaps.get(buildableFileUuid).getFileName()); //$NON-NLS-1$
                buildMapService.deleteBuildMap(buildableFileUuid, buildDefinitionUuid);
            }
        }
    }
}
