/*
 * Builds the command blocks a build agent runs for a promotion build, and finishes the promotion
 * once that build completes. generateCmds reads the promotion configuration element and the build
 * properties, rejects deprecated templates and overlapping runs, and queues blocks in order:
 * destination directory check, promotion info file, optional generated Ant file, properties file
 * transfer and the Ant call. It also publishes the build properties on the result under
 * BUILD_PROPERTIES. buildCompleted reads that artifact back to update the summary work item, clean
 * up per-build files, and promote source data and files to the target stream before requesting the
 * target build. Completion messages go to a lazily created temp log that is uploaded at the end.
 */
package com.ibm.team.enterprise.internal.promotion.service.build;

import com.ibm.rational.brinonix.buildagent.service.BFACmdBlockType;
import com.ibm.rational.brinonix.buildagent.service.BuildAgentCmdBlock;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildDefinitionInstance;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildRequestParams;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.service.IInternalTeamBuildRequestService;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.enterprise.build.common.DependencyBuildPropertyFactory;
import com.ibm.team.enterprise.build.common.IBuildUtility;
import com.ibm.team.enterprise.common.EnterpriseThreadCache;
import com.ibm.team.enterprise.internal.promotion.common.DeliveryContext;
import com.ibm.team.enterprise.internal.promotion.common.helper.ValidationHelper;
import com.ibm.team.enterprise.internal.promotion.service.nls.Messages;
import com.ibm.team.enterprise.internal.promotion.service.report.WorkItemReport;
import com.ibm.team.enterprise.promotion.common.IPromotionService;
import com.ibm.team.enterprise.promotion.common.PromotionChangeEventHelper;
import com.ibm.team.enterprise.promotion.common.PromotionException;
import com.ibm.team.enterprise.promotion.common.build.ComponentListPropertyParser;
import com.ibm.team.enterprise.promotion.common.build.IComponentListProperty;
import com.ibm.team.enterprise.promotion.common.build.PromotionBuildPropertyFactory;
import com.ibm.team.enterprise.promotion.common.build.PropertyParser;
import com.ibm.team.enterprise.promotion.common.util.PromotionBuildUtil;
import com.ibm.team.enterprise.services.common.utils.Utils;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IBaseServerDescriptionService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IImpersonationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.service.IWorkItemServer;
import com.ibm.teamz.internal.build.preprocess.service.AntzBuildAgentParticipant;
import com.ibm.teamz.internal.build.preprocess.service.utils.DownloadPublisher;
import com.ibm.teamz.internal.build.preprocess.service.utils.QuotedStringTokenizer;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.osgi.util.NLS;

public class PromotionBuildAgentParticipant extends AntzBuildAgentParticipant {

	@Override
	public List<BuildAgentCmdBlock> generateCmds() throws Exception {
		String methodName = "generateCmds";
		start(methodName);
		// Resolves the real id of the promotion configuration element for this definition
		// instance. The element is cached in fBuildElement, which getAntProperty, getBuildFile,
		// isUseGeneratedBuildFile, getWorkingDirProperty and checkForDeprecatedTemplate all read,
		// so this must happen before any of them runs.
		String elementId = PromotionBuildPropertyFactory.getInstance()
				.resolvePropertyId(
						"com.ibm.team.enterprise.promotion.build", //$NON-NLS-1$
						getBuildRequest().getBuildDefinitionInstance());
		fBuildElement = getBuildRequest().getBuildDefinitionInstance()
				.getConfigurationElement(elementId);

		// Display a proper error when a deprecated Promotion template is used
		checkForDeprecatedTemplate();

		Map<String, String> properties = getBuildProperties();
		IBuildUtility.resolveLocalhostIfNecessary(properties);
		String propertyName = "com.ibm.rational.brinonix.buildagent.singletonPropertiesSet"; //$NON-NLS-1$
		// set as true by default, removed when explicitly set to false
		if(!properties.containsKey(propertyName)){
			// The singleton flag is forced on when the user left it out, so the agent sees it as
			// true by default.
			properties.put(propertyName, "true");
		}
		else if(!Boolean.parseBoolean(properties.get(propertyName))){
			// Any value that Boolean.parseBoolean does not read as true, for example "false" or
			// "no", removes the key entirely. The agent therefore sees the flag either as "true"
			// or not at all.
			properties.remove(propertyName);
		}
		// Check to see whether we are doing a preview build or not.
		String previewBuildValue = PromotionBuildPropertyFactory.getInstance()
				.getBuildPropertyValue(
						"teamz.build.dependency.previewBuild", //$NON-NLS-1$
						properties);

		// Boolean.parseBoolean gives false for a null value, so a definition without the
		// previewBuild property is treated as a normal, non-preview promotion.
		boolean isPreviewBuild = Boolean.parseBoolean(previewBuildValue);
		debug("isPreviewBuild=" + isPreviewBuild); //$NON-NLS-1$
		// The promotion build definition fetched here feeds both the concurrency check and the
		// project area lookup that creates the summary work item report.
		String targetBuildDefinitionId = getBuildRequest()
				.getBuildDefinitionInstance().getBuildDefinitionId();
		ITeamBuildService teamBuildService = (ITeamBuildService) getService(ITeamBuildService.class);
		IBuildDefinition promotionBuildDefinition = teamBuildService
				.getBuildDefinition(targetBuildDefinitionId);
		
		// the workitemPromotion property distinguishes work item promotion from build promotion
		boolean allowConcurrentBuilds = Boolean.parseBoolean(properties.get("team.enterprise.promotion.allowConcurrentBuilds")); //$NON-NLS-1$
		// Boolean.valueOf(String) also yields false for null or any text other than a
		// case-insensitive "true", so a missing property means build promotion, not work item
		// promotion.
		boolean isWorkItemPromotion = Boolean.valueOf(properties.get("team.enterprise.promotion.workitemPromotion")); ; //$NON-NLS-1$
		// Only a real build promotion is guarded. For example, preview=false and
		// workitemPromotion=false gives true, but either flag set to true skips the check.
		boolean needToCheckToAvoidConcurrentBuilds = !isPreviewBuild && !isWorkItemPromotion;
		debug("Need to check to avoid concurrent builds -> " + needToCheckToAvoidConcurrentBuilds); //$NON-NLS-1$
		// make sure there is no other running promotion build for the same the build definition
		if (needToCheckToAvoidConcurrentBuilds) {
			// Throws when an earlier non-preview run of the same definition is still in progress.
			// This aborts command generation before any block is queued.
			checkForConcurrentRunningPromotionBuild(promotionBuildDefinition);
		}
		
		// Use the public URI root of the server as server.webapp.url
		IBaseServerDescriptionService baseServerDescriptionService = (IBaseServerDescriptionService) this
					.getService(IBaseServerDescriptionService.class);
		String publicUrl = baseServerDescriptionService.getPublicUriRoot();
		// The webapp URL property is overwritten only when the server reports a non-empty public
		// root; otherwise any existing value stays.
		if (publicUrl!=null && publicUrl.length()>0) {
			getBuildProperties().put("server.webapp.url", publicUrl); //$NON-NLS-1$
		}
		
		// Create the list of cmds to return
		List<BuildAgentCmdBlock> cmds = new ArrayList<BuildAgentCmdBlock>();
		try {
			String noPreprocessorCache = (String) getBuildProperties().get(
					"team.enterprise.promotion.noPreprocessorCache"); //$NON-NLS-1$
			// The thread cache is set up unless noPreprocessorCache is "true". The finally block
			// below clears it in every case, including when it was never initialised here.
			if (!Boolean.parseBoolean(noPreprocessorCache)) {
				EnterpriseThreadCache.init();
				EnterpriseThreadCache.enableSubcache("com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService"); //$NON-NLS-1$
			}
			String activityLabel = startActivity(Messages.ACTIVITY_LABEL_PromotionBuildParticipant1);
			// Check to see whether we are doing a simulation promotion or not.
			boolean isSimulation = !isPreviewBuild && !isWorkItemPromotion && Boolean.parseBoolean(properties.get("team.enterprise.promotion.simulationMode")); //$NON-NLS-1$
			// Simulation can only be true for a non-preview build promotion. The destination
			// directory block is queued only when the run is neither a preview nor a simulation,
			// because only then are files written there.
			if (!isPreviewBuild && !isSimulation) {
				BuildAgentCmdBlock generateCmdsForCheckingDestinationDirectory = generateCmdsForCheckingDestinationDirectory();
				cmds.add(generateCmdsForCheckingDestinationDirectory);
			}
			// if is not a workItemPromotion, we need to validate
			if (!isWorkItemPromotion) {
				// The component list comes from the build properties first (a request-time
				// override) and falls back to the promotion configuration element.
				String componentList = properties.get("team.enterprise.promotion.componentList"); //$NON-NLS-1$
				if (componentList == null) {
					componentList = PromotionBuildPropertyFactory.getInstance()
							.getConfigurationPropertyValue(
									"team.enterprise.promotion.componentList", //$NON-NLS-1$
									"com.ibm.team.enterprise.promotion.build", //$NON-NLS-1$
									getBuildRequest().getBuildDefinitionInstance());
				}
				// A build promotion with no selected components fails here, before the work item
				// report or any generator is created.
				if (componentList == null || componentList.equals("")) {
					throw new TeamRepositoryException(Messages.PromotionService_NO_COMPONENT_SELECTED);
				}
			}
			
			WorkItemReport summaryWI = null;
			// Work item promotion gets no summary report. createWorkItemReport returns null when
			// the process configuration disables it, so summaryWI may stay null even for build
			// promotion.
			if(!isWorkItemPromotion) {
				summaryWI = createWorkItemReport(getProjectArea(promotionBuildDefinition));
				if (summaryWI != null){
					summaryWI.reportInputs(promotionBuildDefinition);
					summaryWI.reportOutputs(getBuildRequest().getBuildResult());
				}
			}
						
			if (!isPreviewBuild && !isSimulation) {
				// Retrieve the build label from the build result
				if (allowConcurrentBuilds) {
					// The label is only needed when concurrent builds are allowed. Otherwise
					// fBuildLabel keeps its current value, and that value is what getBuildFile,
					// createPropertiesFile and both generators pass to
					// PromotionBuildUtil.getConcurrentFilePath.
					IBuildResultHandle resultHandle = getBuildRequest()
							.getBuildResult();
					IRepositoryItemService repoItem = (IRepositoryItemService) getService(IRepositoryItemService.class);
					IBuildResult result = (IBuildResult) repoItem.fetchItem(
							resultHandle, IRepositoryItemService.COMPLETE);
					this.fBuildLabel = result.getLabel();
				}
			}
			// The info file generator runs for every kind of run. Even preview and simulation
			// builds need the source build result and destination path it computes, but its
			// command block is queued only for real runs.
			promotionInfoFileGenerator = new PromotionInfoFileGenerator(
					(IPromotionService) getService(IPromotionService.class),
					(IInternalTeamBuildService) getService(IInternalTeamBuildService.class),
					(IQueryService) getService(IQueryService.class),
					(IRepositoryItemService) getService(IRepositoryItemService.class),
					(IContentService) getService(IContentService.class),
					getBuildRequest(), getBuildProperties(), summaryWI, fBuildLabel);
			BuildAgentCmdBlock promotionInfoFile = promotionInfoFileGenerator.generateCmds(isSimulation);
			if (!isPreviewBuild && !isSimulation) {
				cmds.add(promotionInfoFile);
			}
			// Save summarized source build result for easy retrieval
			if (null != promotionInfoFileGenerator.getSourceBuildResult()) {
				getBuildProperties()
						.put("team.enterprise.promotion.sourceBuildResult", //$NON-NLS-1$
								promotionInfoFileGenerator.getSourceBuildResult().getItemId().getUuidValue());
			}
			// sendDeletedCommands later takes the folder part of this path, everything before the
			// last "/", to rebuild the names of the per-build files it deletes.
			getBuildProperties().put("team.enterprise.promotionInfo", //$NON-NLS-1$
					promotionInfoFile.getDestinationPath());
			completeActivity(activityLabel);
			// The Ant file is generated only when the run is not a preview and no build file is
			// configured. In a simulation the generator is created but its block is not queued.
			if (!isPreviewBuild && isUseGeneratedBuildFile()) {
				activityLabel = startActivity(Messages.ACTIVITY_LABEL_PromotionBuildParticipant2);
				promotionBuildXmlGenerator = new PromotionBuildXmlGenerator(
						(IPromotionService) getService(IPromotionService.class),
						(IInternalTeamBuildService) getService(IInternalTeamBuildService.class),
						(IQueryService) getService(IQueryService.class),
						(IRepositoryItemService) getService(IRepositoryItemService.class),
						(IContentService) getService(IContentService.class),
						getBuildRequest(), getBuildProperties(), fBuildLabel);
				if(!isSimulation){
					cmds.add(promotionBuildXmlGenerator.generateCmds());
				}
				completeActivity(activityLabel);
			}
			// Saves the summary work item UUID so that buildCompleted can find the work item again
			// through updateSummaryWorkItem and addSnapshotToSummaryWorkItemAndLog.
			if (null != summaryWI && !isPreviewBuild) {
				getBuildProperties()
						.put("team.enterprise.promotion.summaryWorkItem", //$NON-NLS-1$
								((IWorkItem)summaryWI.getReportData()).getItemId().getUuidValue());
			}
	
			// Now generate the build properties file we will need for the Ant build
			createPropertiesFile(getBuildRequest());
			if (!isPreviewBuild && !isSimulation) {
				// The transfer block is queued before the Ant block, so the properties file named
				// by -propertyfile is copied to the agent before Ant is started.
				cmds.add(transferBuildProperties(getBuildRequest()));
				cmds.add(getAntCommandBlock(getBuildRequest()));
			}
			// When nothing was queued, as in a preview run where every block above is skipped, one
			// block with an empty command line is added so the agent still has a command to run.
			if(!isSimulation && cmds.isEmpty()){
				// run at least one command for the promotion build
				BuildAgentCmdBlock cmdBlock = new BuildAgentCmdBlock(BFACmdBlockType.EXECCOMMANDS, true);
				cmdBlock.addCmdLine("");  //$NON-NLS-1$
				if(isSimulation){
					cmdBlock.setWorkingDir("/"); //$NON-NLS-1$
				}else{
					cmdBlock.setWorkingDir("${HOME}"); //$NON-NLS-1$					
				}
				cmds.add(cmdBlock);
			}
		} finally {
			// Clears the thread cache whether generation succeeded or threw, so cached data does
			// not outlive this call.
			EnterpriseThreadCache.clear();
		}
		finish("generateCmds");
		return cmds;
	}

	/**
	 * Detects a source definition built from the old dependency build template and rejects it. A
	 * TeamRepositoryException while looking up the source definition is swallowed, so only a
	 * positive detection stops the build.
	 */
	private void checkForDeprecatedTemplate() throws TeamBuildException {
		boolean foundDeprecated = false;
		try {
			String uuid = fBuildElement.getConfigurationProperty("team.enterprise.promotion.sourceDefinition").getValue(); //$NON-NLS-1$
			// The sourceDefinition property holds the UUID of the source build definition. It
			// becomes a handle and is fetched with only its configuration elements, which is all
			// IBuildUtility.isOldDependencyBuild is given.
			IBuildDefinitionHandle handle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null);
			IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
			IBuildDefinition sourceBuildDefinition = (IBuildDefinition) repositoryItemService.fetchItem(handle, new String[] { IBuildDefinition.PROPERTY_CONFIGURATION_ELEMENTS });
			foundDeprecated = sourceBuildDefinition != null && IBuildUtility.isOldDependencyBuild(sourceBuildDefinition);
		} catch (TeamRepositoryException e) {
			// silently ignored
		}
		if (foundDeprecated) {
			throw new TeamBuildException(com.ibm.team.enterprise.build.common.Messages.DEPRECATED_TEMPLATE_NOT_SUPPORTED);
		}
	}

	/**
	 * Check to see if we have to create the destination directory. If we do,
	 * generate commands to do so.
	 * 
	 * @return the BuildAgentCmdBlock with the command to check for the directory
	 */
	private BuildAgentCmdBlock generateCmdsForCheckingDestinationDirectory() {
		// Re-resolves the promotion element from the request instead of using fBuildElement, and
		// reads the destinationPath property from it.
		String propBuildElement = PromotionBuildPropertyFactory.getInstance()
				.resolvePropertyId(
						"com.ibm.team.enterprise.promotion.build", //$NON-NLS-1$
						getBuildRequest().getBuildDefinitionInstance());
		IBuildConfigurationElement buildElement = getBuildRequest().getBuildDefinitionInstance().getConfigurationElement(propBuildElement);
		IConfigurationProperty path = buildElement.getConfigurationProperty("team.enterprise.promotion.destinationPath"); //$NON-NLS-1$
		// The path is escaped for use inside single quotes. For example /u/it's becomes
		// /u/it'\''s, so the quoted shell word stays /u/it's.
		String destinationDirectory = quoteForShell(path.getValue());

		BuildAgentCmdBlock cmd = new BuildAgentCmdBlock(BFACmdBlockType.EXECCOMMANDS, true);
		// The three lines form one shell if-block: test for the directory and run mkdir -p, which
		// also creates missing parent directories, only when it is absent.
		cmd.addCmdLine(new StringBuilder("if [ ! -d '").append(destinationDirectory).append("' ]; then ").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		cmd.addCmdLine(new StringBuilder("  mkdir -p '").append(destinationDirectory).append("'").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		cmd.addCmdLine("fi"); //$NON-NLS-1$
		cmd.setWorkingDir("${HOME}"); //$NON-NLS-1$
		cmd.setActivity(Messages.ACTIVITY_LABEL_CheckDestinationDirectory);
		return cmd;
	}

	/**
	 * Escapes single quotes so the value can be placed inside a single-quoted
	 * shell argument.
	 */
	private static String quoteForShell(String value) {
		// Each ' becomes '\'' (close quote, escaped quote, reopen quote). For example a'b becomes
		// a'\''b, which the shell reads back as a'b inside '...'. A null value passes through as
		// null.
		return value == null ? null : value.replace("'", "'\\''"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Answers whether a default Ant file must be generated. It returns false only when the
	 * buildFile property of the promotion element has a non-blank value; any exception while
	 * reading that property is ignored and the default true applies.
	 */
	private boolean isUseGeneratedBuildFile() throws TransformerConfigurationException, TransformerFactoryConfigurationError, TransformerException, ParserConfigurationException, IOException {
		try {
			IConfigurationProperty useGeneratedBuildFileProperty = fBuildElement.getConfigurationProperty("teamz.build.ant.buildFile"); //$NON-NLS-1$
			if (useGeneratedBuildFileProperty.getValue() != null && !useGeneratedBuildFileProperty.getValue().trim().equals("")) { //$NON-NLS-1$
				//only when Build File property is empty, we will generate a default build file
				return false;
			}
		} catch (Exception e) {
			// ignored
		}
		return true;
	}

	/**
	 * Returns the Ant home to be used by the build agent, defaulting to
	 * "${ANT_HOME}" and converted to the platform separator.
	 * 
	 * @param buildRequest
	 *            the build request
	 * @return the string to be used when calling the platform ant_home
	 *         preference
	 */
	protected String getAntHome(IBuildRequest buildRequest) throws Exception {
		// Get the user preference for the ANT HOME
		String optionPreference = getAntProperty(buildRequest, "teamz.build.ant.antHome"); //$NON-NLS-1$
		// Ensure that the string has something in it
		if (optionPreference == null || optionPreference.trim().length() == 0) {
			// Falls back to the literal ${ANT_HOME}, which is left unexpanded here.
			// convertToPlatformSeparator then runs on either the user value or this default.
			optionPreference = "${ANT_HOME}"; //$NON-NLS-1$
		}
		optionPreference = convertToPlatformSeparator(optionPreference);
		return optionPreference;
	}

	/**
	 * Convenience method to call
	 * PromotionBuildPropertyFactory.getConfigurationPropertyValue as if we had
	 * 'this' as the build element.
	 * 
	 * @param buildRequest
	 *            the build request
	 * @param propName
	 *            the property name to be used
	 * @return the property value or null if it was not found
	 */
	protected String getAntProperty(IBuildRequest buildRequest, String propName) {
		// Looks the property up under fBuildElement's element id, so fBuildElement must already be
		// set by generateCmds. A missing property gives null, as getAntHome and getAntArgs expect.
		return PromotionBuildPropertyFactory.getInstance().getConfigurationPropertyValue(propName, fBuildElement.getElementId(), buildRequest.getBuildDefinitionInstance());
	}

	/**
	 * Set to <code>true</code> if the toolkit jar files are to be included in
	 * the a "-lib" argument of Ant, otherwise they are included at Ant startup
	 * using the CLASSPATH.
	 */
	private boolean shouldIncludeToolkitInAntLib(IBuildRequest buildRequest) {
		// Returns true for every request, so getAntArgs always adds the -lib argument.
		return true;
	}

	/**
	 * Get the ANT args for this build.
	 * 
	 * @param buildRequest
	 *            the build request
	 * @return the arguments to be passed to Ant
	 */
	@Override
	protected List<String> getAntArgs(IBuildRequest buildRequest) throws Exception {
		// Builds the Ant argument list in a fixed order, for example: -f <build file>
		// -propertyfile <properties path> <user tokens...> -lib ${BLD_TOOLKIT} all.
		List<String> arguments = new ArrayList<String>();
		// Provide the Ant build file to use
		String buildFile = getBuildFile(buildRequest);
		arguments.add("-f"); //$NON-NLS-1$
		arguments.add(buildFile);
		// Provide the properties file location
		arguments.add("-propertyfile"); //$NON-NLS-1$
		// getPropertiesFile returns fPropertiesFile, which only createPropertiesFile sets.
		// generateCmds calls createPropertiesFile before getAntCommandBlock for that reason.
		arguments.add(getPropertiesFile());
		// Add any user defined args
		String antArgumentsProperty = getAntProperty(buildRequest, "teamz.build.ant.antArgs"); //$NON-NLS-1$
		if (antArgumentsProperty != null) {
			// User arguments from antArgs are split by QuotedStringTokenizer and appended in their
			// original order, after the fixed -f and -propertyfile pairs.
			String[] tokens = QuotedStringTokenizer.getTokens(antArgumentsProperty);
			for (int i = 0; i < tokens.length; i++) {
				arguments.add(tokens[i]);
			}
		}
		if (shouldIncludeToolkitInAntLib(buildRequest)) {
			String buildToolkitPath = getBuildToolkitLocation();
			arguments.add("-lib"); //$NON-NLS-1$
			arguments.add(buildToolkitPath);
		}
		// The target is always "all", whatever the configured or generated build file contains.
		String targetsString = "all";
		arguments.add(targetsString);
		return arguments;
	}

	private String getBuildFile(IBuildRequest buildRequest) throws Exception {
		// A configured non-empty buildFile wins. Otherwise the path of the generated file in the
		// destination folder is returned, matching the file PromotionBuildXmlGenerator targets.
		String buildFile = PromotionBuildPropertyFactory.getInstance().getConfigurationPropertyValue(
				"teamz.build.ant.buildFile", //$NON-NLS-1$
				fBuildElement.getElementId(),
				buildRequest.getBuildDefinitionInstance());

		if (buildFile != null && !buildFile.equals("")) { //$NON-NLS-1$
			return buildFile;
		}
		
		// fDestionationFolder is read once from destinationPath and then cached. It is shared with
		// createPropertiesFile so both compute paths in the same folder.
		if (fDestionationFolder == null) {
			fDestionationFolder = getAntProperty(buildRequest, "team.enterprise.promotion.destinationPath"); //$NON-NLS-1$
		}
		// These arguments must stay in step with sendDeletedCommands, which rebuilds the same name
		// from the promotionInfo folder and the result label to delete the file.
		String destinationPath = PromotionBuildUtil.getConcurrentFilePath(fDestionationFolder, this.fBuildLabel, "generatedBuild", ".xml", "/"); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		return destinationPath;
	}

	/**
	 * This method returns the location of where the *.jar files are, it doesn't
	 * make a distinction between Windows and Unix, instead it returns a Ant
	 * property specific to the job such as the "${BLD_TOOLKIT}" and assumes
	 * that the correct value is set up for this property when the Ant job
	 * starts.
	 * 
	 * @return the location of where the *.jar files are
	 */
	private String getBuildToolkitLocation() {
		// Returns an unresolved Ant property reference, not a file system path; its value is set
		// when the Ant job starts.
		return "${BLD_TOOLKIT}"; //$NON-NLS-1$
	}

	/**
	 * Create the properties file to be passed to the command block
	 * 
	 * @param buildRequest
	 *            the build request
	 */
	private void createPropertiesFile(IBuildRequest buildRequest) throws Exception {
		// Create an empty temp file
		File buildPropertiesFile = File.createTempFile("build-", ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
		// fPropertiesPath is the local temp file on the server. transferBuildProperties later
		// uploads it to the agent.
		fPropertiesPath = buildPropertiesFile.getCanonicalPath();

		// Fill the temp file with the Ant properties
		Properties p = new Properties();
		// Copies the current build properties, including sourceBuildResult, promotionInfo and
		// summaryWorkItem if generateCmds added them. Puts made after this call are not in the
		// file.
		p.putAll(getBuildProperties());

		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(buildPropertiesFile));
		// Properties.store writes ISO 8859-1 text, escaping other characters, and with a null
		// comment only a date header precedes the entries.
		p.store(bos, null);
		bos.flush();
		bos.close();

		// The name of the properties file to be transferred
		if (fDestionationFolder == null) {
			fDestionationFolder = getAntProperty(buildRequest, "team.enterprise.promotion.destinationPath"); //$NON-NLS-1$
		}
		// fPropertiesFile is the remote path on the agent, built like the generated Ant file name
		// but with the "build" prefix and ".properties" suffix.
		fPropertiesFile = PromotionBuildUtil.getConcurrentFilePath(fDestionationFolder, this.fBuildLabel, "build", ".properties", "/"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Create a download for the temporary property file so we can look at
		// it in the build results
		DownloadPublisher dp = new DownloadPublisher();
		// Publishes the temp file under BUILD_PROPERTIES, the same name that
		// getBuildProperties(IBuildResultHandle) and getSourceBuildResult match when reading the
		// properties back after the build.
		dp.publishDownload(buildRequest.getBuildResult(), (IInternalTeamBuildService) getService(IInternalTeamBuildService.class), (IContentService) getService(IContentService.class), buildPropertiesFile, BUILD_PROPERTIES, Messages.PromotionBuildParticipant_BUILD_PROPERTIES_FILE_LABEL);
	}

	/**
	 * @return the name of the property file
	 */
	protected String getPropertiesFile() {
		// Null until createPropertiesFile has run.
		return fPropertiesFile;
	}

	/**
	 * Brings across the build properties file to the agent
	 * 
	 * @param buildRequest
	 *            the build request
	 * @return the BuildAgentCmdBlock that transfers the build properties file.
	 * @throws Exception
	 */
	private BuildAgentCmdBlock transferBuildProperties(IBuildRequest buildRequest) throws Exception {
		// A FILE block copies fPropertiesPath from the server to the getPropertiesFile destination
		// on the agent, using the working directory computed from getWorkingDirProperty.
		BuildAgentCmdBlock cmd = new BuildAgentCmdBlock(BFACmdBlockType.FILE, true);

		cmd.setFilePath(fPropertiesPath);
		cmd.setNeedDeleteFile(true);
		cmd.setWorkingDir(getWorkingDirectory(buildRequest));
		cmd.setDestinationPath(getPropertiesFile());
		cmd.setActivity(Messages.ACTIVITY_LABEL_TransferBuildProperties); 
		return cmd;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.teamz.internal.build.preprocess.service.AntzBuildAgentParticipant
	 * #getWorkingDirProperty(com.ibm.team.build.common.model.IBuildRequest)
	 */
	@Override
	protected IConfigurationProperty getWorkingDirProperty(
			IBuildRequest request) {
		// Supplies the workingDir property of the promotion element to the base class. It depends
		// on fBuildElement having been set in generateCmds.
		return fBuildElement
				.getConfigurationProperty("teamz.build.ant.workingDir"); //$NON-NLS-1$
	}

	/**
	 * This is invoked for the promotion build; it updates the corresponding
	 * methods on Promotion services when promotion succeeds or fails
	 * 
	 * @param resultHandle
	 *            the build result handle
	 */
	public void buildCompleted(IBuildResultHandle resultHandle) {
		// Runs after the agent finishes and always tries to emit a promotion change event. Other
		// failures are logged and rethrown as RuntimeException, which fails the build.
		String methodName = "buildCompleted";
		start(methodName);
		IBuildResult buildResult = null;
		Properties buildProperties = null;
		try {

			IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
			// Fetched with all properties because status, label, build definition and requests are
			// all read below.
			buildResult = (IBuildResult) repositoryItemService.fetchItem(
					resultHandle, IBuildResult.PROPERTIES_COMPLETE);

			// Rebuilds the properties that generateCmds published. This is null when the result
			// has no build.properties artifact, and the helpers below handle that.
			buildProperties = getBuildProperties(buildResult);

			// These two steps run before the status check, so a failed promotion still gets an
			// error comment on the summary work item and its snapshot contribution.
			updateSummaryWorkItem(buildResult, buildProperties);
			addSnapshotToResult(buildResult, buildProperties);

			if (buildResult != null) {
				debug("Build result status: " + buildResult.getStatus());
			}
			// Any status other than OK, such as WARNING or ERROR, ends here. The finally block
			// still sends the change event.
			if (!buildResult.getStatus().equals(BuildStatus.OK)) {
				return;// promotion failed and there is nothing else to do.
			}

			// delete the generated files at the very beginning of the promotion complete stage
			sendDeletedCommands(buildResult, buildProperties);
			// Work item promotion runs follow-up actions. Build promotion moves source data and
			// files to the target stream and may request the target build.
			if (isWorkItemPromotionBuild(buildProperties)) {
				runFollowUps(buildResult, buildProperties);
			} else {
				completePromotion(buildResult, buildProperties);
			}
			// publish and delete the complete promotion log at
			// the very end of promotion complete stage when promotion succeeds
			publishAndDeleteCompletePromotionLog(buildResult);
		} catch (Exception e) {
			error(methodName, e);
			throw new RuntimeException(e); // causes build to fail
		} finally {
			// create event to prompt dashboard updating
			try {
				// The result and properties may still be null if the failure happened before they
				// were loaded, so they are fetched again here.
				if (buildResult == null) {
					IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
					buildResult = (IBuildResult) repositoryItemService.fetchItem(
							resultHandle, IBuildResult.PROPERTIES_COMPLETE);
				}
				if (buildProperties == null) {
					buildProperties = getBuildProperties(buildResult);
				}
				boolean buildSuccessful = buildResult.getStatus().equals(BuildStatus.OK);
				boolean previewBuild = isPreviewPromotionBuild(buildProperties);
				IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
				IBuildDefinition promotionBuildDefinition = (IBuildDefinition) repositoryItemService
					.fetchItem(buildResult.getBuildDefinition(), IRepositoryItemService.COMPLETE);
				// Promoted work item ids are parsed only for work item promotion; otherwise null
				// is passed to the event helper.
				int[] promotedWorkItems = null;
				boolean isWorkItemPromotion = isWorkItemPromotionBuild(buildProperties);
				if(isWorkItemPromotion) {
					promotedWorkItems = PropertyParser.toWorkItemIds(buildProperties.getProperty("team.enterprise.promotion.promotedWorkItemIds")); //$NON-NLS-1$
				}
				PromotionChangeEventHelper.createPromotionChangeEvent(promotionBuildDefinition, promotedWorkItems, previewBuild, buildSuccessful, isWorkItemPromotion, buildResult, 
						(IChangeEventService)getService(IChangeEventService.class));
			} catch (Exception ex) {
				// A failure while creating the event is only logged, so it cannot hide the
				// exception already thrown from the try block.
				logger.warn("An error occurred while creating promotion change event", ex);
			}
		}
		finish(methodName);
	}

	/**
	 * Deletes the per-build files made when concurrent builds are allowed. It uses the same rules
	 * as generateCmds to decide whether those files exist at all.
	 */
	private void sendDeletedCommands(IBuildResult buildResult, Properties buildProperties) throws Exception {
		// copied from generateCmds()
		/* Check to see whether we are doing a preview build or not. */
		boolean isPreviewBuild = Boolean.parseBoolean(PromotionBuildPropertyFactory.getInstance().getBuildPropertyValue("teamz.build.dependency.previewBuild", buildProperties)); //$NON-NLS-1$
		/* Check to see whether we are doing a simulation promotion or not. */
		boolean isWorkItemPromotion = getBooleanProperty(buildProperties, "team.enterprise.promotion.workitemPromotion"); //$NON-NLS-1$
		// Matches the simulation rule in generateCmds: simulation counts only for a non-preview
		// build promotion.
		boolean isSimulation = !isPreviewBuild && !isWorkItemPromotion && getBooleanProperty(buildProperties, "team.enterprise.promotion.simulationMode"); //$NON-NLS-1$
		boolean allowConcurrentBuilds = getBooleanProperty(buildProperties, "team.enterprise.promotion.allowConcurrentBuilds"); //$NON-NLS-1$
		String promotionInfo = buildProperties.getProperty("team.enterprise.promotionInfo"); //$NON-NLS-1$
		// All conditions must hold: a real non-simulated run, concurrent builds allowed, and a
		// non-empty promotionInfo path recorded during generateCmds.
		if (!isPreviewBuild && !isSimulation && allowConcurrentBuilds && promotionInfo != null && !promotionInfo.isEmpty()) {
			String buildLabel = buildResult.getLabel();
			List<String> deletedFiles = new ArrayList<String>();
			deletedFiles.add(promotionInfo);
			// Example: promotionInfo /u/prom/info.xml gives the folder /u/prom. The other three
			// names are rebuilt from that folder and the result label, as getBuildFile and
			// createPropertiesFile built them.
			String destionationFolder = promotionInfo.substring(0, promotionInfo.lastIndexOf("/")); //$NON-NLS-1$
			String generateBuildFilePath = PromotionBuildUtil.getConcurrentFilePath(destionationFolder, buildLabel, "generatedBuild", ".xml", "/"); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
			deletedFiles.add(generateBuildFilePath);
			String properitesPath = PromotionBuildUtil.getConcurrentFilePath(destionationFolder, buildLabel, "build", ".properties", "/"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			deletedFiles.add(properitesPath);
			String promReportFilePath = PromotionBuildUtil.getConcurrentFilePath(destionationFolder, buildLabel, "promotionReport", ".xml", "/"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			deletedFiles.add(promReportFilePath);
			// delete the generated temporary files at the promotion complete stage
			BuildAgentCmdBlock cmdBlock = generateCmdsForDeleteTemparyFiles(deletedFiles);
			// Sends the delete block straight to the agent with the default file permission. A
			// null status or one more severe than INFO is only logged, so completion continues.
			BuildStatus status = BuildAgentUtils.sendCmdBlock(cmdBlock, null, getDefaultFilePermission(), buildResult, 
					(IInternalTeamBuildService) getService(IInternalTeamBuildService.class), 
					(IRepositoryItemService) getService(IRepositoryItemService.class), 
					this.getBuildLog(), logger);
			if (status == null || status.isMoreSevere(BuildStatus.INFO)) {
				logger.error(NLS.bind(Messages.PromotionBuildAgentParticipant_ERROR_CONCURRENT_DELETE_GENERATED_FILES_FAILED, deletedFiles, buildLabel));
			}
		}	
	}

	/**
	 * Reads a boolean build property. A null properties object, or a null or empty key, gives
	 * false. A missing value is read as "false", and Boolean.valueOf accepts "true" in any case.
	 */
	private boolean getBooleanProperty(Properties buildProperties, String property) {
		boolean result = false;
		if (buildProperties != null && property != null && !property.isEmpty()) {
			Object resultObj = buildProperties.getProperty(property);
			result = Boolean.valueOf((String) (resultObj != null ? resultObj : "false")); //$NON-NLS-1$
			return result;
		}
		return result;
	}

	private String getDefaultFilePermission() {
		// An invalid configured permission is replaced with an empty string. A null or blank value
		// passes validPermission and is returned unchanged.
		String permission = getStringConfigProperty(DEFAULT_FILE_PERMISSION_PROPERTY);
		if (!validPermission(permission)) {
			permission = ""; //$NON-NLS-1$
		}
		return permission;
	}

	/**
	 * Null or blank counts as valid. Otherwise the text is parsed in base 8: "755" gives 493 and
	 * "-1" gives -1, both accepted, while "10000" gives 4096, which is out of range, and "9" fails
	 * to parse.
	 */
	private boolean validPermission(String permission) {
		if (permission == null || (permission != null && permission.trim().length() == 0)) {
			return true;
		}
		try {
			int value = Integer.parseInt(permission, 8);
			if (value == -1 || (value >= 0 && value <= 4095)) {
				return true;
			}

		} catch (NumberFormatException e) {
		}
		// Invalid values are only reported at debug level before false is returned.
		getLog().debug(NLS.bind("Invalid {0} setting {1}", DEFAULT_FILE_PERMISSION_PROPERTY, permission)); //$NON-NLS-1$
		return false;
	}

	private BuildAgentCmdBlock generateCmdsForDeleteTemparyFiles(List<String> tempFiles) {
		BuildAgentCmdBlock cmdBlock = null;
		// Returns null for a null or empty list; otherwise one block with one command per file.
		if (tempFiles != null && !tempFiles.isEmpty()) {
			cmdBlock = new BuildAgentCmdBlock(BFACmdBlockType.EXECCOMMANDS, true);
			for (String tempFile : tempFiles) {
				// Each file becomes rm -f 'path' with embedded quotes escaped. rm -f does not fail
				// on a missing file, so files never created do not make the block fail.
				cmdBlock.addCmdLine(new StringBuilder("rm -f '").append(quoteForShell(tempFile)).append("'").toString()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			cmdBlock.setWorkingDir("${HOME}"); //$NON-NLS-1$
			return cmdBlock;
		}
		return cmdBlock;
	}

	/**
	 * Does nothing without properties or a recorded summary work item. A build with ERROR status
	 * gets a comment; any other status gets links to the target build maps.
	 */
	private void updateSummaryWorkItem(IBuildResult buildResult, Properties buildProperties) {
		if (buildProperties == null) {
			return;
		}
		String summaryWorkItemUUID = buildProperties.getProperty("team.enterprise.promotion.summaryWorkItem"); //$NON-NLS-1$
		if (summaryWorkItemUUID == null) {
			return;
		}
		IWorkItemHandle wiHandle = (IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(UUID.valueOf(summaryWorkItemUUID), null);
		
		if(buildResult.getStatus().equals(BuildStatus.ERROR)) {
			updateSummaryWorkItemWithErrorComment(wiHandle, buildResult, buildProperties);
		} else {
			udpateSummaryWorkItemWithTargetBuildMaps(wiHandle, buildResult);
		}
	}

	private void updateSummaryWorkItemWithErrorComment(IWorkItemHandle summaryWorkItemHandle, IBuildResult promotionBuildResult, Properties buildProperties) {
		IWorkItemServer workItemService = (IWorkItemServer) getService(IWorkItemServer.class);
		try {
			// The work item is resolved with its full profile, and the comment text wraps an HTML
			// link to this promotion result.
			IWorkItem summaryWorkItem = (IWorkItem) workItemService.getAuditableCommon().resolveAuditable(summaryWorkItemHandle, IWorkItem.FULL_PROFILE, null);
			String commentString = NLS.bind(Messages.PROMOTION_BUILD_ERROR_OCCURRED, getBuildResultHTML(promotionBuildResult, buildProperties));
			saveWorkItemComment(summaryWorkItem, commentString, workItemService, promotionBuildResult, buildProperties);
		} catch (TeamRepositoryException e) {
			// Failures are written to the completion log, not thrown, so buildCompleted carries
			// on.
			this.printErrorToCompletePromotionLog(promotionBuildResult, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Example: buildDefinitionId "prom.def" and label "L1" give <a href="<result URI>">prom.def
	 * L1</a>. Without a URI the plain text "prom.def L1" is returned, and a missing id gives "
	 * L1".
	 */
	private String getBuildResultHTML(IBuildResult promotionBuildResult, Properties buildProperties) {
		URI buildResultURI = getAbsoluteURI(promotionBuildResult);
		String buildDefId = buildProperties.getProperty("buildDefinitionId"); //$NON-NLS-1$
		if (buildDefId == null) buildDefId = "";
		String label = buildDefId + " " + promotionBuildResult.getLabel();
		if (buildResultURI == null) {
			return label;	
		}
		
		StringBuilder buffer = new StringBuilder();
		buffer.append("<a href=\"")
			  .append(buildResultURI)
			  .append("\">")
			  .append(label)
			  .append("</a>");

		return buffer.toString();
	}
	
	
	/**
	 * Builds the result's absolute URI from the public repository URL. Any exception in building
	 * it gives null, which getBuildResultHTML turns into a plain label.
	 */
	public URI getAbsoluteURI(IItemHandle buildItemHandle) {
		ValidationHelper.validateNotNull("buildItemHandle", buildItemHandle);
		try {

			Location location = Location.itemLocation(buildItemHandle, getPublicRepositoryURL());
			return location.toAbsoluteUri();

		} catch (Exception e) {

			return null;
		}
	}
	
	private void saveWorkItemComment(final IWorkItem workItem, final String commentString, final IWorkItemServer workItemService, IBuildResult buildResult, Properties buildProperties) {
		try {
			
			// create the comment in the context of the build initiator
            IBuildRequestHandle reqHandle = (IBuildRequestHandle) (buildResult.getBuildRequests().get(0));
            IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
			IBuildRequest req = (IBuildRequest) repositoryItemService.fetchItem(reqHandle, new String[]{IBuildRequest.PROPERTY_INITIATING_CONTRIBUTOR});
			final IContributorHandle contributorHandle = getInitiatingContributorHandle(req, buildProperties);
			final IImpersonationService impersonationService = (IImpersonationService) getService(IImpersonationService.class);
			try {
				impersonationService.runAs(contributorHandle, 
						new IImpersonationService.ImpersonationRunnable(){
				   public void run() throws Exception {
				   	   // The comment is added to a working copy and saved within the impersonated
				   	   // call. The author comes from getAuthenticatedContributor() as seen inside
				   	   // that call.
				   	   IWorkItem workingCopy = (IWorkItem) workItem.getWorkingCopy();
					   IComment comment = workingCopy.getComments().createComment(getAuthenticatedContributor(), XMLString.createFromXMLText(commentString));
					   workingCopy.getComments().append(comment);
					   workItemService.saveWorkItem2(workingCopy, null, null);
				   }
			    });
			}catch (ExecutionException e) {
				// Execution failures of the impersonated call are wrapped in PromotionException. A
				// TeamRepositoryException from the request or contributor lookup is swallowed, so
				// the comment is silently skipped.
				throw new PromotionException(e);
			}
		} catch (TeamRepositoryException e) {
			//do nothing
		}
	}
	
	private void udpateSummaryWorkItemWithTargetBuildMaps(IWorkItemHandle summaryWorkItemHandle, IBuildResult promotionBuildResult) {
		try {
			String[] contributionIds = {IBuildResultContribution.LINK_EXTENDED_CONTRIBUTION_ID};
			ITeamBuildService teamBuildService = (ITeamBuildService) getService(ITeamBuildService.class);
			// Reads the link contributions of the promotion result. Each holds a URL to a build
			// map and a label; with none, nothing is linked.
			IBuildResultContribution[] links = teamBuildService.getBuildResultContributions(promotionBuildResult, contributionIds);
			if (links.length > 0) {
				ILinkService linkService = (ILinkService) getService(ILinkService.class);
                ILinkServiceLibrary library = (ILinkServiceLibrary) linkService.getServiceLibrary(ILinkServiceLibrary.class);
                IReferenceFactory referenceFactory = library.referenceFactory();
                IItemReference summaryReference = referenceFactory.createReferenceToItem(summaryWorkItemHandle);
                // References are collected in a HashSet, so those equal under IReference.equals
                // produce a single link.
                Set<IReference> references = new HashSet<IReference>();
                for (IBuildResultContribution link : links) {
                	 String url = (String)link.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL);
					 String label = link.getLabel();
                    IURIReference buildMapReference = referenceFactory.createReferenceFromURI(new URI(url), label);
                    references.add(buildMapReference);
                }
				List<ILink> linksToCreate = new ArrayList<ILink>();
				for (IReference reference : references) {
					// Each link goes from the summary work item to one build map reference, using
					// the promotedBuildMaps link type. All links are saved in one saveLinks call.
					ILink link = library.createLink("com.ibm.team.enterprise.promotion.linktype.promotedBuildMaps", summaryReference, reference); //$NON-NLS-1$
					linksToCreate.add(link);				
				}
				library.saveLinks(linksToCreate);
			}
		} catch (Exception e) {
			// Any failure, including a malformed URL in URI creation, is written to the completion
			// log and not rethrown.
			this.printErrorToCompletePromotionLog(promotionBuildResult, e.getLocalizedMessage(), e);
		}	
	}

	/**
	 * Returns the initiating contributor for the given build request,
	 * taking into account the ADMIN user
	 * 
	 * @param buildRequest
	 * @param buildProperties
	 * @return the initiating contributor for the given build request
	 * @throws TeamRepositoryException
	 */
	private IContributorHandle getInitiatingContributorHandle(IBuildRequest buildRequest, Properties buildProperties) 
	throws TeamRepositoryException {
		// The result is cached in fInitiatingContributorHandle for this participant instance.
		// After the first call the arguments are ignored and the cached handle is returned.
		if (fInitiatingContributorHandle == null) {
			fInitiatingContributorHandle = buildRequest.getInitiatingContributor();
			IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
			IContributor contributor = (IContributor) repositoryItemService.fetchItem(fInitiatingContributorHandle, new String[] {IContributor.USERID_PROPERTY});
			// When the initiating contributor is the ADMIN user, override it
			// with the promotionUserId
			if (contributor.getUserId().equals("ADMIN")) { //$NON-NLS-1$
				String promotionUserId = buildProperties.getProperty("team.enterprise.promotion.promotionUserId"); //$NON-NLS-1$
				if ((promotionUserId != null) && (!promotionUserId.trim().equals(""))) { //$NON-NLS-1$
					IContributorService contributorService = (IContributorService) getService(IContributorService.class);
					fInitiatingContributorHandle = contributorService.fetchContributorByUserId(promotionUserId);
					if (fInitiatingContributorHandle == null) {
						throw new TeamRepositoryException(NLS.bind(Messages.PromotionBuildAgentParticipant_BAD_USER_ID, promotionUserId));
					}
				}
			}
		}
		return fInitiatingContributorHandle;
	}

	/**
	 * This method contains promotion complete implementation and is called when
	 * the promotion build is complete. It promotes the source code data and the
	 * source files of the selected components from the source stream to the
	 * target stream, then requests the target build unless it is suppressed.
	 * 
	 * @param buildResult
	 *            the build result artifact for the current promotion build
	 * @param buildProperties
	 */
	private void completePromotion(IBuildResult buildResult, Properties buildProperties) {
		// Errors of type TeamRepositoryException from either step are caught at the end, written
		// to the completion log, and turn the result status to ERROR.
		String methodName = "completePromotion";
		start(methodName);
		// Preview promotion builds do not complete the promotion
		try {
			// A preview promotion returns here, before any stream change or target build request.
			if (isPreviewPromotionBuild(buildProperties)) {
				debug("This is preview promotion build");
				return;
			}
			IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
			// Only the first build request is used. Its definition instance gives the component
			// list and its initiating contributor drives the impersonation below.
			IBuildRequestHandle reqHandle = (IBuildRequestHandle) (buildResult.getBuildRequests().get(0));
			IBuildRequest req = (IBuildRequest) repositoryItemService.fetchItem(
					reqHandle,
					new String[] {
							IBuildRequest.PROPERTY_INITIATING_CONTRIBUTOR,
							IBuildRequest.PROPERTY_BUILD_DEFINITION_INSTANCE });
			// get the component list string
			IBuildDefinitionInstance buildDefInstance = req
					.getBuildDefinitionInstance();
			String componentList = "";
			// try to get it from build property first to get the user-specified
			// components for promotion for partial promotion builds
			IBuildProperty property = buildDefInstance
					.getProperty("team.enterprise.promotion.componentList"); //$NON-NLS-1$
			if (property != null) {
				componentList = property.getValue();
			} else {
				// try to get it from general build configuration
				componentList = PromotionBuildPropertyFactory.getInstance()
						.getConfigurationPropertyValue(
								"team.enterprise.promotion.componentList", //$NON-NLS-1$
								"com.ibm.team.enterprise.promotion.build", //$NON-NLS-1$
								buildDefInstance);
			}

			// get the component list from the componentListString
			List<String> componentUUIDs = new ArrayList<String>();

			// Each encoded entry yields one component UUID. An empty or null list leaves
			// componentUUIDs empty, which skips step 1 but still allows step 2.
			if (componentList != null && !componentList.equals("")) {
				List<IComponentListProperty> propertyList = ComponentListPropertyParser
						.getInstance().decodeString(componentList);
				for (IComponentListProperty componentListProperty : propertyList) {
					String uuid = componentListProperty.getComponentUUID();
					componentUUIDs.add(uuid);
				}
			}
			debug("Number of components to be promoted: " + componentUUIDs.size());
			logComponentList(buildResult, Messages.PromoteLog_ComponentListInfo,
					componentUUIDs);

			// Get the target build definition
			IBuildDefinition targetBuildDefinition = getTargetBuildDefinition(buildResult);

			// The source result is found through the sourceBuildResult UUID stored in this build's
			// published build.properties.
			IBuildResult sourceBuildResult = getSourceBuildResult(buildResult);

			// step 1: promoting source code data to target stream
			if (componentUUIDs.size() > 0) {
				final IBuildDefinition sourceBuildResultBuildDef = (IBuildDefinition) repositoryItemService
						.fetchItem(sourceBuildResult.getBuildDefinition(),
								new String[] { IBuildDefinition.PROPERTY_ID,
										IBuildDefinition.PROPERTY_PROPERTIES });

				logBuildDefinition(buildResult,
						Messages.PromoteLog_SourceBuildDefinitionInfo,
						sourceBuildResultBuildDef);
				logBuildResult(buildResult, Messages.PromoteLog_SourceBuildResultInfo,
						sourceBuildResult);
				logBuildDefinition(buildResult,
						Messages.PromoteLog_TargetBuildDefinitionInfo,
						targetBuildDefinition);

				// Both workspaces come from the teamz.scm.workspaceUUID build property of each
				// definition; getBuildWorkspace returns null when it is missing.
				final IWorkspaceHandle sourceBuildWorkspace = getBuildWorkspace(sourceBuildResultBuildDef);
				final IWorkspaceHandle targetBuildWorkspace = getBuildWorkspace(targetBuildDefinition);

				logWorkspace(buildResult, Messages.PromoteLog_SourceStreamInfo,
						sourceBuildWorkspace);
				logWorkspace(buildResult, Messages.PromoteLog_TargetStreamInfo,
						targetBuildWorkspace);

				final IWorkspaceHandle sourceStreamHandle = Utils
						.getWorkspaceStream(
								sourceBuildWorkspace,
								(IRepositoryItemService) getService(IRepositoryItemService.class));
				final IWorkspaceHandle targetStreamHandle = Utils
						.getWorkspaceStream(
								targetBuildWorkspace,
								(IRepositoryItemService) getService(IRepositoryItemService.class));

				// If the source and target streams are equivalent, skip the
				// source code data promotion and the source code promotion
				// steps
				if (!sourceStreamHandle.sameItemId(targetStreamHandle)) {
					// Get snapshot from source build result
					IBuildResultContribution[] contributions = ((ITeamBuildService) getService(ITeamBuildService.class))
							.getBuildResultContributions(sourceBuildResult,
									new String[] { "buildSnapshot" }); //$NON-NLS-1$
					// The snapshot is the first buildSnapshot contribution of the source build
					// result. Without one, the promotion fails with ContainNoSnapshot below.
					IBaselineSetHandle snapShotHandle = null;
					if (contributions.length > 0) {
						snapShotHandle = (IBaselineSetHandle) contributions[0]
								.getExtendedContribution();

						// Get the list of baselines from the build snapshot
						IBaselineSet baselineSet = (IBaselineSet) repositoryItemService
								.fetchItem(
										snapShotHandle,
										new String[] { IBaselineSet.BASELINES_PROPERTY });

						// Keeps only baselines of selected components. Example: a snapshot with
						// baselines for components A, B and C and a selection of A and C removes
						// B's baseline.
						List<IBaselineHandle> baselineHandles = baselineSet
								.getBaselines();
						// use the list of baseline to filter out the ones that
						// are not by user's selected component list
						List<IBaselineHandle> handlesToRemove = new ArrayList<IBaselineHandle>();
						for (Iterator<IBaselineHandle> it = baselineHandles.iterator(); it.hasNext();) {
							IBaselineHandle handle = (IBaselineHandle) it.next();
							IBaseline b = (IBaseline) repositoryItemService
									.fetchItem(
											handle,
											new String[] { IBaseline.COMPONENT_PROPERTY });
							IComponentHandle ch = b.getComponent();

							String uuid = ch.getItemId().getUuidValue();
							boolean selected = false;
							for (String selectedUUID : componentUUIDs) {
								if (uuid.equals(selectedUUID)) {
									selected = true;
									break;
								}
							}
							if (!selected) {
								handlesToRemove.add(handle);
							}
						}
						// Works on a copy, so the list returned by the fetched snapshot is left
						// unchanged.
						List<IBaselineHandle> selectedBaselineHandles = new ArrayList<IBaselineHandle>(
								baselineHandles);
						for (IBaselineHandle h : handlesToRemove) {
							selectedBaselineHandles.remove(h);
						}

						// These handles are final so they can be used by the
						// anonymous inner class
						final List<IBaselineHandle> finalSelectedBaselineHandles = selectedBaselineHandles;
						final IBuildResult finalBuildResult = buildResult;

						try {

							// Promote source code data from source to target
							// stream
							this.debug("Promote source code data");
							printMsgToCompletePromotionLog(finalBuildResult, Messages.PromoteLog_PromotingSourceCodeData);
							// Source code data is promoted first, for the selected baselines only.
							// The returned report text is written to the completion log after the
							// PromoteLog_SourceCodeData line.
							String promoteMetadataReport = ((IPromotionService) getService(IPromotionService.class)).promoteSourceCodeData(sourceBuildResult, sourceStreamHandle, targetStreamHandle, (IBaselineHandle[]) finalSelectedBaselineHandles.toArray(new IBaselineHandle[finalSelectedBaselineHandles.size()]));
							printMsgToCompletePromotionLog(finalBuildResult, Messages.PromoteLog_SourceCodeDataPromotion);
							printMsgToCompletePromotionLog(finalBuildResult, promoteMetadataReport);
							this.debug("Finish promoting source code data");
						} catch (TeamRepositoryException e) {
							this.error(methodName, e);
							printErrorToCompletePromotionLog(finalBuildResult, Messages.PromoteError_SourceCodeData, e);
							// Rethrowing sends the error to the outer catch, which marks the
							// promotion result as ERROR and skips the file promotion and target
							// build.
							throw e;
						}
						try {
							// Promote source code from source to target stream
							this.debug("Promote source files");
							printMsgToCompletePromotionLog(finalBuildResult, Messages.PromoteLog_PromotingSourceCode);
							final IContributorHandle contributorHandle = getInitiatingContributorHandle(req, buildProperties);
							final IImpersonationService impersonationService = (IImpersonationService) getService(IImpersonationService.class);
							// The promotion definition handle is found by id from the request's
							// definition instance and passed to updateTargetStream2.
							final IBuildDefinitionHandle promotionDefHandle = (IBuildDefinitionHandle) ((ITeamBuildService) getService(ITeamBuildService.class))
									.getBuildDefinition(buildDefInstance.getBuildDefinitionId()).getItemHandle();
							final IBuildResult finalBuildResultTwo = buildResult;
							final Properties finalBuildProperties = buildProperties;
							try {
								// The thread cache is set up and the promotion context flag set
								// before the impersonated update. The finally block resets the
								// flag even when the update fails.
								EnterpriseThreadCache.init();
								DeliveryContext.setInPromotionContext();
								impersonationService.runAs(contributorHandle,
										new IImpersonationService.ImpersonationRunnable() {
										public void run() throws Exception {
											IPromotionService promotionService = (IPromotionService) getService(IPromotionService.class);
											// The target stream update and the snapshot note on
											// the summary work item both run as the initiating
											// contributor, in that order.
											promotionService.updateTargetStream2(targetStreamHandle, promotionDefHandle, finalBuildResultTwo, (IBaselineHandle[]) finalSelectedBaselineHandles.toArray(new IBaselineHandle[finalSelectedBaselineHandles.size()]));
										
											// Add promoted snapshot to summary WI and complete promotion log (preview log)
											addSnapshotToSummaryWorkItemAndLog(finalBuildResultTwo, finalBuildProperties);
										}
								});
							} catch (ExecutionException e) {
								this.error(methodName, e);
								// Failures inside the impersonated call arrive as
								// ExecutionException and are wrapped in PromotionException.
								throw new PromotionException(e);
							} finally {
								DeliveryContext.setOutOfPromotionContext();
							}
							this.debug("Finish promoting source files");
						} catch (TeamRepositoryException e) {
							this.error(methodName, e);
							printErrorToCompletePromotionLog(buildResult, Messages.PromoteError_SourceCode, e);
							throw e;
						}
					} else { // There's no snapshot in the result; something has gone wrong
						// A source result without a snapshot cannot be promoted, so the source
						// label is reported and the outer catch marks the promotion as failed.
						throw new TeamRepositoryException(Messages.bind(
								Messages.PromoteError_ContainNoSnapshot,
								sourceBuildResult.getLabel()));
					}
				} else {
					// When source and target resolve to the same stream, both promotion steps are
					// skipped with a warning, and the target build may still be requested.
					printMsgToCompletePromotionLog(buildResult, Messages.PromoteLog_WARNING_TargetSourceStreamsEquivalent);
				}
			}

			// step 2: requesting target build
			boolean suppressTargetBuild = isSuppressingTargetBuild(buildProperties);
			// The target build is requested unless suppressTargetBuild is "true". The original
			// component list string is passed along, not the parsed UUIDs.
			if (!suppressTargetBuild) {
				printMsgToCompletePromotionLog(buildResult, Messages.PromoteLog_RequestingTargetBuild);
				requestBuild(buildResult, buildProperties, targetBuildDefinition, componentList, sourceBuildResult);
			} else {
				// Skip the target build request
				printMsgToCompletePromotionLog(buildResult, Messages.PromoteLog_SuppressingTargetBuild);
			}
		} catch (TeamRepositoryException e) {
			printErrorToCompletePromotionLog(buildResult, e.getLocalizedMessage(), e);
			// The ERROR status is saved on a working copy without process checks. A failure to
			// save is only logged.
			IBuildResult wc = (IBuildResult) buildResult.getWorkingCopy();
			wc.setStatus(BuildStatus.ERROR);
			try {
				((IInternalTeamBuildService) getService(IInternalTeamBuildService.class)).saveWithoutProcess(wc);
			} catch (Exception ex) {
				getLog().error(ex);
			}
		}
		finish(methodName);
	}

	/**
	 * Continue promotion build by updating summary work item and complete
	 * promotion log
	 * 
	 * @param buildResult
	 *            the build result
	 * @param buildProperties
	 *            the build properties
	 */
	private void addSnapshotToSummaryWorkItemAndLog(final IBuildResult buildResult,
			Properties buildProperties) {
		// Appends the name of the promoted snapshot to the completion log and to the summary work
		// item description. Every missing piece ends the method quietly, and repository errors are
		// only logged.
		String methodName = "addSnapshotToSummaryWorkItemAndLog";
		start(methodName);
		try {
			// Get snapshot
			ITeamBuildService teamBuildService = (IInternalTeamBuildService) getService(IInternalTeamBuildService.class);
			IBuildResultContribution[] contributions = teamBuildService
					.getBuildResultContributions(buildResult,
							new String[] { "buildSnapshot" }); //$NON-NLS-1$
			if (contributions == null || contributions.length == 0) {
				return;
			}
			// Only the first buildSnapshot contribution is read, and only if it really holds a
			// snapshot handle.
			IItemHandle snapshotHandle = contributions[0].getExtendedContribution();
			if (! (snapshotHandle instanceof IBaselineSetHandle)){
				return;
			}
			IBaselineSet snapshot = (IBaselineSet) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(snapshotHandle, new String[] {IBaselineSet.NAME_PROPERTY});
			if (snapshot == null) {
				return;
			}
			String message = NLS.bind(Messages.WorkItemReport_SNAPSHOT, snapshot.getName());
			// The message reaches the completion log before the summary work item checks, so it is
			// logged even when no summary work item exists.
			printMsgToCompletePromotionLog(buildResult, message);
			if (buildProperties==null) {
				return;
			}
			String summaryWorkItemUUID = buildProperties
					.getProperty("team.enterprise.promotion.summaryWorkItem"); //$NON-NLS-1$
			if (summaryWorkItemUUID == null) {
				return;
			}

			// Find summary work item
			IWorkItemServer workItemService = (IWorkItemServer) getService(IWorkItemServer.class);
			IWorkItemHandle wiHandle = (IWorkItemHandle) IWorkItem.ITEM_TYPE
					.createItemHandle(UUID.valueOf(summaryWorkItemUUID), null);
			IWorkItem wi = (IWorkItem) workItemService.getAuditableCommon()
					.resolveAuditable(wiHandle, IWorkItem.FULL_PROFILE, null);
			if (wi == null) {
				return;
			}

			IWorkItem workingCopy = (IWorkItem) wi.getWorkingCopy();
			XMLString xmlString = workingCopy.getHTMLDescription();
			// The message is added as plain text plus a newline at the end of the existing HTML
			// description, then saved through a working copy.
			xmlString = xmlString.concat(XMLString.createFromPlainText(message+"\n"));
			workingCopy.setHTMLDescription(xmlString);

			workItemService.saveWorkItem2(workingCopy, null, null);
		} catch (TeamRepositoryException e) {
			this.error(methodName, e);
		} finally {
			finish(methodName);
		}
	}

	/**
	 * Requests the target build with the target definition's properties plus promotion data. A
	 * null definition does nothing, and any exception is rethrown as TeamRepositoryException with
	 * only its message.
	 */
	private void requestBuild(IBuildResult promotionBuildResult, Properties properties, IBuildDefinition buildDef, String componentList, IBuildResult sourceBuildResult) throws TeamRepositoryException {
		try {
			if (buildDef != null) {
				List<IBuildProperty> buildProps = buildDef.getProperties();
				List<IBuildProperty> requestProps = new ArrayList<IBuildProperty>(buildProps.size());
				for (IBuildProperty buildProp : buildProps) {
					requestProps.add(buildProp);
				}
				IBuildProperty promoProp = BuildItemFactory.createBuildProperty();
				// The property name is resolved against the target definition, and its value is
				// the component list string of this promotion.
				String propName = DependencyBuildPropertyFactory.getInstance().resolvePropertyId("teamz.build.dependency.promotionBuild", buildDef); //$NON-NLS-1$
				promoProp.setName(propName);
				promoProp.setValue(componentList);
				requestProps.add(promoProp);
				
				boolean skipFullAnalysis = Boolean.parseBoolean(properties.getProperty("team.enterprise.promotion.component.skipFullAnalysisTargetBuild")); //$NON-NLS-1$
				// With skipFullAnalysisTargetBuild set, two extra properties tell the target build
				// to skip full analysis and name the source result by UUID, so sourceBuildResult
				// must not be null on this path.
				if (skipFullAnalysis) {
					IBuildProperty skipFullAnalysisProperty = BuildItemFactory.createBuildProperty();
					skipFullAnalysisProperty.setName("team.enterprise.build.skipFullAnalysisAfterPromotion"); //$NON-NLS-1$
					skipFullAnalysisProperty.setValue("true");
					requestProps.add(skipFullAnalysisProperty);
					
					IBuildProperty sourceBuildResultProperty = BuildItemFactory.createBuildProperty();
					sourceBuildResultProperty.setName("team.enterprise.build.sourcePromotionBuildResult"); //$NON-NLS-1$
					sourceBuildResultProperty.setValue(sourceBuildResult.getItemId().getUuidValue());
					requestProps.add(sourceBuildResultProperty); 
				}
				
				IBuildRequestParams params = BuildItemFactory.createBuildRequestParams();
				params.setBuildDefinition(buildDef);
				params.getNewOrModifiedBuildProperties().addAll(requestProps);
				// Duplicate requests are allowed, so a pending build of the same definition does
				// not block this request; the build is not personal.
				params.setAllowDuplicateRequests(true);
				params.setPersonalBuild(false);
				IBuildRequest targetBuildRequest = ((IInternalTeamBuildRequestService) getService(IInternalTeamBuildRequestService.class)).requestBuildWithoutProcess(params);
				// On success the new target result is logged. A null request is logged as failed
				// and sets the promotion result to WARNING with ignoreWarnings off.
				if (targetBuildRequest != null) {
					IBuildResultHandle buildResultHandle = targetBuildRequest.getBuildResult();
					IBuildResult buildResult = (IBuildResult) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(buildResultHandle, IBuildResult.PROPERTIES_COMPLETE);
					logBuildResult(promotionBuildResult, Messages.PromoteLog_TargetBuildResultInfo,	buildResult);
				} else {
					printMsgToCompletePromotionLog(promotionBuildResult, "     " + 
							Messages.bind(Messages.PromoteLog_TargetBuildRequest_Failed, buildDef.getId()));
					IBuildResult promoteResultWC = (IBuildResult) promotionBuildResult.getWorkingCopy();
					promoteResultWC.setIgnoreWarnings(false);
					promoteResultWC.setStatus(BuildStatus.WARNING);
					try {
						((IInternalTeamBuildService) getService(IInternalTeamBuildService.class)).saveWithoutProcess(promoteResultWC);
					} catch (Exception ex) {
						getLog().error(ex);
					}
				}
			}
		} catch (Exception e) {
			throw new TeamRepositoryException(e.getLocalizedMessage());
		}
	}

	/**
	 * Writes the heading and then label, status and URL lines, each indented by five spaces, to
	 * the completion log.
	 */
	private void logBuildResult(IBuildResult promotionBuildResult,
			String messageLabel, IBuildResult buildResult) {
		
		printMsgToCompletePromotionLog(promotionBuildResult, messageLabel);
		printMsgToCompletePromotionLog(promotionBuildResult, "     " + 
				Messages.bind(Messages.PromoteLog_Label, buildResult.getLabel()));
		printMsgToCompletePromotionLog(promotionBuildResult, "     " +  
				Messages.bind(Messages.PromoteLog_Status,
				buildResult.getStatus().toString()));
		printMsgToCompletePromotionLog(promotionBuildResult, "     " + 
				Messages.bind(Messages.PromoteLog_URL, getBuildResultURL(buildResult)));
	}

	protected void logBuildDefinition(IBuildResult promotionBuildResult,
			String messageLabel, IBuildDefinition buildDefinition) {
		printMsgToCompletePromotionLog(promotionBuildResult, messageLabel);
		printMsgToCompletePromotionLog(promotionBuildResult, "     " + 
				Messages.bind(Messages.PromoteLog_ID, buildDefinition.getId()));
	}
	
	private void logComponentList(IBuildResult promotionBuildResult, String messageLabel,
			List<String> componentUUIDs) throws TeamRepositoryException {
		printMsgToCompletePromotionLog(promotionBuildResult, messageLabel);
		
		IRepositoryItemService repositoryItemService = 
			(IRepositoryItemService) getService(IRepositoryItemService.class);
		// One line per selected component, showing its fetched name followed by its UUID. Each
		// UUID costs one repository fetch.
		for (String c : componentUUIDs) {
			IComponentHandle componentHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(c), null);
			IComponent comp = (IComponent) repositoryItemService.fetchItem(componentHandle, new String[] {IComponent.NAME_PROPERTY});
			printMsgToCompletePromotionLog(promotionBuildResult, "     " + 
					Messages.bind(Messages.PromoteLog_Name, comp.getName() + "  " + 
					Messages.bind(Messages.PromoteLog_ID, comp.getItemId().getUuidValue())));
		}
	}
	
	protected void logWorkspace(IBuildResult promotionBuildResult, 
			String messageLabel, IWorkspaceHandle workspaceHandle) {
		printMsgToCompletePromotionLog(promotionBuildResult, messageLabel);
		
		// Shows the name only when a full workspace item was passed; a bare handle shows its item
		// id instead.
		if (workspaceHandle instanceof IWorkspace) {
			IWorkspace workspace = (IWorkspace) workspaceHandle;
			printMsgToCompletePromotionLog(promotionBuildResult, "     " + 
					Messages.bind(Messages.PromoteLog_Name, workspace.getName()));
		} else {
			printMsgToCompletePromotionLog(promotionBuildResult, "     " + 
					Messages.bind(Messages.PromoteLog_ID, workspaceHandle.getItemId().toString()));
		}
	}
	
	/**
	 * No separator is inserted, so the request repository URL must end with "/". For example, base
	 * R and UUID U give R + "resource/itemOid/com.ibm.team.build.BuildResult/" + U.
	 */
	private String getBuildResultURL(IBuildResult buildResult) {
		return new StringBuilder()
				.append(this.getRequestRepositoryURL())
				.append("resource/itemOid/com.ibm.team.build.BuildResult/")
				.append(buildResult.getItemId().getUuidValue())
				.toString();
	}

	private IBuildDefinition getTargetBuildDefinition(IBuildResult buildResult)
			throws TeamRepositoryException {
		IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		// The promotion definition of this result is fetched with its configuration elements, the
		// promotion element id is resolved, and the targetDefinition property is read from it as a
		// UUID.
		IBuildDefinition promotionBuildDefinition = (IBuildDefinition) repositoryItemService
				.fetchItem(buildResult.getBuildDefinition(),
						new String[] { IBuildDefinition.PROPERTY_CONFIGURATION_ELEMENTS });
		String elementId = PromotionBuildPropertyFactory.getInstance()
				.resolvePropertyId(
						"com.ibm.team.enterprise.promotion.build", //$NON-NLS-1$
						promotionBuildDefinition);
		String buildDefinitionUUID = PromotionBuildPropertyFactory.getInstance()
				.getConfigurationPropertyValue(
						"team.enterprise.promotion.targetDefinition", //$NON-NLS-1$
						elementId, promotionBuildDefinition);
		IBuildDefinitionHandle buildDefinitionHandle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE
				.createItemHandle(UUID.valueOf(buildDefinitionUUID), null);

		// The id, properties and configuration elements are fetched because requestBuild copies
		// the properties and resolves a property id against the definition.
		IBuildDefinition buildDefinition = (IBuildDefinition) repositoryItemService
				.fetchItem(
						buildDefinitionHandle,
						new String[] { IBuildDefinition.PROPERTY_ID,
								IBuildDefinition.PROPERTY_PROPERTIES,
								IBuildDefinition.PROPERTY_CONFIGURATION_ELEMENTS, });
		return buildDefinition;
	}

	private IBuildResult getSourceBuildResult(IBuildResult buildResult)
			throws TeamRepositoryException {
		// get the source build properties from the
		// build file this is stored as a build result
		// contribution
		Map<String, String> buildProperties = new HashMap<String, String>();
		// get contribution list
		ITeamBuildService teamBuildService = (ITeamBuildService) getService(ITeamBuildService.class);
		// Looks for artifact contributions of the promotion result. The contribution whose file
		// name equals BUILD_PROPERTIES is the properties file published by createPropertiesFile.
		IBuildResultContribution[] contributions = teamBuildService
				.getBuildResultContributions(
						buildResult,
						new String[] { IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID });

		contributions = ((ITeamBuildService) getService(ITeamBuildService.class))
				.getBuildResultContributions(
						buildResult,
						new String[] { IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID });

		if (contributions.length > 0) {
			for (IBuildResultContribution contribution : contributions) {
				String fileName = (String) contribution
						.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
				if (fileName.equals(BUILD_PROPERTIES)) {
					IContent content = (IContent) contribution
							.getExtendedContributionData();
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream(
							8192); // 8k buffer
					IContentService contentService = (IContentService) getService(IContentService.class);
					contentService.retrieveContent(content, outputStream);
					// Content is decoded with its stored encoding, or UTF-8 when none is recorded,
					// and then re-encoded with getBytes() for Properties.load.
					String encoding = content.getCharacterEncoding();
					if (null == encoding) {
						// When no character encoding specified, use UTF-8.
						encoding = "UTF-8";
					}
					String buildPropertiesContent = "";
					try {
						buildPropertiesContent = outputStream.toString(encoding);
						if (!buildPropertiesContent.equals("")) {

							try {
								Properties p = new Properties();
								p.load(new ByteArrayInputStream(
										buildPropertiesContent.getBytes()));
								Enumeration e = p.propertyNames();
								while (e.hasMoreElements()) {
									String key = (String) e.nextElement();
									String value = p.getProperty(key);
									buildProperties.put(key, value);
								}
							} catch (Exception e) {
								// A parse failure is only printed, leaving the map empty. The loop
								// stops at the first matching contribution whatever the outcome.
								e.printStackTrace();
							}
						}
						break;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		}
		// The UUID saved under sourceBuildResult by generateCmds identifies the source build
		// result, which is fetched with all its properties.
		String sourceBuildResultUUID = buildProperties
				.get("team.enterprise.promotion.sourceBuildResult"); //$NON-NLS-1$
		IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE
				.createItemHandle(UUID.valueOf(sourceBuildResultUUID), null);
		IBuildResult sourceBuildResult = (IBuildResult) ((IRepositoryItemService) getService(IRepositoryItemService.class))
				.fetchItem(buildResultHandle, IBuildResult.PROPERTIES_COMPLETE);
		return sourceBuildResult;
	}

	private IWorkspaceHandle getBuildWorkspace(IBuildDefinition buildDefinition) {

		String workspaceUUID = DependencyBuildPropertyFactory.getInstance()
				.getBuildPropertyValue(
						"teamz.scm.workspaceUUID", //$NON-NLS-1$
						buildDefinition);
		// Returns null when the definition has no workspace UUID property; otherwise a handle with
		// no state loaded.
		if (workspaceUUID == null) {
			return null;
		}

		IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE
				.createItemHandle(UUID.valueOf(workspaceUUID), null);
		return workspaceHandle;
	}

	/**
	 * Hands the promoted work item handles, this build's definition and the contributor named by
	 * promotionUserUUID to the promotion service's follow-up step.
	 */
	protected void runFollowUps(IBuildResult buildResult, Properties buildProperties) throws TeamRepositoryException {
		start("runFollowUps");
		((IPromotionService) getService(IPromotionService.class)).runWorkItemPromotionFollowUps(
				parsePromotedWorkItems(buildProperties),
				buildResult.getBuildDefinition(),
				getAuthenticatedContributor(buildProperties));
		finish("runFollowUps");
	}

	protected void addSnapshotToResult(IBuildResult buildResult, Properties buildProperties) throws TeamRepositoryException {
		start("attachSnapshotToResult");
		try {
			if (buildProperties== null || buildResult == null) {
				return;
			}
			// snapshotUUID is expected to name a snapshot. If it exists, it is attached to this
			// result as a buildSnapshot contribution, the type addSnapshotToSummaryWorkItemAndLog
			// and completePromotion look for.
			String uuid = (String) buildProperties.get("team.enterprise.promotion.snapshotUUID"); //$NON-NLS-1$

			if (uuid != null && uuid.length() > 0) {
				IBaselineSetHandle snapshotHandle = (IBaselineSetHandle) IBaselineSet.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null);
				IBaselineSet snapshot = (IBaselineSet) ((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(snapshotHandle, new String[] {IBaselineSet.NAME_PROPERTY});
				if (snapshot != null) {
					IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
					contribution.setExtendedContributionTypeId("buildSnapshot"); //$NON-NLS-1$
					// The contribution does not affect the result's primary status, and its label
					// carries the snapshot name.
					contribution.setImpactsPrimaryResult(false);
					contribution.setLabel(NLS.bind(Messages.PromotionService_SNAPSHOT_LABEL, snapshot.getName()));
					contribution.setExtendedContribution(snapshotHandle);
					List<IBuildResultContribution> contributionList = new ArrayList<IBuildResultContribution>();
					contributionList.add(contribution);
					((IInternalTeamBuildService) getService(IInternalTeamBuildService.class)).addBuildResultContributionsWithoutProcess(buildResult, contributionList.toArray(new IBuildResultContribution[contributionList.size()]), IBuildResult.PROPERTIES_REQUIRED);
				}
			}
		} catch (TeamRepositoryException e) {
			// Failures are only logged, so buildCompleted continues without the snapshot
			// contribution.
			error("attachSnapshotToResult", e);
		} finally {
			finish("attachSnapshotToResult");
		}
	}

	protected boolean isWorkItemPromotionBuild(Properties buildProperties) {
		if (buildProperties == null) return false;
		// Null properties or a missing value both mean build promotion, because
		// Boolean.valueOf(null) is false.
		return Boolean.valueOf((String) buildProperties.getProperty("team.enterprise.promotion.workitemPromotion")); //$NON-NLS-1$
	}

	/**
	 * Check to see if this is a preview promotion build.
	 * 
	 * @param buildProperties 
	 * @return true - preview promotion build; false - normal promotion build
	 */
	protected boolean isPreviewPromotionBuild(Properties buildProperties) {
		if (buildProperties == null) return false;
		// Uses the same previewBuild lookup as generateCmds, reading the properties restored after
		// the build.
		String previewBuildString = PromotionBuildPropertyFactory.getInstance().getBuildPropertyValue("teamz.build.dependency.previewBuild", buildProperties); //$NON-NLS-1$
		return Boolean.parseBoolean(previewBuildString);
	}

	protected IWorkItemHandle[] parsePromotedWorkItems(Properties buildProperties) {
		if (buildProperties == null) return new IWorkItemHandle[]{}; 
		// Reads the promotedWorkitems key; null properties give an empty array.
		return PropertyParser.toWorkItemHandles(buildProperties.getProperty("team.enterprise.promotion.promotedWorkitems")); //$NON-NLS-1$
	}

	protected IContributorHandle getAuthenticatedContributor(Properties buildProperties) {
	   // A missing or malformed promotionUserUUID makes UUID.valueOf or the handle creation throw,
	   // and the method then returns null.
	   String promotionUserId = (String) buildProperties.getProperty("team.enterprise.promotion.promotionUserUUID"); //$NON-NLS-1$
	   IContributorHandle contributor = null;
	   try {
		 contributor = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(promotionUserId), null);
	   } catch (Exception e) { /* ignore and return contributor = null */}
	   return contributor;
	}

	private Properties getBuildProperties(IBuildResultHandle buildResultHandle) throws TeamRepositoryException, IOException{
		// Finds the first artifact contribution named BUILD_PROPERTIES on the result and loads it
		// with Properties.load, which reads ISO 8859-1 with escapes as store wrote it. Returns
		// null when there is no such artifact.
		IBuildResultContribution[] buildResultContributions = ((IInternalTeamBuildService) getService(IInternalTeamBuildService.class)).getBuildResultContributions(
                buildResultHandle,
                new String[] { IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID });
		for(IBuildResultContribution buildResultContribution : buildResultContributions){
            String fileName = (String) buildResultContribution
                    .getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
            
            if (BUILD_PROPERTIES.equals(fileName)) {
                IContent content = (IContent) buildResultContribution
                .getExtendedContributionData();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ((IContentService)getService(IContentService.class)).retrieveContent(content, baos);
                
                Properties properties = new Properties();
                properties.load(new ByteArrayInputStream(baos.toByteArray()));
                baos.close();
                
                return properties;
            }			
		}
		return null;
	}
	
	/**
	 * Created on first use by getBuildLogWriter, and closed and reset to null by
	 * publishAndDeleteCompletePromotionLog.
	 */
	private PrintWriter fCompletePromotionLogWriter;
	
	/**
	 * Temp file behind the writer; it is uploaded as a log contribution and then deleted.
	 */
	private File fCompletePromotionLog;

	private PromotionInfoFileGenerator promotionInfoFileGenerator;

	private PromotionBuildXmlGenerator promotionBuildXmlGenerator;

	/**
	 * Promotion configuration element of the current request, set at the start of generateCmds.
	 */
	private IBuildConfigurationElement fBuildElement;

	/**
	 * Remote path of the properties file on the agent, used by -propertyfile and the transfer
	 * block.
	 */
	private String fPropertiesFile;

	/**
	 * Canonical local path of the temp properties file that the transfer block uploads.
	 */
	private String fPropertiesPath;

	/**
	 * File name shared by the published properties download and both readers of it after the
	 * build.
	 */
	private static final String BUILD_PROPERTIES = "build.properties"; //$NON-NLS-1$

	private static final String BUILD_PROPERTIES_PREFIX = "build"; 	//$NON-NLS-1$
	
	private static final String BUILD_PROPERTIES_SUFFIX = ".properties"; //$NON-NLS-1$
	
	private static final String PROMOTION_INFO_ID = "team.enterprise.promotionInfo"; //$NON-NLS-1$

	private static final String BUILD_XML_FILE_PREFIX = "generatedBuild"; //$NON-NLS-1$

	private static final String DOT_XML = ".xml"; //$NON-NLS-1$

	/**
	 * Configuration key for the file permission used by the delete block in sendDeletedCommands.
	 */
	private static final String DEFAULT_FILE_PERMISSION_PROPERTY = "BuildAgentRequestService.defaultFilePermission"; //$NON-NLS-1$

	/**
	 * Build result label, set in generateCmds only when concurrent builds are allowed, and passed
	 * into every per-build file name.
	 */
	private String fBuildLabel;

	/**
	 * Destination folder read lazily from destinationPath and shared by getBuildFile and
	 * createPropertiesFile.
	 */
	private String fDestionationFolder = null;

	private static Log logger = LogFactory.getLog(PromotionBuildAgentParticipant.class);

	/**
	 * Cached initiating contributor, possibly replaced by the promotion user when the initiator is
	 * ADMIN.
	 */
	private IContributorHandle fInitiatingContributorHandle;
	
	/**
	 * Writes to the completion log when a writer can be obtained. Otherwise, or if getting it
	 * throws, the message goes to the info level of getLog().
	 */
	private void printMsgToCompletePromotionLog(IBuildResult buildResult, String msg) {
		try {
			PrintWriter writer = getBuildLogWriter(buildResult);
			if(writer == null) {
				getLog().info(msg);
			} else {
				writer.println(msg);				
			}
		} catch (Exception e) {
			getLog().info(msg);
		}
	}

	private void printErrorToCompletePromotionLog(IBuildResult buildResult, String msg, Exception exception) {
		try {
			PrintWriter writer = getBuildLogWriter(buildResult);
			if(writer == null) {
				getLog().error(msg);
			} else {
				writer.println(msg);
				// Both the message and the stack trace go into the completion log. When no writer
				// exists, only the message is logged at error level.
				exception.printStackTrace(writer);
			}
		} catch (Exception e) {
			getLog().info(msg);
		}
	}

	/**
	 * @return the build log writer
	 * @throws TeamRepositoryException
	 * @throws IOException
	 */
	private PrintWriter getBuildLogWriter(IBuildResult buildResult) throws TeamRepositoryException, IOException {
		// The writer is created once per participant instance. It uses UTF-8 and autoflush, so
		// each println reaches the file right away.
		if (fCompletePromotionLogWriter == null) {

		    String tmpDir = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
		    if(tmpDir != null) {
				String fileSep = System.getProperty("file.separator"); //$NON-NLS-1$
				if(fileSep != null && !tmpDir.endsWith(fileSep)) {
				    tmpDir = tmpDir + fileSep;
				}
		    } else {
		    	tmpDir = "";
		    }
		    
		    // create a temp file of the log, e.g. buildComplete-1106649734760.log
		    fCompletePromotionLog = File.createTempFile("buildComplete-", ".log"); //$NON-NLS-1$ //$NON-NLS-2$
		    fCompletePromotionLogWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fCompletePromotionLog),
					"UTF-8")),true); //$NON-NLS-1$
		}
		return fCompletePromotionLogWriter;
	}
	
	/**
	 * Label given to the uploaded completion log contribution.
	 */
	public String LOG_LABEL = "Complete Promotion Log"; //$NON-NLS-1$
	
	private void publishAndDeleteCompletePromotionLog(IBuildResult result) {
		String methodName = "publishAndDeleteCompletePromotionLog"; //$NON-NLS-1$
		start(methodName);
		// Publishes only when a log was started and the writer reports no error. Closing flushes
		// it before the file is read.
		if (fCompletePromotionLogWriter != null && fCompletePromotionLog != null) {
			if (!fCompletePromotionLogWriter.checkError()) {
				fCompletePromotionLogWriter.close();
				fCompletePromotionLogWriter = null;
				try {
					IInternalTeamBuildService buildService = (IInternalTeamBuildService) getService(IInternalTeamBuildService.class);
					IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
					contribution.setExtendedContributionTypeId(IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID);
					contribution.setLabel(LOG_LABEL);
					// The status is fetched fresh, since completePromotion or requestBuild may
					// have saved ERROR or WARNING after the build ended.
					IBuildResult buildResult = (IBuildResult) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(result, new String[] { IBuildResult.PROPERTY_BUILD_STATUS });
					contribution.setStatus(buildResult.getStatus());
					contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_PATH, fCompletePromotionLog.getAbsolutePath());
					contribution.setExtendedContributionData(storeContent(fCompletePromotionLog));
					contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME, fCompletePromotionLog.getName());
					buildService.addBuildResultContributionsWithoutProcess(result, new IBuildResultContribution[] { contribution }, IBuildResult.PROPERTIES_COMPLETE);
				} catch (Exception e) {
					this.error(methodName, e);
				}
				// The temp file is deleted even if the upload failed, so a failed upload loses the
				// log.
				fCompletePromotionLog.delete();
			}
		}
		finish(methodName);
	}
	
	/**
	 * Reads the file twice: the first stream is used to compute the hash, then a new stream
	 * supplies the bytes stored as UTF-8 plain text. Access is serialised on this instance.
	 */
	private IContent storeContent(File log) throws IOException, TeamRepositoryException {
		synchronized (this) {
			FileInputStream fis = new FileInputStream(log);
			HashCode hashCode = HashCode.createHashCode(fis);
			fis = new FileInputStream(log);
			IContentService contentService = (IContentService) getService(IContentService.class);
		
			IContent content = contentService.storeContent3("text/plain", "UTF-8", LineDelimiter.LINE_DELIMITER_NONE, fis, log.length(), null, hashCode);
			fis.close();
			return content;
		}
	}
	
	/**
	 * Reads the result work item settings from the project's process configuration. If several
	 * resultWorkItem elements exist, the last one wins, and disable=true makes this return null.
	 */
	private WorkItemReport createWorkItemReport(IProjectArea projectArea) throws TeamRepositoryException{
		WorkItemReport report = null;

		boolean disable = false;
		String resultWorkItemType = null;
		String resultWorkItemFiledAgainst = null;
		
		IProcessServerService service = (IProcessServerService) getService(IProcessServerService.class);
		IServerProcess serverProcess = service.getServerProcess(projectArea);
		
		IProcessConfigurationData data = serverProcess.getProjectConfigurationData("com.ibm.team.enterprise.process.configuration.promotion.resultWorkItem"); //$NON-NLS-1$
		if (data != null) {
			IProcessConfigurationElement[] elements = data.getElements();
			for (int i = 0; i < elements.length; i++) {
				IProcessConfigurationElement element = elements[i]; 
				if ("resultWorkItem".equals(element.getName())) { //$NON-NLS-1$
					disable = Boolean.parseBoolean(element.getAttribute("disable")); //$NON-NLS-1$
		            resultWorkItemType = element.getAttribute("workItemTypeId"); //$NON-NLS-1$
		            resultWorkItemFiledAgainst = element.getAttribute("workItemFiledAgainst"); //$NON-NLS-1$
				}
			}
		}
		
		if (!disable) {
			// The Properties passed on carry only promotionUserId, which is all
			// getInitiatingContributorHandle needs for its ADMIN override.
			Properties p = new Properties();
			String userId = (String) getBuildProperties().get("team.enterprise.promotion.promotionUserId"); //$NON-NLS-1$
			if (userId != null) {
				p.put("team.enterprise.promotion.promotionUserId", userId); //$NON-NLS-1$
			}
			report = new WorkItemReport(projectArea, 
					(IWorkItemServer) getService(IWorkItemServer.class), 
					(ILinkService)getService(ILinkService.class),
					(IRepositoryItemService)getService(IRepositoryItemService.class),
					(IImpersonationService)getService(IImpersonationService.class),
					getInitiatingContributorHandle(getBuildRequest(), p),
					resultWorkItemType, 
					resultWorkItemFiledAgainst, false);
		}
			
		return report;
	}
	
	/**
	 * Retrieves and returns the project area of a build definition
	 * 
	 * @param buildDefinitionHandle of the build definition
	 * @return the project area associated with the build definition
	 * @throws IllegalArgumentException if {@code buildDefinitionHandle} is null
	 * @throws TeamRepositoryException
	 */
	protected IProjectArea getProjectArea(IBuildDefinitionHandle buildDefinitionHandle) throws IllegalArgumentException, TeamRepositoryException {
		// Follows definition, then process area, then project area, fetching only the property
		// each step needs until the project area itself is fetched in full.
		ValidationHelper.validateNotNull("buildDefinitionHandle", buildDefinitionHandle); //$NON-NLS-1$
		IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IBuildDefinition buildDef = (IBuildDefinition) repoService.fetchItem(buildDefinitionHandle, new String[]{IBuildDefinition.PROPERTY_PROCESS_AREA});
		IProcessArea processArea = (IProcessArea) repoService.fetchItem(buildDef.getProcessArea(), new String[]{"projectArea"}); //$NON-NLS-1$

		return (IProjectArea) repoService.fetchItem(processArea.getProjectArea(), IRepositoryItemService.COMPLETE);
	}
	
	/**
	 * Checks if the request of the target build is suppressed
	 * 
	 * @param buildProperties - the build propertis to check for
	 * @return true if the target build is not to be requested
	 */
	private boolean isSuppressingTargetBuild(Properties buildProperties) {
		// Only a case-insensitive "true" suppresses the target build; a missing value means the
		// build is requested.
		String suppressTargetBuildProperty = buildProperties.getProperty("team.enterprise.promotion.suppressTargetBuild"); //$NON-NLS-1$
		return Boolean.parseBoolean(suppressTargetBuildProperty);
	}

	
	private void start(String methodName){
		// START and FINISH markers are written at debug level only.
		logger.debug("START - " + methodName); //$NON-NLS-1$
	}
	
	private void finish(String methodName){
		logger.debug("FINISH - " + methodName); //$NON-NLS-1$
	}
	
	private void debug(String message){
		logger.debug(message);
	}
	
	private void debug(String message, Throwable t){
		logger.debug(message, t);
	}
	
	private void error(String methodName, Throwable t){
		logger.error("ERROR - " + methodName, t);		 //$NON-NLS-1$
	}
	
	/**
	 * Ensures that no other promotion build is running for the same build definition in order to avoid concurrent builds conflict. 
	 * @param buildDefinitionHandle
	 * @throws TeamRepositoryException
	 */
	private void checkForConcurrentRunningPromotionBuild(IBuildDefinitionHandle buildDefinitionHandle) throws TeamRepositoryException {
		// Turns a found concurrent build into an error naming that build's label.
		IBuildResult concurrentBuild = getConcurrentRunningPromotionBuild(buildDefinitionHandle);
		if (concurrentBuild != null) {
			throw new TeamRepositoryException(NLS.bind(Messages.PromotionBuildAgentParticipant_ERROR_CONCURRENT_PROMOTION_BUILD, concurrentBuild.getLabel()));
		}
	}
	
	/**
	 * Looks for another non-preview promotion build of the same build definition that is in progress and was started before this one.
	 * @param buildDefinitionHandle the {@link IBuildDefinitionHandle} of the build definition to check for.
	 * @return a running {@link IBuildResult} of the build or {@code null} if none was found.
	 * @throws TeamRepositoryException 
	 */
	@SuppressWarnings("unchecked")
	private IBuildResult getConcurrentRunningPromotionBuild(IBuildDefinitionHandle buildDefinitionHandle) throws TeamRepositoryException {
		IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		// We have to fetch the build result to ensure its properties are not null
		IBuildResult currentBuildResult = (IBuildResult) repositoryItemService.fetchItem(getBuildRequest().getBuildResult(), IRepositoryItemService.COMPLETE);
		if (currentBuildResult == null) {
			return null;
		}
        // query to find all running builds with the same build definition as this promotion build
        IBaseBuildResultQueryModel.IBuildResultQueryModel queryModel = IBaseBuildResultQueryModel.IBuildResultQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
        // Matches results of the same definition that are in progress and started strictly before
        // this one. For example, with this build at start time T, a run started at T−5 matches and
        // one started at T does not.
        IPredicate sameBuildDefinitionPredicate = queryModel.buildDefinition().itemId()._eq(query.newUUIDArg());
        IPredicate inProgressPredicate = queryModel.buildState()._eq(BuildState.IN_PROGRESS.name());
        IPredicate startedBeforePredicate = queryModel.buildStartTime()._lt(query.newLongArg());
        query.filter(sameBuildDefinitionPredicate._and(inProgressPredicate)._and(startedBeforePredicate));
        // sorting the results descending
        query.orderByDsc(queryModel.buildStartTime());	
        // querying for running builds, 10 at a time
        int pageSize = 10;
        IQueryService service = (IQueryService) getService(IQueryService.class);
        Object[] args = {buildDefinitionHandle.getItemId(), currentBuildResult.getBuildStartTime()};
        IItemQueryPage queryPage = service.queryItems(query, args, pageSize);
        try {	        
        	while (queryPage.getSize() > 0) {
        		IItem[] items = repositoryItemService.fetchItems(queryPage.handlesAsArray(), IRepositoryItemService.COMPLETE);
        		for (IItem item : items) {
        			IBuildResult buildResult = (IBuildResult) item;
        			List buildRequestHandles = buildResult.getBuildRequests();
        			if (buildRequestHandles.size() > 0) {
        				// Preview status comes from the first request's definition properties.
        				// Results without requests fall back to their published build.properties,
        				// and a result with neither is skipped.
        				IBuildRequest buildRequest = (IBuildRequest) repositoryItemService.fetchItem((IBuildRequestHandle) buildRequestHandles.get(0), IRepositoryItemService.COMPLETE);
        				String isPreviewBuildValue = (String) buildRequest.getBuildDefinitionProperties().get("teamz.build.dependency.previewBuild"); //$NON-NLS-1$
        				boolean isPreviewBuild = Boolean.parseBoolean(isPreviewBuildValue);
        				// The first non-preview match is returned at once. Earlier preview runs
        				// never block a real promotion.
        				if (!isPreviewBuild) {
    	    				return buildResult;
        				}
        			} else {
        				Properties properties = getBuildProperties(buildResult);
        				if (properties != null && !Boolean.parseBoolean(properties.getProperty("teamz.build.dependency.previewBuild"))) { //$NON-NLS-1$
        					return buildResult;
        				}
        			}
        		}
            	// Results are fetched in pages of ten until a match is found or the pages run out.
            	if (queryPage.hasNext()) {
    	    		// get the next page
        			queryPage = (IItemQueryPage) service.fetchPage(queryPage.getToken(), queryPage.getNextStartPosition(), pageSize);
            	} else {
            		break; // no running builds found for the same build definition so we're safe
            	}
            }
        } catch (IOException e) {
        	// IOException from reading a build.properties artifact is rethrown as
        	// TeamRepositoryException.
        	throw new TeamRepositoryException(e);
        }
		return null;
    }

}
