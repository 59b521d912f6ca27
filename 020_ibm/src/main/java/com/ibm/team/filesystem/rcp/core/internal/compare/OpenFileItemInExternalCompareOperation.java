/*
 * Compares two given file states, left and right, in an external tool with no local file and no
 * ancestor. The constructors store the states and optional extra labels; the getters return them,
 * while getShareable and getAncestorState return null. Labels from the inherited operation are
 * wrapped in one message with the given label appended, and the same given labels are set on the
 * property comparison. Missing states and folders are reported through the handler's
 * remote-compare methods, and getCommand builds a two-way command that leaves out the ancestor.
 */
package com.ibm.team.filesystem.rcp.core.internal.compare;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This operation executes the command that launches the external tool for
 * comparing 2 file states.
 */
public class OpenFileItemInExternalCompareOperation extends AbstractOpenInExternalCompareOperation {

	private FileState leftFileState;
	private FileState rightFileState;
	/**
	 * Optional; null or empty means nothing is appended to the left label.
	 */
	private String givenLeftLabel;
	private String givenRightLabel;
	
	public OpenFileItemInExternalCompareOperation(String commandLine, FileState leftFileState, 
																FileState rightFileState, 
																OpenInExternalCompareDilemmaHandler dilemmaHandler) {
		// No given labels and no waiting.
		this(commandLine, leftFileState, null, rightFileState, null, dilemmaHandler, false);
	}

	public OpenFileItemInExternalCompareOperation(String commandLine, FileState leftFileState, String givenLeftLabel,
																FileState rightFileState, String givenRightLabel,
																OpenInExternalCompareDilemmaHandler dilemmaHandler) {
		this(commandLine, leftFileState, givenLeftLabel, rightFileState, givenRightLabel, dilemmaHandler, false);
	}
	
	public OpenFileItemInExternalCompareOperation(String commandLine, FileState leftFileState, String givenLeftLabel, final FileState rightFileState, String givenRightLabel,
													OpenInExternalCompareDilemmaHandler dilemmaHandler, boolean wait) {
		super(commandLine, dilemmaHandler, wait);
		this.leftFileState = leftFileState;
		this.rightFileState = rightFileState;
		this.givenLeftLabel = givenLeftLabel;
		this.givenRightLabel = givenRightLabel;
	}

	@Override
	protected String getFile1Label(FileState fileState, IProgressMonitor monitor) throws FileSystemException {
		String label = super.getFile1Label(fileState, monitor);
		// Example: an inherited label a.txt with givenLeftLabel rev 3 binds a.txt rev 3, joined by
		// one space, into message _4; a null or empty given label binds a.txt alone.
		if (givenLeftLabel == null || givenLeftLabel.equals("")) { //$NON-NLS-1$
			label = NLS.bind(Messages.OpenFileItemInExternalCompareOperation_4, 
							 label);
		} else {
			label = NLS.bind(Messages.OpenFileItemInExternalCompareOperation_4, 
							 label + " " + givenLeftLabel); //$NON-NLS-1$
		}
		return label;
	}
	
	@Override
	protected String getFile2Label(FileState fileState, IProgressMonitor monitor) throws FileSystemException {
		String label = super.getFile2Label(fileState, monitor);
		// Same rule as for the left label, using givenRightLabel.
		if (givenRightLabel == null || givenRightLabel.equals("")) { //$NON-NLS-1$
			label = NLS.bind(Messages.OpenFileItemInExternalCompareOperation_4, 
							 label);
		} else {
			label = NLS.bind(Messages.OpenFileItemInExternalCompareOperation_4, 
							 label + " " + givenRightLabel); //$NON-NLS-1$
		}
		return label;
	}
	
	protected FileState getFile1State(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
		return leftFileState;
	}

	protected FileState getFile2State(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
		return rightFileState;
	}

	protected FileState getAncestorState(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
		return null;
	}

	protected String getName() {
		// leftFileState must be non-null, and rightFileState too when the left name is empty.
		String name = leftFileState.getPath().getName();
		// Falls back to the right state's name, then to a fixed message, when a name is empty.
		if (name.length() == 0) {
			name = rightFileState.getPath().getName();
		}
		if (name.length() == 0) {
			name = Messages.OpenFileItemInExternalCompareOperation_1;
		}
		return name;
	}

	protected IShareable getShareable(IProgressMonitor monitor) {
		// No local file takes part in this comparison.
		return null;
	}

	protected int nonExistantLocalFile(Object file1, String errorMessage) {
		// Returns 2 for any input without asking the handler.
		return 2;
	}

	protected int nonExistantRemoteFile1(FileState file1, String errorMessage) {
		OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
		// With the default handler this traces the message and answers 0.
		return dilemmaHandler.deletedLeftFileStateInRemoteCompare(file1, errorMessage);
	}

	protected int nonExistantRemoteFile2(FileState file2, String errorMessage) {
		OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
		return dilemmaHandler.deletedRightFileStateInRemoteCompare(file2, errorMessage);
	}

	protected int folderNotSupported(Object file, String errorMessage) {
		// Only FileState inputs reach the handler, whose default answer is 1; anything else gets
		// 2.
		if (file instanceof FileState) {
			FileState fileState = (FileState) file;
			OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
			return dilemmaHandler.foldersNotSupportedInRemoteCompare(fileState, errorMessage);
		}
		return 2;
	}

	@Override
	protected String[] getCommand(String command, String localFilePath,
			String localLabel, String file2FilePath, String file2Label,
			String ancestorFilePath, String ancestorLabel,
			String mergeFilePath, String mergeLabel) {
		// The ancestor path and label are dropped; only the local, second and merge arguments
		// reach the tool.
		return ExternalCompareToolsUtil.get2WayCommand(command, localFilePath,
													   localLabel, file2FilePath, 
													   file2Label, mergeFilePath, 
													   mergeLabel);
	}
	
	@Override
	protected int differentProperties(ComparePropertiesState propertyCompare, String errorMessage) throws TeamRepositoryException {
		// The given labels may be null and are set as they are before the inherited property check
		// runs.
		propertyCompare.setLeftLabel(givenLeftLabel); 
		propertyCompare.setRightLabel(givenRightLabel); 
		return super.differentProperties(propertyCompare, errorMessage);
	}

}
