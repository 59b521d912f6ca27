/*
 * Stages up to three versions of one file as read-only copies in their own temp directories, then
 * builds a command for an external compare or merge tool and launches it. Subclasses supply the
 * shareable, the three FileStates, the names, the dilemma answers and the command template.
 * execute reads the states first, then settles the local side from file1's state or from the local
 * shareable. It then stages FILE2 and the optional ancestor through getRemoteFile, checks property
 * differences, and passes the collected temp directories to exec or execAndRefresh. The wait flag
 * decides whether the tool's exit code is stored for returnValue.
 */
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
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public abstract class AbstractOpenInExternalCompareOperation extends FileSystemOperation implements IOpenInExternalCompareOperation {
    /**
     * Template handed to getCommand; the constructor rejects null, so it is never null.
     */
    protected String commandLine;
    /**
     * When true, exec and execAndRefresh use the waiting helpers and store their result in
     * commandReturnValue.
     */
    protected boolean wait;
    
    /**
     * Stays 0 unless a waited launch returns another value.
     */
    protected int commandReturnValue = 0;
    
    /**
     * Defaults wait to false, so the launch does not wait and returnValue keeps reporting 0.
     */
    protected AbstractOpenInExternalCompareOperation(String commandLine, OpenInExternalCompareDilemmaHandler dilemmaHandler) {
        this(commandLine, dilemmaHandler, false);
    }
    
    protected AbstractOpenInExternalCompareOperation(String commandLine, OpenInExternalCompareDilemmaHandler dilemmaHandler, boolean wait) {
        // A null handler is replaced by the shared default, so an
        // OpenInExternalCompareDilemmaHandler is always passed up; getRemoteFile and
        // differentProperties cast getDilemmaHandler() to that type.
        super(dilemmaHandler == null ? OpenInExternalCompareDilemmaHandler.getDefault() : dilemmaHandler);
        // The check comes after the super call but before any field is set.
        if (commandLine == null) {
            throw new IllegalArgumentException();
        }
        this.commandLine = commandLine;
        this.wait = wait;
    }
    
    /**
     * Used as the file name of each staged copy and bound into the dilemma and error messages.
     */
    protected abstract String getName();
    
    protected abstract IShareable getShareable(IProgressMonitor monitor);

    /**
     * A null file1 state makes execute take the local side from the shareable instead of a staged
     * copy.
     */
    protected abstract FileState getFile1State(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException;
    protected abstract FileState getFile2State(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException;
    /**
     * May be null; then no ancestor is staged and null ancestor path and label reach getCommand.
     */
    protected abstract FileState getAncestorState(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException;
    

    /**
     * Uses the last segment of the state's path, for example a path ending in Foo.java gives
     * "Foo.java". A deleted state, or a path whose name is empty, gets the same fallback message
     * instead.
     */
    private static String getLabel(FileState remoteFileState) {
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
     * The three label hooks default to getLabel and ignore the monitor; subclasses may override
     * them to label each side differently.
     */
    protected String getFile1Label(FileState fileState, IProgressMonitor monitor) throws FileSystemException {
        //from FileState of remote FILE1
        return getLabel(fileState);
    }
    
    protected String getFile2Label(FileState fileState, IProgressMonitor monitor) throws FileSystemException {
        //from FileState of remote FILE2
        return getLabel(fileState);
    }
    
    protected String getAncestorLabel(FileState fileState, IProgressMonitor monitor) throws FileSystemException {
        //from FileState of remote ANCESTOR
        return getLabel(fileState);
    }


    /**
     * Selector codes for getRemoteFile; a value outside these three takes the FILE1 paths through
     * the default branches.
     */
    protected static final int ANCESTOR_FILE = 0;
    protected static final int FILE1 = 1;
    protected static final int FILE2 = 2;
    
    /**
     * Result of staging one version: its display label, the temp directory created for it, and the
     * copy written inside that directory.
     */
    protected static class RemoteFile {
        private final String label;
        private final File tempSavedDir;
        private final File savedFile;
        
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
     * Gets the label, lets the dilemma handler or a subclass decide whether a deleted state may go
     * on, then writes the state's contents (or an empty file when deleted) under a temp directory.
     * The file is checked to exist, made read-only and returned.
     */
    protected RemoteFile getRemoteFile(int fileSwitch, 
                                       FileState fileState, 
                                       IProgressMonitor monitor) 
        throws FileSystemException 
    {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        
        //get label
        String label = null;
        // default falls through into FILE1, so any unknown code uses the file1 label.
        switch(fileSwitch) {
        case ANCESTOR_FILE:
            label = getAncestorLabel(fileState, progress.newChild(5));
            break;
        case FILE2:
            label = getFile2Label(fileState, progress.newChild(5));
            break;
        default:
        case FILE1:
            label = getFile1Label(fileState, progress.newChild(5));
        }
        
        //file name
        String fileName = getName();
        
        //check if the FileState is non-existant
        if (fileState.isDeleted()) {
            // Every branch below overwrites this. 0 means go on and stage an empty file, 1 means
            // cancel, and any other value fails with a FileSystemException.
            int result = 2;
            String message = null;
            switch(fileSwitch) {
            case ANCESTOR_FILE:
                // Only the ancestor case asks the handler directly; FILE1 and FILE2 go through the
                // abstract subclass hooks.
                OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
                message = NLS.bind(Messages.OpenConflictInExternalCompareOperation_20, fileName);
                result = dilemmaHandler.mergeHasNonExistantAncestorFile(fileState, message);
                break;
            case FILE2:
                message = NLS.bind(Messages.OpenConflictInExternalCompareOperation_9, fileName);
                result = nonExistantRemoteFile2(fileState, message);
                break;
            default:
            case FILE1:
                message = NLS.bind(Messages.OpenConflictInExternalCompareOperation_9, fileName);
                result = nonExistantRemoteFile1(fileState, message);
            }
            // Example: a handler returning 1 raises OperationCanceledException; returning 2 raises
            // a FileSystemException naming the file.
            if (result != 0) {
                if (result == 1) {
                    throw new OperationCanceledException();
                } else {
                    throw new FileSystemException(NLS.bind(Messages.OpenConflictInExternalCompareOperation_9, fileName));
                }
            }
        }
        
        //set up file path to save contents of FileState into
        File tempSavedDir = new File(ExternalCompareToolsUtil.getNewTempDirectoryPath());
        // The copy keeps the getName() file name so the tool shows the real name, while the
        // directory keeps copies of different sides apart on disk.
        File savedFile = new File(tempSavedDir, fileName);
        
        //write out contents of FileState
        if (!fileState.isDeleted()) {
            DisposableInputStreamProvider fileBuffer = null;
            try {
                // The contents are first buffered locally and then streamed from that buffer into
                // savedFile, using 5, 4 and 10 progress units.
                fileBuffer = TemporaryOutputStream.createLocalBuffer(fileState.getContents(), progress.newChild(5));
                InputStream inputStream = fileBuffer.getInputStream(progress.newChild(4));
                ExternalCompareToolsUtil.writeFileFromStream(inputStream, savedFile, progress.newChild(10));
            } catch (IOException e) {
                // Ancestor failures get their own message; FILE1 and FILE2 share one.
                String message;
                switch (fileSwitch) {
                case ANCESTOR_FILE:
                    message = Messages.OpenConflictInExternalCompareOperation_14;
                    break;
                default:
                    message = Messages.OpenConflictInExternalCompareOperation_11;
                }
                throw new FileSystemException(NLS.bind(message, savedFile.getAbsoluteFile()), e);
            } finally {
                // The buffer is disposed whether or not writing succeeded. A dispose failure is
                // swallowed, so it cannot hide the original exception.
                if (fileBuffer != null) {
                    try {
                        fileBuffer.dispose();
                    } catch (IOException e1) {/*dispose*/}
                }
            }
        //FileState is deleted, so just create empty file
        } else {
            // Reached only when the dilemma answer was 0, so the tool still gets a real, empty
            // file to open for the missing side.
            try {
                savedFile.createNewFile();
            } catch (IOException e) {
                String message;
                switch (fileSwitch) {
                case ANCESTOR_FILE:
                    message = Messages.OpenConflictInExternalCompareOperation_15;
                    break;
                default:
                    message = Messages.OpenConflictInExternalCompareOperation_11;
                }
                throw new FileSystemException(NLS.bind(message, savedFile.getAbsoluteFile()), e);
            }
        }
        
        //verify file exists
        if (!savedFile.exists()) {
            // Catches the case where createNewFile returned false or the write left no file
            // behind.
            String message;
            switch (fileSwitch) {
            case ANCESTOR_FILE:
                message = Messages.OpenConflictInExternalCompareOperation_15;
                break;
            default:
                message = Messages.OpenConflictInExternalCompareOperation_11;
            }
            throw new FileSystemException(NLS.bind(message, savedFile.getAbsoluteFile()));
        }
        
        //set read-only
        savedFile.setReadOnly();
        
        // The copy was made read-only before returning, so the tool cannot save edits into a
        // staged version; only the merge path is meant to be written.
        return new RemoteFile(label, tempSavedDir, savedFile);
    }
    
    /**
     * Runs in order: the four subclass lookups, the local side, FILE2, the optional ancestor, the
     * merge target, the property check, the command build and the launch. Any dilemma answer of 3
     * ends it early without launching, and 1 cancels.
     */
    protected void execute(IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
        
        String localFilePath = null;
        String localLabel = null;
        File localTempSavedDir = null;
                
        String file2FilePath = null;
        String file2Label = null;
        File file2TempSavedDir = null;
        
        String ancestorFilePath = null;
        String ancestorLabel = null;
        File ancestorTempSavedDir = null;
        
        String mergeFilePath = null;
        String mergeLabel = null;
        
        ComparePropertiesState propertyCompare = null;
        
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        
        // The four lookups take 5 units each, before any file is written.
        IShareable shareable = getShareable(progress.newChild(5));
        FileState file1State = getFile1State(progress.newChild(5));
        FileState file2State = getFile2State(progress.newChild(5));
        FileState ancestorState = getAncestorState(progress.newChild(5));
        
        //get local info
        if (file1State != null) { 
            // With a file1 state the local side is a staged temp copy. Properties are compared
            // only when that state is not deleted.
            RemoteFile file1 = getRemoteFile(FILE1, file1State, progress.newChild(30));
            localLabel = file1.getLabel();
            localTempSavedDir = file1.getTempSavedDir();
            localFilePath = file1.getSavedFile().getAbsolutePath();
            if (!file1State.isDeleted()) {
                propertyCompare = ComparePropertiesState.createFor(file1State, file2State);
            }
        } else {
            // Without a file1 state the local side is the shareable. A null shareable leaves
            // resourceType null and leads to the missing-file dilemma.
            ResourceType resourceType = null;
            if (shareable != null) {
                resourceType = shareable.getResourceType(progress.newChild(5));
            }
            String fileName = getName();
            if (resourceType == null) {
                //potential dilemma
                String message = NLS.bind(Messages.OpenConflictInExternalCompareOperation_6, fileName);
                int result = nonExistantLocalFile(shareable, message);
                if (result != 0) {
                    if (result == 3) {
                        return;
                    } else if (result == 1) {
                        throw new OperationCanceledException();
                    }
                    throw new FileSystemException(message);
                }
                //else continue running command as if local file still exists
                localTempSavedDir = new File(ExternalCompareToolsUtil.getNewTempDirectoryPath());
                File localFile = new File(localTempSavedDir, shareable.getFullPath().getName());
                localFilePath = localFile.getAbsolutePath();
                
                //make blank file
                try {
                    localFile.createNewFile();
                } catch (IOException e) {
                    throw new FileSystemException(NLS.bind(Messages.OpenShareableInExternalCompareOperation_8, localFilePath), e);
                }
                
                //set read-only
                localFile.setReadOnly();
                
                //create label
                localLabel = message;
            } else {
                //if file
                if (resourceType == ResourceType.FILE) {
                    // A local file is passed by its real path with no temp directory. Because it
                    // is also the merge path, the tool works on the working file directly, and its
                    // properties are compared against FILE2 and the ancestor.
                    localTempSavedDir = null;
                    localFilePath = shareable.getFullPath().toOSString();
                    localLabel = NLS.bind(Messages.OpenShareableInExternalCompareOperation_3, shareable.getFullPath().getName());
                    propertyCompare = ComparePropertiesState.createFor(shareable, file2State, ancestorState, progress.newChild(5));
                //else if folder
                } else if (resourceType == ResourceType.FOLDER) {
                    //dilemma here
                    int result = folderNotSupported(shareable, Messages.OpenShareableInExternalCompareOperation_1);
                    if (result != 0 && result != 3) {
                        if (result == 1) {
                            throw new OperationCanceledException();
                        } else {
                            throw new FileSystemException(Messages.OpenShareableInExternalCompareOperation_1);
                        }
                    }
                    return;
                //else if symbolic link
                } else if (resourceType == ResourceType.SYMBOLIC_LINK) {
                    // For a symbolic link the link's target string is written to a read-only temp
                    // file, so the tool compares the target text rather than what it points to.
                    IFileStorage fileStorage = CoreShareablesUtil.getFileStorage(shareable);
                    String targetString = fileStorage.getLinkInfo(progress.newChild(1)).getTarget();
                    
                    InputStream inputStream = new ByteArrayInputStream(targetString.getBytes());
                    localTempSavedDir = new File(ExternalCompareToolsUtil.getNewTempDirectoryPath());
                    File localFile = new File(localTempSavedDir, shareable.getFullPath().getName());
                    localFilePath = localFile.getAbsolutePath();
                    try {
                        ExternalCompareToolsUtil.writeFileFromStream(inputStream, localFile, progress.newChild(1));
                    } catch (IOException e) {
                        throw new FileSystemException(NLS.bind(Messages.OpenShareableInExternalCompareOperation_8, localFilePath), e);
                    } finally {
                        try {
                            inputStream.close();
                        } catch (IOException e) {/*close*/}
                    }
                    
                    localFile.setReadOnly();
                    localLabel = shareable.getFullPath().getName();
                //else other resourceType
                } else {
                    // Any other resource type fails, with its name bound into the message.
                    throw new FileSystemException(NLS.bind(Messages.OpenConflictInExternalCompareOperation_6, resourceType.toString()));
                }
            }
        }
        
        //get remote info FILE2
        RemoteFile file2 = getRemoteFile(FILE2, file2State, progress.newChild(10));
        // FILE2 is staged unconditionally, so file2State must not be null here.
        file2Label = file2.getLabel();
        file2TempSavedDir = file2.getTempSavedDir();
        file2FilePath = file2.getSavedFile().getAbsolutePath();
        
        //get remote info ANCESTOR
        if (ancestorState != null) {
            RemoteFile ancestorFile = getRemoteFile(ANCESTOR_FILE, ancestorState, progress.newChild(10));
            ancestorLabel = ancestorFile.getLabel();
            ancestorTempSavedDir = ancestorFile.getTempSavedDir();
            ancestorFilePath = ancestorFile.getSavedFile().getAbsolutePath();
        }
        
        //get remote info MERGE, the local file is used as merge target
        mergeLabel = Messages.OpenConflictInExternalCompareOperation_16;
        // The merge target is whatever local path was chosen: the real working file for a FILE,
        // otherwise one of the temp copies made above.
        mergeFilePath = localFilePath;
        
        //properties
        if (propertyCompare != null && propertyCompare.hasDifference()) {
            // Both 0 and 3 go on to launch, unlike the folder case where 3 stops.
            int result = differentProperties(propertyCompare, Messages.AbstractOpenInExternalCompareOperation_0);
            if (result != 0 && result != 3) {
                if (result == 1) {
                    throw new OperationCanceledException();
                }
                throw new FileSystemException(Messages.AbstractOpenInExternalCompareOperation_0);
            }
        }
        
        // The subclass fills its template from these values; ancestor and merge values are passed
        // even when null or equal to the local path.
        String[] execCommands = getCommand(commandLine, 
                                           localFilePath, localLabel,
                                           file2FilePath, file2Label,
                                           ancestorFilePath, ancestorLabel,
                                           mergeFilePath, mergeLabel);
        
        // Only directories created by this run are listed; a working file's directory never is,
        // because localTempSavedDir stays null on that path.
        List<File> directoriesToDeleteList = new ArrayList<File>(3);
        if (localTempSavedDir != null) { directoriesToDeleteList.add(localTempSavedDir); }
        if (file2TempSavedDir != null) { directoriesToDeleteList.add(file2TempSavedDir); }
        if (ancestorTempSavedDir != null) { directoriesToDeleteList.add(ancestorTempSavedDir); }
        
        // With a shareable the refresh variant is used, passing the shareable along with the
        // command; otherwise the plain launch runs.
        if (shareable != null) {
            execAndRefresh(execCommands, shareable, directoriesToDeleteList.toArray(new File[directoriesToDeleteList.size()]));
        } else {
            exec(execCommands, directoriesToDeleteList.toArray(new File[directoriesToDeleteList.size()]));
        }
    }
    
    protected void execAndRefresh(String[] execCommands, IShareable shareable, File[] directoriesToDelete) {
        // Only the waiting helper's result is stored; the non-waiting call returns nothing here.
        if (this.wait) {
            this.commandReturnValue = ExternalCompareToolsUtil.execWaitAndRefresh(execCommands, shareable, directoriesToDelete, true, null);
        } else {
            ExternalCompareToolsUtil.execAndRefresh(execCommands, shareable, directoriesToDelete, true, null);
        }
    }
    protected void exec(String[] execCommands, File[] directoriesToDelete) {
        if (this.wait) {
            // Same split as execAndRefresh, without the shareable.
            this.commandReturnValue = ExternalCompareToolsUtil.execAndWait(execCommands, directoriesToDelete, true);
        } else {
            ExternalCompareToolsUtil.exec(execCommands, directoriesToDelete, true);
        }
    }
    
    /**
     * Delegates to the handler; execute reads its answer with the same codes as the other
     * dilemmas.
     */
    protected int differentProperties(ComparePropertiesState propertyCompare, String errorMessage) throws TeamRepositoryException {
        OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
        return dilemmaHandler.differentProperties(propertyCompare, errorMessage);
    }
    
    /**
     * The four dilemma hooks return codes that callers read as 0 go on, 1 cancel, and others fail;
     * folder and local-file callers also treat 3 as stop without error.
     */
    protected abstract int nonExistantLocalFile(Object shareable, String message);
    
    protected abstract int nonExistantRemoteFile1(FileState fileState, String message);
    
    protected abstract int nonExistantRemoteFile2(FileState fileState,  String message);
    
    protected abstract int folderNotSupported(Object shareable, String message);
    
    /**
     * Receives the template and the local, FILE2, ancestor and merge paths and labels, and returns
     * the command array that is launched.
     */
    protected abstract String[] getCommand(String command, String file1, String file1Label, String file2, String file2Label, String ancestor, String ancestorLabel, String merge, String mergeLabel);

    /* (non-Javadoc)
     * @see com.ibm.team.filesystem.rcp.core.internal.compare.IOpenInExternalCompareOperation#returnValue()
     */
    @Override
    public int returnValue() {
        // 0 until a waited launch stores the tool's result.
        return this.commandReturnValue;
    }
}
