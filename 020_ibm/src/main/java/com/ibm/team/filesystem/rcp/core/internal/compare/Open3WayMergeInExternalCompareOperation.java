/*
 * Runs an external three-way merge for a local shareable against one other file state and a common
 * ancestor, with no separate first remote state. The constructor fixes the shareable, the second
 * state and the ancestor state, and the getters hand them back unchanged without using the
 * monitor. Missing local or remote files are reported to the dilemma handler, and its integer
 * answer is returned as is. The final argument array comes from
 * ExternalCompareToolsUtil.get3WayCommand, which receives the ancestor path and label as well as
 * the local, second and merge ones.
 */
package com.ibm.team.filesystem.rcp.core.internal.compare;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This operation executes the command that launches the external tool for merging 3 files.
 */
public class Open3WayMergeInExternalCompareOperation extends AbstractOpenInExternalCompareOperation {

	/**
	 * May be null; getName then takes the name from file2State.
	 */
	private IShareable shareable;
	private FileState file2State;
	private FileState ancestorState;

	/**
	 * Same as the full constructor with wait set to false.
	 */
	public Open3WayMergeInExternalCompareOperation(IShareable shareable,
			FileState file2State, FileState ancestorState, String commandLine, OpenInExternalCompareDilemmaHandler dilemmaHandler) {
		this(shareable, file2State, ancestorState, commandLine, dilemmaHandler, false);
	}

	public Open3WayMergeInExternalCompareOperation(IShareable shareable,
			FileState file2State, FileState ancestorState, String commandLine, OpenInExternalCompareDilemmaHandler dilemmaHandler, boolean wait) {
		super(commandLine, dilemmaHandler, wait);
		this.shareable = shareable;
		this.file2State = file2State;
		this.ancestorState = ancestorState;
	}

	protected FileState getAncestorState(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
		return ancestorState;
	}

	protected FileState getFile2State(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
		return file2State;
	}

	protected FileState getFile1State(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
		// Returns null because the merge is built from the shareable, file2State and
		// ancestorState.
		return null;
	}

	/**
	 * Takes the last segment of the shareable's full path, or of file2State's path when there is
	 * no shareable, so file2State must be non-null in that case.
	 */
	protected String getName() {
		if (shareable != null) {
			return shareable.getFullPath().getName();
		}
		return file2State.getPath().getName();
	}

	protected IShareable getShareable(IProgressMonitor monitor) {
		return shareable;
	}

	protected int folderNotSupported(Object file, String errorMessage) {
		if (file instanceof IShareable) {
			IShareable shareable = (IShareable) file;
			OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
			return dilemmaHandler.mergeHasNonExistantLocalFile(shareable, errorMessage);
		}
		// Anything that is not a shareable gets 2 without consulting the handler.
		return 2;
	}

	protected int nonExistantLocalFile(Object file1, String errorMessage) {
		if (file1 instanceof IShareable) {
			IShareable shareable = (IShareable) file1;
			OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
			return dilemmaHandler.mergeHasNonExistantLocalFile(shareable, errorMessage);
		}
		return 2;
	}

	protected int nonExistantRemoteFile1(FileState file1,
			String errorMessage) {
		// Returns 2 for any input; the handler is never asked about a first remote file.
		return 2;
	}


	protected int nonExistantRemoteFile2(FileState file2,
			String errorMessage) {
		// With the default handler this traces the message and answers 0.
		OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
		return dilemmaHandler.mergeHasNonExistantRemoteFile(file2, errorMessage);
	}

	@Override
	protected String[] getCommand(String command, String localFilePath,
			String localLabel, String file2FilePath, String file2Label,
			String ancestorFilePath, String ancestorLabel,
			String mergeFilePath, String mergeLabel) {
		// Unlike a two-way command, this passes the ancestor path and label through to the tool.
		return ExternalCompareToolsUtil.get3WayCommand(command, localFilePath,
				localLabel, file2FilePath, file2Label, ancestorFilePath,
				ancestorLabel, mergeFilePath, mergeLabel);
	}
}
