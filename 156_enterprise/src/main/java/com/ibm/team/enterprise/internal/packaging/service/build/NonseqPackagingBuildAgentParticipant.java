package com.ibm.team.enterprise.internal.packaging.service.build;

import com.ibm.rational.brinonix.buildagent.service.AbstractBuildAgentParticipant;
import com.ibm.rational.brinonix.buildagent.service.BFACmdBlockType;
import com.ibm.rational.brinonix.buildagent.service.BuildAgentCmdBlock;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildActivityId;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildDefinitionInstance;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.helper.TimeFormatHelper;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.enterprise.automation.common.helper.DataTypeConverter;
import com.ibm.team.enterprise.automation.common.helper.RestoreMappingParser;
import com.ibm.team.enterprise.automation.common.helper.ShipListFileNameHelper;
import com.ibm.team.enterprise.automation.common.jfs.IJFSResource;
import com.ibm.team.enterprise.automation.common.resultcontributions.AutomationResultContribution;
import com.ibm.team.enterprise.automation.common.util.PropertyParser;
import com.ibm.team.enterprise.automation.manifest.Container;
import com.ibm.team.enterprise.automation.manifest.Resource;
import com.ibm.team.enterprise.build.common.IBuildUtility;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.DownloadPublisher;
import com.ibm.team.enterprise.internal.packaging.common.jfs.PackageJFSParser;
import com.ibm.team.enterprise.packaging.common.IPackagingService;
import com.ibm.team.enterprise.packaging.common.jfs.IPackage;
import com.ibm.team.enterprise.packaging.common.jfs.IPackageJFSService;
import com.ibm.team.enterprise.packaging.common.util.CreateShiplistUtil;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IImpersonationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

import org.eclipse.osgi.util.NLS;

/**
 * This class generates the following files, sends them to the build agent and, if requested, attaches them to the build result
 * 1) an include ship list file
 * 2) an exclude ship list file
 * 3) a restore mapping file
 */

public class NonseqPackagingBuildAgentParticipant extends AbstractBuildAgentParticipant {

	/**
	 * A forward slash is used for every path sent to the agent, whatever the server's own
	 * separator.
	 */
	public static final String FILE_SEPARATOR_ZOS = "/"; //$NON-NLS-1$


	public List<BuildAgentCmdBlock> generateCmds() throws Exception {

		// Check build definition: we do not support the older dependency template
		checkForDeprecatedTemplate();

		// command block list
		List<BuildAgentCmdBlock> cmdBlocks = new ArrayList<BuildAgentCmdBlock>(0);

		// retrieve build tool service and passed properties
		IBuildRequest buildRequest = getBuildRequest();
		IBuildDefinitionInstance buildDef = buildRequest.getBuildDefinitionInstance();
		// A non-null scheduledBuild property is what marks the build as scheduled here. Its value
		// is never read.
		IBuildProperty scheduleProperty = buildDef.getProperty("scheduledBuild"); //$NON-NLS-1$

		IBuildProperty packageDefProperty = buildDef.getProperty("team.deploy.packageDefinitionUUID"); //$NON-NLS-1$
		if (packageDefProperty==null) {
			if (scheduleProperty == null){
				throw new TeamRepositoryException(Messages.NonseqPackagingBuildAgentParticipant_40_CLIENT_REQUIRED_MESSAGE);
			} else {
				// A scheduled build without a package definition property uses the UUID of the
				// build result's own build definition. It is added to both the definition instance
				// and getBuildProperties so the two views agree.
				IBuildResultRecord buildResultRecord = ((ITeamBuildService) getService(ITeamBuildService.class)).getBuildResultRecord(buildRequest.getBuildResult(), IBuildResult.PROPERTIES_REQUIRED);
				String packageDefUUID = buildResultRecord.getBuildDefinition().getItemId().getUuidValue();
				packageDefProperty = BuildItemFactory.createBuildProperty("team.deploy.packageDefinitionUUID", packageDefUUID); //$NON-NLS-1$
				// Added to both the definition instance and getBuildProperties so later reads from
				// either agree.
				buildDef.getProperties().add(packageDefProperty);
				getBuildProperties().put("team.deploy.packageDefinitionUUID", packageDefUUID); //$NON-NLS-1$
			}
		}

		// This runs before calculateZOSTimestamp below. For scheduled work item packaging, the
		// since-timestamp is blanked first, so the z/OS timestamp is then stored as "NONE".
		if (scheduleProperty!=null){
			IBuildProperty scheduledProperty = buildDef.getProperty("team.package.common.workItemPackaging"); //$NON-NLS-1$
			if (scheduledProperty!=null && scheduledProperty.getValue().equals("true")){ //$NON-NLS-1$
				IBuildProperty sinceBaselineObj = buildDef.getProperty("team.package.common.packageBinariesSinceTimestamp"); //$NON-NLS-1$
				if (sinceBaselineObj != null) {
					sinceBaselineObj.setValue("");
					getBuildProperties().put("team.package.common.packageBinariesSinceTimestamp", ""); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}

			// add the workitem option
			IBuildProperty workItemOptionProperty = BuildItemFactory.createBuildProperty("team.package.common.workitem.option", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			// The work item option is set on both views so later reads from either agree.
			buildDef.getProperties().add(workItemOptionProperty);
			getBuildProperties().put("team.package.common.workitem.option", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// create the shiplist based on the user's inputs package include/exclude
		calculateZOSTimestamp(buildDef);
		String packageDefUUID = packageDefProperty.getValue();
		// The package root property must exist, or getProperty(...).getValue() throws
		// NullPointerException.
		String packageRootDir = buildDef.getProperty("team.package.common.packageRoot.dir").getValue(); //$NON-NLS-1$
		// For example, root "/u/pkg" and UUID "abc" give "/u/pkg/abc".
		String packageDefDir = new StringBuilder(String.valueOf(packageRootDir)).append(FILE_SEPARATOR_ZOS).append(packageDefUUID).toString();

		// concurrent safe
		IBuildProperty packageConcurrentSafeProperty = buildDef.getProperty("team.package.common.isConcurrentSafe"); //$NON-NLS-1$
		boolean isConcurrentSafe=false;
		// Only the exact lower-case string "true" enables this. The same applies to the
		// intermediates flag below.
		if (packageConcurrentSafeProperty!=null && (packageConcurrentSafeProperty.getValue().equals("true"))) { //$NON-NLS-1$
			// concurrent safe build
			isConcurrentSafe = true; 
		}

		// publish intermediate files
		IBuildProperty publishIntermediates = buildDef.getProperty("team.package.common.isIntermediatesPublished"); //$NON-NLS-1$
		boolean isIntermediatesPublished = false;
		if (publishIntermediates!=null && (publishIntermediates.getValue().equals("true"))) { //$NON-NLS-1$
			// publish intermediate
			isIntermediatesPublished = true; 
		}

		// get buildlabel
		IBuildResultHandle buildResultHandle = getBuildRequest().getBuildResult();
		IBuildResult buildResult = (IBuildResult)((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(
				buildResultHandle, IRepositoryItemService.COMPLETE);
		String packageLabel = buildResult.getLabel();

		// Without the concurrent-safe flag, an earlier in-progress, non-preview build of the same
		// definition makes this build fail.
		if (!isConcurrentSafe) { //if it is not a isConcurrentSafe build, we check if there is a current running build
			IBuildDefinitionHandle buildDefHandle = buildResult.getBuildDefinition();
			blockConcurrentBuild(buildDefHandle);
		}

		// Only the exact value "zos" counts as z/OS. It decides whether intermediates are
		// republished as UTF-8.
		boolean isZOS = buildDef.getProperty("team.package.common.filesystem").getValue().equals("zos"); //$NON-NLS-1$ //$NON-NLS-2$
		// The directory block is added first so it runs before the file transfers. mkdir -p also
		// creates the package root above the UUID directory. The test around it leaves an existing
		// directory untouched.
		addCreatePackageRootDirectoryCommand(packageDefDir, cmdBlocks);
		addIncludeShiplistCommands(packageDefUUID , buildDef, buildResultHandle, packageRootDir, packageLabel, isConcurrentSafe, isIntermediatesPublished, isZOS, cmdBlocks);
		addExcludeShiplistCommands(packageDefUUID, buildDef, buildResultHandle, packageRootDir, packageLabel, isConcurrentSafe, isIntermediatesPublished, isZOS, cmdBlocks);
		addRestoreMappingFileCommands(packageDefUUID, buildDef, buildResultHandle, packageRootDir, packageLabel, isConcurrentSafe, isIntermediatesPublished, isZOS, cmdBlocks);

		return cmdBlocks;
	}

	private void checkForDeprecatedTemplate() throws TeamBuildException {
		boolean foundDeprecated = false;
		try {
			IBuildRequest buildRequest = getBuildRequest();
			IBuildDefinitionInstance buildDef = buildRequest.getBuildDefinitionInstance();
			// The z/OS-specific build definition UUID takes precedence over the common one. An
			// empty value skips the check.
			IBuildProperty buildUUID = buildDef.getProperty("team.package.zos.buildDefinition.uuid"); //$NON-NLS-1$
			if (buildUUID==null) {
				buildUUID = buildDef.getProperty("team.package.common.buildDefinition.uuid"); //$NON-NLS-1$
			}
			if (buildUUID!=null && buildUUID.getValue()!=null && !buildUUID.getValue().isEmpty()) {
				// Only the configuration elements are fetched; they are all isOldDependencyBuild
				// reads here.
				IBuildDefinitionHandle sourceBuildDefinitionHandle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(buildUUID.getValue()), null);
				IBuildDefinition sourceBuildDefinition = (IBuildDefinition) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(sourceBuildDefinitionHandle,
						new String[]{IBuildDefinition.PROPERTY_CONFIGURATION_ELEMENTS});
				foundDeprecated = sourceBuildDefinition!=null && (IBuildUtility.isOldDependencyBuild(sourceBuildDefinition));
			}
		} catch (TeamRepositoryException e) {
			//empty - continue
		}
		if (foundDeprecated) {
			throw new TeamBuildException(com.ibm.team.enterprise.build.common.Messages.DEPRECATED_TEMPLATE_NOT_SUPPORTED);
		}
	}

	private void calculateZOSTimestamp(IBuildDefinitionInstance buildDef) throws TeamRepositoryException {
		// get the local build properties
		IBuildProperty binariesSinceTimestampProperty = buildDef.getProperty("team.package.common.packageBinariesSinceTimestamp"); //$NON-NLS-1$
		if (binariesSinceTimestampProperty!=null) {
			String labelTimestamp = binariesSinceTimestampProperty.getValue();
			String timestamp = "NONE"; //$NON-NLS-1$
			Date date = null;
			
			// SimpleDateFormat parses in the JVM's default time zone and is lenient by default, so
			// out-of-range fields roll over instead of failing.
			DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss"); //$NON-NLS-1$
			
			// timestamp does not need to be specified
			if (labelTimestamp != null && !labelTimestamp.equals("")) { //$NON-NLS-1$
				try {
                    if (labelTimestamp.indexOf("-") > 0) { //$NON-NLS-1$
                        // Cuts a value of the form yyyyMMdd-HHmmss down to yyyyMMddHHmmss by
                        // keeping characters 0 to 7 and 9 to 14, which drops the dash at index 8.
                        // A dash at index 0 does not trigger this.
                        labelTimestamp = labelTimestamp.substring(0, 8) + labelTimestamp.substring(9, 15);
                    }
                    date = df.parse(labelTimestamp);
                    	// Date.getTime() is in milliseconds, so dividing by 1000 gives epoch
                    	// seconds, truncated: 1999 ms becomes "1". With no timestamp given, the
                    	// stored value stays "NONE".
                    	timestamp = "" + (date.getTime() / 1000L); //$NON-NLS-1$
				} catch (ParseException e) {
					throw new TeamRepositoryException(Messages.NonseqPackagingBuildAgentParticipant_COULD_NOT_PARSE_TIMESTAMP);
				}
			}

            // Store the timestamp as a build property 
            IBuildProperty zOSTimestamp = BuildItemFactory.createBuildProperty("team.package.zos.timestamp", timestamp); //$NON-NLS-1$
            // The timestamp goes to both the definition instance and getBuildProperties.
            buildDef.getProperties().add(zOSTimestamp);
            getBuildProperties().put("team.package.zos.timestamp", timestamp); //$NON-NLS-1$
		}
	}

	/**
	 * Create the include ship list and add a command to send it to the agent.
	 *
	 * @throws Exception
	 */
	private void addIncludeShiplistCommands(String packageDefUUID, IBuildDefinitionInstance buildDef, IBuildResultHandle buildResultHandle, String packageRootDir, String packageLabel, boolean isConcurrentSafe, boolean isIntermediatesPublished, boolean isZOS, List<BuildAgentCmdBlock> cmdBlocks) throws Exception{

		// The include property must exist. A null, empty or whitespace-only value produces no file
		// and no command.
		String includeBinaries = buildDef.getProperty("team.package.common.include.binaries").getValue(); //$NON-NLS-1$

		if (includeBinaries!=null && includeBinaries.trim().length() > 0) {
			String buildActivityId = startActivity(Messages.GENERATING_INCLUDE_SHIPLIST_ACTIVITY);

			// create the include ship list because we have includes specified
			String rootPath = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
			// The file is first written on the server under java.io.tmpdir. The agent destination
			// is built separately below from the package root.
			String includeShiplistPath = ShipListFileNameHelper.constructShiplistName(ShipListFileNameHelper.Type.INCLUDE, ShipListFileNameHelper.Phase.SERVER, isConcurrentSafe, rootPath,  packageDefUUID, packageLabel);
			String template = buildDef.getProperty("com.ibm.team.build.internal.template.id").getValue(); //$NON-NLS-1$
			
			File includeShiplistFile= new File(includeShiplistPath);
			// Template ids containing "ibmi" use the IBM i format with ";;" separators. All others
			// use the z/OS format with ";".
			if (template.contains("ibmi")) { //$NON-NLS-1$
				CreateShiplistUtil.createIBMiShiplistFromString(includeBinaries, ";;", includeShiplistFile); //$NON-NLS-1$
			} else {
				CreateShiplistUtil.createZOSShiplistFromString(includeBinaries, ";", includeShiplistFile); //$NON-NLS-1$
			}
			

			// send the include shiplist to the agent
			BuildAgentCmdBlock cmdBlock = new BuildAgentCmdBlock(BFACmdBlockType.FILE, true);
			// Agent commands run from the root directory "/".
			cmdBlock.setWorkingDir(FILE_SEPARATOR_ZOS);
			cmdBlock.setFilePath(includeShiplistPath);
			cmdBlock.setNeedDeleteFile(true);

			// publish the file to the local server if requested
			if (isIntermediatesPublished){
				// do not support charset conversion
				publishIntermediateFile(includeShiplistFile, buildResultHandle, isZOS, false, includeBinaries, Messages.NonseqPackagingBuildAgentParticipant_INTERMEDIATE_INCLUDE_SHIPLIST);
			}

			String shiplistPath = ShipListFileNameHelper.constructShiplistName(ShipListFileNameHelper.Type.INCLUDE, ShipListFileNameHelper.Phase.AGENT_INIT, isConcurrentSafe, packageRootDir, packageDefUUID, packageLabel);
			cmdBlock.setDestinationPath(shiplistPath);
			cmdBlock.setActivity(Messages.TRANSFERING_INCLUDE_SHIPLIST_ACTIVITY);
			cmdBlocks.add(cmdBlock);
			// The activity covers generation only. The transfer itself is labelled separately on
			// the command block.
			completeActivity(buildActivityId);
			// Once the list is in a file, the raw value is dropped from getBuildProperties. The
			// definition instance still holds it.
			getBuildProperties().remove("team.package.common.include.binaries"); //$NON-NLS-1$
		}
	}

	/**
	 * Create the exclude ship list and add a command to send it to the agent.
	 *
	 * @throws Exception
	 */
	private void addExcludeShiplistCommands(String packageDefUUID, IBuildDefinitionInstance buildDef, IBuildResultHandle buildResultHandle, String packageRootDir, String packageLabel, boolean isConcurrentSafe, boolean isIntermediatesPublished, boolean isZOS, List<BuildAgentCmdBlock> cmdBlocks) throws Exception{
		// Same rules as the include list: the property must exist, and a blank value is skipped.
		String excludeBinaries = buildDef.getProperty("team.package.common.exclude.binaries").getValue(); //$NON-NLS-1$
		if (excludeBinaries!=null && excludeBinaries.trim().length() > 0) {
			String buildActivityId = startActivity(Messages.GENERATING_EXCLUDE_SHIPLIST_ACTIVITY);
			// create the exclude ship list because we have input
			String rootPath = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
			String excludeShiplistPath = ShipListFileNameHelper.constructShiplistName(ShipListFileNameHelper.Type.EXCLUDE, ShipListFileNameHelper.Phase.SERVER, isConcurrentSafe, rootPath, packageDefUUID, packageLabel);
			String template = buildDef.getProperty("com.ibm.team.build.internal.template.id").getValue(); //$NON-NLS-1$

			File excludeShiplistFile= new File(excludeShiplistPath);
			if (template.contains("ibmi")) { //$NON-NLS-1$
				CreateShiplistUtil.createIBMiShiplistFromString(excludeBinaries, ";;", excludeShiplistFile); //$NON-NLS-1$
			} else {
				CreateShiplistUtil.createZOSShiplistFromString(excludeBinaries, ";", excludeShiplistFile); //$NON-NLS-1$
			}


			// send the exclude shiplist to the agent
			BuildAgentCmdBlock cmdBlock = new BuildAgentCmdBlock(BFACmdBlockType.FILE, true);
			cmdBlock.setWorkingDir(FILE_SEPARATOR_ZOS);
			cmdBlock.setFilePath(excludeShiplistPath);
			cmdBlock.setNeedDeleteFile(true);

			// publish to build result
			if (isIntermediatesPublished){
				publishIntermediateFile(excludeShiplistFile, buildResultHandle, isZOS, false, excludeBinaries, Messages.NonseqPackagingBuildAgentParticipant_INTERMEDIATE_EXCLUDE_SHIPLIST);
			}

			String shiplistPath = ShipListFileNameHelper.constructShiplistName(ShipListFileNameHelper.Type.EXCLUDE, ShipListFileNameHelper.Phase.AGENT_INIT, isConcurrentSafe, packageRootDir, packageDefUUID, packageLabel);

			cmdBlock.setDestinationPath(shiplistPath);
			cmdBlock.setActivity(Messages.TRANSFERING_EXCLUDE_SHIPLIST_ACTIVITY);

			cmdBlocks.add(cmdBlock);
			completeActivity(buildActivityId);
			// As with the include list, the raw value leaves getBuildProperties. The restore
			// mapping below is not removed.
			getBuildProperties().remove("team.package.common.exclude.binaries"); //$NON-NLS-1$
		}
	}


	/**
	 * Create the restore mapping file and add a command to send it to the agent.
	 *
	 * @throws Exception
	 */
	private void addRestoreMappingFileCommands(String packageDefUUID, IBuildDefinitionInstance buildDef, IBuildResultHandle buildResultHandle, String packageRootDir, String packageLabel, boolean isConcurrentSafe, boolean isIntermediatesPublished, boolean isZOS, List<BuildAgentCmdBlock> cmdBlocks) throws Exception{
		String restoreMapping = buildDef.getProperty("team.package.restore.mapping").getValue(); //$NON-NLS-1$
		if (restoreMapping!=null && restoreMapping.trim().length() > 0) {
			String buildActivityId = startActivity(Messages.GENERATING_RESTORE_MAPPING_FILE_ACTIVITY);
			// PDS mapping is the default. Template ids containing "ibmi" switch it to IBM i
			// libraries.
			RestoreMappingParser.MapType type = RestoreMappingParser.MapType.PDS;
			String template = buildDef.getProperty("com.ibm.team.build.internal.template.id").getValue(); //$NON-NLS-1$
			if (template.contains("ibmi")) { //$NON-NLS-1$
				type = RestoreMappingParser.MapType.IBMiLibrary;
			}
			RestoreMappingParser parser = new RestoreMappingParser(restoreMapping, type);

			// save mapping on agent
			String rootPath = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
			String tempMappingPath = ShipListFileNameHelper.constructShiplistName(ShipListFileNameHelper.Type.RESTORE_MAPPING, ShipListFileNameHelper.Phase.SERVER, isConcurrentSafe, rootPath, packageDefUUID, packageLabel);
			File file = new File(tempMappingPath);
			parser.save(file);

			BuildAgentCmdBlock cmdBlock = new BuildAgentCmdBlock(BFACmdBlockType.FILE, true);
			cmdBlock.setWorkingDir(FILE_SEPARATOR_ZOS);
			// The absolute path of the server temp file is what the agent block transfers.
			cmdBlock.setFilePath(file.getAbsolutePath());
			cmdBlock.setNeedDeleteFile(true);

			// publish the file to the local server if requested
			if (isIntermediatesPublished){
				// support charset conversion
				publishIntermediateFile(file, buildResultHandle, isZOS, true, restoreMapping, Messages.NonseqPackagingBuildAgentParticipant_INTERMEDIATE_RESTORE_MAPPING);

			}

			String restoreMappingPath = ShipListFileNameHelper.constructShiplistName(ShipListFileNameHelper.Type.RESTORE_MAPPING, ShipListFileNameHelper.Phase.AGENT_INIT, isConcurrentSafe, packageRootDir, packageDefUUID, packageLabel);
			cmdBlock.setDestinationPath(restoreMappingPath);

			cmdBlock.setActivity(Messages.TRANSFERING_RESTORE_MAPPING_FILE_ACTIVITY);
			cmdBlocks.add(cmdBlock);
			completeActivity(buildActivityId);
		}

	}

	/**
	 * Attach an intermediate file to the build result. On z/OS a UTF-8 copy is published instead.
	 *
	 * @param file
	 * @param buildResultHandle
	 * @param isZOS
	 * @param isRestoreMapping
	 * @param content
	 * @param description
	 */
	private void publishIntermediateFile(File file,	IBuildResultHandle buildResultHandle, boolean isZOS, boolean isRestoreMapping, String content, String description) {
		File publishFile=file;
		try {
			// On z/OS the content is regenerated as UTF-8 into a sibling "<name>.UTF8" file and
			// that copy is published. Other platforms publish the agent file unchanged.
			if (isZOS){
				File utf8PublishFile = new File(file.getAbsolutePath()+".UTF8"); //$NON-NLS-1$
				publishFile=utf8PublishFile;
				if (isRestoreMapping){
					// On z/OS the mapping is always parsed as PDS and re-saved with UTF-8
					// encoding.
					RestoreMappingParser parser = new RestoreMappingParser(content, RestoreMappingParser.MapType.PDS);
					parser.setEncoding("UTF-8"); //$NON-NLS-1$
					parser.save(publishFile);
				} else {
					// The z/OS republish always splits on ";" and writes with the UTF-8 ccsid.
					CreateShiplistUtil.createZOS_ccsid_ShiplistFromString(content, ";", "UTF-8", publishFile); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			DownloadPublisher dp = new DownloadPublisher();
			dp.publishDownload(buildResultHandle, (IInternalTeamBuildService) getService(IInternalTeamBuildService.class),  (IContentService) getService(IContentService.class), publishFile,  publishFile.getName(),  
					description);
		} catch (Exception e) {
			getLog().warn(NLS.bind(Messages.NonseqPackagingBuildAgentParticipant_UNABLE_TO_ATTACH_FILE,file.getName()));
		} 
		// Only the z/OS UTF-8 copy is deleted, on both the success and failure paths. The original
		// file must stay, because the agent file-transfer block still points to it.
		if (isZOS && publishFile.exists()){
			publishFile.delete(); // clean up the exception case in addition to the completion case
		}
	}


	/**
	 * Add a command to create the package root directory if it does not exist already.
	 *
	 * @param packageRootDir The name of the package directory
	 * @param cmdBlocks   List of command blocks
	 */
	public void addCreatePackageRootDirectoryCommand(String packageRootDir, List<BuildAgentCmdBlock> cmdBlocks) {
		BuildAgentCmdBlock cmdBlockCheckPackageRootDirectory = new BuildAgentCmdBlock(BFACmdBlockType.EXECCOMMANDS, true);
		// The path is wrapped in single quotes so spaces in it survive the shell.
		cmdBlockCheckPackageRootDirectory.addCmdLine(new StringBuilder("if [ ! -d '").append(packageRootDir).append("' ]; then ").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		cmdBlockCheckPackageRootDirectory.addCmdLine(new StringBuilder("  mkdir -p '").append(packageRootDir).append("'").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		cmdBlockCheckPackageRootDirectory.addCmdLine("fi"); //$NON-NLS-1$
		cmdBlockCheckPackageRootDirectory.setWorkingDir(FILE_SEPARATOR_ZOS);
		cmdBlocks.add(cmdBlockCheckPackageRootDirectory);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.rational.brinonix.buildagent.service.AbstractBuildAgentParticipant#buildCompleted(com.ibm.team.build.common.model.IBuildResultHandle)
	 */
	public void buildCompleted(IBuildResultHandle resultHandle) {

		try {

			// retrieve full build result
			IBuildResult buildResult = (IBuildResult)((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(
					resultHandle, IBuildResult.PROPERTIES_COMPLETE);

			// Only builds that finished with status OK get follow-ups, a JFS package or a summary
			// update.
			if (!buildResult.getStatus().equals(BuildStatus.OK)) {
				return;
			}

			// retrieve the build properties from the build request
			List<IBuildRequestHandle> requestHandles = buildResult.getBuildRequests();
			if (!requestHandles.isEmpty()) {
				// Only the first build request supplies the properties.
				IBuildRequestHandle requestHandle = requestHandles.get(0);
				IBuildRequest buildRequest = (IBuildRequest)((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(
						requestHandle, IBuildRequest.PROPERTIES_COMPLETE);

				List<IBuildProperty> propertyList = buildRequest.getBuildDefinitionInstance().getProperties();
				Properties buildProperties = new Properties();
				for(IBuildProperty p : propertyList) {
					// Properties is a Hashtable, so a null name or value throws here. The catch
					// below then logs it and skips all completion work.
					buildProperties.put(p.getName(), p.getValue());
				}

				// Follow-ups and the JFS package are skipped only when preview parses as true,
				// case-insensitively. The summary work item is updated either way.
				if ((buildProperties.getProperty("team.package.common.preview")==null) || !Boolean.parseBoolean(buildProperties.getProperty("team.package.common.preview"))){ //$NON-NLS-1$ //$NON-NLS-2$
					runFollowUps(buildResult, buildProperties);
					createJFSPackage(buildResult, buildProperties);
				}
				// Follow-ups run before the JFS package is created. The summary update runs last.
				updateSummaryWorkitem(buildResult, buildProperties);
			}

		} catch (Exception e) {
			getLog().error(e);
		}
	}


	private void updateSummaryWorkitem(IBuildResult buildResult, final Properties buildProperties) throws Exception {
		final String summaryWorkItemUUID = buildProperties.getProperty("team.enterprise.packaging.summaryWorkItemUUID"); //$NON-NLS-1$
		// No summary work item UUID means there is nothing to update.
		if (summaryWorkItemUUID==null) {
			return;
		}

		// The filesystem property must be present, or equals throws NullPointerException.
		boolean isZOS = buildProperties.getProperty("team.package.common.filesystem").equals("zos"); //$NON-NLS-1$ //$NON-NLS-2$
		boolean isIBMi = buildProperties.getProperty("team.package.common.filesystem").equals("ibmi"); //$NON-NLS-1$ //$NON-NLS-2$
		
		
		IWorkItemHandle wiHandle = (IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(UUID.valueOf(summaryWorkItemUUID), null);
		final IWorkItemServer workItemService = (IWorkItemServer) getService(IWorkItemServer.class);

		final IWorkItem summaryWorkItem = (IWorkItem) workItemService.getAuditableCommon().resolveAuditable(wiHandle, IWorkItem.FULL_PROFILE, null);

		// retrieve the initializing contributor
		IBuildRequestHandle reqHandle = (IBuildRequestHandle)buildResult.getBuildRequests().get(0);
		IBuildRequest req = (IBuildRequest) ((IRepositoryItemService) getService(IRepositoryItemService.class)).
		fetchItem(reqHandle, new String[] {IBuildRequest.PROPERTY_INITIATING_CONTRIBUTOR});
		IContributorHandle contributorHandle = req.getInitiatingContributor();
		IImpersonationService impersonationService = (IImpersonationService) getService(IImpersonationService.class);

		// retrieve the contributions
		IBuildResultContribution [] contributions = ((IInternalTeamBuildService)getService(IInternalTeamBuildService.class)).getBuildResultContributions(buildResult, 
				new String[] {AutomationResultContribution.PACKAGING_OVERVIEW_EXTENDED_CONTRIBUTION_ID});
		// This expects at least one packaging overview contribution. An empty array throws
		// ArrayIndexOutOfBoundsException here.
		IBuildResultContribution summaryContribution = contributions[0];
		contributions = ((IInternalTeamBuildService)getService(IInternalTeamBuildService.class)).getBuildResultContributions(buildResult, 
				new String[] {AutomationResultContribution.PACKAGED_OBJECT_EXTENDED_CONTRIBUTION_ID});

		String hostName = summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_HOST_NAME);
		String packageDir = summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_PACKAGE_DIR);
		String timestamp = summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_TIMESTAMP);
		// The contribution timestamp is parsed as a long. When it is absent, the literal "null" is
		// appended to the description.
		String formatedTime = (timestamp==null) ? null : TimeFormatHelper.getDateString(Long.parseLong(timestamp));

		StringBuffer sb = new StringBuffer();
		sb.append(com.ibm.team.enterprise.automation.common.helper.Messages.getCommonString("HostnameLabel")); //$NON-NLS-1$
		sb.append(" "); //$NON-NLS-1$
		sb.append(hostName);
		sb.append("\n"); //$NON-NLS-1$
		sb.append(com.ibm.team.enterprise.automation.common.helper.Messages.getCommonString("PackageDirectoryLabel")); //$NON-NLS-1$
		sb.append(" "); //$NON-NLS-1$
		sb.append(packageDir);
		sb.append("\n"); //$NON-NLS-1$
		sb.append(com.ibm.team.enterprise.automation.common.helper.Messages.getCommonString("TimestampLabel")); //$NON-NLS-1$
		sb.append(" "); //$NON-NLS-1$
		sb.append(formatedTime);
		sb.append("\n\n"); //$NON-NLS-1$
		sb.append(com.ibm.team.enterprise.automation.common.helper.Messages.getCommonString("PackageContentsLabel")); //$NON-NLS-1$
		sb.append("\n"); //$NON-NLS-1$

		for(IBuildResultContribution contribution : contributions) {

			String objectName = contribution.getLabel();
			String containerName = contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_CONTAINER);

			String resourceString=""; //$NON-NLS-1$
			// On z/OS, a "sequential" container yields just the object name. Otherwise the result
			// is CONTAINER(MEMBER), e.g. "A.B" and "M" give "A.B(M)", or only the container when
			// the object name is blank. IBM i yields LIB/OBJ. Other filesystems yield an empty
			// string.
			if (isZOS){
				String container = containerName.trim();
				String trimOjectName = objectName.trim();
				if (container.equalsIgnoreCase("sequential")){ //$NON-NLS-1$
					resourceString = trimOjectName ;
				} else {
					if (trimOjectName.length() > 0) {
						// The container keeps its trimmed form, and so does the object name.
						resourceString = container +"("+objectName.trim()+")";//$NON-NLS-1$ //$NON-NLS-2$
					} else {
						resourceString = container ;
					}
				}
			} else if (isIBMi) {
				resourceString = containerName.trim()+"/"+objectName.trim(); //$NON-NLS-1$
			}
			String changeType = contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_CHANGE_TYPE);
			// Deleted resources are matched case-insensitively and wrapped in the deletion
			// message.
			if ("Deleted".equalsIgnoreCase(changeType)){ //$NON-NLS-1$
				resourceString=NLS.bind(Messages.NonseqPackagingBuildAgentParticipant_RESOURCE_DELETION,resourceString);
			}
			sb.append(resourceString);
			sb.append("\n"); //$NON-NLS-1$
		}
		
		final String xmlAddition = sb.toString();

		try {
			// The work item is saved as the contributor who initiated the request. The text is
			// appended to the existing description, escaped by createFromPlainText, rather than
			// replacing it.
			impersonationService.runAs(contributorHandle, new IImpersonationService.ImpersonationRunnable() {
				public void run() throws Exception {
					IWorkItem workingCopy = (IWorkItem) summaryWorkItem.getWorkingCopy();
					XMLString xmlString = workingCopy.getHTMLDescription();

					xmlString = xmlString.concat(XMLString.createFromPlainText(xmlAddition));
					workingCopy.setHTMLDescription(xmlString);
					workItemService.saveWorkItem2(workingCopy, null, null);
				}
			});
		} catch (ExecutionException e) {
			// ExecutionException from runAs is rewrapped to fit this method's throws clause.
			throw new Exception(e);
		}
	}

	//============================================================================================================//
	// Follow-up                                                                                                  //
	//============================================================================================================//

	/**
	 * Run follow-ups
	 *
	 * @param buildResult - the build result
	 * @param buildProperties - the build properties
	 * @throws TeamRepositoryException
	 */
	protected void runFollowUps(IBuildResult buildResult, Properties buildProperties) throws TeamRepositoryException {
		((IPackagingService) getService(IPackagingService.class)).runWorkItemPackagingFollowUps(
				parsePackagedWorkItems(buildProperties),
				buildResult.getBuildDefinition(),
				getAuthenticatedContributor(buildProperties));
	}

	/**
	 * Parse the packaged work item IDs from the build properties
	 *
	 * @param buildProperties - the build properties
	 *
	 * @return the packaged work item IDs
	 */
	protected IWorkItemHandle[] parsePackagedWorkItems(Properties buildProperties) {
		// if there are no build properties, return an empty array
		if (buildProperties == null) {
			// Null properties give an empty array rather than null.
			return new IWorkItemHandle[0];
		}

		// return the work item IDs
		return PropertyParser.toWorkItemHandles(buildProperties.getProperty("team.enterprise.packaging.packagedWorkitems")); //$NON-NLS-1$
	}

	/**
	 * Get the authenticated contributor handle
	 *
	 * @param buildProperties - the build properties
	 *
	 * @return the contributor handle
	 */
	protected IContributorHandle getAuthenticatedContributor(Properties buildProperties) {
		// get the build user UUID
		String buildUserId = buildProperties.getProperty("team.enterprise.packaging.userUUID"); //$NON-NLS-1$

		// Any missing or malformed user UUID yields null, and that null is passed on to the
		// follow-ups.
		try {
			// return a handle to the authenticated contributor
			return (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(buildUserId), null);
		} catch (Exception e) {
			// missing or invalid build user UUID, return null
			return null;
		}
	}

	/**
	 * Create a package in the JFS from the completed build result
	 *
	 * @param buildResult the build result
	 * @param buildProperties the build properties
	 * @throws TeamRepositoryException
	 */
	private IPackage createJFSPackage(IBuildResult buildResult, Properties buildProperties) throws TeamRepositoryException {

		//Now we need to create the Package
		IPackage p = new com.ibm.team.enterprise.internal.packaging.common.jfs.Package(buildResult.getItemId(), buildResult.getBuildDefinition().getItemId());
		IBuildResultContribution[] contributions = 
			((ITeamBuildService)getService(ITeamBuildService.class)).getBuildResultContributions(buildResult, 
					new String[] {AutomationResultContribution.PACKAGING_OVERVIEW_EXTENDED_CONTRIBUTION_ID});

		// A build with no packaging overview contribution creates no package and returns null.
		if (contributions.length==0) {
			return null;
		}

		IBuildResultContribution summaryContribution = contributions[0];
		p.setLabel(buildResult.getLabel());
		p.setLocation(summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_PACKAGE_DIR));
		// A missing or non-numeric timestamp throws NumberFormatException.
		p.setTimestamp(Long.valueOf(summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_TIMESTAMP)));
		p.setSummaryWorkItemId(DataTypeConverter.toWorkItemId(buildProperties.getProperty("team.enterprise.packaging.summaryWorkItemId"))); //$NON-NLS-1$
		p.setSummaryWorkItemUUID(DataTypeConverter.toUUID(buildProperties.getProperty("team.enterprise.packaging.summaryWorkItemUUID"))); //$NON-NLS-1$

		// Containers must be attached before the package is serialised and saved.
		createJFSContainers(buildResult, p);

		IPackageJFSService packageJFSService = (IPackageJFSService)getService(IPackageJFSService.class);
		packageJFSService.saveNewPackage(new PackageJFSParser().toRDFXML((IJFSResource) p));

		return p;
	}

	/**
	 * Create Package Containers in the JFS from the completed build result
	 *
	 * @param buildResult the build result
	 * @param pkg the JFS Package
	 * @throws TeamRepositoryException
	 */
	private void createJFSContainers(IBuildResult buildResult, IPackage pkg) throws TeamRepositoryException {
		IBuildResultContribution [] contributions = ((ITeamBuildService)getService(ITeamBuildService.class)).getBuildResultContributions(buildResult, 
				new String[] {AutomationResultContribution.PACKAGED_OBJECT_EXTENDED_CONTRIBUTION_ID});
		for(IBuildResultContribution contribution : contributions) {
			String containerName = contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_CONTAINER);
			// Contributions without a container name are not recorded in the package.
			if (containerName!=null) {
				// The change type is converted before lookup, so containers are grouped by name
				// plus converted type. The same name with two change types gives two containers.
				String changeType = convertChangeType(contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_CHANGE_TYPE));
				Container container = pkg.getContainer(containerName, changeType);
				// The first resource for a container creates it, taking its type from that
				// contribution.
				if (container==null) {
					container = new Container();
					container.setName(containerName);
					container.setType(contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_CONTAINER_TYPE));
					container.setChangeType(changeType);
					pkg.addContainer(container);
				}
				//Add Resource
				String resourceName = contribution.getLabel();
				// Every contribution with a container adds a resource. Duplicate labels are added
				// again, not merged.
				Resource resource = new Resource();
				resource.setName(resourceName);
				resource.setLastModifiedTimestamp(contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_LAST_MODIFIED));
				resource.setWorkItemId(contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_WORKITEM));
				resource.setWorkitemUUID(contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_WORKITEM_UUID));
				resource.setIbmiType(contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_OBJECTTYPE));
				resource.setIbmiAttrribute(contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_OBJECTSUBTYPE));
				resource.setType(contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_RESOURCE_TYPE));
				container.addResource(resource);
			}
		}
	}

	protected void blockConcurrentBuild(IBuildDefinitionHandle packageDef) throws TeamRepositoryException{
		// Preview builds never block and are never blocked. A missing property gives
		// Boolean.valueOf(null), which is false.
		boolean fIsPreviewBuild = Boolean.valueOf((String)getBuildProperties().get("team.enterprise.build.dependency.previewBuild")); //$NON-NLS-1$

		if (!fIsPreviewBuild){
			IBuildResult buildResult = getCurrentRunningTeamBuild(packageDef);
			if (buildResult != null){
				throw new TeamRepositoryException(NLS.bind(Messages.NonseqPackagingBuildAgentParticipant_CANNOT_RUN_CONCURRENT_BUILD_ERROR, buildResult.getLabel()));
			}
		}
	}

	// find an in-progress, non-preview build of the same definition that started before the current one
	protected IBuildResult getCurrentRunningTeamBuild(IBuildDefinitionHandle packageDefHandle) throws TeamRepositoryException {
		IRepositoryItemService fRepositoryItemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
		IQueryService fQueryService = (IQueryService)getService(IQueryService.class);

		// We need to get the current running build, then query the builds that started before this one and get their properties to see if they are
		// preview builds.
		String[] buildResultProperties = new String[] { IBuildResult.PROPERTY_BUILD_START_TIME, IBuildResult.PROPERTY_LABEL,
				IBuildResult.PROPERTY_BUILD_REQUESTS };
		IBuildResult currentBuildResult = (IBuildResult) fRepositoryItemService.fetchItem(getBuildRequest().getBuildResult(), buildResultProperties);

		// If the current result cannot be fetched, no blocking build is reported.
		if (currentBuildResult == null)
			return null;

		IBaseBuildResultQueryModel.IBuildResultQueryModel buildResultQueryModel = IBaseBuildResultQueryModel.IBuildResultQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(buildResultQueryModel);
		IPredicate isBuildDefinitionEqual = buildResultQueryModel.buildDefinition().itemId()._eq(query.newUUIDArg());
		IPredicate isInProgress = buildResultQueryModel.buildState()._eq(BuildState.IN_PROGRESS.name());
		IPredicate isNotPersonalBuild = buildResultQueryModel.personalBuild()._eq(Boolean.FALSE);
		// Strict less-than excludes the current build and any build with the same start time. The
		// parameters in queryParameters must match the order the args are created: the UUID first,
		// then the long.
		IPredicate isStartedBefore = buildResultQueryModel.buildStartTime()._lt(query.newLongArg());
		query.filter(isBuildDefinitionEqual._and(isInProgress)._and(isNotPersonalBuild)._and(isStartedBefore));
		// Newest first, so the nearest earlier build is reported.
		query.orderByDsc(buildResultQueryModel.buildStartTime());
		Object[] queryParameters = { packageDefHandle.getItemId(), currentBuildResult.getBuildStartTime() };
		IItemQueryPage queryPage = fQueryService.queryItems(query, queryParameters, Integer.MAX_VALUE);

		IBuildResult buildResult = null;
		IBuildResult previousBuildResult = null;

		// Walks the pages, newest first, and stops at the first in-progress build that is not a
		// preview. Builds whose request properties cannot be read are passed over.
		while ((queryPage.getSize() > 0) && (buildResult == null)) {
			IItem[] items = fRepositoryItemService.fetchItems(queryPage.handlesAsArray(), buildResultProperties);
			for (IItem item : items) {
				previousBuildResult = (IBuildResult) item;
				Map<String, String> properties = retrieveBuildPropertiesFromBuildResult(previousBuildResult, fRepositoryItemService);
				if (properties != null) {
					boolean isPreviewBuild = Boolean.parseBoolean(properties.get("team.enterprise.build.dependency.previewBuild")); //$NON-NLS-1$
					if (!isPreviewBuild) {
						buildResult = previousBuildResult;
						break;
					}
				}
			}

			// Get the next page if there is one and no have not yet found a previous build.
			if (buildResult == null && queryPage.hasNext()) {
				queryPage = (IItemQueryPage) fQueryService.fetchPage(queryPage.getToken(), queryPage.getNextStartPosition(), Integer.MAX_VALUE);
			} else {
				break;
			}
		}
		return buildResult;
	}

	protected Map<String, String> retrieveBuildPropertiesFromBuildResult(IBuildResult buildResult, IRepositoryItemService repoItemService)
	throws TeamRepositoryException {
		List<IBuildRequestHandle> buildRequests = buildResult.getBuildRequests();

		// Only the first request of the build result is consulted.
		IBuildRequest buildRequest = (IBuildRequest) repoItemService.fetchItem((IBuildRequestHandle) buildRequests.get(0),
				IBuildRequest.PROPERTIES_COMPLETE);
		if (buildRequest != null)
			return buildRequest.getBuildDefinitionProperties();
		// An empty map is returned when the first request cannot be fetched.
		return Collections.EMPTY_MAP;
	}

	private String convertChangeType(String type) {
		if ("Created".equals(type)) { //$NON-NLS-1$
			return "ADD"; //$NON-NLS-1$
		}
		else if ("Updated".equals(type)) { //$NON-NLS-1$
			return "UPDATE"; //$NON-NLS-1$
		}
		else if ("Deleted".equals(type)) { //$NON-NLS-1$
			return "DELETE"; //$NON-NLS-1$
		}
		else {
			// Unknown values, including null, pass through unchanged.
			return type;
		}
	}

	//=================================================================================================================
	/**
	 * Start a build activity. Note:  there is a corresponding call to
	 * {@link #completeActivity(String)} that is needed to complete the
	 * activity that was started by this call.
	 *
	 * @param label - the activity label
	 *
	 * @return the new build activity ID
	 *
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	protected final String startActivity(String label) throws IllegalArgumentException, TeamRepositoryException {
		// A null parent label makes the activity top level.
		return startActivity(label, null);
	}

	/**
	 * Start a build activity. Note:  there is a corresponding call to
	 * {@link #completeActivity(String)} that is needed to
	 * complete the activity that was started by this call.
	 *
	 * @param label - the activity label
	 * @param parentLabel - the parent activity label, or null if the activity has
	 *                      no parent
	 *
	 * @return the new build activity ID
	 *
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	protected final String startActivity(String label, String parentLabel) throws IllegalArgumentException, TeamRepositoryException {
		String buildActivityId = null;

		// if there is a build activity service ...
		IInternalTeamBuildService internalTeamBuildService = ((IInternalTeamBuildService) getService(IInternalTeamBuildService.class));
		// Without the internal build service no activity is started, and null is returned.
		if (internalTeamBuildService != null) {
			// ... then start a build activity
			IBuildActivityId id = internalTeamBuildService.startBuildActivityWithoutProcess(getBuildRequest().getBuildResult(), label, parentLabel, false);
			// The returned id must be passed to completeActivity to close this activity.
			buildActivityId = id.getId();
		}

		return buildActivityId;
	}

	/**
	 * Complete a build activity.
	 *
	 * @param buildActivityId - the build activity ID
	 *
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	protected final void completeActivity(String buildActivityId) throws IllegalArgumentException, TeamRepositoryException {
		// if there is a build activity service and a build activity ...
		IInternalTeamBuildService internalTeamBuildService = ((IInternalTeamBuildService) getService(IInternalTeamBuildService.class));
		// A null activity id, from a missing service, is silently ignored.
		if ((internalTeamBuildService != null) && (buildActivityId != null)) {
			// ... then complete the build activity
			internalTeamBuildService.completeBuildActivityWithoutProcess(getBuildRequest().getBuildResult(), buildActivityId);
		}
	}
}
