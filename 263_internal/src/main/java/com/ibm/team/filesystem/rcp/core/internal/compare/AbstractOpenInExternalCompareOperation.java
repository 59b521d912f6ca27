package com.ibm.team.filesystem.rcp.core.internal.compare;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.operations.FileSystemOperation;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Base class for operations that write the file states to be compared into temporary files and open them in an
 * external compare tool.
 * 
 */
public abstract class AbstractOpenInExternalCompareOperation extends FileSystemOperation {
	
	private String commandLine;
	
	/**
	 * Selectors for getRemoteFile. Any other value is treated like FILE1 for both the label and
	 * the missing-file callback.
	 */
	private static final int ANCESTOR_FILE = 0;
	private static final int FILE1 = 1;
	private static final int FILE2 = 2;
	
	/**
	 * A null dilemma handler falls back to the default one; a null commandLine is rejected with
	 * IllegalArgumentException.
	 */
	protected AbstractOpenInExternalCompareOperation(String commandLine, OpenInExternalCompareDilemmaHandler dilemmaHandler) {
		super(dilemmaHandler == null ? OpenInExternalCompareDilemmaHandler.getDefault() : dilemmaHandler);
		if (commandLine == null) {
			throw new IllegalArgumentException();
		}
		this.commandLine = commandLine;
	}

	/**
	 * This method must be overridden to return the name of the shareable, file pair
	 * @return The name of the shareable, file pair.
	 */
	protected abstract String getName();

	protected abstract IShareable getShareable(IProgressMonitor monitor);
	
	/**
	 * This method must be overridden to return the file state that will be full remote file state used for one of the
	 * files participating in the compare or merge.
	 * @param monitor The progress monitor
	 * @return file state
	 * @throws TeamRepositoryException
	 * @throws FileSystemException
	 */
	protected abstract FileState getFile1State(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException;
	
	/**
	 * This method must be overridden to return the file state that will be full remote file state used for one of the other
	 * files participating in the compare or merge.
	 * @param monitor The progress monitor
	 * @return file state
	 * @throws TeamRepositoryException
	 * @throws FileSystemException
	 */
	protected abstract FileState getFile2State(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException;
	
	/**
	 * This method must be overridden to return the file state that will be full remote file state used for the "base" or 
	 * "common" for a compare or merge
	 * @param monitor The progress monitor
	 * @return file state
	 * @throws TeamRepositoryException
	 * @throws FileSystemException
	 */
	protected abstract FileState getAncestorState(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException;
	
	/**
	 * A deleted state and a path with an empty name both get the same placeholder label.
	 */
	private static String getLabel(FileState remoteFileState){
		String remoteFileName;
		if(!remoteFileState.isDeleted()){
			remoteFileName = remoteFileState.getPath().getName();
			if (remoteFileName.equals("")) { //$NON-NLS-1$
				remoteFileName = Messages.OpenConflictInExternalCompareOperation_19;
			}
		} else {
			remoteFileName = Messages.OpenConflictInExternalCompareOperation_19;
		}
		
		return remoteFileName;
	}
	
	/**
	 * This method returns the label to display in the external compare tool for the first file to participate in the compare or merge
	 * @param fileState the full remote file state
	 * @param monitor The progress monitor
	 * @return the label, by default this will be the name of the file
	 * @throws FileSystemException
	 */
	protected String getFile1Label(FileState fileState, IProgressMonitor monitor) throws FileSystemException   {
		return getLabel(fileState);
	}
	
	/**
	 * This method returns the label to display in the external compare tool for the second file to participate in the compare or merge
	 * @param fileState the full remote file state
	 * @param monitor The progress monitor
	 * @return the label, by default this will be the name of the file
	 * @throws FileSystemException
	 */
	protected String getFile2Label(FileState fileState, IProgressMonitor monitor) throws FileSystemException   {
		return getLabel(fileState);
	}

	/**
	 * This method returns the label to display in the external compare tool for the file state used as the "common" or "base" file of a compare or merge
	 * @param fileState the full remote file state
	 * @param monitor The progress monitor
	 * @return the label, by default this will be the name of the file
	 * @throws FileSystemException
	 */
	protected String getAncestorLabel(FileState fileState, IProgressMonitor monitor) throws FileSystemException {
		return getLabel(fileState);
	}

	/**
	 * The temporary directory is kept so it can be deleted after the external tool exits.
	 */
	private static class RemoteFile {
		private String label;
		private File tempSavedDir;
		private File savedFile;

		public RemoteFile(String label, File tempSavedDir, File savedFile) {
			this.label = label;
			this.tempSavedDir = tempSavedDir;
			this.savedFile = savedFile;
		}
		
		/**
		 * Provides the label to show for this file in the external tool
		 * @return the label
		 */
		public String getLabel() {
			return label;
		}
		
		/**
		 * Provides the temporary directory that was created \ used for this file
		 * @return the temporary directory
		 */
		public File getTempSavedDir() {
			return tempSavedDir;
		}
		
		/**
		 * Provides the actual file on disk that contains the saved contents of the file
		 * @return the saved file
		 */
		public File getSavedFile() {
			return savedFile;
		}
		
	}
	
	/**
	 * Writes one file state to a fresh read-only temporary file and picks its label by fileSwitch.
	 * A deleted state first goes to the dilemma handler: 0 goes on with an empty file, 1 cancels,
	 * and any other answer throws FileSystemException.
	 */
	private RemoteFile getRemoteFile(int fileSwitch, FileState fileState, IProgressMonitor monitor) throws FileSystemException {
		
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		
		String label = null;
		switch(fileSwitch) {
		case ANCESTOR_FILE:
			// set the label for the ancestor file state
			label = getAncestorLabel(fileState, progress.newChild(5));
			break;
		case FILE1:
			// set the label for the first file state
			label = getFile1Label(fileState, progress.newChild(5));
			break;
		case FILE2:
			// set the label for the second file state
			label = getFile2Label(fileState, progress.newChild(5));
			break;
		default:
			// set the label for the remote file state
			label = getFile1Label(fileState, progress.newChild(5));
			break;
		}
		
		String fileName = getName();
		if (fileState.isDeleted()) {
			// Dilemma responses: 0 continues, 1 cancels, anything else fails
			int result = 2;
			String message = null;

			switch (fileSwitch) {
			case ANCESTOR_FILE:
				// Only the ancestor asks the handler directly; files 1 and 2 go through the
				// overridable nonExistantRemoteFile hooks.
				OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler)getDilemmaHandler();
				message = NLS.bind(Messages.OpenConflictInExternalCompareOperation_20, fileName);
				result = dilemmaHandler.mergeHasNonExistantAncestorFile(fileState, message);
				break;
			case FILE2:
				message = NLS.bind(Messages.OpenConflictInExternalCompareOperation_9, fileName);

				result = nonExistantRemoteFile2(fileState, message);
				break;
			case FILE1:
			default:
				message = NLS.bind(Messages.OpenConflictInExternalCompareOperation_9, fileName);

				result = nonExistantRemoteFile1(fileState, message);
				break;
			}

			if (result != 0) {
				if (result == 1) {
					throw new OperationCanceledException();
				} else {
					throw new FileSystemException(NLS.bind(Messages.OpenConflictInExternalCompareOperation_9, fileName));
				}
			}
		}
		
		// Write out the file to a temp directory
		File tempSavedDir = new File(ExternalCompareToolsUtil.getNewTempDirectoryPath());
		// Every state is written under the same name from getName(), so each one gets its own new
		// temporary directory to keep the files apart.
		File savedFile = new File(tempSavedDir, fileName);
		if (!fileState.isDeleted()) {
			// Contents are buffered locally before being written out. The buffer is disposed even
			// when the write fails, and errors from dispose are dropped so they cannot hide the
			// write error.
			DisposableInputStreamProvider fileBuffer = null;
			try {
				
				fileBuffer = TemporaryOutputStream.createLocalBuffer(fileState.getContents(), progress.newChild(5));
				InputStream inputStream = fileBuffer.getInputStream(progress.newChild(4));
				
				// write out the contents to the file in the temp directory
				ExternalCompareToolsUtil.writeFileFromStream(inputStream, savedFile, progress.newChild(10));
				
			} catch (IOException e) {
				String message = fileSwitch == ANCESTOR_FILE ? Messages.OpenConflictInExternalCompareOperation_14
						: Messages.OpenConflictInExternalCompareOperation_11;
				
				throw new FileSystemException(NLS.bind(message, savedFile.getAbsoluteFile()), e);
			} finally {
				if (fileBuffer != null) {
					try {
						fileBuffer.dispose();
					} catch (IOException e) {
					}
				}
			}
		} else {
			// Only reached when the handler answered 0 for a deleted state; an empty file still
			// gives the tool a path to open.
			try {
				savedFile.createNewFile();
			} catch (IOException e) {
				String message = fileSwitch == ANCESTOR_FILE ? Messages.OpenConflictInExternalCompareOperation_15
						: Messages.OpenConflictInExternalCompareOperation_11;
				throw new FileSystemException(NLS.bind(message, savedFile.getAbsoluteFile()), e);
			}
		}
		// error check
		if (!savedFile.exists()) {
			String message = fileSwitch == ANCESTOR_FILE ? Messages.OpenConflictInExternalCompareOperation_15
					: Messages.OpenConflictInExternalCompareOperation_11;
			throw new FileSystemException(NLS.bind(message, savedFile.getAbsoluteFile()));
		}
		
		// Remote files are read-only
		savedFile.setReadOnly();
		return new RemoteFile(label, tempSavedDir, savedFile);
	}
	
	/**
	 * Fetches the shareable and all three states before writing any file, then prepares side 1,
	 * file 2 and the optional ancestor. Properties are checked before the tool is launched.
	 */
	@Override
	protected void execute(IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
		File localTempSavedDir = null;
		String localFilePath = null;
		String localLabel = null;
		ComparePropertiesState propertyCompare = null;
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		IShareable shareable = getShareable(progress.newChild(5));
		FileState file1State = getFile1State(progress.newChild(5));
		FileState file2State = getFile2State(progress.newChild(5));
		FileState ancestorState = getAncestorState(progress.newChild(5));
		// Property differences are only compared when side 1 is a remote state that is not
		// deleted.
		if (file1State != null) {
			RemoteFile remoteFile1 = getRemoteFile(FILE1, file1State, progress.newChild(30));
			localLabel = remoteFile1.getLabel();
			localTempSavedDir = remoteFile1.getTempSavedDir();
			localFilePath = remoteFile1.getSavedFile().getAbsolutePath();
			if (!file1State.isDeleted()) {
				propertyCompare = ComparePropertiesState.createFor(file1State, file2State);
			}
		} else {
			// No first file state; use the local shareable as the first file, depending on its resource type.
			ResourceType resourceType = null;
			if (shareable != null) {
				resourceType = shareable.getResourceType(progress.newChild(5));
			}

			String fileName = getName();
			if (resourceType == null) {
				// The file does not exist locally, so compare with an empty file.
				String message = NLS.bind(Messages.OpenConflictInExternalCompareOperation_6, fileName);
				int result = nonExistantLocalFile(shareable, message);

				// Dilemma responses: 0 continues, 3 stops quietly, 1 cancels, anything else fails
				if (result != 0) {
					// 3 ends the operation quietly without launching the tool.
					if (result == 3) {
						return;

					} else if (result == 1) {
						throw new OperationCanceledException();
					} else {
						throw new FileSystemException(message);
					}
				}

				// Stands in an empty read-only file for the missing local file and uses the
				// message itself as its label.
				localTempSavedDir = new File(ExternalCompareToolsUtil.getNewTempDirectoryPath());
				File localFile = new File(localTempSavedDir, shareable.getFullPath().getName());
				localFilePath = localFile.getAbsolutePath();
				try {
					localFile.createNewFile();

				} catch (IOException e) {
					throw new FileSystemException(NLS.bind(Messages.OpenShareableInExternalCompareOperation_8,
							localFilePath), e);
				}
				localFile.setReadOnly();
				localLabel = message;

			} else if (resourceType == ResourceType.FILE) {
				// The file is a real file; use it directly.
				localTempSavedDir = null;
				localFilePath = shareable.getFullPath().toOSString();
				localLabel = NLS.bind(Messages.OpenShareableInExternalCompareOperation_3,
						shareable.getFullPath().getName());
				propertyCompare = ComparePropertiesState.createFor(shareable, file2State, ancestorState,
						progress.newChild(5));

			} else if (resourceType == ResourceType.FOLDER) {
				// The file is a folder; do not do anything except complain about it.
				int result = folderNotSupported(shareable, Messages.OpenShareableInExternalCompareOperation_1);

				// Folders are never opened: 0 and 3 both return quietly, 1 cancels, and anything
				// else fails.
				if (result != 0 && result != 3) {
					if (result == 1) {
						throw new OperationCanceledException();
					} else {
						throw new FileSystemException(Messages.OpenShareableInExternalCompareOperation_1);
					}
				} else {
					return;
				}

			} else if (resourceType == ResourceType.SYMBOLIC_LINK) {
				// The file is a symbolic link; Export the path
				IFileStorage fileStorage = CoreShareablesUtil.getFileStorage(shareable);
				String targetString = fileStorage.getLinkInfo(progress.newChild(1)).getTarget();
				InputStream inputStream = new ByteArrayInputStream(targetString.getBytes());
				localTempSavedDir = new File(ExternalCompareToolsUtil.getNewTempDirectoryPath());
				File localFile = new File(localTempSavedDir, shareable.getFullPath().getName());
				localFilePath = localFile.getAbsolutePath();
				try {
					ExternalCompareToolsUtil.writeFileFromStream(inputStream, localFile, progress.newChild(1));

				} catch (IOException e) {
					throw new FileSystemException(NLS.bind(Messages.OpenShareableInExternalCompareOperation_8,
							localFilePath), e);
				} finally {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
				localFile.setReadOnly();
				localLabel = shareable.getFullPath().getName();

			} else {
				// Unsupported resource type
				throw new FileSystemException(NLS.bind(Messages.OpenConflictInExternalCompareOperation_6,
						resourceType.toString()));
			}
		}

		// remote file 2 is not nullable
		RemoteFile remoteFile2 = getRemoteFile(FILE2, file2State, progress.newChild(10));
		String remoteLabel2 = remoteFile2.getLabel();
		File remoteTempSavedDir2 = remoteFile2.getTempSavedDir();
		String remoteFilePath2 = remoteFile2.getSavedFile().getAbsolutePath();
		
		// The ancestor file is optional
		String childLabel = null;
		File childTempSavedDir = null;
		String childFilePath = null;
		// With no ancestor, a null path and a null label go to getCommand for the third file.
		if (ancestorState != null) {
			RemoteFile childFile = getRemoteFile(ANCESTOR_FILE, ancestorState, progress.newChild(10));
			childLabel = childFile.getLabel();
			childTempSavedDir = childFile.getTempSavedDir();
			childFilePath = childFile.getSavedFile().getAbsolutePath();
		}

		String mergeLabel = Messages.OpenConflictInExternalCompareOperation_16;
		// The merge output is the side-1 path. When side 1 is the real sandbox file, the tool
		// writes its result straight into it. When side 1 is a temporary copy, that copy is
		// read-only and its directory is deleted after the tool exits.
		String mergeFilePath = localFilePath;
		
		// The handler may answer 0 or 3 to go on despite differing properties; 1 cancels and
		// anything else fails.
		if (propertyCompare != null && propertyCompare.hasDifference()) {
			int result = differentProperties(propertyCompare, Messages.AbstractOpenInExternalCompareOperation_0);
			if (result != 0 && result != 3) {
				if (result == 1) {
					throw new OperationCanceledException();
				} else {
					throw new FileSystemException(Messages.AbstractOpenInExternalCompareOperation_0);
				}
			}
		}

		// Build the command line for the external tool
		String[] execCommands = getCommand(commandLine, localFilePath, localLabel, remoteFilePath2, remoteLabel2, childFilePath, childLabel, mergeFilePath, mergeLabel);

		// Holds at most three directories: side 1, file 2 and the ancestor. Null entries are
		// skipped, such as side 1 when it is the real local file.
		ArrayList<File> directoriesToDelete = new ArrayList<File> (3);
		if (localTempSavedDir != null) {
			directoriesToDelete.add(localTempSavedDir);
		}
		if (remoteTempSavedDir2 != null) {
			directoriesToDelete.add(remoteTempSavedDir2);
		}
		if (childTempSavedDir != null) {
			directoriesToDelete.add(childTempSavedDir);
		}
		// With a shareable, the workspace is refreshed after the tool runs so changes made by a
		// merge are picked up.
		if (shareable != null) {
			execAndRefresh(execCommands, shareable, directoriesToDelete.toArray( new File [directoriesToDelete.size()]));
		} else {
			exec(execCommands, directoriesToDelete.toArray( new File [directoriesToDelete.size()]));
		}
	}

	/**
	 * Overridable launch hooks; the temporary directories are handed over for deletion.
	 */
	protected void execAndRefresh(String[] execCommands, IShareable shareable, File[] directoriesToDelete) {
		ExternalCompareToolsUtil.execAndRefresh(execCommands, shareable, directoriesToDelete, true);
	}

	protected void exec(String[] execCommands, File[] directoriesToDelete) {
		ExternalCompareToolsUtil.exec(execCommands, directoriesToDelete, true);
	}

	/**
	 * Handles a case where there are differences between properties
	 * @param propertyCompare The state that contains the property comparison
	 * @param errorMessage The error message that will be displayed back to the user
	 * @return the dilemma handler's response
	 */
	protected int differentProperties(ComparePropertiesState propertyCompare, String errorMessage) throws TeamRepositoryException{
		OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler)getDilemmaHandler();
		return dilemmaHandler.differentProperties(propertyCompare, errorMessage);
	}


	/**
	 * This method handles the case where a given file does not exist in the local sandbox.
	 * @param name
	 * @param errorMessage
	 * @return the action taken when the local file cannot be found.
	 */
	protected abstract int nonExistantLocalFile(Object name, String errorMessage);

	/**
	 * This method handles a case where a given file does not exist in the repository
	 * @param remoteFileState the remote file state of the file that does not exist in the repository
	 * @param errorMessage
	 * @return the action taken when the first file cannot be found.
	 */
	protected abstract int nonExistantRemoteFile1(FileState remoteFileState, String errorMessage);
	
	/**
	 * This method handles a case where a given file does not exist in the repository
	 * @param remoteFileState the remote file state of the file that does not exist in the repository
	 * @param errorMessage
	 * @return the action taken when the second file cannot be found.
	 */
	protected abstract int nonExistantRemoteFile2(FileState remoteFileState, String errorMessage);

	/**
	 * This method handles the case where a folder is selected to be opened in an external compare tool.
	 * @param shareable
	 * @param errorMessage
	 * @return the action taken when a Folder is being compared.
	 */
	protected abstract int folderNotSupported(Object shareable, String errorMessage);

	/**
	 * This method computes the actual execute command that can be used to startup the external tool. This method is
	 * provided the values for each of the four files that will be used by the comparison: file 1, file 2, the
	 * optional ancestor file 3 and the merge file 4.
	 * @param commandLine
	 * @param file1Path
	 * @param file1Label
	 * @param file2Path
	 * @param file2Label
	 * @param file3Path
	 * @param file3Label
	 * @param file4Path
	 * @param file4Label
	 * @return the command to execute
	 */
	protected abstract String[] getCommand(String commandLine, String file1Path, String file1Label,
			String file2Path, String file2Label, String file3Path, String file3Label,
			String file4Path, String file4Label);

}
