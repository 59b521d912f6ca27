/*
 * Runs a two-way external compare between two stored file states, with no shareable and no
 * ancestor. The left state feeds file1 and the right state feeds file2. Optional caller labels are
 * appended directly to the base labels before both are wrapped in message _4. Problem callbacks go
 * to the dilemma handler's remote-compare methods, which also receive the raw caller labels. The
 * command is built from the first two path/label pairs only.
 */
package com.ibm.team.filesystem.rcp.core.internal.externalcompare;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 *
 * Opens a 2-way compare between two file states.
 *
 */
public class OpenFileItemInExternalCompareOperation extends AbstractOpenInExternalCompareOperation {

	/**
	 * getName reads the left path's name unconditionally, and the right path's name when the left
	 * name is empty, so the left state must be non-null.
	 */
	private FileState leftFileState, rightFileState;
	/**
	 * Optional. Null or "" means no suffix, but the raw values, null included, are still passed to
	 * the handler in the callbacks below.
	 */
	private String givenLeftLabel, givenRightLabel;

	public OpenFileItemInExternalCompareOperation(String command, FileState leftFileState, FileState rightFileState, OpenInExternalCompareDilemmaHandler dilemmaHandler) {
		// Same as the labelled constructor with both labels null.
		this(command, leftFileState, null, rightFileState, null, dilemmaHandler);
	}

	public OpenFileItemInExternalCompareOperation(String command, FileState leftFileState, String leftLabel, FileState rightFileState, String rightLabel,
			OpenInExternalCompareDilemmaHandler dilemmaHandler) {
		super(command, dilemmaHandler);
		this.leftFileState = leftFileState;
		this.rightFileState = rightFileState;
		this.givenLeftLabel = leftLabel;
		this.givenRightLabel = rightLabel;
	}

	@Override
	protected String getFile1Label(FileState fileState, IProgressMonitor monitor) throws FileSystemClientException {
		// The caller label is concatenated without a separator; for example, a base label
		// "Foo.java" with given label "@r2" binds "Foo.java@r2" into message _4.
		String externalLabel = super.getFile1Label(fileState, monitor);
		if (givenLeftLabel != null && !(givenLeftLabel.equals("")))//$NON-NLS-1$
			externalLabel = NLS.bind(Messages.OpenFileItemInExternalCompareOperation_4, externalLabel + givenLeftLabel);
		else
			externalLabel = NLS.bind(Messages.OpenFileItemInExternalCompareOperation_4, externalLabel);
		return externalLabel;
	}

	@Override
	protected String getFile2Label(FileState fileState, IProgressMonitor monitor) throws FileSystemClientException {
		String externalLabel = super.getFile2Label(fileState, monitor);
		if (givenRightLabel != null && !(givenRightLabel.equals("")))//$NON-NLS-1$
			externalLabel = NLS.bind(Messages.OpenFileItemInExternalCompareOperation_4, externalLabel + givenRightLabel);
		else
			externalLabel = NLS.bind(Messages.OpenFileItemInExternalCompareOperation_4, externalLabel);
		return externalLabel;
	}

	@Override
	protected FileState getFile1State(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
		return leftFileState;
	}

	@Override
	protected FileState getFile2State(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
		return rightFileState;
	}

	@Override
	protected FileState getAncestorState(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
		return null;
	}

	@Override
	protected String getName() {
		// Falls back in order: left name, then right name, then a fixed message. For example, an
		// empty left name with a right path ending in Bar.txt gives "Bar.txt".
		String name = leftFileState.getPath().getName();
		if (name.length() == 0)
			name = rightFileState.getPath().getName();
		if (name.length() == 0)
			name = Messages.OpenFileItemInExternalCompareOperation_1;
		return name;
	}

	@Override
	protected IShareable getShareable(IProgressMonitor monitor) {
		// Always null; both sides of this compare come from file states.
		return null;
	}

	@Override
	protected int differentContentTypes(Object file1, FileState file2, FileState ancestor, String errorMessage) throws TeamRepositoryException {
		// Only a FileState first file goes to the handler, along with both caller labels; any
		// other object returns 2.
		if (file1 instanceof FileState) {
			FileState file1State = ((FileState) file1);
			OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
			return dilemmaHandler.differentContentTypeInRemoteCompare(file1State, givenLeftLabel, file2, givenRightLabel, errorMessage);
		}
		return 2;
	}

	@Override
	protected int differentLineDelimiters(Object file1, FileState file2, FileState ancestor, String errorMessage) throws TeamRepositoryException {
		if (file1 instanceof FileState) {
			FileState file1State = ((FileState) file1);
			OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
			return dilemmaHandler.differentLineDelimitersInRemoteCompare(file1State, givenLeftLabel, file2, givenRightLabel, errorMessage);
		}
		return 2;
	}

	@Override
	protected int folderNotSupported(Object file, String errorMessage) {
		// Only a FileState is reported to the handler; any other object returns 2 without the
		// handler being consulted.
		if (file instanceof FileState) {
			FileState fileState = ((FileState) file);
			OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
			return dilemmaHandler.foldersNotSupportedInRemoteCompare(fileState, errorMessage);
		}
		return 2;
	}

	@Override
	protected int nonExistantLocalFile(Object file1, String errorMessage) {
		// Returns 2 without consulting the handler; there is no shareable in this compare.
		return 2;
	}

	@Override
	protected int nonExistantRemoteFile1(FileState file1, String errorMessage) {
		// A deleted left state is reported to the handler, with no type check needed since file1
		// is already a FileState.
		OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
		return dilemmaHandler.deletedLeftFileStateInRemoteCompare(file1, errorMessage);
	}

	@Override
	protected int nonExistantRemoteFile2(FileState file2, String errorMessage) {
		OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
		return dilemmaHandler.deletedRightFileStateInRemoteCompare(file2, errorMessage);
	}

	@Override
	protected String[] getCommand(String command, String localFilePath, String localLabel, String file2FilePath, String file2Label, String ancestorFilePath, String ancestorLabel,
			String mergeFilePath, String mergeLabel) {
		// The ancestor and merge arguments are dropped; getAncestorState here is always null.
		return ExternalCompareToolsUtil.get2WayCommand(command, localFilePath, localLabel, file2FilePath, file2Label);
	}
}
