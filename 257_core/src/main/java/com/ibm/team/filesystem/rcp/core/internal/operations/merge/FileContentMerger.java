/*
 * Runs three-way merges of file content through Eclipse Team storage mergers and writes the merged
 * result back into a shared local file. The public auto-merge entry first picks a merger with
 * getStorageMerger, which returns a merger or throws an error status when none applies. It tries
 * an explicit or stored content type, then the file extension, then the plain-text merger. The
 * chosen merger combines ancestor, local and proposed content into a temporary stream, and only an
 * OK result is read back and set as the file's new contents. The temporary stream is disposed
 * afterwards, and performMerge is public so callers can merge their own storages into their own
 * stream.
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
     * Lazily created single instance; getInstance builds it on the first call and returns the same
     * object afterwards.
     */
    private static FileContentMerger instance = null;
    
    public static IFileContentMerger getInstance() {
        if (instance == null) {
            instance = new FileContentMerger();
        }
        return instance;
    }
    
    /**
     * Private so instances come only from getInstance.
     */
    private FileContentMerger() {
        
    }
    
    public IStatus performAutoMerge(ITeamRepository repository, IFileItem commonAncestorItem, IFileItem proposedItem, IShareable shareable, 
            String contentTypeForMerge, Shed backupShed, IProgressMonitor progress) 
            throws FileSystemClientException, IOException, TeamRepositoryException {
        // Work is split into 5 units for choosing a merger and 95 for the merge itself.
        SubMonitor monitor = SubMonitor.convert(progress, 100);
        IStorageMerger storageMerger;
        try {
            // When no merger fits, getStorageMerger throws, and its error status (code 1001 or
            // 1002) becomes the merge result instead of an exception.
            storageMerger = getStorageMerger(shareable, contentTypeForMerge, false, monitor.newChild(5));
        } catch (FileSystemClientException e) {
            //Can't merge this thing
            return e.getStatus();
        }
        return performAutoMerge(repository, commonAncestorItem, proposedItem, shareable, storageMerger, backupShed, monitor.newChild(95));
    }
    
    /**
     * Resolves a merger in priority order: the contentTypeForMerge argument, else the content type
     * stored in the file's properties, then the file name's extension, then the text content type
     * when the file is marked as text or fallbackToText is set. Each step falls through when it
     * yields no merger. The method never returns null, and every failure is thrown as
     * FileSystemClientException.
     */
    public static IStorageMerger getStorageMerger(IShareable shareable, String contentTypeForMerge, boolean fallbackToText, IProgressMonitor progress) throws FileSystemClientException {
        IContentType contentType = null;
        
        IContentProperties properties = SharingManager.getInstance().getContentExaminer().findStoredProperties(shareable, progress);
        // An explicit argument wins even when the stored properties name another type; an id the
        // content type manager does not know leaves contentType null, so the extension step runs
        // next.
        if(contentTypeForMerge!= null) {
            contentType = Platform.getContentTypeManager().getContentType(contentTypeForMerge);
        }else if(properties.getContentTypeForMerge() != null) {
            contentType = Platform.getContentTypeManager().getContentType(properties.getContentTypeForMerge());
        }
        
        //Try to load the merger by content type
        if (contentType != null) {
            IStorageMerger storageMerger = new Team().createStorageMerger(contentType);
            if (storageMerger != null) {
                return storageMerger;
            }
        }

        // For example, a file named notes.txt yields "txt"; a name without a dot yields null and
        // skips this step.
        String type = getFileExtension(shareable.getLocalPath().lastSegment());
        //Try to load the merger by file extension
        if (type != null) {
            IStorageMerger storageMerger = new Team().createStorageMerger(type);
            if (storageMerger != null) {
                return storageMerger;
            }
        }
        
        //Try to load the text merger
        if (properties.isText() || fallbackToText) {
            contentType = Platform.getContentTypeManager().getContentType("org.eclipse.core.runtime.text");
            IStorageMerger storageMerger = new Team().createStorageMerger(contentType);
            if (storageMerger != null) {
                return storageMerger;
            }
        }
        
        // Code 1002 is used when no content type was resolved, the MIME type is
        // "application/unknown" and the file has no line delimiter; every other failure gets code
        // 1001.
        if (contentType == null && "application/unknown".equals(properties.getMimeType())
                && FileLineDelimiter.LINE_DELIMITER_NONE == properties.getLineDelimiter()) {
            throw new FileSystemClientException(new FileSystemStatus(IStatus.ERROR, 1002, NLS.bind(Messages.FileContentMerger_0, shareable.getFullPath())));
        } 
        //Okay, ignore this then...
        throw new FileSystemClientException(new FileSystemStatus(IStatus.ERROR, 1001, NLS.bind(Messages.FileContentMerger_1, shareable.getFullPath())));
    }
    
    /**
     * Returns the text after the last dot: "a.b.java" gives "java", "name." gives an empty string
     * and "Makefile" gives null. The empty string is not null, so the caller still passes it to
     * createStorageMerger.
     */
    private static String getFileExtension(String name) {
        int index = name.lastIndexOf('.');
        if (index == -1) {
            return null;
        } else if (index == name.length() - 1) {
            return "";
        } else {
            return name.substring(index + 1);
        }
    }
    
    /**
     * Performs an autoMerge on a text stream
     * 
     * @param commonAncestorItem
     * @param proposedItem
     * @param file
     * @param progress
     * @return the status of the merge
     * @throws FileSystemClientException
     * @throws IOException 
     * @throws TeamRepositoryException 
     */
    private static IStatus performAutoMerge(ITeamRepository repository, IFileItem commonAncestorItem, IFileItem proposedItem, IShareable file, 
            IStorageMerger storageMerger, Shed backupShed, IProgressMonitor monitor) throws FileSystemClientException, IOException, TeamRepositoryException {
        // The merge gets 50 units of work, reopening the result 1 and writing it to the file 5.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // The proposed content's raw length is the size estimate for the temporary buffer.
        OutputStream outputStream = getTempOutputStream(proposedItem.getContent().getRawLength());
        try {
            IStatus mergeResult;
            try {
                mergeResult = performAutoMerge(repository, outputStream, storageMerger, file, commonAncestorItem,
                        proposedItem, progress.newChild(50));
            } finally {
                // Closed before the result is read back, so all merged bytes are in place when
                // getTempInputStream reopens them.
                outputStream.close();
            }
            // A conflict or any other non-OK status leaves the local file untouched and is handed
            // back to the caller.
            if (mergeResult.getSeverity() != IStatus.OK) {
                return mergeResult;
            }
            
            // The merged bytes replace the file's contents through its file storage, with
            // backupShed passed along; the stream is closed even if the write fails, and a close
            // error is ignored.
            InputStream newContents = getTempInputStream(outputStream, progress.newChild(1));
            try {
                ((Shareable)file).getFileStorage().setContents(newContents, backupShed, progress.newChild(5));
            } finally {
                try { newContents.close(); } catch (IOException e) { /* suppress */ }
            }
            return Status.OK_STATUS;
        } finally {
            // Disposes the temporary stream whether the merge succeeded, returned a non-OK status
            // or threw.
            cleanUpTempStreams(outputStream);
        }
    }

    /**
     * Return a temporary output stream of the given estimated size
     * @param estimatedSize
     * @return the temp output stream
     */
    private static OutputStream getTempOutputStream(long estimatedSize) {
        try {
            return TemporaryOutputStream.getEstimatedSizeTemporaryOutputStream(estimatedSize);
        } catch (IOException e) {
            StatusUtil.log("com.ibm.team.filesystem.rcp.core", e);
            return new ByteArrayOutputStream();
        }
    }
    
    /**
     * Turns the closed output buffer back into readable content: an in-memory buffer is copied
     * into a byte array stream, and a provider opens its own stream. Any other stream type throws
     * IllegalStateException.
     */
    private static InputStream getTempInputStream(OutputStream out, IProgressMonitor monitor) throws IOException {
        if (out instanceof ByteArrayOutputStream) {
            ByteArrayOutputStream baos = (ByteArrayOutputStream) out;
            baos.close();
            return new ByteArrayInputStream(baos.toByteArray());
        }
        if (out instanceof IInputStreamProvider) {
            IInputStreamProvider isp = (IInputStreamProvider) out;
            return isp.getInputStream(monitor);
        }
        throw new IllegalStateException();
    }
    
    /**
     * Only a TemporaryOutputStream is disposed here; in-memory buffers need no cleanup, and
     * dispose errors are only logged.
     */
    private static void cleanUpTempStreams(OutputStream outputStream) {
        if (outputStream instanceof TemporaryOutputStream) {
            TemporaryOutputStream tos = (TemporaryOutputStream) outputStream;
            try {
                tos.dispose();
            } catch (IOException e) {
                StatusUtil.log("com.ibm.team.filesystem.rcp.core", e);
            }
        }
    }

    /**
     * Performs an autoMerge on a text stream
     * 
     * @param outputStream to write to
     * @param storageMerger
     *            the actual merger being used
     * @param shareable
     * @param commonAncestorItem
     * @param proposedItem
     * @param progress
     * @return the status of the merge
     * @throws FileSystemClientException
     */
    private static IStatus performAutoMerge(
        ITeamRepository repo,
        OutputStream outputStream,
        IStorageMerger storageMerger,
        IShareable shareable,
        IFileItem commonAncestorItem,
        IFileItem proposedItem, 
        SubMonitor progress
    ) throws FileSystemClientException {
        // Small fixed shares of work go to setup, and 96 units go to the merger.
        progress.setWorkRemaining(100);
        IFileContent proposedContent = proposedItem.getContent();
        FileLineDelimiter lineDelimeter = proposedContent.getLineDelimiter();
        // When the local file exists, its line delimiter replaces the proposed content's, and that
        // delimiter is handed to the proposed-side storage.
        if (shareable.exists(progress.newChild(1))) {
            lineDelimeter = shareable.getLineDelimiter(progress.newChild(1));
        }
        IPath path = shareable.getFullPath();
        IEncodedStorage ancestorStorage;
        // A null common ancestor is merged against an EmptyStorage at the same path.
        if (commonAncestorItem != null) {
            ancestorStorage = new FileContentStorage(
                repo,
                commonAncestorItem,
                commonAncestorItem.getContent(),
                path,
                progress.newChild(1)
            );
        } else {
            ancestorStorage = new EmptyStorage(path);
        }
        IEncodedStorage otherStorage = new FileContentStorage(
            repo,
            proposedItem,
            proposedContent,
            path,
            lineDelimeter,
            progress.newChild(1)
        );
        IEncodedStorage shareableStorage = new ShareableStorage(shareable, progress.newChild(1));
        String encoding;
        try {
            // The merged output is written in the local file's stored encoding.
            encoding = shareableStorage.getCharset();
        } catch (CoreException e) {
            throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
        }
        // Merge roles: the ancestor is the base, the local file is the target and the proposed
        // content is the other side.
        return performMerge(storageMerger, outputStream, encoding, ancestorStorage, shareableStorage, otherStorage,
                progress.newChild(96));
    }

    /**
     * Thin wrapper over IStorageMerger.merge that converts a CoreException into
     * FileSystemClientException; a non-OK status such as a conflict is returned, not thrown.
     */
    public static IStatus performMerge(IStorageMerger storageMerger, OutputStream outputStream, String charset,
            IStorage ancestorStorage, IEncodedStorage file, IEncodedStorage otherStorage, IProgressMonitor monitor)
            throws FileSystemClientException {
        try {
            return storageMerger.merge(
                outputStream,
                charset,
                ancestorStorage,
                file,
                otherStorage,
                monitor
            );
        } catch (CoreException e) {
            throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
        }
    }
}
