/*
 * Turns a dependency build request into the ordered command blocks a build agent runs. It writes a
 * parent Ant script, an optional generated script that lists language definitions, and a
 * properties file into local temporary files, queues each as a file transfer to the fetch
 * destination, and ends with a shell block that starts Ant's launcher on the parent script.
 * generateCmds drives this and fills instance fields (configuration element, platform, mode flags,
 * temp files) that later steps read, so the other steps depend on it running first and in its
 * order. Each file it writes is also published as a download on the build result. buildCompleted
 * later reads the published build.properties back to choose which metadata resources to delete and
 * whether to remove a temporary buildable subset.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service;

import com.ibm.rational.brinonix.buildagent.service.BFACmdBlockType;
import com.ibm.rational.brinonix.buildagent.service.BuildAgentCmdBlock;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.enterprise.build.common.IBuildUtility;
import com.ibm.team.enterprise.build.common.dependency.BuildOrderPropertyParser;
import com.ibm.team.enterprise.build.common.dependency.IBuildOrderProperty;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetServiceAPI;
import com.ibm.team.enterprise.common.EnterpriseLog;
import com.ibm.team.enterprise.common.EnterpriseThreadCache;
import com.ibm.team.enterprise.internal.build.preprocess.service.exceptions.InvalidPropertyValueException;
import com.ibm.team.enterprise.internal.build.preprocess.service.exceptions.MissingPropertyException;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildCapabilitiesUtil;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.DownloadPublisher;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.QuotedStringTokenizer;
import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.enterprise.metadata.collection.common.service.IMetadataCollectionService;
import com.ibm.team.enterprise.rdf.query.common.IDependencyQueryService;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResultFeedParser;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Extends the Java-launching base participant and overrides its classpath, command line, VM
 * argument, working directory and validation hooks so that the launched program is Ant's launcher.
 */
public class AntDependencyBuildAgentParticipant extends AbstractJavatBuildAgentParticipant {

	/**
	 * getLangDefMap strips this prefix from macro property names, and what remains is used as the
	 * language definition UUID key.
	 */
	private static final String TEAM_ENTERPRISE_BUILD_MACRO = "team.enterprise.build.macro."; //$NON-NLS-1$
	private static final String VALUE_ATTRIBUTE = "value"; //$NON-NLS-1$
	private static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
	private static final String PROPERTY_ELEMENT = "property"; //$NON-NLS-1$
	/**
	 * Used both as the destination file name under the fetch destination and as the name of the
	 * published download.
	 */
	private static final String RTCZ_BUILD_XML = "rtcEnterpriseBuild.xml"; //$NON-NLS-1$
	private static final String GENERATED_BUILD_XML = "generatedBuild.xml"; //$NON-NLS-1$
	/**
	 * Static, so one logger is shared by every instance of this participant.
	 */
	public static EnterpriseLog logger = new EnterpriseLog(AntDependencyBuildAgentParticipant.class);

	protected static final String ANT_LAUNCHER_CLASS = "org.apache.tools.ant.launch.Launcher"; //$NON-NLS-1$
	protected static final String ANT_LAUNCHER_JAR = "ant-launcher.jar"; //$NON-NLS-1$

	protected static final String ANT_LIB_DIR = "lib"; //$NON-NLS-1$

	private static final String BUILD_PROPERTIES = "build.properties";

	private static final String GENERATED_BUILD_PREFIX = "generated-build-";

	private static final String XML_EXTENSION = ".xml";

	private static final String PROPERTIES_EXTENSION = ".properties";

	private static final String BUILD_PREFIX = "build-"; //$NON-NLS-1$

	/**
	 * The target string built in getAntArgs is currently a single word, so the split yields one
	 * target.
	 */
	private static final String TARGET_SEPARATOR = ","; //$NON-NLS-1$
	
	private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$

	/**
	 * Destination path of the properties file on the agent (fetch destination plus
	 * "/build.properties"); it stays null until createPropertiesFile runs.
	 */
	private String fPropertiesFile;
	/**
	 * Canonical local path of the temporary properties file, used as the source path of its FILE
	 * transfer block.
	 */
	private String fPropertiesPath;

	/**
	 * Mode flags that generateCmds sets and later steps read; isPreviewBuild and isPersonalBuild
	 * are only assigned for dependency builds that are not binary rebuilds.
	 */
	private boolean isDependencyBasedBuild;
	private boolean isUseGeneratedBuildFile;
	private boolean isBinaryRebuild;
	private boolean isPreviewBuild;
	private boolean isSimulationMode;
	private boolean isPersonalBuild;
	private boolean isDeletingOutputs;

	/**
	 * Configuration element that holds the Ant settings; every getter that reads a configuration
	 * property dereferences it, so generateCmds assigns it before any of them run.
	 */
	private IBuildConfigurationElement fElement;

	private IInternalTeamBuildService fInternalTeamBuildService;

	private IRepositoryItemService fRepositoryItemService;
	private IServerSideSystemDefinitionService fSystemDefinitionService;
	private IProcessAreaHandle fProcessAreaHandle;
	/**
	 * Chooses the Ant listener class in getAntArgs and whether the ibmi pre and post commands are
	 * set on the generator.
	 */
	private ISystemDefinition.Platform fPlatform;

	/**
	 * Local temp copy of the build properties; it is deleted directly when no transfer block will
	 * carry it.
	 */
	private File fBuildPropertiesFile;

	/**
	 * Local temp file for the generated build script, created in transferGeneratedBuildScript.
	 */
	private File fOutFile;

	/**
	 * Local temp file for the parent build script, created in transferParentBuildScript.
	 */
	private File fParentBuildScript;

	/**
	 * Writes every current build property to a new temp file, records the local and remote paths,
	 * and publishes the file on the build result; transferBuildProperties and the nothing-to-build
	 * exit of generateCmds both rely on it.
	 */
	private void createPropertiesFile(IBuildRequest buildRequest) throws Exception {
		fBuildPropertiesFile = File.createTempFile(BUILD_PREFIX, PROPERTIES_EXTENSION);
		fPropertiesPath = fBuildPropertiesFile.getCanonicalPath();

		Properties p = new Properties();
		// Copies the properties as they stand now; when the generated build file is used,
		// getLangDefMap has already removed the macro definitions path key, so that key is not
		// written.
		p.putAll(getBuildProperties());
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fBuildPropertiesFile));
		p.store(bos, null);
		bos.flush();
		bos.close();

		String fetchDestination = (String) getBuildProperties().get("team.enterprise.scm.fetchDestination"); //$NON-NLS-1$
		// This remote path is what getAntArgs passes after -propertyfile, so Ant reads the copy
		// delivered by the FILE block.
		fPropertiesFile = fetchDestination + "/" + BUILD_PROPERTIES; //$NON-NLS-1$

		// Publish properties file
		DownloadPublisher dp = new DownloadPublisher();
		// Published under the file name build.properties, which is the exact name
		// gatherPropertiesFromBuildResult looks for after the build, so the two must stay in step.
		dp.publishDownload(
			buildRequest.getBuildResult(), 
			fInternalTeamBuildService, 
			getService(IContentService.class), 
			fBuildPropertiesFile, 
			BUILD_PROPERTIES, 
			Messages.AntBuildParticipant_BUILD_PROPERTIES_FILE_LABEL
		);
	}

	/**
	 * Builds the agent command list in a fixed order (parent script transfer, generated script
	 * transfer, properties transfer, Ant execution), after setting the shared fields that those
	 * steps read.
	 */
	public List<BuildAgentCmdBlock> generateCmds() throws Exception {

		try {

			// Fetched before the early exit because createPropertiesFile publishes through this
			// service even when nothing is built.
			fInternalTeamBuildService = getService(IInternalTeamBuildService.class);

			isDeletingOutputs = Boolean.valueOf((String) getBuildProperties().get("team.enterprise.build.dependency.realToDeleteOutputs")); //$NON-NLS-1$

			// Example: nothingToBuild "true" with realToDeleteOutputs "false" returns an empty
			// list here; with realToDeleteOutputs "true" the full command list is still produced
			// so outputs can be deleted.
			if (Boolean.valueOf((String) getBuildProperties().get("team.enterprise.build.dependency.nothingToBuild")) && !isDeletingOutputs) { //$NON-NLS-1$
				// if there is nothing to build then we don't need to do anything,
				// so produce an empty command block list
				createPropertiesFile(getBuildRequest());
				if (fBuildPropertiesFile != null) {
					fBuildPropertiesFile.delete();
				}
				return new ArrayList<BuildAgentCmdBlock>();
			}

			// Read here, at the start, because getLangDefMap removes this key from the build
			// properties later in this same call.
			String macrodefsXmlPath = (String) getBuildProperties().get("team.enterprise.macroDefsXml");
			
			String buildDefinitionId = getBuildRequest().getBuildDefinitionInstance().getBuildDefinitionId();
			
			ITeamBuildService teamBuildService = getService(ITeamBuildService.class);
			IBuildDefinition buildDefinition = teamBuildService.getBuildDefinition(buildDefinitionId);
			
			fProcessAreaHandle = buildDefinition.getProcessArea();

			// The activity is completed only on the normal path; an exception leaves it open while
			// the finally block still runs.
			String buildActivityId = startActivity(Messages.ACTIVITY_LABEL_AntzParticipant);

			fRepositoryItemService = getService(IRepositoryItemService.class);
			fSystemDefinitionService = getService(IServerSideSystemDefinitionService.class);
			// The platform must be set before validateProperties, because getAntArgs picks its
			// listener from it.
			if(IBuildUtility.isIBMiDependencyBuild(buildDefinition)) {
				fPlatform = ISystemDefinition.Platform.ibmi;
			} else {
				fPlatform = ISystemDefinition.Platform.zos;
			}
			IBuildRequest buildRequest = getBuildRequest();

			// The ibmi configuration element is tried first, and the zos element is used only when
			// the ibmi element is absent.
			fElement = (IBuildConfigurationElement) buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.enterprise.ibmi.build.common.IIBMiDependencyBuildConfigurationElement"); //$NON-NLS-1$
			if (fElement == null) {
				fElement = (IBuildConfigurationElement) buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.enterprise.zos.build.common.IZosDependencyBuildConfigurationElement"); //$NON-NLS-1$
				isDependencyBasedBuild = true;
			} else {
				isDependencyBasedBuild = false;
			}
			// The final value of this flag comes from the build definition.
			isDependencyBasedBuild = IBuildUtility.isDependencyBuild(buildDefinition);

			// Must run after fElement is set; validation and getBuildFile read this flag to choose
			// between the generated and the user build file.
			isUseGeneratedBuildFile = isUseGeneratedBuildFile(buildRequest);

			// Runs only once fElement, fPlatform and isUseGeneratedBuildFile are set; it throws
			// when the user build file property is missing or empty and no generated file is used.
			validateProperties(buildRequest);

			boolean isTrustOutputs = false;
			isBinaryRebuild = Boolean.valueOf((String) getBuildProperties().get("team.enterprise.build.dependency.rebuild.binary")); //$NON-NLS-1$
			// Preview, trust-outputs and personal settings only count for dependency builds that
			// are not binary rebuilds; otherwise those flags keep their defaults.
			if (isDependencyBasedBuild && !isBinaryRebuild) {
				isPreviewBuild = Boolean.valueOf((String) getBuildProperties().get("team.enterprise.build.dependency.previewBuild")); //$NON-NLS-1$
				isTrustOutputs = Boolean.valueOf((String) getBuildProperties().get("team.enterprise.build.dependency.trustOutputs")); //$NON-NLS-1$

				isPersonalBuild = Boolean.valueOf((String) getBuildProperties().get("personalBuild")); //$NON-NLS-1$
			}

			isSimulationMode = Boolean.valueOf((String) getBuildProperties().get("team.enterprise.build.ant.simulationMode")); //$NON-NLS-1$

			// Preprocess-only needs both preview and trust outputs: files are still generated and
			// published, but no agent command is returned.
			boolean isPreprocessOnly = isPreviewBuild && isTrustOutputs;

			List<BuildAgentCmdBlock> cmdBlocks = new ArrayList<BuildAgentCmdBlock>();

			BuildAgentCmdBlock cmdBlock;
			
			// The parent script is not even generated in preprocess-only mode, because only the
			// transfer of it would use it.
			if (!isPreprocessOnly) {
				cmdBlock = transferParentBuildScript(buildRequest);
				cmdBlocks.add(cmdBlock);
			}

			// The generated script is still built and published in preprocess-only mode, so its
			// contents can be viewed, and only its transfer block is dropped.
			if (isUseGeneratedBuildFile) {
				cmdBlock = transferGeneratedBuildScript(buildRequest);
				if (!isPreprocessOnly) {
					cmdBlocks.add(cmdBlock);
				}
			}

			// Must come before getAntCommandBlock, because createPropertiesFile sets
			// fPropertiesFile, which -propertyfile needs.
			cmdBlock = transferBuildProperties(buildRequest);
			if (!isPreprocessOnly) {
				cmdBlocks.add(cmdBlock);
			}

			cmdBlock = getAntCommandBlock(buildRequest);
			if (!isPreprocessOnly) {
				cmdBlocks.add(cmdBlock);
			}

			completeActivity(buildActivityId);
			
			// These temp files would normally be removed by their FILE blocks (needDeleteFile), so
			// they are removed here when the blocks are dropped.
			if (isPreprocessOnly && fBuildPropertiesFile != null) {
				fBuildPropertiesFile.delete();
			}
			if (isPreprocessOnly && fOutFile != null) {
				fOutFile.delete();
			}

			File macroDefTmp = new File(macrodefsXmlPath);

			// && binds tighter than ||, so this reads as (nothingToBuild and not deleting outputs)
			// or preprocess-only.
			if (Boolean.valueOf((String) getBuildProperties().get("team.enterprise.build.dependency.nothingToBuild")) && !isDeletingOutputs || isPreprocessOnly) {
				if(macroDefTmp != null)
					macroDefTmp.delete();				
			}
			
			return cmdBlocks;
		} finally {
			// Runs on success and on failure, so the per-thread caches and log state never carry
			// over to the next request handled on this thread.
			EnterpriseThreadCache.clear();
			EnterpriseLog.clear();
		}
	}

	/**
	 * Builds the Ant arguments in this order: build file, property file, toolkit lib, user
	 * arguments, platform listener, targets. Example for a zos build with fetch destination /u/b
	 * and no user arguments: -f /u/b/rtcEnterpriseBuild.xml -propertyfile /u/b/build.properties
	 * -lib ${BLD_TOOLKIT} -listener <zos listener> all.
	 */
	protected List<String> getAntArgs(IBuildRequest buildRequest) throws Exception {
		List<String> antArgs = new ArrayList<String>();

		// Ant always starts from the parent script, which in turn calls the user or generated
		// build file.
		String buildFile = getBuildFile(buildRequest, true);
		antArgs.add("-f"); //$NON-NLS-1$
		antArgs.add(buildFile);

		antArgs.add("-propertyfile"); //$NON-NLS-1$
		antArgs.add(getPropertiesFile());

		if (shouldIncludeToolkitInAntLib(buildRequest)) {
			String buildToolkitPath = getBuildToolkitLocation();
			antArgs.add("-lib"); //$NON-NLS-1$
			antArgs.add(buildToolkitPath);
		}

		// add user-defined Ant arguments
		String userArgs = getAntProperty(buildRequest, "team.enterprise.build.ant.antArgs"); //$NON-NLS-1$
		if (userArgs != null) {
			// Each token becomes its own argument, and the tokenizer keeps quoted text together as
			// one token.
			String[] tokens = QuotedStringTokenizer.getTokens(userArgs);
			for (int i = 0; i < tokens.length; i++) {
				antArgs.add(tokens[i]);
			}
		}
		
		// Platforms are compared by enum name, and at most one of the two listeners can match.
		if(fPlatform.name().equals(ISystemDefinition.Platform.zos.name())) {
			antArgs.add("-listener"); //$NON-NLS-1$
			antArgs.add("com.ibm.team.enterprise.zos.build.ant.listener.ZosErrorMessageFileListener"); //$NON-NLS-1$
		}
		if(fPlatform.name().equals(ISystemDefinition.Platform.ibmi.name())) {
			antArgs.add("-listener"); //$NON-NLS-1$
			antArgs.add("com.ibm.teami.build.toolkit.listener.IBMiEventFileDependencyListener"); //$NON-NLS-1$
		}

		String isSkipFileAgentString = (String) getBuildProperties().get("team.enterprise.build.ant.skipFileAgent"); //$NON-NLS-1$
		// An absent property counts as false rather than failing.
		boolean isSkipFileAgent = isSkipFileAgentString != null ? Boolean.valueOf(isSkipFileAgentString).booleanValue() : false;

		// Example: skipFileAgent "true" or a preview build gives the single target "build";
		// otherwise the target is "all".
		String targetsString = isSkipFileAgent || isPreviewBuild ? "build" : "all";  //$NON-NLS-1$ //$NON-NLS-2$
		if (targetsString.trim().length() > 0) {
			String[] targets = targetsString.split(TARGET_SEPARATOR);
			for (String target : targets) {
				antArgs.add(target.trim());
			}
		}

		return antArgs;
	}

	/**
	 * Builds one shell execution block: optional diagnostics, LIBPATH setup, then the Ant launch
	 * line, plus a second copy of it when simulation mode is on.
	 */
	public BuildAgentCmdBlock getAntCommandBlock(IBuildRequest buildRequest) throws Exception {
		BuildAgentCmdBlock cmdBlock = new BuildAgentCmdBlock(BFACmdBlockType.EXECCOMMANDS, true);
		if (isSimulationMode) {
			AntDependencyPreBuildAgentParticipant.addSimulationCommandHeader(cmdBlock);
		}

		String userArgs = getAntProperty(buildRequest, "team.enterprise.build.ant.antArgs"); //$NON-NLS-1$		
		// Passing -verbose or -debug in the user Ant arguments also dumps the environment, system,
		// limits, disk and user details into the log before the build.
		if(userArgs.contains("-verbose") || userArgs.contains("-debug")) { //$NON-NLS-1$ //$NON-NLS-2$
			cmdBlock.addCmdLine("export"); //$NON-NLS-1$
			cmdBlock.addCmdLine("uname -a"); //$NON-NLS-1$
			cmdBlock.addCmdLine("ulimit -a"); //$NON-NLS-1$
			cmdBlock.addCmdLine("df -kP"); //$NON-NLS-1$
			cmdBlock.addCmdLine("id -un"); //$NON-NLS-1$
		}

		// Sets a default LIBPATH only when it is unset or empty, then puts the build toolkit
		// directory first in it.
		cmdBlock.addCmdLine("if [ -z \"${LIBPATH}\" ]"); //$NON-NLS-1$
		cmdBlock.addCmdLine("then"); //$NON-NLS-1$
		cmdBlock.addCmdLine("   export LIBPATH=/lib:/usr/lib:."); //$NON-NLS-1$
		cmdBlock.addCmdLine("fi"); //$NON-NLS-1$
		cmdBlock.addCmdLine("LIBPATH=${BLD_TOOLKIT}:${LIBPATH}"); //$NON-NLS-1$

		String cmdLineString = getCommandLineString(buildRequest);
		cmdBlock.addCmdLine(cmdLineString);

		// In simulation mode, the lines after "exit" form a second section that starts at the
		// label :win and repeats the diagnostics and the same launch line.
		if (isSimulationMode) {
			cmdBlock.addCmdLine("exit"); //$NON-NLS-1$
			cmdBlock.addCmdLine(":win"); //$NON-NLS-1$

			if(userArgs.contains("-verbose") || userArgs.contains("-debug")) { //$NON-NLS-1$ //$NON-NLS-2$
				cmdBlock.addCmdLine("set"); //$NON-NLS-1$
				cmdBlock.addCmdLine("whoami"); //$NON-NLS-1$
			}

			cmdBlock.addCmdLine(cmdLineString);
		}

		// Uses the same working directory rule as the transfer blocks, so a configured working
		// directory overrides the base class value.
		cmdBlock.setWorkingDir(getWorkingDirectory(buildRequest));
		cmdBlock.setActivity(Messages.ACTIVITY_LABEL_StartAntzBuild);
		return cmdBlock;
	}

	/**
	 * An empty or blank Ant home becomes the literal ${ANT_HOME}, which the agent's shell expands
	 * when the command runs.
	 */
	protected String getAntHome(IBuildRequest buildRequest) throws Exception {
		IConfigurationProperty property = fElement.getConfigurationProperty("team.enterprise.build.ant.antHome"); //$NON-NLS-1$
		String antHomePropertyValue = property.getValue();
		if(antHomePropertyValue == null || antHomePropertyValue.trim().length() == 0) {
			antHomePropertyValue = "${ANT_HOME}";
		}
		return convertToPlatformSeparator(antHomePropertyValue);
	}

	/**
	 * Relative to Ant home, which makes it "lib/ant-launcher.jar".
	 */
	protected String getAntLauncherJarRelativePath() {
		return ANT_LIB_DIR + "/" + ANT_LAUNCHER_JAR; //$NON-NLS-1$
	}

	/**
	 * Retrieves the value of the specified Ant property as a string.
	 */
	protected String getAntProperty(IBuildRequest buildRequest, String propertyName) {
		// A missing property yields an empty string instead of null, so callers can call string
		// methods on the result.
		IConfigurationProperty property = fElement.getConfigurationProperty(propertyName);

		if (property == null) {
			return ""; //$NON-NLS-1$
		} else {
			return property.getValue();
		}
	}

	/**
	 * A missing property means false, and Boolean.valueOf treats only "true", in any letter case,
	 * as true.
	 */
	private boolean isUseGeneratedBuildFile(IBuildRequest buildRequest)
			throws TransformerConfigurationException, TransformerFactoryConfigurationError, TransformerException, ParserConfigurationException, IOException {
		IConfigurationProperty useGeneratedBuildFileProperty = fElement.getConfigurationProperty("team.enterprise.build.ant.useGeneratedBuildFile"); //$NON-NLS-1$
		if (useGeneratedBuildFileProperty == null) {
			return false;
		} else {
			return Boolean.valueOf(useGeneratedBuildFileProperty.getValue()).booleanValue();
		}
	}

	/**
	 * Returns the parent script path when asked for the parent; otherwise it returns the generated
	 * script path or the user's build file property, and throws when the property is missing or
	 * its value is empty.
	 */
	private String getBuildFile(IBuildRequest buildRequest, boolean isParentBuildFile) throws Exception {
		if (isParentBuildFile) {
			return getParentBuildScriptPath();
		}

		String buildFile = null;

		if (isUseGeneratedBuildFile) {
			String fetchDestination = (String) getBuildProperties().get("team.enterprise.scm.fetchDestination"); //$NON-NLS-1$
			buildFile = fetchDestination + "/" + GENERATED_BUILD_XML; //$NON-NLS-1$
		} else {
			IConfigurationProperty property = fElement.getConfigurationProperty("team.enterprise.build.ant.buildFile"); //$NON-NLS-1$
			if (property == null) {
				throw new MissingPropertyException(NLS.bind(Messages.AntBuildParticipant_MISSING_PROPERTY_IN_CONFIG_ELEMENT, "team.enterprise.build.ant.buildFile", fElement.getElementId())); //$NON-NLS-1$
			}
			buildFile = property.getValue();
			// Only zero length is rejected; the value is not trimmed, so a blank value passes.
			if (buildFile.length() < 1) {
				throw new InvalidPropertyValueException("team.enterprise.build.ant.buildFile", buildFile, buildRequest.getBuildDefinitionInstance().getBuildDefinitionId()); //$NON-NLS-1$
			}
		}

		return buildFile;
	}

	/**
	 * Left unexpanded so the agent's shell resolves it, just as in the LIBPATH line of
	 * getAntCommandBlock.
	 */
	private String getBuildToolkitLocation() {
		return "${BLD_TOOLKIT}"; //$NON-NLS-1$
	}

	/**
	 * Example: Ant home /opt/ant gives the classpath /opt/ant/lib/ant-launcher.jar.
	 */
	@Override
	protected String getClassPath(IBuildRequest buildRequest) throws Exception {
		String antHome = getAntHome(buildRequest);
		return antHome + "/" + getAntLauncherJarRelativePath(); //$NON-NLS-1$
	}

	/**
	 * Appends the Ant launcher main class after the base class's Java command line, and then the
	 * Ant arguments.
	 */
	@Override
	protected List<String> getCommandLine(IBuildRequest buildRequest) throws Exception {
		List<String> commandLine = super.getCommandLine(buildRequest);
		commandLine.add(ANT_LAUNCHER_CLASS);
		commandLine.addAll(getAntArgs(buildRequest));
		return commandLine;
	}

	/**
	 * Null until createPropertiesFile has run.
	 */
	protected String getPropertiesFile() {
		return fPropertiesFile;

	}

	/**
	 * Returns the trimmed, separator-converted value, or null when the property is missing or
	 * blank.
	 */
	protected String getPropertiesFileFromProperty(IBuildRequest buildRequest) {
		String propertiesFile = null;
		IConfigurationProperty property = fElement.getConfigurationProperty("team.enterprise.build.ant.propertiesFile"); //$NON-NLS-1$
		if (property != null && property.getValue().trim().length() > 0) {
			propertiesFile = convertToPlatformSeparator(property.getValue().trim());
		}
		return propertiesFile;
	}

	@Override
	protected List<String> getVmArgs(IBuildRequest buildRequest) {
		List<String> vmArgs = new ArrayList<String>();

		String args = getAntProperty(buildRequest, "team.enterprise.build.ant.javaVMArgs"); //$NON-NLS-1$
		if (args != null) {
			String[] tokens = QuotedStringTokenizer.getTokens(args);
			for (int i = 0; i < tokens.length; i++) {
				vmArgs.add(tokens[i]);
			}
		}

		if (isSimulationMode) {
			vmArgs.add("-Dscmee.simulate=true"); //$NON-NLS-1$
		}

		return vmArgs;
	}

	@Override
	protected String getWorkingDirectory(IBuildRequest buildRequest) throws Exception {
		String workingDirectory = super.getWorkingDirectory(buildRequest);

		// overwrite the base working dir if a specific working dir was provided
		IConfigurationProperty property = getWorkingDirProperty(buildRequest);
		if (property != null && property.getValue() != null) {
			String propertyValue = property.getValue().trim();
			if (propertyValue.length() > 0) {
				workingDirectory = convertToPlatformSeparator(propertyValue);
			}
		}

		return workingDirectory;
	}

	protected IConfigurationProperty getWorkingDirProperty(IBuildRequest request) {
		return fElement.getConfigurationProperty("team.enterprise.build.ant.workingDir"); //$NON-NLS-1$
	}
	
	/**
	 * Always true, so getAntArgs always adds the toolkit directory as -lib.
	 */
	private boolean shouldIncludeToolkitInAntLib(IBuildRequest buildRequest) {
		return true;
	}

	/**
	 * Writes and publishes the properties file, then returns a FILE block that copies it to the
	 * agent, where the agent deletes the local copy after sending it.
	 */
	private BuildAgentCmdBlock transferBuildProperties(IBuildRequest buildRequest) throws Exception {
		createPropertiesFile(buildRequest);
		BuildAgentCmdBlock cmdBlock = new BuildAgentCmdBlock(BFACmdBlockType.FILE, true);
		cmdBlock.setFilePath(fPropertiesPath);
		cmdBlock.setNeedDeleteFile(true);
		cmdBlock.setWorkingDir(getWorkingDirectory(buildRequest));
		cmdBlock.setDestinationPath(getPropertiesFile());
		cmdBlock.setActivity(Messages.ACTIVITY_LABEL_TransferBuildProperties);
		return cmdBlock;
	}

	/**
	 * Fetch destination plus "/rtcEnterpriseBuild.xml"; this is both where the transfer puts the
	 * parent script and the file passed to Ant after -f.
	 */
	private String getParentBuildScriptPath() {
		String fetchDestination = (String) getBuildProperties().get("team.enterprise.scm.fetchDestination"); //$NON-NLS-1$
		return fetchDestination + "/" + RTCZ_BUILD_XML; //$NON-NLS-1$
	}

	/**
	 * Must equal the generated path built in getBuildFile, since the parent script calls the file
	 * at that location.
	 */
	private String getGeneratedBuildScriptPath() {
		String fetchDestination = (String) getBuildProperties().get("team.enterprise.scm.fetchDestination"); //$NON-NLS-1$
		return fetchDestination + "/" + GENERATED_BUILD_XML; //$NON-NLS-1$
	}

	/**
	 * Generates the parent Ant script from build properties and configuration, then returns its
	 * transfer block and publishes it; the pre/post build files, property returns and loading
	 * flags are all passed through to the generator.
	 */
	private BuildAgentCmdBlock transferParentBuildScript(IBuildRequest buildRequest) throws Exception {
		fParentBuildScript = File.createTempFile(BUILD_PREFIX, XML_EXTENSION);
		String buildFile = getBuildFile(buildRequest, false);

		// With a generated build file no targets are passed, so the generator chooses them;
		// otherwise the configured targets are used, or "" when the property is missing.
		String targetsString = isUseGeneratedBuildFile ? null : getAntProperty(buildRequest, "team.enterprise.build.ant.targets"); //$NON-NLS-1$

		String preBuildFile = (String) getBuildProperties().get("team.enterprise.build.ant.preBuildFile"); //$NON-NLS-1$
		String preBuildPropReturns = (String) getBuildProperties().get("team.enterprise.build.ant.preBuildPropReturns"); //$NON-NLS-1$
		String postBuildPropReturns = (String) getBuildProperties().get("team.enterprise.build.ant.postBuildPropReturns"); //$NON-NLS-1$
		String postBuildFile = (String) getBuildProperties().get("team.enterprise.build.ant.postBuildFile"); //$NON-NLS-1$
		boolean alwaysRunPostBuildFile = Boolean.parseBoolean((String) getBuildProperties().get("team.enterprise.build.ant.alwaysRunPostBuildFile")); //$NON-NLS-1$

		// look for log loading build configuration property
		String isLogLoadingString = (String) getBuildProperties().get("team.enterprise.scm.log.loading"); //$NON-NLS-1$
		boolean isLogLoading = false;
		// Missing or empty means false, and parseBoolean accepts only "true", ignoring case.
		if(isLogLoadingString != null && !"".equals(isLogLoadingString)) {
			isLogLoading = Boolean.parseBoolean(isLogLoadingString);
		}
		
		// look for fetch all build configuration property
		String isLoadUpFrontString = (String) getBuildProperties().get("team.enterprise.build.ant.fetchAll"); //$NON-NLS-1$
		boolean isLoadUpFront = false;
		if(isLoadUpFrontString != null && !"".equals(isLoadUpFrontString)) {
			isLoadUpFront = Boolean.parseBoolean(isLoadUpFrontString);
		}

		if (isLogLoading) {
			// This marks a capability requirement in the build properties before the check below,
			// so log loading on its own turns on the older toolkit checking.
			BuildCapabilitiesUtil.setBuildCapabilityRequired(getBuildProperties(), 3);
		}
		
		// determine if any of the older build capabilities is required
		boolean addOldToolkitChecking = BuildCapabilitiesUtil.isAnyBuildCapabilityRequired(getBuildProperties());
		// When any capability is required, the list is written to the build log, and the flag
		// makes the generator add toolkit checks to the parent script.
		if(addOldToolkitChecking) {
			getBuildLog().println(
				NLS.bind(
					Messages.AntDependencyBuildAgentParticipant_BUILD_CAPABILITIES_REQUIRED, 
					BuildCapabilitiesUtil.getBuildCapabilitiesRequired(getBuildProperties())
				)
			);
		}

		ParentBuildXmlGenerator.saveXml(fParentBuildScript, buildFile, targetsString, isPreviewBuild, fProcessAreaHandle, fRepositoryItemService, fPlatform, preBuildFile, postBuildFile, alwaysRunPostBuildFile,
				preBuildPropReturns, postBuildPropReturns, addOldToolkitChecking, isSimulationMode, isLogLoading, isLoadUpFront);

		BuildAgentCmdBlock cmdBlock = new BuildAgentCmdBlock(BFACmdBlockType.FILE, true);
		cmdBlock.setFilePath(fParentBuildScript.getCanonicalPath());
		// The agent deletes the local temp file after the transfer, so later steps must not reuse
		// fParentBuildScript.
		cmdBlock.setNeedDeleteFile(true);
		cmdBlock.setWorkingDir(getWorkingDirectory(buildRequest));
		cmdBlock.setDestinationPath(getParentBuildScriptPath());
		cmdBlock.setActivity(Messages.ACTIVITY_LABEL_TransferMainBuildFile);
		
		// Publish parent build file
		DownloadPublisher dp = new DownloadPublisher();
		dp.publishDownload(
			buildRequest.getBuildResult(), 
			getService(IInternalTeamBuildService.class), 
			getService(IContentService.class), 
			fParentBuildScript, 
			RTCZ_BUILD_XML, 
			Messages.AntBuildParticipant_MAIN_BUILD_FILE_LABEL
		);
		
		return cmdBlock;

	}

	/**
	 * Builds the list of language definitions to build, writes the generated Ant script for them,
	 * and returns its transfer block after publishing it.
	 */
	private BuildAgentCmdBlock transferGeneratedBuildScript(IBuildRequest buildRequest) throws Exception {

		
			fOutFile = File.createTempFile(GENERATED_BUILD_PREFIX, XML_EXTENSION);

			// Reading this map also removes the macro definitions path from the build properties.
			Map<String, String> langDefMap = getLangDefMap();

			IConfigurationProperty property = fElement.getConfigurationProperty("team.enterprise.build.ant.buildOrder"); //$NON-NLS-1$
			ArrayList<String> langDefs = new ArrayList<String>();
			// Entries from the build order property keep their order; disabled entries, and UUIDs
			// with no entry in the macro map, are skipped.
			if (property != null && !property.getValue().isEmpty()) {
				List<IBuildOrderProperty> propertyList = BuildOrderPropertyParser.getInstance().decodeString(property.getValue());
				for (IBuildOrderProperty buildOrderProperty : propertyList) {
					if (buildOrderProperty.isPropertyEnabled()) {
						String uuid = buildOrderProperty.getPropertyUUID();
						String langDefName = langDefMap.get(uuid);
						if (langDefName != null) {
							langDefs.add(langDefName);
						}
					}
				}
			} else {
				// With no build order, every language definition of the project area that owns the
				// process area, for the current platform, is used in service order.
				IProcessArea processArea = (IProcessArea) fRepositoryItemService.fetchItem(fProcessAreaHandle, IRepositoryItemService.COMPLETE);
				IProjectAreaHandle projectAreaHandle = processArea.getProjectArea();
				String[] languageDefinitionUuids = fSystemDefinitionService.getLanguageDefinitionUuids(projectAreaHandle.getItemId(), fPlatform);
				if (languageDefinitionUuids != null) {
					for (String languageDefinitionUuid : languageDefinitionUuids) {
						langDefs.add(fSystemDefinitionService.getLanguageDefinition(UUID.valueOf(languageDefinitionUuid)).getName());
					}
				}
			}
			
			// An empty list is accepted only when outputs are being deleted and nothing-to-build
			// is "true"; example: deleting "true" and nothingToBuild "false" still throws.
			if (langDefs.isEmpty() && (!isDeletingOutputs || !Boolean.valueOf((String) getBuildProperties().get("team.enterprise.build.dependency.nothingToBuild")))) {
				throw new TeamBuildException(Messages.AntzBuildAgentParticipant_NO_LANG_DEFS_FOR_GENERATED_BUILD_FILE);
			}

			property = fElement.getConfigurationProperty("team.enterprise.build.ant.conditionalBuild"); //$NON-NLS-1$
			// Defaults to true; only a dependency build with a non-empty property value can change
			// it.
			boolean conditionalBuild = true;
			if (isDependencyBasedBuild && property != null) {
				String value = property.getValue();
				if (value.length() > 0) {
					conditionalBuild = Boolean.parseBoolean(value);
				}
			}

			// These setters store the commands on the generator class itself, so they must run
			// before saveGeneratedXml reads them.
			if (fPlatform.name().equals(ISystemDefinition.Platform.ibmi.name())) {
				ParentBuildXmlGenerator.setPRE_BUILD_COMMAND((String) getBuildProperties().get("team.enterprise.build.ibmi.preCommand"));
				ParentBuildXmlGenerator.setPOST_BUILD_COMMAND((String) getBuildProperties().get("team.enterprise.build.ibmi.postCommand"));
			}
	
			ParentBuildXmlGenerator.saveGeneratedXml(fOutFile, langDefs, conditionalBuild, isPreviewBuild, isPersonalBuild, fProcessAreaHandle, fRepositoryItemService, fPlatform);
	
			BuildAgentCmdBlock cmdBlock = new BuildAgentCmdBlock(BFACmdBlockType.FILE, true);
			cmdBlock.setFilePath(fOutFile.getCanonicalPath());
			cmdBlock.setNeedDeleteFile(true);
			cmdBlock.setWorkingDir(getWorkingDirectory(buildRequest));
			cmdBlock.setDestinationPath(getGeneratedBuildScriptPath());
			cmdBlock.setActivity(Messages.ACTIVITY_LABEL_TransferGeneratedBuildFile);
						
			// Publish generated build file
			DownloadPublisher dp = new DownloadPublisher();
			dp.publishDownload(
				buildRequest.getBuildResult(), 
				getService(IInternalTeamBuildService.class), 
				getService(IContentService.class), 
				fOutFile, 
				GENERATED_BUILD_XML, 
				Messages.AntBuildParticipant_GENERATED_BUILD_FILE_LABEL
			);
			
			return cmdBlock;
		
	}

	/**
	 * Builds the arguments only so that any exception surfaces during validation; the result is
	 * discarded.
	 */
	private void validateAntArgs(IBuildRequest buildRequest) throws Exception {
		getAntArgs(buildRequest);
	}

	/**
	 * Called for its exceptions only.
	 */
	private void validateAntHome(IBuildRequest buildRequest) throws Exception {
		getAntHome(buildRequest);

	}

	/**
	 * Checks the non-parent build file, which throws when the user build file property is missing
	 * or empty.
	 */
	private void validateBuildFile(IBuildRequest buildRequest) throws Exception {
		getBuildFile(buildRequest, false);
	}

	@Override
	protected void validateProperties(IBuildRequest buildRequest) throws Exception {
		super.validateProperties(buildRequest);
		validateBuildFile(buildRequest);
		validateAntHome(buildRequest);
		validateAntArgs(buildRequest);
	}

	/**
	 * Maps language definition UUIDs to names taken from the macro definitions XML file, whose
	 * path is read from the build properties and then removed from them.
	 */
	private Map<String, String> getLangDefMap() throws ParserConfigurationException, SAXException, IOException {

		HashMap<String, String> map = new HashMap<String, String>();

		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		documentBuilderFactory.setXIncludeAware(false);
		documentBuilderFactory.setExpandEntityReferences(false);
		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		String macrodefsXmlPath = (String) getBuildProperties().get("team.enterprise.macroDefsXml");
		// Removed from the shared build properties, so the properties file written later in this
		// request does not carry this local path.
		getBuildProperties().remove("team.enterprise.macroDefsXml");
		File macrodefsFile = new File(macrodefsXmlPath);
        // A missing file gives an empty map, and every build order entry is then skipped.
        if (macrodefsFile.exists()) {
		    Document doc = documentBuilder.parse(macrodefsFile);

    		NodeList list = doc.getElementsByTagName(PROPERTY_ELEMENT);
    
    		if (list != null) {
    			int length = list.getLength();
    			for (int i = 0; i < length; i++) {
    				Node node = list.item(i);
    				if (node instanceof Element) {
    					Element element = (Element) node;
    					String uuid = element.getAttribute(NAME_ATTRIBUTE);
    					// Example: name "team.enterprise.build.macro.abc" with value "COBOL"
    					// stores abc to COBOL; property elements whose name lacks the prefix are
    					// ignored.
    					if (uuid != null && uuid.startsWith(TEAM_ENTERPRISE_BUILD_MACRO)) {
    						uuid = uuid.substring(TEAM_ENTERPRISE_BUILD_MACRO.length());
    						String langDefName = element.getAttribute(VALUE_ATTRIBUTE);
    						if (langDefName != null) {
    							map.put(uuid, langDefName);
    						}
    					}
    				}
		        }
    		}
        }
		return map;

	}


	/**
	 * After a build, deletes metadata resources by slug and removes a temporary buildable subset;
	 * each part has its own try block, so errors are logged and never thrown.
	 */
	public void buildCompleted(IBuildResultHandle resultHandle) {

		IBuildResult buildResult = null;
		boolean isSubsetTemparory = false;
		String subsetName = null;
		try {

			buildResult = (IBuildResult) getService(IRepositoryItemService.class).fetchItem(resultHandle, IBuildResult.PROPERTIES_COMPLETE);
			logger.debug("buildResult.getStatus() = " + buildResult.getStatus());
			
			Set<String> baselineSlugList = new HashSet<String>();

			Properties properties = gatherPropertiesFromBuildResult(buildResult);

			boolean isPreviewBuild = false;
			if (properties != null) {
				// When no published properties are found, preview is false, the subset is treated
				// as not temporary, and the subset name stays null.
				isPreviewBuild = Boolean.parseBoolean((String) properties.get("team.enterprise.build.dependency.previewBuild"));
				isSubsetTemparory = Boolean.parseBoolean((String) properties.get("isSubsetTemporary"));
				subsetName = (String) properties.get("team.enterprise.build.ant.buildableSubset");
			}

			// A failed or preview build only removes the metadata stored for this build result.
			if (buildResult.getStatus().equals(BuildStatus.ERROR) || isPreviewBuild) {
				baselineSlugList.add(ResourceUtil.getSCDSlug(buildResult.getItemId().getUuidValue(), null, null));
			} else {
				// A successful non-preview build removes the metadata of older results of the same
				// definition that gatherBuildResultIdsToDelete selects; the current result keeps
				// its metadata.
				List<String> baselineBuildResultIds = gatherUniqueBuildResultIds(buildResult.getBuildDefinition().getItemId().getUuidValue());

				List<String> buildResultIdsToDelete = gatherBuildResultIdsToDelete(baselineBuildResultIds, buildResult.getItemId().getUuidValue());

				for (String buildResultId : buildResultIdsToDelete) {
					baselineSlugList.add(ResourceUtil.getSCDSlug(buildResultId, null, null));
				}
			}

			// The set drops duplicate slugs before the array is passed to the service.
			String[] baselineSlugs = new String[baselineSlugList.size()];
			baselineSlugs = baselineSlugList.toArray(baselineSlugs);

			IMetadataCollectionService metadataCollectionService = getService(IMetadataCollectionService.class);

			metadataCollectionService.deleteResourcesBySlug(baselineSlugs);
			
		} catch (Exception e) {
			logger.error(e);
		}
		
		try {
			// Runs even if the metadata deletion failed, but only when the build result was
			// fetched and its properties marked the subset as temporary.
			if (buildResult != null && isSubsetTemparory) {
				IBuildableSubsetServiceAPI subsetService = getService(IBuildableSubsetServiceAPI.class);
				subsetService.deleteBuildableSubset(subsetName, buildResult.getBuildDefinition());
			}

		} catch (Exception e) {
			logger.error(e);
			// A subset deletion failure is also appended to the build agent log contribution, so
			// it shows on the build result.
			addExceptionToBuildLog(e,buildResult);
		}
		
	}

	/**
	 * Appends the exception message to the contribution labelled "Build Agent Service Log" by
	 * storing a new content copy and replacing the contribution; its own failures are only logged.
	 */
	private void addExceptionToBuildLog(Exception e,IBuildResultHandle buildResult) {

		try {
			IInternalTeamBuildService service = getService(IInternalTeamBuildService.class);
			IBuildResultContribution[] contributions = service.getBuildResultContributions(buildResult, new String[] { IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID });
			if (contributions != null && contributions.length > 0) {
				for (IBuildResultContribution contribution : contributions) {
					if (contribution != null) {
						// The match is on the exact label, and only the first matching
						// contribution is replaced, because of the break.
						if (contribution.getLabel().equals("Build Agent Service Log")) {
							IContent content = contribution.getExtendedContributionData();
							ByteArrayOutputStream baos = new ByteArrayOutputStream(1024 * 8);
							getService(IContentService.class).retrieveContent(content, baos);
							// Content with no stated encoding is read as UTF-8.
							String encoding = content.getCharacterEncoding();

							if (encoding == null) {
								encoding = UTF_8;
							}

							String contents = baos.toString(encoding);

							// Presized for the old text, one newline and the message.
							StringBuilder buf = new StringBuilder(contents.length() + e.getMessage().length() + 1);
							buf.append(contents);
							buf.append('\n');
							buf.append(e.getMessage());
							IBuildResultContribution newContribution = BuildItemFactory.createBuildResultContribution();
							newContribution.setExtendedContributionTypeId(contribution.getExtendedContributionTypeId());
							newContribution.setLabel(contribution.getLabel());
							newContribution.setComponentName(contribution.getComponentName());
							newContribution.setTimeTaken(contribution.getTimeTaken());
							// The new status is at least WARNING; a more severe existing status,
							// such as ERROR, is kept.
							BuildStatus status;
							status = BuildStatus.WARNING;
							if (contribution.getStatus().isMoreSevere(status)) {
								status = contribution.getStatus();
							}
							newContribution.setStatus(status);
							newContribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME,
									contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME));
							newContribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_PATH,
									contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_PATH));
							newContribution.setExtendedContributionData(storeTextContent(buf));
							newContribution.setImpactsPrimaryResult(contribution.isImpactsPrimaryResult());

							// The new contribution is added before the old one is deleted, so a
							// failure in between leaves two log entries instead of none.
							service.addBuildResultContributionsWithoutProcess(buildResult, new IBuildResultContribution[] { newContribution },
									IBuildResult.PROPERTIES_COMPLETE);
							service.deleteBuildResultContributionsWithoutProcess(buildResult, new IBuildResultContribution[] { contribution });
							break;
						}
					}
				}

			}
		} catch (Exception ex) {
			logger.error(ex);
		}
	}

	/**
	 * Stores text as UTF-8 plain-text content, and the hash is computed over the same bytes that
	 * are stored.
	 */
	private IContent storeTextContent(StringBuilder text) throws IOException, TeamRepositoryException {
		byte[] data_bytes = text.toString().getBytes(UTF_8);
		ByteArrayInputStream stream = new ByteArrayInputStream(data_bytes);
		HashCode contentHashCode = HashCode.createHashCode(stream);
		// Hashing reads the stream to its end; reset returns it to the start so the whole content
		// is stored.
		stream.reset();
		IContent content = getService(IContentService.class).storeContent3("text/plain", UTF_8, //$NON-NLS-1$
				LineDelimiter.LINE_DELIMITER_NONE, stream, data_bytes.length, null, contentHashCode);
		return content;
	}

	/**
	 * Finds the published build.properties among the artifact contributions and loads it; it
	 * returns null when there is none, when it is empty, or when decoding or loading fails.
	 */
	private Properties gatherPropertiesFromBuildResult(IBuildResult previousResult) throws TeamRepositoryException {

		IBuildResultContribution[] previousContributions = getService(IInternalTeamBuildService.class).getBuildResultContributions(previousResult,
				new String[] { IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID });

		if (previousContributions.length > 0) {
			for (IBuildResultContribution contribution : previousContributions) {
				String fileName = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);

				if (BUILD_PROPERTIES.equals(fileName)) {
					IContent content = contribution.getExtendedContributionData();
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024 * 8);
					IContentService contentService = getService(IContentService.class);
					contentService.retrieveContent(content, outputStream);
					String encoding = content.getCharacterEncoding();

					if (encoding == null) {
						encoding = "UTF-8";
					}
					String fileContent = "";
					try {
						fileContent = outputStream.toString(encoding);
						if (fileContent.equals("")) {
							// Empty content is treated the same as a missing file.
							return null;
						}
					} catch (Exception e) {
						return null;
					}
					Properties p = new Properties();
					try {
						p.load(new ByteArrayInputStream(fileContent.getBytes())); // this is the contents of the file
						return p;
					} catch (Exception e) {
						return null;
					}

				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Runs a SPARQL SELECT for every build result id recorded against the build definition and
	 * collects the buildResultId values.
	 */
	private List<String> gatherUniqueBuildResultIds(String buildDefinitionUUID) {

		List<String> buildResultIds = new ArrayList<String>();
		String buildBaselineBuildResultQuery = getBuildBaselineBuildResultQuery(buildDefinitionUUID);
		logger.debug("Unique Build Result Query: " + buildBaselineBuildResultQuery);
		String results = null;
		try {
			results = getService(IDependencyQueryService.class).runSELECTQuery(buildBaselineBuildResultQuery);
		} catch (Exception e) {
			logger.error(e);
		}

		// A failed query is logged and gives an empty list.
		if (results == null) {
			return buildResultIds;
		}
		logger.debug("Results: " + results);

		List<SelectResult> selectResults = null;
		try {
			SelectResultFeedParser parser = new SelectResultFeedParser();
			selectResults = parser.parse(new ByteArrayInputStream(results.getBytes(UTF_8)));
			if (selectResults.size() == 0) {
				return buildResultIds;
			}
		} catch (Exception e) {
			logger.error(e);
		}
		for (SelectResult selectResult : selectResults) {
			List<Binding> bindings = selectResult.getBindings();
			String buildResultId = null;
			// If a row binds buildResultId more than once, the last value wins; rows without it
			// are skipped.
			for (Binding binding : bindings) {
				if (binding.getName().equals("buildResultId")) {
					buildResultId = binding.getValue();
				}
			}
			if (buildResultId != null) {
				buildResultIds.add(buildResultId);
			}
		}
		return buildResultIds;
	}


	/**
	 * Picks which recorded result ids should lose their metadata: every id except the current one
	 * whose result is completed and not in error, or whose result item no longer exists.
	 */
	private List<String> gatherBuildResultIdsToDelete(List<String> buildResultIds, String currentBuildResultId) {
		logger.debug("Current build result = " + currentBuildResultId);
		List<String> buildResultIdsToDelete = new ArrayList<String>();
		for (String buildResultId : buildResultIds) {
			IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(buildResultId), null);
			if (buildResultHandle != null && !buildResultId.equals(currentBuildResultId)) {
				IBuildResult buildResult = null;
				try {
					buildResult = (IBuildResult) getService(IRepositoryItemService.class).fetchItem(buildResultHandle, IRepositoryItemService.COMPLETE);
					if (buildResult != null && buildResult.getState().equals(BuildState.COMPLETED) && !buildResult.getStatus().equals(BuildStatus.ERROR)) {
						buildResultIdsToDelete.add(buildResultId);
					}
				} catch (ItemNotFoundException e) {
					buildResultIdsToDelete.add(buildResultId);
				} catch (TeamRepositoryException e) {
					logger.debug(e);
				}
			}
		}
		
		return buildResultIdsToDelete;
	}
	

	/**
	 * Builds the SPARQL query that selects the buildResultId of every resource whose
	 * buildDefinitionId equals the given UUID.
	 */
	private String getBuildBaselineBuildResultQuery(String buildDefinitionUUID) {

		StringBuffer buffer = new StringBuffer();

		buffer.append("PREFIX dc: <http://purl.org/dc/terms/> \n");
		buffer.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> \n");
		buffer.append("PREFIX scm: <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/> \n");

		buffer.append("SELECT ?buildResultId \n");
		buffer.append("WHERE { \n");

		// The UUID is placed between quotes as a plain string literal.
		buffer.append("  ?resource scm:buildDefinitionId " + "\"" + buildDefinitionUUID + "\"" + ". \n");
		buffer.append("  ?resource scm:buildResultId ?buildResultId. \n");

		buffer.append("}\n");

		return buffer.toString();
	}

}
