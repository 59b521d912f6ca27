/*
 * Writes up to three versions of a file (file1 or local, file2 or remote, and an optional
 * ancestor) into read-only files in fresh temp directories, then launches an external compare
 * command that a subclass builds. execute asks the subclass for the file1 state. When there is
 * none, it falls back to the local shareable and handles the missing-file, file, folder and
 * symbolic-link cases separately. Subclass prompt hooks return int codes that the code maps to
 * continue, quiet return, cancellation or an error. Mismatched content types or line delimiters
 * between the versions trigger a prompt before launch. The temp directories created along the way
 * are passed to exec or execAndRefresh.
 */
package com.ibm.team.filesystem.rcp.core.internal.externalcompare;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.operations.FileSystemOperation;
import com.ibm.team.filesystem.common.FileLineDelimiter;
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
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public abstract class AbstractOpenInExternalCompareOperation extends FileSystemOperation {

	/**
	 * The command line template; it is required to be non-null and is handed unchanged to
	 * getCommand.
	 */
	private String commandLine;

	/**
	 * These values select which label hook and which deleted-file handler getRemoteFile uses. They
	 * also select the error message for the ancestor case versus the others.
	 */
	private static final int ANCESTOR_FILE = 0;
	private static final int FILE1 = 1;
	private static final int FILE2 = 2;

	/**
	 * Holds the results of writing one version to disk: its display label, the fresh temp
	 * directory it lives in, and the file itself.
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

		public String getLabel() {
			return label;
		}

		public File getTempSavedDir() {
			return tempSavedDir;
		}

		public File getSavedFile() {
			return savedFile;
		}
	}

	/**
	 * Creates a new operation to open a resource in external compare tools
	 *
	 * <p>
	 * If the dilemma handler is null, the default handler is used
	 *
	 * @param commandLine
	 * @param dilemmaHandler
	 */
	protected AbstractOpenInExternalCompareOperation(String commandLine, OpenInExternalCompareDilemmaHandler dilemmaHandler) {
		// The default dilemma handler is substituted when none is given. The commandLine null
		// check runs only after the superclass constructor has been called.
		super(!(dilemmaHandler == null) ? dilemmaHandler : OpenInExternalCompareDilemmaHandler.getDefault());
		if (commandLine == null) {
			throw new IllegalArgumentException();
		}
		this.commandLine = commandLine;
	}


	/**
	 *
	 * @return the name of the file we are comparing for messaging purposes.
	 */
	protected abstract String getName();

	/**
	 *
	 * @param monitor
	 * @return the shareable for the local file. Or null if the file is gone
	 */
	protected abstract IShareable getShareable(IProgressMonitor monitor);

	/**
	 * @param monitor
	 * @return the file state for the local state
	 */
	protected abstract FileState getFile1State(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException;


	/**
	 * @param monitor
	 * @return the file state for the remote state
	 */
	protected abstract FileState getFile2State(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException;

	/**
	 * @param monitor
	 * @return the file state for the ancestor state
	 */
	protected abstract FileState getAncestorState(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException;



	/**
	 * Get the label
	 *
	 * @param remoteFileState
	 * @return label
	 */
	private static String getLabel(FileState remoteFileState) {
		// Uses the last segment of the state's path as the label. A deleted state, or a path whose
		// name is empty, falls back to the same fixed message.
		String remoteFileName;

		if (!remoteFileState.isDeleted()) {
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
	 *
	 * @param fileState
	 * @param monitor
	 * @return
	 */
	protected String getFile1Label(FileState fileState, IProgressMonitor monitor) throws FileSystemClientException{
		return getLabel(fileState);
	}

	/**
	 *
	 * @param fileState
	 * @param monitor
	 * @return
	 */
	protected String getFile2Label(FileState fileState, IProgressMonitor monitor) throws FileSystemClientException{
		return getLabel(fileState);
	}

	/**
	 *
	 * @param fileState
	 * @param monitor
	 * @return
	 */
	protected String getAncestorLabel(FileState fileState, IProgressMonitor monitor) throws FileSystemClientException{
		return getLabel(fileState);
	}

	/**
	 * Writes the given state to a read-only file in a new temp directory
	 *
	 * @param fileState
	 * @param monitor
	 * @return
	 * @throws FileSystemClientException
	 */
	private RemoteFile getRemoteFile(int fileSwitch, FileState fileState, IProgressMonitor monitor) throws FileSystemClientException {
		// The 100 progress units are split as 5 for the label, then 5, 5 and 10 for buffering,
		// opening and writing the contents.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		String label = null;

		// Default shares the FILE1 branch, so any switch value other than ANCESTOR_FILE or FILE2
		// gets the file1 label.
		switch (fileSwitch) {
			case ANCESTOR_FILE:
				label = getAncestorLabel(fileState, progress.newChild(5));
				break;
			case FILE1:
			default:
				label = getFile1Label(fileState, progress.newChild(5));
				break;
			case FILE2:
				label = getFile2Label(fileState, progress.newChild(5));
				break;
		}

		String fileName = getName();

		// The handler chosen for a deleted state depends on the switch value. Ancestor uses the
		// dilemma handler directly, while file1 and file2 use the subclass hooks. Every branch
		// overwrites the initial value of 2.
		if (fileState.isDeleted()) {
			int result = 2;
			String message = null;
			switch(fileSwitch) {
				case ANCESTOR_FILE:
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
			// 0 means continue, and an empty placeholder is written below. 1 cancels the
			// operation. Any other code, including 3, throws an error.
			if (result != 0) {
				if (result == 1) {
					throw new OperationCanceledException();
				} else {
					throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 0, NLS.bind(Messages.OpenConflictInExternalCompareOperation_9, fileName), null));
				}
			}
		}

		// get temp space
		File tempSavedDir = new File(ExternalCompareToolsUtil.getNewTempDirectoryPath());

		// create the file
		File savedFile = new File(tempSavedDir, fileName);

		// get the file contents
		if (!fileState.isDeleted()) {
			DisposableInputStreamProvider fileBuffer = null;
			try {

				// The contents are first copied into a local buffer, then written out in the
				// state's character encoding. The finally block disposes of the buffer even when
				// the write fails, and a failure during disposal is ignored.
				fileBuffer= TemporaryOutputStream.createLocalBuffer(fileState.getContents(), progress.newChild(5));
				InputStream inputStream= fileBuffer.getInputStream(progress.newChild(5));
				ExternalCompareToolsUtil.writeFileFromStream(inputStream, fileState.getCharacterEncoding(), savedFile, progress.newChild(10));
			} catch (IOException e) {
				String message = null;
				if (fileSwitch == ANCESTOR_FILE) {
					message = Messages.OpenConflictInExternalCompareOperation_14;
				} else {
					message = Messages.OpenConflictInExternalCompareOperation_11;
				}
				// The ancestor gets its own error message, while file1 and file2 share one. The
				// message names the absolute path of the target file.
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 0, NLS.bind(message, savedFile.getAbsoluteFile()), e));
			} finally {
				if (fileBuffer != null) {
					try {
						fileBuffer.dispose();
					} catch (IOException e) {
						// ignore
					}
				}
			}
		} else {
			// make an empty file because it doesn't exist
			try {
				// A deleted version becomes an empty file, so the compare command still gets a
				// real path for that side.
				savedFile.createNewFile();
			} catch (IOException e) {
				String message = null;
				if (fileSwitch == ANCESTOR_FILE) {
					message = Messages.OpenConflictInExternalCompareOperation_15;
				} else {
					message = Messages.OpenConflictInExternalCompareOperation_11;
				}
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 0, NLS.bind(message, savedFile.getAbsoluteFile()), null));
			}
		}
		// Both branches end here, so a version that produced no file on disk is reported, using
		// the same ancestor-or-other choice of message.
		if (!savedFile.exists()) {
			String message = null;
			if (fileSwitch == ANCESTOR_FILE) {
				message = Messages.OpenConflictInExternalCompareOperation_15;
			} else {
				message = Messages.OpenConflictInExternalCompareOperation_11;
			}
			throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 0, NLS.bind(message, savedFile.getAbsoluteFile()), null));
		}

		// Each written version is made read-only so the external tool cannot write into these
		// copies.
		savedFile.setReadOnly();
		return new RemoteFile(label, tempSavedDir, savedFile);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.filesystem.client.internal.operations.FileSystemOperation#execute(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected void execute(IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		// This flag controls whether file1's content type and line delimiter take part in the
		// mismatch checks. It stays false when file1 is deleted or unknown, so only remote and
		// ancestor are compared then.
		boolean compareFile1Properties = false;

		// Holds either the file1 FileState or the local shareable, whichever path was taken. It is
		// passed to the mismatch prompts as their first argument.
		Object file1 = null;
		String localContentType = null;
		FileLineDelimiter localLineDelimiter = null;

		File localTempSavedDir = null;
		String localFilePath = null;
		String localLabel = null;

		// The 100 progress units are spent in pieces across file1, file2 and the ancestor; the
		// per-step shares are the small newChild amounts below.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// If there is no local file, create a temporary empty file
		IShareable shareable = null;
		// When the subclass supplies a file1 state, it is written out exactly like the remote
		// side, so no shareable is kept and plain exec is used at the end.
		FileState file1State = getFile1State(progress.newChild(5));
		if (file1State != null) {
			RemoteFile remoteFile1 = getRemoteFile(FILE1, file1State, progress.newChild(30));
			localLabel = remoteFile1.getLabel();
			localTempSavedDir = remoteFile1.getTempSavedDir();
			localFilePath = remoteFile1.getSavedFile().getAbsolutePath();
			localContentType = file1State.getContentType();
			localLineDelimiter = file1State.getLineDelimiter();
			file1 = file1State;
			// compare to the FileState only if it is not deleted
			compareFile1Properties = !file1State.isDeleted();
		} else {
			// Without a file1 state, the local shareable decides what to compare. A null shareable
			// leaves resourceType null, and that is treated as a missing local file.
			shareable = getShareable(progress.newChild(5));
			file1 = shareable;
			ResourceType resourceType = null;

			if (shareable != null) {
				resourceType = shareable.getResourceType(progress.newChild(5));
			}

			String fileName = getName();

			// For a missing local file, 0 continues with an empty placeholder, 3 returns quietly,
			// 1 cancels, and any other code throws an error carrying the same message.
			if (resourceType == null) {
				String message = NLS.bind(Messages.OpenConflictInExternalCompareOperation_6, fileName);
				int result = nonExistantLocalFile(shareable, message);
				if (result != 0) {
					if (result == 3) {
						return;
					}
					if (result == 1) {
						throw new OperationCanceledException();
					} else {
						throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 0, message, null));
					}
				}

				// get temp space
				localTempSavedDir = new File(ExternalCompareToolsUtil.getNewTempDirectoryPath());
				File localFile = new File(localTempSavedDir, shareable.getFullPath().lastSegment());

				// get the path
				localFilePath = localFile.getAbsolutePath();

				try {
					localFile.createNewFile();
				} catch (IOException e) {
					throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 0, NLS.bind(Messages.OpenShareableInExternalCompareOperation_8, localFilePath), null));
				}
				// make it like a delete
				localFile.setReadOnly();
				// The placeholder's label is the prompt message itself, rather than a file name.
				localLabel = message;
			} else if (resourceType == ResourceType.FILE) {
				// A real local file is compared in place, so no temp directory is recorded for it.
				// Because mergeFilePath is set to localFilePath, the merge result targets this
				// actual file.
				localTempSavedDir = null;
				localFilePath = shareable.getFullPath().toOSString();
				localLabel = NLS.bind(Messages.OpenShareableInExternalCompareOperation_3, shareable.getFullPath().lastSegment());
				localContentType = shareable.getContentType(progress.newChild(5));
				localLineDelimiter = shareable.getLineDelimiter(progress.newChild(5));
				compareFile1Properties = true;
			} else if (resourceType == ResourceType.FOLDER) {
				// A folder is never compared. After the hook, 0 or 3 return quietly, 1 cancels,
				// and other codes throw.
				int result = folderNotSupported(shareable, Messages.OpenShareableInExternalCompareOperation_1);
				if (result != 0) {
					if (result == 3) {
						return;
					}
					if (result == 1) {
						throw new OperationCanceledException();
					} else {
						throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 0, Messages.OpenShareableInExternalCompareOperation_1, null));
					}
				}
				return;
			} else if (resourceType == ResourceType.SYMBOLIC_LINK) {
				// A symbolic link is compared by its target text. The target is written to a
				// read-only temp file using the platform encoding, or UTF-8 when the file.encoding
				// property is unset.
				IFileStorage fileStorage = CoreShareablesUtil.getFileStorage(shareable);
				InputStream inputStream = new ByteArrayInputStream(fileStorage.getTarget(progress.newChild(1)).getBytes());
				String encoding = System.getProperty("file.encoding", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
				localTempSavedDir = new File(ExternalCompareToolsUtil.getNewTempDirectoryPath());
				File localFile = new File(localTempSavedDir, shareable.getFullPath().lastSegment());
				localFilePath = localFile.getAbsolutePath();

				try {
					ExternalCompareToolsUtil.writeFileFromStream(inputStream, encoding, localFile, progress.newChild(1));
				} catch (IOException e) {
					throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 0, NLS.bind(Messages.OpenShareableInExternalCompareOperation_8, localFilePath), null));
				} finally {
					try {
						inputStream.close();
					} catch (IOException e) {
						// ignore
					}
				}
				localFile.setReadOnly();
				localLabel = shareable.getFullPath().lastSegment();
			} else {
				// Any other resource type is rejected, with the type's string form in the message.
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 0, NLS.bind(Messages.OpenConflictInExternalCompareOperation_6, resourceType.toString()), null));
			}
		}

		// get the remote states
		FileState remoteState = getFile2State(progress.newChild(5));

		// The remote version is always written out. getRemoteFile dereferences the state, so
		// getFile2State has to return a non-null value.
		RemoteFile file2 = getRemoteFile(FILE2, remoteState, progress.newChild(10));
		String file2Label = file2.getLabel();
		File file2TempSavedDir = file2.getTempSavedDir();
		String file2FilePath = file2.getSavedFile().getAbsolutePath();

		FileState ancestorState = getAncestorState(progress.newChild(5));
		String ancestorLabel = null;
		File ancestorTempSavedDir = null;
		String ancestorFilePath = null;

		// The ancestor is optional. When it is absent, its path, label and temp directory stay
		// null and are passed to getCommand as null.
		if (ancestorState != null) {
			RemoteFile ancestorFile = getRemoteFile(ANCESTOR_FILE, ancestorState, progress.newChild(10));
			ancestorLabel = ancestorFile.getLabel();
			ancestorTempSavedDir = ancestorFile.getTempSavedDir();
			ancestorFilePath = ancestorFile.getSavedFile().getAbsolutePath();
		}

		// The merge output goes to localFilePath, so it is the real file in the FILE case and a
		// temp copy in the other cases.
		String mergeLabel = Messages.OpenConflictInExternalCompareOperation_16;
		// this is the name of the file that will have the result writen to it
		String mergeFilePath = localFilePath;

		boolean openedInternalPropertyCompare = false;

		// check if the content type is different
		boolean differentContentTypes= false;
		// Content types are compared pairwise: file1 with remote, file1 with ancestor, and remote
		// with ancestor. A pair counts only when both versions exist and both types are non-null.
		// For example, if the remote and ancestor types differ, the flag is set even when file1 is
		// skipped.
		boolean remoteFileExists = !remoteState.isDeleted();
		String remoteContentType= remoteState.getContentType();
		if (compareFile1Properties && localContentType != null && remoteFileExists && remoteContentType != null && !localContentType.equals(remoteContentType)) {
			differentContentTypes= true;
		}

		if (ancestorState != null) {
			boolean ancestorFileExists = !ancestorState.isDeleted();
			String ancestorContentType = ancestorState.getContentType();
			if (compareFile1Properties && localContentType != null && ancestorFileExists && ancestorContentType != null && !localContentType.equals(ancestorContentType)) {
				differentContentTypes= true;
			}
			if (remoteFileExists && remoteContentType != null && ancestorFileExists && ancestorContentType != null && !remoteContentType.equals(ancestorContentType)) {
				differentContentTypes= true;
			}
		}
		if (differentContentTypes) {
			// ask if they want to open properties compare
			int result= differentContentTypes(file1, remoteState, ancestorState, Messages.OpenConflictInExternalCompareOperation_8);
			if (result != 0 && result != 3) {
				if (result == 1) {
					throw new OperationCanceledException();
				} else {
					throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 0, Messages.OpenConflictInExternalCompareOperation_8, null));
				}
			}
			openedInternalPropertyCompare = true;
		}

		// Explicitly check line delimiters
		FileLineDelimiter remoteLineDelimiter = remoteState.getLineDelimiter();
		// Line delimiters go through the same three pairwise checks as content types, with the
		// same rules for existence and nulls.
		boolean differentLineDelimiters = false;
		if (compareFile1Properties && localLineDelimiter != null && remoteFileExists && remoteLineDelimiter != null && !localLineDelimiter.equals(remoteLineDelimiter)) {
			differentLineDelimiters = true;
		}
		if (ancestorState != null) {
			boolean ancestorFileExists = !ancestorState.isDeleted();
			FileLineDelimiter ancestorLineDelimiter = ancestorState.getLineDelimiter();
			if (compareFile1Properties && localLineDelimiter != null && ancestorFileExists && ancestorLineDelimiter != null && !localLineDelimiter.equals(ancestorLineDelimiter)) {
				differentLineDelimiters = true;
			}
			if (remoteFileExists && remoteLineDelimiter != null && ancestorFileExists && ancestorLineDelimiter != null && !remoteLineDelimiter.equals(ancestorLineDelimiter)) {
				differentLineDelimiters = true;
			}
		}
		// The line-delimiter prompt is shown only when the content-type prompt was not, so at most
		// one of the two prompts appears per run.
		if (differentLineDelimiters && !openedInternalPropertyCompare) {
			int result = differentLineDelimiters(file1, remoteState, ancestorState, Messages.OpenConflictInExternalCompareOperation_21);
			if (result != 0 && result != 3) {
				if (result == 1) {
					throw new OperationCanceledException();
				} else {
					throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 0, Messages.OpenConflictInExternalCompareOperation_21, null));
				}
			}
		}

		// The subclass turns the template and the three paths and labels into the argument array.
		// The ancestor values may be null.
		String[] execCommands = getCommand(commandLine, localFilePath, localLabel, file2FilePath, file2Label, ancestorFilePath, ancestorLabel, mergeFilePath, mergeLabel);

		// collect the temp directories to delete afterwards
		ArrayList<File>directoriesToDelete = new ArrayList<File>(3);
		// Only the temp directories that were actually created are collected. A local file
		// compared in place has none, so that side adds nothing to the list.
		if (localTempSavedDir != null) {
			directoriesToDelete.add(localTempSavedDir);
		}
		if (file2TempSavedDir != null) {
			directoriesToDelete.add(file2TempSavedDir);
		}
		if (ancestorTempSavedDir != null) {
			directoriesToDelete.add(ancestorTempSavedDir);
		}
		// A shareable is set only on the local-fallback path, and that path launches through
		// execAndRefresh with it. The FileState path uses exec instead.
		if (shareable != null) {
			execAndRefresh(execCommands, shareable, directoriesToDelete.toArray(new File[directoriesToDelete.size()]));
		} else {
			exec(execCommands, directoriesToDelete.toArray(new File[directoriesToDelete.size()]));
		}
	}

	/**
	 * @param execCommands
	 * @param shareable
	 * @param directoriesToDelete
	 */
	protected void execAndRefresh(final String[] execCommands, final IShareable shareable, File[] directoriesToDelete) {
		// This overridable hook delegates to the utility with the shareable, the temp directories
		// and a true flag.
		ExternalCompareToolsUtil.execAndRefresh(execCommands, shareable, directoriesToDelete, true);
	}

	/**
	 *
	 * @param execCommands
	 * @param directoriesToDelete
	 */
	protected void exec(final String[] execCommands, File[] directoriesToDelete) {
		// This overridable hook delegates to the utility with the temp directories and a true
		// flag.
		ExternalCompareToolsUtil.exec(execCommands, directoriesToDelete, true);
	}


	/**
	 * Allows you to ask a user what you should do if the local file does not exist
	 */
	protected abstract int nonExistantLocalFile(Object shareable, String message);

	/**
	 * @param message
	 * @return
	 */
	protected abstract int nonExistantRemoteFile1(FileState remoteFileState, String message);

	/**
	 * @param message
	 * @return
	 */
	protected abstract int nonExistantRemoteFile2(FileState remoteFileState, String message);

	/**
	 * Tell them that this is not possible with folders
	 *
	 * @param message
	 * @return
	 */
	protected abstract int folderNotSupported(Object shareable, String message);

	/**
	 * @param shareable
	 * @param message
	 * @return
	 */
	protected abstract int differentContentTypes(Object shareable, FileState remoteFileState, FileState ancestorState, String message) throws TeamRepositoryException;

	/**
	 * @param shareable
	 * @param message
	 * @return
	 */
	protected abstract int differentLineDelimiters(Object shareable, FileState remoteFileState, FileState ancestorState, String message) throws TeamRepositoryException;


	/**
	 * Must return the full argument array for the external tool. The ancestor path and label
	 * arrive as null when there is no ancestor state.
	 */
	protected abstract String[] getCommand(String commandLine, String localFilePath, String localLabel, String file2FilePath, String file2Label, String ancestorFilePath, String ancestorLabel, String mergeFilePath, String mergeLabel);
}
