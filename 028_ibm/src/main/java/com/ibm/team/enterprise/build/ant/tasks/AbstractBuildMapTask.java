/*
 * Finalizes the build map for one buildable file once its translation has run. It reads the
 * serialized map named by the file attribute and deletes that file. It then filters the nested
 * output and log resources by their `if` conditions and resolves their paths through Ant property
 * expansion and the file system utility. Each output's timestamp is merged into the shared
 * generated-outputs properties file. A non-temporary map is then merged with the repository copy
 * and saved, or cached when a post-compile file is configured, while a temporary map only feeds
 * the build report. Ant must set the attributes and add the nested elements before doExecute runs,
 * and subclasses annotate each saved output through addIntrospectionInformation.
 */
package com.ibm.team.enterprise.build.ant.tasks;

import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.extensions.client.BuildCache;
import com.ibm.team.enterprise.build.ant.EEPropertyHelper;
import com.ibm.team.enterprise.build.ant.IBuildableResource;
import com.ibm.team.enterprise.build.ant.IFileSystemUtil;
import com.ibm.team.enterprise.build.ant.internal.messages.Messages;
import com.ibm.team.enterprise.build.ant.internal.utils.AbstractMacroExec;
import com.ibm.team.enterprise.build.ant.internal.utils.BuildFileUtil;
import com.ibm.team.enterprise.build.ant.internal.utils.BuildReportExtendedContributionCallable;
import com.ibm.team.enterprise.build.ant.internal.utils.BuildReportUtils;
import com.ibm.team.enterprise.build.ant.internal.utils.FileSystemUtilFactory;
import com.ibm.team.enterprise.build.ant.internal.utils.SimulationUtil;
import com.ibm.team.enterprise.build.ant.types.resources.BuildLogResource;
import com.ibm.team.enterprise.build.ant.types.resources.BuildableResource;
import com.ibm.team.enterprise.build.ant.types.resources.OutputResource;
import com.ibm.team.enterprise.build.buildmap.common.model.BuildLog;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildLog;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildLogHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMapHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFileHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.util.BuildMapSerializer;
import com.ibm.team.enterprise.build.buildmap.common.util.BuildMapUtil;
import com.ibm.team.enterprise.build.client.buildmap.IBuildMapClient;
import com.ibm.team.enterprise.build.common.buildreport.BuildFileXMLModel;
import com.ibm.team.enterprise.build.common.buildreport.BuildReportGenerator;
import com.ibm.team.enterprise.build.common.simulationregistry.ISimulationRegistry;
import com.ibm.team.enterprise.build.common.simulationregistry.ISimulationRegistryFile;
import com.ibm.team.enterprise.build.extensions.client.BuildCacheFactoryEE;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.PropertyHelper;
import org.apache.tools.ant.types.Reference;
import org.eclipse.emf.common.util.URI;
import org.eclipse.osgi.util.NLS;

/**
 * Abstract Ant task whose attributes come from setters. Its nested OutputResource and
 * BuildLogResource elements are kept in the order Ant adds them and are processed in that order.
 */
@SuppressWarnings({ "StaticNonFinalField","PMD.BooleanGetMethodName" })
public abstract class AbstractBuildMapTask extends AbstractEETask {

    // Class-wide monitor shared by every instance and subclass, so that concurrent tasks serialize
    // the load, merge and store of the generated output properties and do not overwrite each
    // other's entries.
    static final Object verrou = 0;
    static final String XML = ".xml"; //$NON-NLS-1$
    static final String BUILDMAP = "buildmap"; //$NON-NLS-1$
    static final String BUILDMAP_EXISTS = ".buildmapExists"; //$NON-NLS-1$
    // Format strings for debug messages with three arguments: build path, build file and the raw
    // `if` value. The output pair is used in the output loop and the log pair in the log loop.
    static final String DBG_CHKOUTCOND = "Checking conditional output: path=%s file=%s if=%s";      //$NON-NLS-1$
    static final String DBG_SKPOUTCOND = "Skipping conditional output: path=%s file=%s if=%s";      //$NON-NLS-1$
    static final String DBG_CHKLOGCOND = "Checking conditional logging: path=%s file=%s if=%s";     //$NON-NLS-1$
    static final String DBG_SKPLOGCOND = "Skipping conditional logging: path=%s file=%s if=%s";     //$NON-NLS-1$

    static final ReentrantReadWriteLock indexexToAddLock = new ReentrantReadWriteLock();
    static final ReentrantLock publishLock = new ReentrantLock();
    static final AtomicInteger indexesToAdd = new AtomicInteger();

    // Parsed with UUID.valueOf in getBuildDefinitionProperties, so it must hold a valid UUID
    // string whenever an HFS output is resolved.
    private String buildResultUUID;
    // Serialized build map for this buildable file; doExecute deletes it right after reading it.
    private File fFile;
    private String langDef;
    private String languageCode;
    // Also used as the Ant reference id of the buildable file's AbstractMacroExec; a value
    // starting with "&&" marks an inline resource that gets no build map.
    private String buildableFile;
    private boolean preview;
    private String repositoryAddress;
    private String userId;
    private File passwordFile;
    // Filled from the team.enterprise.scm.resourcePrefix property at the start of doExecute; the
    // two path-name builders read it, so they only see it once doExecute has set it.
    private String prefix;

    private String certificateFile;
    private boolean smartCard;
    private boolean kerberos;

    /**
     * Default size of the build map task's output and log resource lists.
     */
    private static final int DEFAULT_SIZE = 10;

    // Nested output elements in declaration order; the list is never null, and duplicates are kept
    // and processed twice.
    private final List<OutputResource> fResources = new ArrayList<>(DEFAULT_SIZE);
    private final List<BuildLogResource> fLogsResources = new ArrayList<>(DEFAULT_SIZE);
    // Guards the lazy one-time fetch of buildDefinitionProperties, so that concurrent HFS
    // resolutions share one fetch.
    private final Object buildDefinitionPropertiesLock = new Object();
    // Null until first requested, then cached for the life of the task instance, even when it
    // holds no names.
    private List<String> buildDefinitionProperties;

    protected String getCertificateFile() {
        return certificateFile;
    }

    protected void setCertificateFile(String certificateFile) {
        this.certificateFile = certificateFile;
    }

    protected boolean isSmartCard() {
        return smartCard;
    }

    protected void setSmartCard(boolean smartCard) {
        this.smartCard = smartCard;
    }

    protected boolean isKerberos() {
        return kerberos;
    }

    protected void setKerberos(boolean kerberos) {
        this.kerberos = kerberos;
    }

    public final String getBuildResultUUID() {
        return buildResultUUID;
    }

    public final void setBuildResultUUID(String buildResultUUID) {
        this.buildResultUUID = buildResultUUID;
    }

    public File getFile() {
        return fFile;
    }

    public void setFile(File file) {
        this.fFile = file;
    }

    public final String getLangDef() {
        return langDef;
    }

    public final void setLangDef(String langDef) {
        this.langDef = langDef;
    }

    public final String getLanguageCode() {
        return languageCode;
    }

    public final void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public boolean isPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public final String getBuildableFile() {
        return buildableFile;
    }

    public final void setBuildableFile(String buildableFile) {
        this.buildableFile = buildableFile;
    }

    // Ant adder for nested output elements; entries are stored as given, with no null check.
    public final void add(OutputResource outputResource) {
        this.fResources.add(outputResource);
    }

    // Ant adder for nested log elements; these are only used in non-preview, non-simulation
    // builds.
    public final void add(BuildLogResource logResource) {
        this.fLogsResources.add(logResource);
    }

    // Runs the whole finalization. Early exits happen for inline resources, user builds and a
    // missing map file. Outputs are processed before logs, output timestamps are persisted next,
    // and the map is saved or reported last. Every exception except a runtime cause of an
    // ExecutionException leaves wrapped in a BuildException.
    @Override
    @SuppressWarnings({ "PMD.ConfusingTernary", "nls", "PMD.CognitiveComplexity" })
    public void doExecute() {
        // Inline resources carry no map file, so the task stops before reading any project
        // property.
        if (buildableFile != null && buildableFile.startsWith("&&")) {
            logMsg("Do not generate a build map for an inline resource.", Project.MSG_DEBUG);
            return;
        }

        Project project = getProject();

        //Do not generate build map for userbuilds
        if (Boolean.parseBoolean(project.getProperty("team.enterprise.build.userbuild"))) {
            logMsg("Do not generate a build map because it is a userbuild.", Project.MSG_DEBUG);
            return;
        }
        logMsg("This is not a userbuild, continue with build map", Project.MSG_DEBUG);

        // Gather all the outputs and finalize the build map
        Properties temporaryOutputProperties = new Properties();
        try {
            // Outside preview, a null, absent or non-regular map file means there is nothing to
            // finalize, and the task returns quietly at debug level. In preview the file is never
            // read.
            if (!isPreview() && (this.fFile == null || !this.fFile.isFile() || !this.fFile.exists())) {
                logMsg(new StringBuilder("Build map is not found for ").append(getBuildableFile()).append(".").toString(), Project.MSG_DEBUG);
                return;
            }
            IBuildMap buildMap = null;
            // The map file is consumed once: after deserializing it is deleted, so a second run
            // for the same file stops at the not-found check above.
            if (!isPreview()) {
                BuildMapSerializer ser = new BuildMapSerializer();
                URI bmURI = URI.createURI(this.fFile.toURI().toString());
                buildMap = ser.deserialize(bmURI);
                this.fFile.delete();
            }

            // In preview buildMap stays null; the leading !isPreview() short-circuits so
            // isTemporary is only called on a deserialized map.
            boolean needCreateBuildMap = !isPreview() && !buildMap.isTemporary();

            IFileSystemUtil util = FileSystemUtilFactory.createFileSystemUtil();
            // Stored in the field as well as on the utility, because
            // buildFileFullPathNameForBuildMap and getBuildLogFullPathNameForBuildMap read the
            // field.
            prefix = project.getProperty("team.enterprise.scm.resourcePrefix"); //$NON-NLS-1$
            util.setPrefix(prefix);
            util.setWorkspaceUuid(project.getProperty("team.enterprise.scm.workspaceUUID"));//$NON-NLS-1$
            PropertyHelper propertyHelper = PropertyHelper.getPropertyHelper(getProject());

            // Simulation mode enables the registry-based existence check for outputs and skips log
            // processing entirely.
            final boolean isSimulation = Boolean.parseBoolean(project.getProperty("team.enterprise.build.ant.simulationMode"));
            for (OutputResource res : this.fResources) {
                // If the if attribute is set, evaluate it
                final String ifProperty = res.getIf();
                // Outputs with an empty or absent `if` are always processed. For a non-HFS output
                // the attribute value itself must parse as true. For example, "true" keeps it,
                // while "yes" or an unexpanded "${x}" skips it.
                if (ifProperty != null && !ifProperty.isEmpty()) {
                    logMsg(String.format(DBG_CHKOUTCOND, res.getBuildPath(), res.getBuildFile(), ifProperty), Project.MSG_DEBUG);
                    boolean outputIsRelevant = false;
                    if (res.isHFS()) {
                        outputIsRelevant = true;
                        // If it's a HFS, the evaluation may contain multiple properties
                        // If one of them is absent/false, skip the output
                        final String[] ifPropertyParts = ifProperty.split(",");
                        for (String property : ifPropertyParts) {
                            property = property.trim();
                            if (property.length() > 0 && !Boolean.parseBoolean(getProject().getProperty(property))) {
                                // Skip this HFS output
                                outputIsRelevant = false;
                                break;
                            }
                        }
                    } else if (Boolean.parseBoolean(ifProperty)) {
                        // Not a HFS, let's compare directly
                        outputIsRelevant = true;
                    }

                    if (!outputIsRelevant) {
                        logMsg(String.format(DBG_SKPOUTCOND, res.getBuildPath(), res.getBuildFile(), ifProperty), Project.MSG_DEBUG);
                        continue;
                    }
                }
                // Determine if we need to decode buildPath/buildFile if bytes are encoded.
                Object[] unescape = unescape(res.isHFS() ? res.getBuildPath() : buildFileFullPathNameForBuildMap(res));
                String fullPathName = (String) unescape[0];

                // Disable sensitive properties filtering for decoded property values in propertyHelper.
                if (((Boolean) unescape[1]) && (propertyHelper instanceof EEPropertyHelper)) {
                    ((EEPropertyHelper) propertyHelper).setIgnoreFiltering(true);
                }

                // Expands ${...} references against the project properties, including the resource
                // prefix placeholder, and then replaces system symbols. The unexpanded
                // fullPathName is kept separately for the promotion path.
                String resolvedName = propertyHelper.replaceProperties(null, fullPathName, getProject().getProperties());
                resolvedName = util.substituteSystemSymbols(resolvedName);

                // Enable sensitive properties filtering by resetting ignoreFiltering in propertyHelper.
                if (((Boolean) unescape[1]) && (propertyHelper instanceof EEPropertyHelper)) {
                    ((EEPropertyHelper) propertyHelper).setIgnoreFiltering(false);
                }

                if (res.isHFS()) {
                    final String baseDir = getProject().getProperty("team.enterprise.build.hfs.outputdir");
                    // HFS outputs are resolved entirely by the utility. It receives both the
                    // unresolved and resolved names, the map (null in preview) and the properties
                    // collection to fill. This is the only place the build definition properties
                    // are fetched.
                    util.resolveHFSOutputs(this, baseDir, fullPathName, resolvedName, buildMap,
                                            res.getResourceDefinitionId(), res.getResourceDefinitionStateId(),
                                            getBuildDefinitionProperties(), res.getDeployType(), temporaryOutputProperties);
                } else {
                    // Non-HFS outputs become new output items, so their path is the resolved name
                    // and their file is the resource's build file as given.
                    IOutputBuildFile file = (IOutputBuildFile)IOutputBuildFile.ITEM_TYPE.createItem();
                    file.setBuildFile(res.getBuildFile());
                    file.setBuildPath(resolvedName);
                    // Empty or null ids are left unset; non-empty ones must be valid UUID strings,
                    // or UUID.valueOf fails and the whole task fails with a BuildException.
                    if (res.getResourceDefinitionStateId() != null && res.getResourceDefinitionStateId().length() > 0) {
                        file.setResourceDefinitionStateUUID(UUID.valueOf(res.getResourceDefinitionStateId()));
                    }
                    if (res.getResourceDefinitionId() != null && res.getResourceDefinitionId().length() > 0) {
                        file.setResourceDefinitionUUID(UUID.valueOf(res.getResourceDefinitionId()));
                    } else {
                        // Without an explicit resource definition id, the buildable file's
                        // registered macro exec supplies it. The first input file typed "SELF"
                        // gives its resource definition UUID; if no exec is registered or no SELF
                        // input exists, the id stays unset.
                        AbstractMacroExec exec = (AbstractMacroExec)getProject().getReference(this.buildableFile);
                        if (exec != null) {
                            IBuildableResource resource = exec.getBuildableResource();
                            Set<BuildFileXMLModel> files = resource.getInputFiles();
                            for (BuildFileXMLModel f : files) {
                                if (f.getType().equals("SELF")) { //$NON-NLS-1$
                                    file.setResourceDefinitionUUID(UUID.valueOf(f.getResourceDefinitionUUID()));
                                    break;
                                }
                            }
                        }
                    }
                    file.setOutputType(res.getOutputType());
                    file.setSequential(Boolean.valueOf(res.getSequential()));
                    file.setHFS(res.isHFS());
                    file.setDeployType(res.getDeployType());
                    file.setConsumableAsSource(res.isUsedAsInput());
                    // The type is set to an empty string, not left null.
                    file.setType(""); //$NON-NLS-1$

                    // Fetch file timestamps
                    long timestamp = util.lastModified(this, file, !isPreview());
                    temporaryOutputProperties.put(BuildReportGenerator.buildFileFullPathNameForProperties(BuildFileUtil.getXMLModelFromOutputBuildFile(file)), String.valueOf(timestamp));

                    // When the map will be saved, a nested refid turns the promotion path into a
                    // "${refid}" placeholder. Otherwise the unexpanded name is used, so
                    // placeholders such as the resource prefix survive into the saved map. The
                    // subclass hook runs after these fields are set.
                    if (needCreateBuildMap) {
                        // The following lines set the timestamp and correct output path before
                        // adding the output infomation to the build map
                        file.setTimestamp(new Timestamp(timestamp));

                        Reference ref = res.getRefid();
                        if (ref != null && !"".equals(ref.getRefId())) { //$NON-NLS-1$
                            file.setPromotionBuildPath("${" + ref.getRefId() + "}"); //$NON-NLS-1$//$NON-NLS-2$
                        } else {
                            file.setPromotionBuildPath(fullPathName);
                        }

                        addIntrospectionInformation(file);
                    } else if (buildMap != null && buildMap.isTemporary()) {
                        file.setTimestamp(new Timestamp(timestamp));
                    }

                    // When simulation build output check turned on, we will only add the outputs to build map that do exist in the physical file system.
                    if (!isPreview() && !skipOutputMissinginSimBld(util, isSimulation, file) && util.doesFileExist(this, file)) {
                        buildMap.getOutputs().add(file);
                    }
                }
            }

            if (buildMap != null) {
                // A missing or non-numeric maxNumOutputs leaves -1 after the swallowed parse
                // error, and any value of zero or below means no limit. For example, a limit of 5
                // with 6 outputs throws a BuildException. The check applies to temporary maps as
                // well.
                int maxOutputsAllowed = -1;
                try {
                    maxOutputsAllowed = Integer.parseInt(getProject().getProperty("team.enterprise.build.maxNumOutputs"));
                } catch (Exception e) {
                    // ignore
                }
                if (maxOutputsAllowed > 0 && buildMap.getOutputs().size() > maxOutputsAllowed) {
                    throw new BuildException(NLS.bind(Messages.TOO_MANY_OUTPUTS_ERROR,
                                                              new Object[] { buildableFile , buildMap.getOutputs().size(), maxOutputsAllowed, "team.enterprise.build.maxNumOutputs" }));
                }
            }

            // Now process the logs
            if (!isPreview() && !isSimulation && fLogsResources != null) {
                for(final Iterator<BuildLogResource> iter = fLogsResources.iterator(); iter.hasNext();){
                    final BuildLogResource logResource = iter.next();

                    final String ifProperty = logResource.getIf();
                    if (ifProperty != null && !ifProperty.isEmpty()) {
                        logMsg(String.format(DBG_CHKLOGCOND, logResource.getLogPath(), logResource.getLogFile(), ifProperty), Project.MSG_DEBUG);
                        // A log's `if` is always read as a plain boolean value, even for HFS-style
                        // logs; no comma-separated property list is evaluated here.
                        if (!Boolean.parseBoolean(ifProperty)) {
                            logMsg(String.format(DBG_SKPLOGCOND, logResource.getLogPath(), logResource.getLogFile(), ifProperty), Project.MSG_DEBUG);
                            continue;
                        }
                    }

                    final BuildLog buildLog = (BuildLog) IBuildLog.ITEM_TYPE.createItem();
                    // Log paths get the same prefix templating and expansion as outputs, but
                    // without "ENC:\" decoding or filtering changes.
                    String fullPathName = getBuildLogFullPathNameForBuildMap(logResource);
                    String resolvedName = propertyHelper.replaceProperties(null, fullPathName, getProject().getProperties());
                    resolvedName = util.substituteSystemSymbols(resolvedName);
                    buildLog.setLogPath(resolvedName);
                    buildLog.setLogFile(logResource.getLogFile());
                    if (logResource.getResourceDefinitionStateId() != null && logResource.getResourceDefinitionStateId().length() > 0) {
                        buildLog.setResourceDefinitionStateUUID(UUID.valueOf(logResource.getResourceDefinitionStateId()));
                    }
                    if (logResource.getResourceDefinitionId() != null && logResource.getResourceDefinitionId().length() > 0) {
                        buildLog.setResourceDefinitionUUID(UUID.valueOf(logResource.getResourceDefinitionId()));
                    }
                    if (logResource.getTranslatorId() != null && logResource.getTranslatorId().length() > 0) {
                        buildLog.setTranslatorUUID(UUID.valueOf(logResource.getTranslatorId()));
                    }
                    if (logResource.getTranslatorStateId() != null && logResource.getTranslatorStateId().length() > 0) {
                        buildLog.setTranslatorStateUUID(UUID.valueOf(logResource.getTranslatorStateId()));
                    }
                    buildLog.setDdIndex(logResource.getDdIndex());
                    // The host comes from the buildEngineHostName project property and stays null
                    // when that property is unset.
                    buildLog.setHost((String)getProject().getProperties().get("buildEngineHostName"));
                    buildLog.setType(logResource.getType());
                    buildLog.setSequential(Boolean.valueOf(logResource.getSequential()));
                    buildLog.setCompacted(logResource.isCompacted());

                    // Throwaway output item, built only because lastModified takes an
                    // IOutputBuildFile; it is never added to the map.
                    final IOutputBuildFile tempOutput = (IOutputBuildFile) IOutputBuildFile.ITEM_TYPE.createItem();
                    tempOutput.setBuildFile(buildLog.getLogFile());
                    tempOutput.setBuildPath(buildLog.getLogPath());
                    tempOutput.setOutputType(buildLog.getType());
                    tempOutput.setSequential(buildLog.isSequential());
                    // Fetch file timestamps
                    long timestamp = util.lastModified(this, tempOutput, !isPreview());
                    buildLog.setTimestamp(new Timestamp(timestamp));

                    // Logs are added even when the map is temporary. They are not checked for
                    // existence, unlike outputs.
                    buildMap.getLogs().add(buildLog);
                }
            }

            // Also record the output timestamps in the generated output properties file.
            synchronized (verrou) {
                try {
                    final Properties outputsProperties = BuildableResource.loadGeneratedOutputProperties(getProject()); //get generated outputs from previous calls.
                    outputsProperties.putAll(temporaryOutputProperties); //add the ones for this buildable resource
                    BuildableResource.storeGeneratedOutputProperties(getProject(), outputsProperties); //put them in the persistence file again
                } catch (FileNotFoundException e) {
                    throw new BuildException(e);
                } catch (IOException e) {
                    throw new BuildException(e);
                }
            }

            // Only non-preview, non-temporary maps reach the repository; temporary maps go to the
            // report-only branch below.
            if (needCreateBuildMap) {
                // Save the build map
                ITeamRepository teamRepository = InitTask.getInstance().getTeamRepository();
                final IBuildMapClient buildMapClient = (IBuildMapClient) teamRepository.getClientLibrary(IBuildMapClient.class);

                // An existing map is looked up by buildable file and build definition. When found,
                // its working copy is merged with the new logs, returning the logs that are no
                // longer needed, and mergeIntoComplete then produces the map that replaces
                // buildMap for saving.
                IBuildMap existingBuildMap = buildMapClient.getBuildMap(buildMap.getBuildableFile().getItemId(), buildMap.getBuildDefinition().getItemId(), null);
                Set<IBuildLogHandle> removedBuildLogs = null;
                if (existingBuildMap != null) {
                    logMsg("found an existing buildmap", Project.MSG_DEBUG);
                    existingBuildMap = (IBuildMap) existingBuildMap.getWorkingCopy();
                    removedBuildLogs = BuildMapUtil.mergeBuildLogs(buildMap.getLogs(), existingBuildMap.getLogs(), false);
                    buildMap = BuildMapUtil.mergeIntoComplete(buildMap,existingBuildMap);
                }
                logMsg(buildMap.toString(), Project.MSG_DEBUG);
                // Debug summary. For example, 3 inputs print "3 inputs,input[2]=" followed by the
                // last input. With no inputs it prints "0 inputs." and never indexes the list.
                logMsg(new StringBuilder("Before buildmap save:")//$NON-NLS-1$
                .append(buildMap.getInputs().size())
                .append(buildMap.getInputs().size() < 1?" inputs.":new StringBuilder(" inputs,input[") //$NON-NLS-1$ //$NON-NLS-2$
                        .append(buildMap.getInputs().size()-1)
                        .append("]=") //$NON-NLS-1$
                        .append(buildMap.getInputs().get(buildMap.getInputs().size()-1).toString())
                        .toString()).toString(),Project.MSG_DEBUG);

                IBuildMapHandle bmh = null;
                // Determine whether we're are doing post-compile, and cache the buildmap, or whether we need to save it in the repo.
                boolean postCompile = false;
                // A non-empty postCompileFile property switches from saving to caching. The map is
                // stored in the build cache under the build result taken from the buildResultUUID
                // project property, not from the field. The language definition and buildable file
                // names are cached under their UUIDs.
                String postCompileFile = project.getProperty("team.enterprise.build.ant.postCompileFile");
                if (postCompileFile != null && !postCompileFile.isEmpty()) {
                    logMsg(new StringBuilder("postCompileFile defined as ").append(postCompileFile).toString(),Project.MSG_INFO);
                    postCompile = true;
                } else {
                    logMsg("postCompileFile not defined",Project.MSG_DEBUG);
                }
                if (postCompile) {
                    // put the buildmap in the cache and report data....
                    logMsg("saving buildmap to cache",Project.MSG_DEBUG);
                    String buildResultUUID = project.getProperty("buildResultUUID");
                    IBuildResultHandle brh = (IBuildResultHandle)IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(buildResultUUID),null);
                    BuildCacheFactoryEE.addBuildMap(teamRepository, brh, buildMap);
                    BuildCache.getInstance().set(buildMap.getLanguageDefinitionUUID().getUuidValue(), this.getLangDef());
                    BuildCache.getInstance().set(buildMap.getBuildableFile().getItemId().getUuidValue(), this.getBuildableFile());
                    bmh = (IBuildMapHandle)buildMap.getItemHandle();
                } else {
                    // The save returns the stored handle, from which the build map links and
                    // report data are published. The processed count is then incremented with no
                    // input name before the report contribution runs.
                    logMsg("saving buildmap",Project.MSG_DEBUG);
                    bmh = buildMapClient.saveBuildMap(buildMap,null);
                    final String publicUriRoot = BuildReportUtils.getPublicUriRoot(project);
                    final String buildMapURL = BuildReportUtils.getBuildMapUrl(project, bmh);
                    final String buildMapURI = BuildReportUtils.getBuildMapUri(project, bmh, publicUriRoot);
                    final String label = BuildReportUtils.getBuildMapLabel(getLangDef(), getBuildableFile());
                    logMsg(new StringBuilder("buildMapURL = ").append(buildMapURL).toString(), Project.MSG_DEBUG);
                    BuildReportUtils.publishBuildMapLinks(project, buildMapURI, label);
                    BuildReportUtils.gatherInformationForBuildReport(project, buildMap, buildMapURL);
                    BuildReportExtendedContributionCallable.incrementProcessedCount(null);
                    BuildReportExtendedContributionCallable.run(getExecutor(),false);
                }

                // Delete the old build log
                if(removedBuildLogs != null && removedBuildLogs.size() > 0){
                    buildMapClient.deleteBuildLogs(removedBuildLogs, null);
                }
            } else if (buildMap != null && buildMap.isTemporary()) {
                // No need to save this temporary buildmap back to server
                BuildReportUtils.gatherInformationForBuildReport(project, buildMap, null);
                String inputFileName = ""; //$NON-NLS-1$
                List<IInputBuildFileHandle> inputs = buildMap.getInputs();
                for (IInputBuildFileHandle input : inputs) {
                    IInputBuildFile file = (IInputBuildFile)input;
                    if (!"SELF".equals(file.getType())) { //$NON-NLS-1$
                        continue;
                    }
                    if (file.isHFS()) {
                        inputFileName = file.getSCMLocation();
                    } else {
                        inputFileName = new StringBuilder(String.valueOf(file.getBuildPath())).append("(").append(file.getBuildFile()).append(")").toString(); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
                    }
                    inputFileName = util.substituteSystemSymbols(inputFileName);
                    break;
                }
                BuildReportExtendedContributionCallable.incrementProcessedCount(inputFileName);
                BuildReportExtendedContributionCallable.run(getExecutor(),false);
            }
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new BuildException(e);
        } catch (Exception e) {
            throw new BuildException(e);
        }
    }

    // Returns true, meaning leave the output out, only when several conditions all hold. The build
    // must be a simulation with output checking on, the output must not be sequential, and a
    // registry entry must match its HFS flag, build file and build path while the utility reports
    // that entry's file missing. No matching entry keeps the output.
    private boolean skipOutputMissinginSimBld(IFileSystemUtil util, boolean isSimulation, IOutputBuildFile file) {
        boolean result = false;
        if (isSimulation && SimulationUtil.isSimulationBuildOutputCheck(this) && !file.isSequential()) {
            String outputNativePath=null;
            try {
                ISimulationRegistry registry = SimulationUtil.getRegistry();
                Iterator<ISimulationRegistryFile> iterator = registry.iterator();
                while(iterator.hasNext()){
                    ISimulationRegistryFile regFile = iterator.next();
                    // A failure while comparing or checking one registry entry skips just that
                    // entry and the search goes on.
                    try {
                        if (regFile.isHFS() == file.isHFS() && regFile.getBuildFile().equals(file.getBuildFile()) && regFile.getBuildPath().equals(file.getBuildPath())) {
                            // we found the file , now check if it exists
                            boolean exists = util.fileExists(this, regFile);
                            result=!exists;

                            outputNativePath = regFile.getNativePath();
                            // break out of while loop and continue processing after the outer try/catch
                            break;
                        }
                    } catch (Exception e) {
                        // Continue the loop to look
                    }
                }
            } catch (Exception e) {
                logMsg(new StringBuilder("Couldn't determine whether the binary exists for ").append(this.buildableFile).toString(),e,Project.MSG_WARN); //$NON-NLS-1$
                result = false;
            }
            // file was not found
            if (result) {
                logMsg(NLS.bind("The following output does not exist in the filesystem and will not be added to the buildmap: {0}", outputNativePath), Project.MSG_INFO);
            }
        }
        return result;
    }

    // Lazily fetches, once per task, the property names of the build definition instance behind
    // the first build request of this build result. Only the needed attributes are fetched. With
    // no build requests, an empty list is cached and later calls return it without asking the
    // repository again.
    private List<String> getBuildDefinitionProperties() throws TeamRepositoryException {
        synchronized (buildDefinitionPropertiesLock) {
            if (buildDefinitionProperties == null) {
                buildDefinitionProperties = new ArrayList<>();
                IBuildResultHandle resultHandle = (IBuildResultHandle)
                        IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(buildResultUUID),
                                                                null);
                IBuildResult result = (IBuildResult)InitTask.getInstance().getTeamRepository().itemManager()
                                                     .fetchPartialItem(resultHandle,
                                                                       0,
                                                                       Arrays.asList(new String[] { IBuildResult.PROPERTY_BUILD_REQUESTS }),
                                                                       null);
                if (result.getBuildRequests().size() > 0) {
                    IBuildRequestHandle requestHandle = (IBuildRequestHandle) result.getBuildRequests().get(0);
                    IBuildRequest request = (IBuildRequest)InitTask.getInstance().getTeamRepository().itemManager()
                                                             .fetchPartialItem(requestHandle,
                                                                               0,
                                                                               Arrays.asList(new String[] { IBuildRequest.PROPERTY_BUILD_DEFINITION_INSTANCE }),
                                                                               null);
                    for (IBuildProperty property : request.getBuildDefinitionInstance().getProperties()) {
                        buildDefinitionProperties.add(property.getName());
                    }
                }
            }
        }
        return buildDefinitionProperties;
    }

    // Builds the prefix-templated output path. A trailing "(file)" is cut at the last "(". For
    // example, prefix "USER", path "USER.SRC(MOD)" and file "MOD" give "USER.SRC", then
    // "${team.enterprise.scm.resourcePrefix}.SRC". With isPrefix set, "SRC" becomes
    // "${team.enterprise.scm.resourcePrefix}.SRC".
    private String buildFileFullPathNameForBuildMap(final OutputResource res) {
        String s = res.getBuildPath();
        final String suffix = new StringBuilder("(").append(res.getBuildFile()).append(")").toString();
        if (s.endsWith(suffix)) {
        	s = s.substring(0, s.lastIndexOf("("));
        }
        if (res.isPrefix()) {
            s = new StringBuilder("${team.enterprise.scm.resourcePrefix}.").append(s).toString();//$NON-NLS-1$
        } else if (prefix != null && s.startsWith(prefix)) {
            s = new StringBuilder("${team.enterprise.scm.resourcePrefix}").append(s.substring(prefix.length())).toString();//$NON-NLS-1$
        }
        return s;
    }

    // Same prefix templating as for outputs, but without stripping a member name. For example,
    // with prefix "USER", "USER.LOG" becomes "${team.enterprise.scm.resourcePrefix}.LOG".
    private String getBuildLogFullPathNameForBuildMap(final BuildLogResource res) {
        String s = res.getLogPath();
        if (res.isPrefix()) {
            s = new StringBuilder("${team.enterprise.scm.resourcePrefix}.").append(s).toString();//$NON-NLS-1$
        } else if (prefix != null && s.startsWith(prefix)) {
            s = new StringBuilder("${team.enterprise.scm.resourcePrefix}").append(s.substring(prefix.length())).toString();//$NON-NLS-1$
        }
        return s;
    }

    // This function determines if the given buildPath/buildFile has been encoded. If so decodes the input
    // and returns the decoded value.
    private Object[] unescape(String value) {
        boolean wasUnescaped=false;
        String decoded=value;
        if (value != null && value.startsWith("ENC:\\")){ //$NON-NLS-1$
            try {
                decoded = URLDecoder.decode(value.substring("ENC:\\".length()), "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
                wasUnescaped =true;
            } catch (UnsupportedEncodingException ex) {
                // should not happen
            }
        }
        return new Object[]{decoded,wasUnescaped};
    }

    public String getRepositoryAddress() {
        return repositoryAddress;
    }

    public void setRepositoryAddress(String repositoryAddress) {
        this.repositoryAddress = repositoryAddress;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public File getPasswordFile() {
        return passwordFile;
    }

    public void setPasswordFile(File passwordFile) {
        this.passwordFile = passwordFile;
    }

    // Hook called once for each non-HFS output of a map that will be saved. It runs after the
    // timestamp and promotion path are set and before the output's existence decides whether it
    // enters the map.
    protected abstract void addIntrospectionInformation(IBuildFile buildFile);
}
