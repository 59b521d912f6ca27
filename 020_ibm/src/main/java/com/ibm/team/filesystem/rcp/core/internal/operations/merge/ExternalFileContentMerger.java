/*
 * Runs a configured external three-way merge tool over temporary copies of file versions and, when
 * the tool exits with code 0, takes the file it wrote as the merge result. One entry point stores
 * that result into a sandbox shareable's file storage and passes the live local file to the tool.
 * The other copies the result to a caller's stream after writing all three repository items to
 * temporary files. Both share the command-line template and the optional replacement environment,
 * so setEnvironment must run before a merge for it to apply. Line-delimiter conversion is
 * delegated to FileContentMerger.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations.merge;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileOptions;
import com.ibm.team.filesystem.client.internal.IFileContentMerger;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.Shed;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.compare.ExternalCompareToolsUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

/**
 * An IFileContentMerger that calls a 3-way external file merge tool.
 */
public class ExternalFileContentMerger implements IFileContentMerger {

    /**
     * Template expanded by ExternalCompareToolsUtil.get3WayCommand; when null, both merge methods
     * return an ERROR status with code 2 instead of launching anything.
     */
    private String commandLine;
    /**
     * Stays null until setEnvironment is called; once set, it replaces the child process's
     * inherited environment entirely rather than adding to it.
     */
    private HashMap<String, String> environment;
    
    /**
     * Constructor
     *
     * @param commandLine - associated command to launch
     */
    public ExternalFileContentMerger(String commandLine) {
        // Stored as given with no check, so a null command line is accepted here and reported only
        // when a merge is attempted.
        this.commandLine = commandLine;
    }

    public IStatus performAutoMerge(ITeamRepository repository, IFileItem commonAncestorItem,
            IFileItem proposedItem, IShareable shareable, String contentTypeForMerge, Shed backupShed, IProgressMonitor monitor)
            throws FileSystemException, IOException, TeamRepositoryException
    {
        // Of the 100 ticks, the ancestor copy takes 20 (5 + 4 + 10, plus 1 for storage when an
        // item is given), the proposed copy up to 22 (adding the exists and delimiter checks), and
        // setContents 5.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        File tempAncestorFile = createFile(repository, shareable, commonAncestorItem, false, progress);
        // The proposed copy takes the local file's line delimiter when the local file exists, so
        // both sides the tool compares share line endings; the ancestor keeps its own.
        File tempProposedFile = createFile(repository, shareable, proposedItem, true, progress);
        // The tool is expected to write its result into this empty file in the default temp
        // directory; a null suffix gives the standard ".tmp" ending.
        File mergeFile = File.createTempFile("merged-content", null); //$NON-NLS-1$

        // Build the external command to merge the file(s)
        String localFilePath = shareable.getFullPath().toOSString();
        // The local side is passed as the sandbox file's own OS path, not a temporary copy, so the
        // tool reads the live local file.
        String proposedFilePath = tempProposedFile.getAbsolutePath();
        String ancestorFilePath = tempAncestorFile.getAbsolutePath();
        String mergeFilePath = mergeFile.getAbsolutePath();
        String name = shareable.getFullPath().getName();
        String localLabel = NLS.bind(Messages.ExternalFileContentMerger_LOCAL_FILE_LABEL, name, new Object[] {});
        String proposedLabel = NLS.bind(Messages.ExternalFileContentMerger_REMOTE_FILE_LABEL, name, new Object[] {});
        String ancestorLabel = NLS.bind(Messages.ExternalFileContentMerger_ANCESTOR_FILE_LABEL, name, new Object[] {});

        if (commandLine == null) {
            return new Status(IStatus.ERROR, "com.ibm.team.filesystem.rcp.core", 2, Messages.ExternalFileContentMerger_NO_TOOL_CONFIGURED, null); //$NON-NLS-1$
        }

        // Argument order is local, proposed, ancestor, then the output file, each path followed by
        // its display label.
        String[] execCommands = ExternalCompareToolsUtil.get3WayCommand(commandLine, localFilePath, localLabel, proposedFilePath, proposedLabel, ancestorFilePath, ancestorLabel, mergeFilePath, Messages.ExternalFileContentMerger_MERGE_FILE_LABEL);

        // set up and execute the command
        ProcessBuilder builder = new ProcessBuilder(Arrays.asList(execCommands));
        if(environment != null) {
        	// Clearing first means only the configured variables reach the tool; an empty
        	// configured map gives it an empty environment.
        	builder.environment().clear();
        	builder.environment().putAll(environment);
        }
        final File[] tempDirs = new File[]{tempAncestorFile.getParentFile(),tempProposedFile.getParentFile()};
        // The shareable and the two temporary parent directories are handed to execWaitAndRefresh
        // along with a null final argument; only a return value of 0 is treated as a completed
        // merge.
        int commandReturnValue = ExternalCompareToolsUtil.execWaitAndRefresh(builder,shareable,tempDirs,null);

        // process merge results
        if (commandReturnValue == 0) {
            // Merged bytes are written through the shareable's file storage with the proposed item
            // in the options and backupShed passed along, which requires the shareable to be a
            // Shareable.
            FileInputStream newContents = new FileInputStream(mergeFile);
            try {
                ((Shareable)shareable).getFileStorage().setContents(
                        new FileOptions(false, proposedItem),
                        newContents,
                        backupShed, progress.newChild(5));
            } finally {
                try {
                    // Closing comes before the delete so the file is not held open when removed;
                    // the merged content already lives in the file storage at this point.
                    newContents.close();
                    mergeFile.delete();
                } catch (IOException e) {
                    // ignore
                }
            }
            return Status.OK_STATUS;
        }
        // Any nonzero exit code becomes a WARNING with code 1 and the conflict message, and
        // nothing is written to the local file.
        return new Status(IStatus.WARNING, "com.ibm.team.filesystem.rcp.core", 1, Messages.TextAutoMerge_conflict, null); //$NON-NLS-1$
    }

    public void convertLineDelimiter(IShareable shareable, IFileItem proposedItem,
        FileLineDelimiter lineDelimiter, Shed shed, IProgressMonitor monitor)
            throws FileSystemException
    {
        FileContentMerger.convertLineDelimiterImpl(shareable, proposedItem, lineDelimiter, shed, monitor);
    }

    /**
     * This method takes a fileItem and writes it out to a temporary directory.
     *
     * @param repository - client side copy of the repo
     * @param shareable - reference to the sandbox
     * @param fileItem - fileItem to write, or null for empty content
     * @param preferShareableLineDelimeter - flag indicating to use the line delimiter
     * of the local file if a local copy exists
     * @param progress - progress monitor
     * @return the temporary file
     * @throws IOException
     * @throws FileSystemException
     */
    private File createFile(ITeamRepository repository, IShareable shareable, IFileItem fileItem,
                boolean preferShareableLineDelimeter, SubMonitor progress)
            throws IOException, FileSystemException {
        IMergeStorage storage = null;
        ILocation location = shareable.getFullPath();
        IPath path = (IPath)location.getAdapter(IPath.class);
        FileLineDelimiter lineDelimiter;
        // Example: a null ancestor item, or a proposed item whose local file exists, takes the
        // shareable's delimiter; a proposed item with no local file takes the item's own.
        if (fileItem == null || (preferShareableLineDelimeter && shareable.exists(progress.newChild(1)))) {
            lineDelimiter = shareable.getLineDelimiter(progress.newChild(1));
        } else {
            lineDelimiter = fileItem.getContent().getLineDelimiter();
        }

        if (fileItem != null) {
            storage = new FileContentStorage(repository, fileItem, fileItem.getContent(), path, lineDelimiter, progress.newChild(1));
        } else {
            // A null item, such as an absent common ancestor, yields empty content under the same
            // path.
            storage = new EmptyStorage(path);
        }

        // Each call gets a new directory because every copy is named after the same shareable file
        // name; sharing one directory would make the copies overwrite each other.
        File tempDir = new File(ExternalCompareToolsUtil.getNewTempDirectoryPath());
        File tempFile = new File(tempDir, shareable.getFullPath().getName());
        DisposableInputStreamProvider fileBuffer = null;
        try {
            // Contents are buffered locally first and then written out, taking 5, 4 and 10 ticks
            // for buffering, reopening and writing.
            fileBuffer = TemporaryOutputStream.createLocalBuffer(storage.getContents(), progress.newChild(5));
            InputStream inputStream = fileBuffer.getInputStream(progress.newChild(4));
            ExternalCompareToolsUtil.writeFileFromStream(inputStream, tempFile, progress.newChild(10));
        } catch (CoreException e) {
            // CoreException from buffering or writing is rethrown as a FileSystemStatusException,
            // so callers see only the declared exception types.
            throw FileSystemStatusException.fromCoreException(null, e);
        } finally {
            if (fileBuffer != null) {
                try {
                    // The buffer is disposed whether or not writing succeeded; a failure to
                    // dispose is swallowed so it cannot hide the original exception.
                    fileBuffer.dispose();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        return tempFile;
    }
    /**
     * Copies the entries into a map this object owns, reusing it across calls so earlier variables
     * do not linger; a null argument makes putAll throw.
     */
    public void setEnvironment(Map<String, String> env) {
    	if (this.environment == null) {
    		this.environment = new HashMap<String, String>();
    	}else {
    		this.environment.clear();
    	}
    	this.environment.putAll(env);
	}
    
	/**
	 * Stream-based variant with no sandbox: all three versions come from repository items, and
	 * current must be non-null because its name builds the labels.
	 */
	public IStatus performAutoMerge(ITeamRepository repository, IFileItem ancestor,
			IFileItem proposed, IFileItem current, OutputStream outputStream, IPath remotePath, String contentTypeForMerge,
			IProgressMonitor monitor) throws FileSystemException,  IOException {
		
        // Each createFile call below takes at most 20 ticks (1 + 5 + 4 + 10), so the three copies
        // use up to 60 of the 100.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        File tempAncestorFile = createFile(repository, ancestor, remotePath, progress);
        File tempProposedFile = createFile(repository, proposed, remotePath, progress);
        // Unlike the sandbox variant, the current version is also written to a temporary copy,
        // since there is no local file to point the tool at.
        File tempCurrentFile = createFile(repository, current, remotePath, progress);
        File mergeFile = File.createTempFile("merged-content", null); //$NON-NLS-1$

        // Build the external command to merge the file(s)
        String currentFilePath = tempCurrentFile.getAbsolutePath();
        String proposedFilePath = tempProposedFile.getAbsolutePath();
        String ancestorFilePath = tempAncestorFile.getAbsolutePath();
        String mergeFilePath = mergeFile.getAbsolutePath();
        String name = current.getName();
        String currentLabel = NLS.bind(Messages.ExternalFileContentMerger_0, name, new Object[] {});
        String proposedLabel = NLS.bind(Messages.ExternalFileContentMerger_REMOTE_FILE_LABEL, name, new Object[] {});
        String ancestorLabel = NLS.bind(Messages.ExternalFileContentMerger_ANCESTOR_FILE_LABEL, name, new Object[] {});

        if (commandLine == null) {
            return new Status(IStatus.ERROR, "com.ibm.team.filesystem.rcp.core", 2, Messages.ExternalFileContentMerger_NO_TOOL_CONFIGURED, null); //$NON-NLS-1$
        }

        // Same argument order as the sandbox variant, with the current copy in the local position.
        String[] execCommands = ExternalCompareToolsUtil.get3WayCommand(commandLine, currentFilePath, currentLabel, proposedFilePath, proposedLabel, ancestorFilePath, ancestorLabel, mergeFilePath, Messages.ExternalFileContentMerger_MERGE_FILE_LABEL);

        // set up and execute the command
        ProcessBuilder builder = new ProcessBuilder(Arrays.asList(execCommands));
        if(environment != null) {
        	builder.environment().clear();
        	builder.environment().putAll(environment);
        }
        final File[] tempDirs = new File[]{tempAncestorFile.getParentFile(),tempProposedFile.getParentFile()};
        // execAndWait is used here because there is no shareable to refresh; as before, only 0
        // counts as success.
        int commandReturnValue = ExternalCompareToolsUtil.execAndWait(builder,tempDirs);

        // process merge results
        if (commandReturnValue == 0) {
            FileInputStream newContents = new FileInputStream(mergeFile);
            try {
                // The caller's stream is written to but neither flushed nor closed, so its owner
                // must do both.
                transferStreams(newContents, outputStream);
            } finally {
                try {
                    newContents.close();
                    mergeFile.delete();
                } catch (IOException e) {
                    // ignore
                }
            }
            return Status.OK_STATUS;
        }
        // A nonzero exit leaves the output stream untouched and reports the conflict as a WARNING
        // with code 1.
        return new Status(IStatus.WARNING, "com.ibm.team.filesystem.rcp.core", 1, Messages.TextAutoMerge_conflict, null); //$NON-NLS-1$
    }
	
	/**
	 * Writes the content of the given item, or empty content if it is null,
	 * to a file in a new temporary directory.
	 */
	private File createFile(ITeamRepository teamRepository, IFileItem item, IPath path, SubMonitor progress) throws IOException, FileSystemException {
		
        IMergeStorage storage = null;

        if (item != null) {
            // No line delimiter is passed here, unlike the sandbox overload, so FileContentStorage
            // decides the line endings itself.
            storage = new FileContentStorage(teamRepository, item, item.getContent(), path, progress.newChild(1));
        } else {
            storage = new EmptyStorage(path);
        }
        
        File tempDir = new File(ExternalCompareToolsUtil.getNewTempDirectoryPath());
        // The file is named after the item, or after the path's last segment when the item is
        // null, so the tool shows a meaningful file name.
        File tempFile = new File(tempDir, item != null ? item.getName() : path.lastSegment());
        DisposableInputStreamProvider fileBuffer = null;
        try {
            fileBuffer = TemporaryOutputStream.createLocalBuffer(storage.getContents(), progress.newChild(5));
            InputStream inputStream = fileBuffer.getInputStream(progress.newChild(4));
            ExternalCompareToolsUtil.writeFileFromStream(inputStream, tempFile, progress.newChild(10));
        } catch (CoreException e) {
            throw FileSystemStatusException.fromCoreException(null, e);
        } finally {
            if (fileBuffer != null) {
                try {
                    fileBuffer.dispose();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        return tempFile;
	}
	
    private void transferStreams(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Copies in 1024-byte chunks until read returns -1; only the count actually read is
        // written, so a short final read adds no stale bytes, and neither stream is closed here.
        byte buffer[] = new byte[1024];
        int count;
        while ((count = inputStream.read(buffer)) != -1) {
        	outputStream.write(buffer, 0, count);
        }

    }
}
