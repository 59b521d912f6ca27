/*
 * Supplies a three-way merge whose inputs are fixed at construction. The ancestor and second-file
 * states are returned exactly as given, and there is no first-file state. The optional shareable
 * supplies the name and is returned by getShareable. Each problem callback that receives a file
 * object goes to the dilemma handler's merge-variant method only when that object is an
 * IShareable; otherwise it returns 2 without asking. The command line comes from
 * ExternalCompareToolsUtil.get3WayCommand.
 */
package com.ibm.team.filesystem.rcp.core.internal.externalcompare;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 *
 * Implements the logic to open a 3 way compare for an IShareable object. The given remote file state is used for the file2 and the
 * given ancestor state is used for the ancestor.
 *
 */
public class Open3WayMergeInExternalCompareOperation extends AbstractOpenInExternalCompareOperation {

	/**
	 * May be null. getName then reads the name from file2State, so at least one of shareable and
	 * file2State must be set.
	 */
	private IShareable shareable;
	private FileState file2State;
	private FileState ancestorState;

	/**
	 * No argument is checked; all three values are stored as given, and command and handler go to
	 * the base constructor.
	 */
	public Open3WayMergeInExternalCompareOperation(IShareable shareable, FileState file2State, FileState ancestorState, String command,
			OpenInExternalCompareDilemmaHandler dilemmaHandler) {
		super(command, dilemmaHandler);
		this.shareable = shareable;
		this.file2State = file2State;
		this.ancestorState = ancestorState;
	}

	@Override
	protected FileState getAncestorState(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
		return ancestorState;
	}

	@Override
	protected FileState getFile2State(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
		return file2State;
	}

	@Override
	protected FileState getFile1State(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
		// Always null, which is why the file1 callbacks below only act when handed an IShareable
		// rather than a FileState.
		return null;
	}

	@Override
	protected String getName() {
		// Takes the last segment of the shareable's full path; for example, a path ending in
		// src/Foo.java yields "Foo.java".
		if (shareable != null) {
			return shareable.getFullPath().lastSegment();
		}
		return file2State.getPath().getName();
	}

	@Override
	protected IShareable getShareable(IProgressMonitor monitor) {
		return shareable;
	}

	@Override
	protected int differentContentTypes(Object file1, FileState file2, FileState ancestor, String errorMessage) throws TeamRepositoryException {
		// Only an IShareable first file is reported to the handler, together with the remote and
		// ancestor states and the message; any other object gets 2 without the handler being
		// consulted.
		if (file1 instanceof IShareable) {
			IShareable shareable = ((IShareable) file1);
			OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
			return dilemmaHandler.mergeFilesHaveDifferentContentTypes(shareable, file2, ancestor, errorMessage);
		}
		return 2;
	}

	@Override
	protected int differentLineDelimiters(Object file1, FileState file2, FileState ancestor, String errorMessage) throws TeamRepositoryException {
		if (file1 instanceof IShareable) {
			IShareable shareable = ((IShareable) file1);
			OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
			return dilemmaHandler.mergeFilesHaveDifferentLineDelimiters(shareable, file2, ancestor, errorMessage);
		}
		return 2;
	}

	@Override
	protected int folderNotSupported(Object file, String errorMessage) {
		if (file instanceof IShareable) {
			IShareable shareable = ((IShareable) file);
			OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
			return dilemmaHandler.mergeHasNonExistantLocalFile(shareable, errorMessage);
		}
		return 2;
	}

	@Override
	protected int nonExistantLocalFile(Object file1, String errorMessage) {
		if (file1 instanceof IShareable) {
			IShareable shareable = ((IShareable) file1);
			OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
			return dilemmaHandler.mergeHasNonExistantLocalFile(shareable, errorMessage);
		}
		return 2;
	}

	/**
	 * Returns 2 without consulting the handler; getFile1State here never supplies a first-file
	 * state.
	 */
	@Override
	protected int nonExistantRemoteFile1(FileState file1, String errorMessage) {
		return 2;
	}

	@Override
	protected int nonExistantRemoteFile2(FileState file2, String errorMessage) {
		// A missing second file is always put to the handler, with no type check, since file2 is
		// already a FileState.
		OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
		return dilemmaHandler.mergeHasNonExistantRemoteFile(file2, errorMessage);
	}

	@Override
	protected String[] getCommand(String command, String localFilePath, String localLabel, String file2FilePath, String file2Label, String ancestorFilePath, String ancestorLabel,
			String mergeFilePath, String mergeLabel) {
		// All nine values are forwarded, including the ancestor and merge path/label pairs that a
		// two-way compare leaves out.
		return ExternalCompareToolsUtil.get3WayCommand(command, localFilePath, localLabel, file2FilePath, file2Label, ancestorFilePath, ancestorLabel, mergeFilePath, mergeLabel);
	}
}
