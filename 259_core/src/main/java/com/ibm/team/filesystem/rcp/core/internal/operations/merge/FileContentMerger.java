/*
 * Performs a three-way merge of a local shared file with a proposed repository file item against a
 * common ancestor, then writes the result back into the local file. The public entry first picks
 * an Eclipse Team storage merger for the file. The private chain then wraps the ancestor, local
 * and proposed content as encoded storages and streams the merger's output into a temporary
 * stream. Only when the merge status is OK is that output copied into the file's storage, with the
 * prior contents going to a backup shed. Temporary streams are disposed in finally blocks on every
 * path.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations.merge;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IContentProperties;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.IFileContentMerger;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.Shed;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.resources.IEncodedStorage;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.osgi.util.NLS;
import org.eclipse.team.core.Team;
import org.eclipse.team.core.mapping.IStorageMerger;

public class FileContentMerger implements IFileContentMerger {

    /**
     * Shared instance, created on the first call to getInstance; every later call returns the same
     * object.
     */
    private static FileContentMerger instance;
    
    public static IFileContentMerger getInstance() {
        if (instance == null)
            instance = new FileContentMerger();
        return instance;
    }
    
    private FileContentMerger() {
        // prevent instantiation
    }
    
    /**
     * Spends 5 of 100 progress units choosing a merger and 95 on the merge. A failure to find a
     * merger comes back as an error status rather than an exception, while failures during the
     * merge itself still propagate.
     */
    public IStatus performAutoMerge(ITeamRepository repository, IFileItem commonAncestorItem, IFileItem proposedItem, IShareable shareable, String contentTypeForMerge, Shed backupShed, IProgressMonitor progress) throws FileSystemClientException, IOException, TeamRepositoryException {
        SubMonitor monitor = SubMonitor.convert(progress, 100);
        IStorageMerger storageMerger;
        try {
            storageMerger = getStorageMerger(shareable, contentTypeForMerge, false, monitor.newChild(5));
        } catch (FileSystemClientException e) {
            return e.getStatus();
        }
        return performAutoMerge(repository, commonAncestorItem, proposedItem, shareable, storageMerger, backupShed, monitor.newChild(95));
    }
    
    /**
     * Tries sources in a fixed order and returns the first merger Team can create: the explicit
     * contentTypeForMerge, else the stored merge content type, then the file extension, then the
     * generic text content type. For example, "report.xml" with no content type on record falls
     * through to the extension "xml". If all of these fail, it throws error code 1002 or 1001.
     */
    static public IStorageMerger getStorageMerger(IShareable shareable, String contentTypeForMerge, boolean fallbackToText, IProgressMonitor progress) throws FileSystemClientException {
        IContentType contentType = null;
        // The stored properties are read even when contentTypeForMerge is given, because the text
        // flag, mime type and line delimiter are still needed by the later steps.
        IContentProperties properties = SharingManager.getInstance().getContentExaminer().findStoredProperties(shareable, progress);
        if (contentTypeForMerge != null) {
            contentType = Platform.getContentTypeManager().getContentType(contentTypeForMerge);
        } else if (properties.getContentTypeForMerge() != null) {
            contentType = Platform.getContentTypeManager().getContentType(properties.getContentTypeForMerge());
        }
        if (contentType != null) {
            IStorageMerger storageMerger = new Team().createStorageMerger(contentType);
            if (storageMerger != null)
                return storageMerger;
        }
        
        // try file extension
        String type = getFileExtension(shareable.getLocalPath().lastSegment());
        // A name ending in a dot yields "" here, and that empty extension is still passed to
        // createStorageMerger.
        if (type != null) {
            IStorageMerger storageMerger = new Team().createStorageMerger(type);
            if (storageMerger != null)
                return storageMerger;
        }
        
        // fallbackToText lets callers force a text merge for content that is not recorded as text.
        if (properties.isText() || fallbackToText) {
            contentType = Platform.getContentTypeManager().getContentType("org.eclipse.core.runtime.text"); //$NON-NLS-1$
            IStorageMerger storageMerger = new Team().createStorageMerger(contentType);
            if (storageMerger != null)
                return storageMerger;
        }
        
        // The text step assigns contentType, so this branch is reached only when that step was
        // skipped or found no text type. The more specific code 1002 covers an unknown mime type
        // with no line delimiter; every other case gets 1001.
        if (contentType == null && "application/unknown".equals(properties.getMimeType()) //$NON-NLS-1$
                && FileLineDelimiter.LINE_DELIMITER_NONE == properties.getLineDelimiter()) {
            throw new FileSystemClientException(new FileSystemStatus(IStatus.ERROR, 1002,
                    NLS.bind(Messages.FileContentMerger_0, shareable.getFullPath())));            
        }
        
        throw new FileSystemClientException(new FileSystemStatus(IStatus.ERROR, 1001,
                NLS.bind(Messages.FileContentMerger_1, shareable.getFullPath())));
    }

    /**
     * Uses the last dot. "a.b.java" gives "java", ".project" gives "project", "Makefile" gives
     * null, and "name." gives "".
     */
    private static String getFileExtension(String name) {
        int index = name.lastIndexOf('.');
        if (index == -1) {
            return null;
        } else if (index == name.length() - 1) {
            return ""; //$NON-NLS-1$
        } else {
            return name.substring(index + 1);
        }
    }

    
    private static IStatus performAutoMerge(ITeamRepository repository, 
            IFileItem commonAncestorItem,
            IFileItem proposedItem, 
            IShareable file, 
            IStorageMerger storageMerger, 
            Shed backupShed,
            IProgressMonitor monitor) throws FileSystemClientException, IOException, TeamRepositoryException {

        // Progress split: 50 for merging, 1 for reopening the output and 5 for writing the file;
        // the rest goes unused.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
            
        // The proposed content's raw length is used only as a size estimate for choosing the
        // temporary storage.
        OutputStream outputStream = getTempOutputStream(proposedItem.getContent().getRawLength());
        try {
            IStatus mergeResult;
            try {
                mergeResult = performAutoMerge(repository, outputStream, storageMerger, file, commonAncestorItem, proposedItem, progress.newChild(50));
            }
            finally {
                // The stream is closed before it is read back, so the merged output is complete.
                // It is also closed if the merge throws.
                outputStream.close();
            }
            
            // A non-OK merge status is returned without touching the local file; the outer finally
            // still disposes the temporary output.
            if (mergeResult.getSeverity() != IStatus.OK) {
                return mergeResult;
            }
    
            InputStream newContents = getTempInputStream(outputStream, progress.newChild(1));
            // The cast requires the concrete Shareable class; any other IShareable implementation
            // fails with ClassCastException. setContents receives backupShed for the file's prior
            // contents.
            try {
                ((Shareable)file).getFileStorage().setContents(newContents, backupShed, progress.newChild(5));
            }
            finally {
                // A failure to close is ignored so it cannot replace the outcome of setContents.
                try {
                    newContents.close();
                } catch (IOException e) {
                }
            }
        }
        finally {
            // Runs on success, on a non-OK status and on exceptions alike, releasing any temporary
            // storage.
            cleanUpTempStreams(outputStream);
        }
        return Status.OK_STATUS;
    }

    /**
     * If the estimated-size temporary stream cannot be created, the error is logged and the merge
     * continues with an in-memory buffer.
     */
    private static OutputStream getTempOutputStream(long estimatedSize) {
        try {
            return TemporaryOutputStream.getEstimatedSizeTemporaryOutputStream(estimatedSize);
        } catch (IOException e) {
            StatusUtil.log("com.ibm.team.filesystem.rcp.core", e); //$NON-NLS-1$
            return new ByteArrayOutputStream();
        }
    }

    /**
     * Handles exactly the two stream kinds getTempOutputStream can return. An in-memory buffer is
     * copied into a byte array stream, and a provider supplies its own input stream. Any other
     * type is rejected.
     */
    private static InputStream getTempInputStream(OutputStream out, IProgressMonitor monitor) throws IOException {
        if (out instanceof ByteArrayOutputStream) {
            ByteArrayOutputStream baos = ((ByteArrayOutputStream)out);
            baos.close();
            return new ByteArrayInputStream(baos.toByteArray());
        }
        if (out instanceof IInputStreamProvider) {
            IInputStreamProvider provider = (IInputStreamProvider)out;
            return provider.getInputStream(monitor);
        }
        throw new IllegalStateException(); // implementation bug
    }

    private static void cleanUpTempStreams(OutputStream outputStream) {
        // Only TemporaryOutputStream holds resources needing dispose; a ByteArrayOutputStream
        // needs nothing.
        if (outputStream instanceof TemporaryOutputStream) {
            TemporaryOutputStream temporaryStream = (TemporaryOutputStream)outputStream;
            try {
                // A dispose failure is logged rather than thrown so it never masks the merge
                // result or an exception already in flight.
                temporaryStream.dispose();
            } catch (IOException e) {
                StatusUtil.log("com.ibm.team.filesystem.rcp.core", e); //$NON-NLS-1$
            }
        }
    }
    
    /**
     * Merges the local file with the proposed item against the common ancestor.
     * 
     * @param outputStream output stream for the auto-merged resource.
     * @param shareable the local file
     * @param commonAncestorItem common ancestor, or null for an empty ancestor
     * @param proposedItem proposed item
     * @throws FileSystemClientException
     */
    private static IStatus performAutoMerge(ITeamRepository repo, OutputStream outputStream,
            IStorageMerger storageMerger, IShareable shareable, IFileItem commonAncestorItem, IFileItem proposedItem, SubMonitor progress)
            throws FileSystemClientException {
        // Budget: 1 for the line delimiter, 1 each for the ancestor, proposed and local storages,
        // and 96 for the merge.
        progress.setWorkRemaining(100);
        
        IFileContent proposedContent = proposedItem.getContent();
        
        // The proposed content's own delimiter is the default. When the local file exists, its
        // delimiter replaces it, so the proposed side is read with the local file's line endings.
        FileLineDelimiter lineDelimeter = proposedContent.getLineDelimiter(); 
        if (shareable.exists()) {
            lineDelimeter = shareable.getLineDelimiter(progress.newChild(1));
        }
        IEncodedStorage ancestorStorage;
        IPath path = shareable.getFullPath();
        if (commonAncestorItem != null) {
            // The ancestor keeps its own stored delimiter, since the five-argument constructor
            // takes it from the content.
            ancestorStorage = new FileContentStorage(repo, commonAncestorItem, commonAncestorItem.getContent(), path, progress.newChild(1));
        } else {
            // With no common ancestor, the merge runs against an empty storage at the same path.
            ancestorStorage = new EmptyStorage(path);
        }
        IEncodedStorage otherStorage = new FileContentStorage(repo, proposedItem, proposedContent, path, lineDelimeter, progress.newChild(1));
        IEncodedStorage shareableStorage = new ShareableStorage(shareable, progress.newChild(1));
        String encoding;
        try {
            // The output charset is taken from the local file's stored encoding, so the merged
            // file keeps the local encoding.
            encoding = shareableStorage.getCharset();
        } catch (CoreException e) {
            throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
        }
        
        // Argument order matters to the merger: ancestor first, then the local file as the target
        // side, then the proposed side.
        return performMerge(storageMerger, outputStream, encoding, ancestorStorage, shareableStorage, otherStorage, progress.newChild(96));
    }

    /**
     * @param charset charset of the output stream
     * @return the status returned by the storage merger
     * @throws FileSystemClientException
     */
    static public IStatus performMerge(IStorageMerger storageMerger, OutputStream outputStream, String charset,
            IStorage ancestorStorage, IEncodedStorage file, IEncodedStorage otherStorage, IProgressMonitor monitor)
            throws FileSystemClientException {
        try {
            // The merger's status is returned unchanged; a CoreException is rewrapped with its
            // status as FileSystemClientException.
            return storageMerger.merge(outputStream, charset, ancestorStorage, file, otherStorage, monitor);
        } catch (CoreException e) {
            throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
        }
    }

}
