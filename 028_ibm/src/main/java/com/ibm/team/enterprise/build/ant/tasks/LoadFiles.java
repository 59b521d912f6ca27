/*
 * Loads repository content into a local directory for a build, driven by an operation list file,
 * unless simulation mode is on. doExecute parses the list and may stop early. Otherwise it starts
 * FileSystemCore, configures an IFileSystemUtil from task attributes and Ant project properties,
 * and registers a listener that aborts on sandbox corruption under loadDir. It can then erase
 * sandbox metadata, run loadWorkspace (an HFS pass and a library pass), and run loadFiles. Once
 * the try block is entered, the finally block always calls FileSystemCore.shutDown and removes the
 * listener if one was created.
 */
package com.ibm.team.enterprise.build.ant.tasks;

import com.ibm.team.build.internal.scm.ComponentLoadRules;
import com.ibm.team.build.internal.scm.LoadComponents;
import com.ibm.team.enterprise.build.ant.IBuildableResource;
import com.ibm.team.enterprise.build.ant.IFileSystemUtil;
import com.ibm.team.enterprise.build.ant.SourceControlUtility;
import com.ibm.team.enterprise.build.ant.internal.messages.Messages;
import com.ibm.team.enterprise.build.ant.internal.utils.FileSystemUtilFactory;
import com.ibm.team.enterprise.build.ant.internal.utils.OperationListParser;
import com.ibm.team.enterprise.build.ant.internal.utils.SimulationUtil;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICorruptCopyFileAreaEvent;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICorruptCopyFileAreaListener;
import com.ibm.team.filesystem.client.operations.ILoadRule2;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

/**
 * This task loads the contents of an RTC workspace to the local directory.
 */
public class LoadFiles extends AbstractEETask {

	private String repositoryAddress;
	private String userId;
	private String passwordFile;
	/**
	 * Passed to the file system util and also used by loadWorkspace to build the workspace handle;
	 * the workspace ID parsed from the operation list only decides whether that load happens.
	 */
	private String workspaceUUID; // workspace UUID

	/**
	 * Turned into a canonical path in doExecute so the corruption listener can compare it with
	 * event roots.
	 */
	private String loadDir;

	/**
	 * Passed to the util and, read directly, used to locate the sandbox whose metadata is erased.
	 */
	private String prefix;

	private boolean smartCard; // smart card auth

	private boolean kerberos; // kerberos auth

	private String certificateFile; // certificate file

	/**
	 * When true, the task goes on even if the operation list has nothing to load.
	 */
	private boolean deleteMetadata;

	/**
	 * May be null; the simulation branch substitutes a generic phrase in its log message.
	 */
	private File operationList;

	protected boolean isSmartCard() {
		return smartCard;
	}

	protected void setSmartCard(boolean smartCard) {
		this.smartCard = smartCard;
	}

	public boolean isKerberos() {
		return kerberos;
	}

	public void setKerberos(boolean kerberos) {
		this.kerberos = kerberos;
	}

	public String getCertificateFile() {
		return certificateFile;
	}

	public void setCertificateFile(String certificateFile) {
		this.certificateFile = certificateFile;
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

	public String getPasswordFile() {
		return passwordFile;
	}

	public void setPasswordFile(String passwordFile) {
		this.passwordFile = passwordFile;
	}

	public String getWorkspaceUUID() {
		return workspaceUUID;
	}

	public void setWorkspaceUUID(String workspaceUUID) {
		this.workspaceUUID = workspaceUUID;
	}

	public String getLoadDir() {
		return loadDir;
	}

	public void setLoadDir(String targetDirectory) {
		loadDir = targetDirectory;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public boolean isDeleteMetadata() {
		return deleteMetadata;
	}

	public void setDeleteMetadata(boolean deleteMetadata) {
		this.deleteMetadata = deleteMetadata;
	}

	public File getOperationList() {
		return operationList;
	}

	public void setOperationList(File operationList) {
		this.operationList = operationList;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.ibm.team.enterprise.build.ant.tasks.AbstractEETask#doExecute()
	 */
	@Override
	public void doExecute() throws BuildException {
		// Short-circuit this method if simulation mode has been enabled
		if (SimulationUtil.isSimulationMode()) {
			// With no list set, the log reads "skipping  file agent operations ".
			String faOpsList = (operationList == null) ? " file agent operations " : operationList.getName();
			logMsg("Simulation build enabled;  skipping " + faOpsList, Project.MSG_DEBUG);
			return;
		}

		// Process the passed-in operation list
		OperationListParser parser = new OperationListParser(getOperationList());
		try {
			// FileSystemCore is not started yet, so a parse failure needs no cleanup and escapes
			// as a BuildException.
			parser.parse();
		} catch (Exception e) {
			throw new BuildException(e);
		}

		// Short-circuit this method if we don't have anything to load AND we're
		// not also deleting the sandbox metadata
		if (!isDeleteMetadata() && !parser.hasAnythingToLoad()) {
			// Returns before the try, so FileSystemCore is neither started nor shut down.
			return;
		}

		ICorruptCopyFileAreaListener corruptSandboxListener = null;

		try {

			// A relative loadDir such as "out" becomes an absolute, resolved path;
			// getCanonicalPath can throw IOException, which the catch below wraps.
			final Path fetchDestinationPath = new Path(new File(loadDir).getCanonicalPath());
			corruptSandboxListener = new ICorruptCopyFileAreaListener() {
				@Override
				public void corrupt(ICorruptCopyFileAreaEvent event) {
					// Events for other roots or non-corrupt events are ignored; a match is logged
					// and then a RuntimeException is thrown from inside the callback.
					if (event.isCorrupt() && fetchDestinationPath.equals(event.getRoot())) {
						logMsg(NLS.bind(Messages.CORRUPT_SANDBOX_DURING_LOAD, fetchDestinationPath.toOSString()));
						throw new RuntimeException(
								(NLS.bind(Messages.CORRUPT_SANDBOX_DURING_LOAD_2, fetchDestinationPath.toOSString())));
					}
				}
			};

			// Must run before getSharingManager and the util calls below.
			FileSystemCore.startUp();

			IFileSystemUtil util = FileSystemUtilFactory.createFileSystemUtil();

			util.setPrefix(getPrefix());
			util.setWorkspaceUuid(getWorkspaceUUID());

			// Unset Ant properties come through as null.
			util.setTeamPrefix(getProject().getProperty("team.enterprise.scm.resourceTeamPrefix"));
			util.setTeamWorkspaceUuid(getProject().getProperty("team.enterprise.scm.teamWorkspaceUUID"));
			util.setDestinationPath(getProject().getProperty("team.enterprise.scm.fetchDestination"));

			initializeSystemPropeties();

			logMsg("Add Corrupt Sandbox Listener.", Project.MSG_DEBUG);
			SharingManager sharingManager = (SharingManager) FileSystemCore.getSharingManager();
			// Registered before metadata erasure and both loads, so corruption during any of them
			// is caught.
			sharingManager.addListener(corruptSandboxListener);

			if (isDeleteMetadata()) {
				/* ISandbox */final ISandbox sandbox = sharingManager.getSandbox(util.createLocation(prefix), false);
				sharingManager.eraseSandboxMetadata(sandbox, new NullProgressMonitor());
				logMsg("MVS sandbox metadata for prefix " + prefix + " were erased.", Project.MSG_DEBUG);
			}

			// Load the workspace if one is given, then any individual files.
			if (parser.getWorkspaceID() != null) {
				loadWorkspace(parser, util);
			}

			// Runs after the workspace load, so one execution may do both.
			if (!parser.getFilesToLoad().isEmpty()) {
				loadFiles(parser, util);
			}

		} catch (Exception e) {
			// Wraps every failure, including the IOException from the canonical path.
			throw new BuildException(e);
		} finally {
			// A FileSystemException from shutDown replaces any exception already thrown by the try
			// block.
			try {
				if (corruptSandboxListener != null) {
					logMsg("Remove Corrupt Sandbox Listener.", Project.MSG_DEBUG);
					((SharingManager) FileSystemCore.getSharingManager()).removeListener(corruptSandboxListener);
				}
				logMsg("Call FileSystemCore.shutDown()", Project.MSG_DEBUG);
				FileSystemCore.shutDown();
			} catch (FileSystemException e) {
				throw new BuildException(e);
			}
		}
	}

	/**
	 * Loads a list of the files to ensure that they are up to date
	 *
	 * @param parser
	 * @param util
	 */
	private void loadFiles(OperationListParser parser, IFileSystemUtil util) {
		// The whole list goes to the util in one call, along with this task.
		List<IBuildableResource> filesToLoad = parser.getFilesToLoad();

		// Load the block of files via the file system tools
		util.loadFiles(this, filesToLoad);
	}

	/**
	 * @param parser
	 * @param util
	 * @throws TeamRepositoryException
	 */
	private void loadWorkspace(OperationListParser parser, IFileSystemUtil util) throws TeamRepositoryException {
		// The repository comes from the shared InitTask instance, not from this task's
		// repositoryAddress, userId or passwordFile fields.
		ITeamRepository teamRepository = InitTask.getInstance().getTeamRepository();
		IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(teamRepository);
		IWorkspaceConnection workspaceConnection = workspaceManager.getWorkspaceConnection((IWorkspaceHandle) IWorkspace.ITEM_TYPE
				.createItemHandle(UUID.valueOf(getWorkspaceUUID()), null), null);

		// Boolean.parseBoolean yields false when the property is missing.
		boolean includedComponents = Boolean
				.parseBoolean(getProject().getProperty("team.enterprise.scm.includeComponents"));

		String componentUuids = getProject().getProperty("team.enterprise.scm.loadComponents");
		Collection<IComponentHandle> components = new LoadComponents(teamRepository, componentUuids)
				.getComponentHandles();

		IProgressMonitor monitor = new NullProgressMonitor();

		// Both passes below receive false here.
		boolean wantSyncLoad = false;

		String componentLoadRuleUuids = getProject().getProperty("team.enterprise.scm.componentLoadRules");
		// Load rules are resolved once against the connection and shared by both passes.
		Collection<ILoadRule2> loadRules = new ComponentLoadRules(componentLoadRuleUuids).getLoadRules(
				workspaceConnection, monitor);

		boolean createFoldersForComponents = Boolean.parseBoolean(getProject().getProperty(
				"team.enterprise.scm.createFoldersForComponents"));

		String alwaysLoadComponentProperty = getProject().getProperty(
				"team.enterprise.scm.alwaysLoadComponents");
		Collection<IComponentHandle> alwaysLoadComponents = new LoadComponents(teamRepository,
				alwaysLoadComponentProperty).getComponentHandles();

		// HFS pass: the third argument is true, and component inclusion follows the
		// includeComponents property and the loadComponents list.
		if (parser.isLoadHFS()) {
			// 1.HFS load
			long timeStamp1 = System.currentTimeMillis();
			logMsg("load HFS contents...", Project.MSG_DEBUG);
			SourceControlUtility.updateFileCopyArea(workspaceConnection, util, true, includedComponents, components,
					wantSyncLoad, loadRules, createFoldersForComponents, monitor);
			logMsg("done... Elapsed time: " + (System.currentTimeMillis() - timeStamp1) + " msecs.",
					Project.MSG_DEBUG);
		}

		// Library pass: the third argument is false, and the include flag is true only if at least
		// one always-load component handle was resolved; zero handles gives false.
		if (parser.isLoadLibaray()) {
			// 2.Library load
			long timeStamp2 = System.currentTimeMillis();
			logMsg("load non-HFS contents...", Project.MSG_DEBUG);
			SourceControlUtility.updateFileCopyArea(workspaceConnection, util, false, alwaysLoadComponents.size() > 0,
					alwaysLoadComponents, wantSyncLoad, loadRules, createFoldersForComponents, monitor);
			logMsg("done... Elapsed time: " + (System.currentTimeMillis() - timeStamp2) + " msecs.",
					Project.MSG_DEBUG);
		}
	}
}
