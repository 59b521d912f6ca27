/*
 * Builds a file-transfer command block that sends an XML list of file-agent operations to the
 * build agent. generateCmds first reads the fetch settings from the build properties in init, then
 * stores the files to load. It then builds the list: an optional whole-workspace load and, for
 * dependency-based builds, one load operation per file. The list is written to a local file and
 * published as a download on the build result. The block points at that local file and at a
 * destination under the fetch directory, and cleanUp deletes the local file afterwards.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service;

import com.ibm.rational.brinonix.buildagent.service.BFACmdBlockType;
import com.ibm.rational.brinonix.buildagent.service.BuildAgentCmdBlock;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.enterprise.build.preprocess.fileagent.FileAgentOperationListGenerator;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetService;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildComponents;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.DownloadPublisher;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.repository.service.IContentService;

import java.io.File;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Set;

/**
 * Generate FileAgentOperationList
 */
public class FileAgentOperationsGenerator extends AbstractBuildFileGenerator {
	  /** Name of file containing detailed list of FA operations to perform */
    public static final String FILE_AGENT_OPERATION_LIST_FILE_NAME = "FAOperationList.xml"; //$NON-NLS-1$

	/**
	 * File name appended to the fetch destination in init to form the result path handed to the
	 * workspace-load operation.
	 */
	public static final String FILE_AGENT_RESULT_FILE_NAME = "fetchedFiles.xml"; //$NON-NLS-1$

	/**
	 * Used both as the block's working directory and as the separator when joining the fetch
	 * destination with file names.
	 */
	public static final String FILE_SEPARATOR_ZOS = "/"; //$NON-NLS-1$

	private IInternalTeamBuildService fInternalTeamBuildService;
	
	private IContentService fContentService;
	
	private String fPrefix;
	
	private String fLoadDirectory;
	
	private String fWorkspaceUUID;

	private Set<BuildableFilesGenerator.FAFileInfo> fFilesToLoad;

	private IBuildRequest fBuildRequest;

	private File fFileAgentOperationListFile;

	/**
	 * Full path of the result file, built in init from the fetch destination plus
	 * FILE_AGENT_RESULT_FILE_NAME.
	 */
	private String fFileAgentResultFile;

	/**
	 * Recreated on every createFileAgentOperationListFile call, so operations from an earlier call
	 * are not carried over.
	 */
	private FileAgentOperationListGenerator fOpListGenerator;

	private boolean fIsFetchAll;

	private boolean fIsFetchWorkspaceBeforeBuild;

	public FileAgentOperationsGenerator(IInternalTeamBuildService internalTeamBuildService,
			                            IContentService contentService,
			                            IServerSideSystemDefinitionService systemDefService,
			                            ServerSideSystemDefinitionCache translatorCache,
			                            IBuildableSubsetService buildableSubsetService,
			                            IBuildRequest buildRequest, Map<String, String> buildProperties,
			                            BuildComponents originalBuildComponents, boolean isPersonalBuild,
			                            PrintWriter buildLog) {

		super(systemDefService, translatorCache, buildableSubsetService,
				originalBuildComponents, buildProperties, isPersonalBuild, buildLog);
		
		fInternalTeamBuildService = internalTeamBuildService;
		fContentService = contentService;
		fBuildRequest = buildRequest;
	}

	/**
	 * Generate file agent operations command block
	 */
	public BuildAgentCmdBlock generateCmds(Set<BuildableFilesGenerator.FAFileInfo> filesToLoad) throws Exception {
		// Must run first because the list builder reads the prefix, load directory, workspace UUID
		// and fetch flags that init sets.
		init();
		
		// Must be stored before the list is built, since addLoadFileOperations reads this field
		// rather than a parameter.
		fFilesToLoad = filesToLoad;
		
		createFileAgentOperationListFile();
		
		BuildAgentCmdBlock cmdBlock = new BuildAgentCmdBlock(BFACmdBlockType.FILE, true);
		
		cmdBlock.setWorkingDir(FILE_SEPARATOR_ZOS);
		cmdBlock.setFilePath(fFileAgentOperationListFile.getCanonicalPath());
		cmdBlock.setNeedDeleteFile(true);
		// With a fetch destination of "/u/build", the list lands at "/u/build/FAOperationList.xml"
		// on the agent side.
		cmdBlock.setDestinationPath(fLoadDirectory + FILE_SEPARATOR_ZOS + FILE_AGENT_OPERATION_LIST_FILE_NAME);
		cmdBlock.setActivity(Messages.ACTIVITY_LABEL_TransferFAOperationList);
		return cmdBlock;
	}

	/**
	 * initialization
	 */
	private void init() throws Exception {
		fPrefix = fBuildProperties.get("team.enterprise.scm.resourcePrefix"); //$NON-NLS-1$

		fLoadDirectory = fBuildProperties.get("team.enterprise.scm.fetchDestination"); //$NON-NLS-1$

		fWorkspaceUUID = fBuildProperties.get("team.enterprise.scm.workspaceUUID"); //$NON-NLS-1$

		// Boolean.valueOf returns false for a missing (null) property, so both fetch flags default
		// to false.
		fIsFetchAll = Boolean.valueOf(fBuildProperties.get("team.enterprise.build.ant.fetchAll")); //$NON-NLS-1$

		fIsFetchWorkspaceBeforeBuild = Boolean.valueOf(fBuildProperties.get("team.enterprise.build.ant.fetchWorkspaceBeforeBuild")); //$NON-NLS-1$

		// The fetch destination property must be present, because a null value throws on the
		// endsWith call below.
		fFileAgentResultFile = fLoadDirectory;
		// A trailing "/" or "\" is kept as is, so "/u/build" and "/u/build/" both give
		// "/u/build/fetchedFiles.xml".
		if (!fFileAgentResultFile.endsWith(FILE_SEPARATOR_ZOS) && !fFileAgentResultFile.endsWith("\\")) { //$NON-NLS-1$
			fFileAgentResultFile += FILE_SEPARATOR_ZOS;
		}
		fFileAgentResultFile += FILE_AGENT_RESULT_FILE_NAME;
	}

	/**
	 * Create fa operations list file
	 */
	private void createFileAgentOperationListFile() throws Exception {
		boolean fetchAll = Boolean.parseBoolean(fBuildProperties.get("team.enterprise.build.ant.fetchAll")); //$NON-NLS-1$

		fOpListGenerator = new FileAgentOperationListGenerator();

		// The workspace-load operation is added before any per-file operations, and only when a
		// fetch-all or fetch-workspace-before-build flag is true.
		if (fIsFetchAll || fIsFetchWorkspaceBeforeBuild) {
			fOpListGenerator.createLoadWorkspaceOperation(fWorkspaceUUID, fPrefix, fLoadDirectory, fFileAgentResultFile,
														  fIsFetchWorkspaceBeforeBuild, fIsFetchAll);
		}
		addLoadFileOperations();

		// for a personal dependency build without a full minimum load, default skipFileAgent to false when unset
		if (fIsPersonalDependencyBuild && !fIsFullMinimumLoad) {
		    String isSkipFileAgentString = fBuildProperties.get("team.enterprise.build.ant.skipFileAgent"); //$NON-NLS-1$
            // An empty string counts as unset, and the put changes the properties map passed to
            // the constructor, so later readers of that map see "false".
            if ( (isSkipFileAgentString == null) || (isSkipFileAgentString.equals("")) ) //$NON-NLS-1$
            {
                fBuildProperties.put("team.enterprise.build.ant.skipFileAgent", Boolean.FALSE.toString()); //$NON-NLS-1$
            }
		}

		// Kept in a field so cleanUp can delete it and generateCmds can read its canonical path.
		fFileAgentOperationListFile = fOpListGenerator.generate();
		// publish the FA operations list
		DownloadPublisher dp = new DownloadPublisher();
		dp.publishDownload(fBuildRequest.getBuildResult(),
				fInternalTeamBuildService, fContentService, fFileAgentOperationListFile,
				FILE_AGENT_OPERATION_LIST_FILE_NAME,
				Messages.FileAgentOperationsGenerator_FA_OPS_LIST_FILE_LABEL);

	}
	/**
	 * Add load file operations when doing a map - based build or else filesToLoad will be null
	 */
	private void addLoadFileOperations() {
		// fIsDependencyBasedBuild comes from the base class, so a non-null file set is still
		// ignored when the build is not dependency-based.
		if (fFilesToLoad == null || !fIsDependencyBasedBuild) {
			return;
		}
		// Adds one header operation for the workspace and prefix, then one load operation per file
		// with its data set definition, component, path, file and state UUIDs.
		fOpListGenerator.createLoadFilesOperation(fWorkspaceUUID, fPrefix);

		for (BuildableFilesGenerator.FAFileInfo fileInfo : fFilesToLoad) {
			fOpListGenerator.createLoadFileOperation(fileInfo.getDataSetDefinitionUUID(), 
					                                 fileInfo.getComponentName(), fileInfo.getFilePath(), 
					                                 fileInfo.getFileUUID(), fileInfo.getFileStateUUID());
		}
	}
	
    /**
     * Clean up and remove the temporary file
     */
    public void cleanUp() {
        // Stays null until generateCmds has built the list, so calling this earlier does nothing.
        if (fFileAgentOperationListFile != null) {
            fFileAgentOperationListFile.delete();	
        }
    }
}
