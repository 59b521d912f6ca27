/*
 * Performs three-way merges of file contents (common ancestor, local version, incoming version)
 * through Eclipse team storage mergers, and rewrites the line delimiters of a shared file. A
 * merger is chosen by content type, then by file extension, then by a text fallback; the local
 * TextStorageMerger replaces Eclipse's text merger when the delimiter setting is none. When
 * merging into a shareable, output goes to a temporary stream that is disk-backed or in memory, is
 * read back, and is written into the shareable's file storage; the temporary stream is disposed
 * afterwards. The singleton and the default text merger are static fields, created lazily and
 * shared by all callers.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations.merge;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.client.IContentProperties;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.internal.FileOptions;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.IFileContentMerger;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.Shed;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.util.LineDelimiterUtil;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.merger.TextStorageMerger;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.common.utils.ReaderToInputStream;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.resources.IEncodedStorage;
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

public class FileContentMerger implements IFileContentMerger
{
    /**
     * File extension that counts as text when a merger is picked by extension; the comparison is
     * case sensitive.
     */
    private static final String TEXT_TYPE = "txt"; //$NON-NLS-1$

    /**
     * Default text merger, created on first use by getDefaultTextMerger and then reused by every
     * caller.
     */
    private static IStorageMerger merger;
    
    private static FileContentMerger instance;
    
    /**
     * Creates the single instance on the first call; the check-then-assign has no locking.
     */
    public static IFileContentMerger getInstance() {
    	if (instance == null) {
    		instance = new FileContentMerger();
    	}
    	return instance;
    }
    
    private FileContentMerger() {
    }

    /**
     * Merges the changes made from the common ancestor in both the current file and the proposed file
     * using an eclipse storage merger.
     * 
     * @param repository the repository
     * @param commonAncestorItem common ancestor, may be <code>null</code>.
     * @param proposedItem proposed or incoming item
     * @param shareable current shareable file to auto-merge data into
     * @param contentTypeForMerge id of content type the stored file should be assumed to be the same as
     * @param backupShed shed to use for memory paging of temporary files
     * @param progress a progress monitor
     * @return a status
     * @throws FileSystemException if there was a problem executing the operation
     * @throws IOException if there was a problem executing the operation
     * @throws TeamRepositoryException 
     */
    public IStatus performAutoMerge(ITeamRepository repository, IFileItem commonAncestorItem, IFileItem proposedItem, IShareable shareable, String contentTypeForMerge, Shed backupShed, IProgressMonitor progress) throws FileSystemException, IOException, TeamRepositoryException {
        // Progress is split into 5 units for finding a merger and 95 for merging and writing the
        // result.
        SubMonitor monitor = SubMonitor.convert(progress, 100);
        IStorageMerger storageMerger;
        try {
            // fallbackToText is false, so a non-text file with no registered merger ends in a 1001
            // or 1002 status instead of a plain text merge.
            storageMerger = getStorageMerger(shareable, contentTypeForMerge, false, monitor.newChild(5));
        }
        catch (FileSystemStatusException e) {
            IStatus status = e.getStatus();
            // content type unknown (1002) or no merge handler found (1001)
            if (status.getCode() == 1002 || status.getCode() == 1001) {
                return status;
            }
            throw e;
        }
        return performAutoMerge(repository, commonAncestorItem, proposedItem, shareable, storageMerger, backupShed, monitor.newChild(95));
    }

    /**
     * Returns the shared default text merger only when the content is text, the delimiter setting
     * is LINE_DELIMITER_NONE and the merger is one of Eclipse's two TextStorageMerger classes; in
     * every other case the given merger comes back unchanged.
     */
    private static IStorageMerger checkStorageMerger(IStorageMerger eclipseStorageMerger, FileLineDelimiter useDelimiter, boolean isText)
    {
        // Use our own text storage merger instead of the eclipse text merger
        // when merging text with a line delimiter setting of none.
        if (isText && useDelimiter == FileLineDelimiter.LINE_DELIMITER_NONE)
        {
            // Matched by exact class name, so a subclass of either Eclipse merger is not replaced.
            String className = eclipseStorageMerger.getClass().getName();
            if (className.equals("org.eclipse.team.internal.ui.mapping.TextStorageMerger") //$NON-NLS-1$
                    || className.equals("org.eclipse.team.internal.core.mapping.TextStorageMerger")) //$NON-NLS-1$
            {
                return getDefaultTextMerger();
            }
        }
        return eclipseStorageMerger;
    }

    /**
     * Resolution order: an explicit content type id, else the type stored in the file's
     * properties; then a merger by content type or extension; then, for text files or when
     * fallbackToText is set, the Eclipse text merger or the default text merger. Otherwise it
     * throws a 1002 status when nothing identifies the file, or a 1001 status when it is known but
     * has no handler.
     */
    public static IStorageMerger getStorageMerger(IShareable shareable, String contentTypeForMerge, boolean fallbackToText, IProgressMonitor progress) throws FileSystemException {
        IContentType contentType = null;
        // The stored properties supply the content type for merge, the line delimiter, the text
        // flag and the MIME type used by the checks below.
        IContentProperties properties = SharingManager.getInstance().getContentExaminer(shareable).findStoredProperties(shareable, progress);
        
        if (contentTypeForMerge != null) {
            // An unknown id gives a null type, and lookup then falls through to the file
            // extension.
            contentType = Platform.getContentTypeManager().getContentType(contentTypeForMerge);
        } else if (properties.getContentTypeForMerge() != null) {
            contentType = Platform.getContentTypeManager().getContentType(properties.getContentTypeForMerge());
        }
        
        // The local file name drives the extension lookup, for example "Main.java" gives "java".
        IStorageMerger storageMerger = getStorageMerger(contentType, shareable.getLocalPath().getName(), properties.getLineDelimiter());
        if (storageMerger != null) {
            return storageMerger;
        }
        if (properties.isText() || fallbackToText) {
            // The text flag, or the caller's fallbackToText, forces the generic Eclipse text
            // content type.
            contentType = Platform.getContentTypeManager().getContentType("org.eclipse.core.runtime.text"); //$NON-NLS-1$
            // Fall back to the text type
            storageMerger = Team.createMerger(contentType);
            if (storageMerger != null)
                return checkStorageMerger(storageMerger, properties.getLineDelimiter(), true);
            return getDefaultTextMerger();
        }
        // The 1002 status is used only when all three signals are missing: no content type, MIME
        // "application/unknown" and no line delimiter.
        if (contentType == null && "application/unknown".equals(properties.getMimeType()) && FileLineDelimiter.LINE_DELIMITER_NONE == properties.getLineDelimiter()) { //$NON-NLS-1$
            throw new FileSystemStatusException(createContentTypeUnknownStatus(shareable.getFullPath().toString()));
        }
        throw new FileSystemStatusException(createNoHandlerAvailableStatus(shareable.getFullPath().toString()));
    }

    /**
     * Error status with code 1001, meaning the content is identified but no merger handles it;
     * performAutoMerge returns it instead of throwing.
     */
    private static Status createNoHandlerAvailableStatus(String path) {
        return new Status(IStatus.ERROR, "com.ibm.team.filesystem.client", 1001, //$NON-NLS-1$
                NLS.bind(Messages.FileContentMerger_1, path), null);
    }
    
    /**
     * Error status with code 1002, meaning the content type could not be determined.
     */
    private static IStatus createContentTypeUnknownStatus(String path) {
        return new Status(IStatus.ERROR, "com.ibm.team.filesystem.client", 1002, //$NON-NLS-1$
                NLS.bind(Messages.FileContentMerger_0, path), null);
    }

    /**
     * Lazily creates the shared TextStorageMerger and then reuses it; there is no locking around
     * creation.
     */
    private static IStorageMerger getDefaultTextMerger() {
        if (merger != null)
            return merger;
        merger = new TextStorageMerger();
        return merger;
    }

    /**
     * Examples: "readme" gives null, "notes." gives "", "a.tar.gz" gives "gz", ".project" gives
     * "project".
     */
    private static String getFileExtension(String name) {
        int index = name.lastIndexOf('.');
        if (index == -1)
            return null;
        if (index == name.length() - 1)
            return ""; //$NON-NLS-1$
        return name.substring(index + 1);
    }
    
    /**
     * Merges into a temporary stream. Any non-OK result is returned without touching the file.
     * Otherwise the stream is read back and written into the shareable's file storage, and local
     * changes are refreshed when needed. The temporary stream is disposed on every path.
     */
    private static IStatus performAutoMerge(ITeamRepository repository, IFileItem commonAncestorItem, IFileItem proposedItem, IShareable file, IStorageMerger storageMerger, Shed backupShed, IProgressMonitor monitor) throws FileSystemException, IOException, TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // The incoming item's raw length is the size estimate that decides between a disk and a
        // memory buffer.
        OutputStream outputStream = getTempOutputStream(proposedItem.getContent().getRawLength());
        try {
            IStatus mergeResult;
            try {
                mergeResult = performAutoMerge(repository, outputStream, storageMerger, file, commonAncestorItem, proposedItem, progress.newChild(50));
            } finally {
                // The stream is closed before its contents are read back in getTempInputStream,
                // even when the merge throws.
                outputStream.close();
            }
            if (mergeResult.getSeverity() != IStatus.OK)
                return mergeResult;
            
            InputStream newContents = getTempInputStream(outputStream, progress.newChild(1));
            try {
                // The shareable must be a Shareable, or the cast throws ClassCastException.
                IFileStorage fileStorage = ((Shareable) file).getFileStorage();
                fileStorage.setContents(new FileOptions(false, proposedItem), newContents, backupShed, progress.newChild(5));
                
                // Refresh the local changes ourselves when no repository provider is registered to do it
                if (fileStorage.getResourceRuleForIDE(ISharingManager.RuleKind.MODIFY) != null && !fileStorage.isRepositoryProviderRegistered(progress.newChild(1))) {
                    LocalChangeManager.getInstance().refreshChanges(file, progress.newChild(1));
                }
            } finally {
                try {
                    // Close failures are ignored so they cannot hide the outcome of setContents.
                    newContents.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            return Status.OK_STATUS;
        } finally {
            // Runs after success, after an early non-OK return and after exceptions, so temporary
            // files are always disposed.
            cleanUpTempStreams(outputStream);
        }
    }

    /**
     * Return a temporary output stream to use, potentially on disk
     * 
     * @param estimatedSize expected file size, may be <code>0</code>.
     * @return a output stream, never <code>null</code>.
     */
    private static OutputStream getTempOutputStream(long estimatedSize) {
        // If a temporary stream cannot be created, the failure is logged and an in-memory buffer
        // is used, so even large content is then held on the heap.
        try {
            return TemporaryOutputStream.getEstimatedSizeTemporaryOutputStream(estimatedSize);
        } catch (IOException e) {
            StatusUtil.log("com.ibm.team.filesystem.rcp.core", e); //$NON-NLS-1$
            return new ByteArrayOutputStream();
        }
    }

    /**
     * Close output stream and return InputStream for its content
     * 
     * @param out the output stream
     * @param monitor a progress monitor, or <code>null</code>.
     * @return an input stream, never <code>null</code>.
     * @throws IOException 
     */
    private static InputStream getTempInputStream(final OutputStream out, IProgressMonitor monitor) throws IOException {
        // Handles the two stream kinds getTempOutputStream can return: a byte array stream is
        // copied into a new input stream, and an IInputStreamProvider supplies its own. Any other
        // stream type throws IllegalStateException.
        if (out instanceof ByteArrayOutputStream) {
            ByteArrayOutputStream baos = (ByteArrayOutputStream) out;
            baos.close();
            return new ByteArrayInputStream(baos.toByteArray());
        } else if (out instanceof IInputStreamProvider) {
            IInputStreamProvider isp = (IInputStreamProvider) out;
            return isp.getInputStream(monitor);
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Dispose of any resources held by this temporary output stream.
     * 
     * @param outputStream the temporary output stream
     */
    private static void cleanUpTempStreams(OutputStream outputStream) {
        // Only a TemporaryOutputStream holds resources to dispose; in-memory streams need nothing,
        // and dispose failures are only logged.
        if (outputStream instanceof TemporaryOutputStream) {
            TemporaryOutputStream tos = (TemporaryOutputStream) outputStream;
            try {
                tos.dispose();
            } catch (IOException e) {
                StatusUtil.log("com.ibm.team.filesystem.rcp.core", e); //$NON-NLS-1$
            }
        }
    }

	/**
	 * Builds the three merge inputs. The ancestor is a repository version, or an empty storage
	 * when there is none; the incoming version is read with the local delimiter; the local
	 * shareable is the merge target. The local charset becomes the output encoding.
	 */
	private static IStatus performAutoMerge(ITeamRepository repo, OutputStream outputStream, IStorageMerger storageMerger, IShareable shareable, IFileItem commonAncestorItem, IFileItem proposedItem, SubMonitor progress) throws FileSystemException {
		// Budget of 100 units: up to 4 for setup steps and 96 for the merge itself.
		progress.setWorkRemaining(100);
        IFileContent proposedContent = proposedItem.getContent();
		FileLineDelimiter lineDelimeter = proposedContent.getLineDelimiter();
		// The incoming delimiter is used only when no local file exists; otherwise the local
		// file's delimiter wins, so the incoming content is converted to the local delimiter.
		if (shareable.exists(progress.newChild(1))) {
		    lineDelimeter = shareable.getLineDelimiter(progress.newChild(1));
		}
		
		ILocation location = shareable.getFullPath();
		IPath path = (IPath)location.getAdapter(IPath.class);
        IMergeStorage ancestorStorage;
		if (commonAncestorItem != null)
		    ancestorStorage = new FileContentStorage(repo, commonAncestorItem, commonAncestorItem.getContent(), path, progress.newChild(1));
		else
		    ancestorStorage = new EmptyStorage(path);
		// Passing lineDelimeter makes the incoming content stream use the chosen delimiter rather
		// than its own.
		IMergeStorage otherStorage = new FileContentStorage(repo, proposedItem, proposedContent, path, lineDelimeter, progress.newChild(1));
		IEncodedStorage shareableStorage = new ShareableStorage(shareable, progress.newChild(1));

		String encoding;
        try {
            encoding = shareableStorage.getCharset();
        } catch (CoreException e) {
            throw FileSystemStatusException.fromCoreException(null, e);
        }
		// The argument order matters to the merger: ancestor, then local target, then incoming.
		return performMerge(storageMerger, outputStream, encoding, ancestorStorage, shareableStorage, otherStorage, progress.newChild(96));
	}

	/**
	 * A CoreException from the merger is rethrown as a FileSystemException unless either
	 * repository storage recorded deleted content while it was read. In that case an error status
	 * carrying IStatus.INFO as its code is returned instead. The check works only after the merge
	 * has read the streams, because the flags are set during reading.
	 */
	public static IStatus performMerge(IStorageMerger storageMerger, OutputStream outputStream, String charset, IMergeStorage ancestorStorage, IEncodedStorage file, IMergeStorage otherStorage, IProgressMonitor monitor) throws FileSystemException {
		try {
			return storageMerger.merge(outputStream, charset, ancestorStorage, file, otherStorage, monitor);
		} catch (CoreException e) {
			if (!ancestorStorage.remoteContentDeleted() && !otherStorage.remoteContentDeleted())
				throw FileSystemStatusException.fromCoreException(null, e);
			return new Status(IStatus.ERROR, "com.ibm.team.filesystem.client", IStatus.INFO, Messages.FileContentMerger_2, null); //$NON-NLS-1$
		}
	}

	/**
	 * Instance entry point; all of the work is in the static convertLineDelimiterImpl.
	 */
	public void convertLineDelimiter(IShareable shareable, IFileItem proposedItem, FileLineDelimiter lineDelimiter, Shed shed, IProgressMonitor monitor) throws FileSystemException {
		convertLineDelimiterImpl(shareable, proposedItem, lineDelimiter, shed, monitor);
	}
	
	/**
	 * Reads the local file in its own charset, passes it through a non-verifying delimiter
	 * converter and writes the result into a temporary stream. It then writes that stream back
	 * into the shareable's file storage using the proposed item's options. IOException and
	 * CoreException are wrapped as FileSystemException.
	 */
	public static void convertLineDelimiterImpl(IShareable shareable, IFileItem proposedItem, FileLineDelimiter lineDelimiter, Shed shed, IProgressMonitor monitor) throws FileSystemException {
        SubMonitor progress = SubMonitor.convert(monitor, 10);
        IEncodedStorage shareableStorage = new ShareableStorage(shareable, progress.newChild(1));
        
        String encoding;
        try {
            encoding = shareableStorage.getCharset();
        } catch (CoreException e) {
            throw new FileSystemException(e);
        }
        
        OutputStream outputStream = getTempOutputStream(proposedItem.getContent().getRawLength());
        try {
            // The converter yields a reader, and ReaderToInputStream turns it back into a byte
            // stream for copying.
            ReaderToInputStream bais = new ReaderToInputStream(LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(shareableStorage.getContents(), encoding, lineDelimiter));
            try {
                try {
                    writeInputToOutput(bais, outputStream, progress.newChild(1));
                } finally {
                    try {
                        // The output is closed before being read back; close errors are ignored so
                        // the copy's own error, if any, wins.
                        outputStream.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            } finally {
                try {
                    bais.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            
            InputStream newContents = getTempInputStream(outputStream, progress.newChild(1));
            try {
                ((Shareable) shareable).getFileStorage().setContents(new FileOptions(false, proposedItem), newContents, shed, progress.newChild(5));
            } finally {
                try {
                    newContents.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        } catch (IOException e) {
            throw new FileSystemException(e);
        } catch (CoreException e) {
            throw new FileSystemException(e);
        } finally {
            // The temporary stream is disposed whether conversion succeeded or failed.
            cleanUpTempStreams(outputStream);
        }
		
	}

    /**
     * Copies in 1024-byte chunks until read returns -1; neither stream is closed here, because the
     * callers close both.
     */
    private static void writeInputToOutput(InputStream bais, OutputStream outputStream, IProgressMonitor monitor) throws IOException {
        byte [] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = bais.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }
    }

	/**
     * Merges the changes made from the common ancestor in both the current file and the proposed file
     * using an eclipse storage merger.
     * 
     * @param ancestor
     *            common ancestor, may be <code>null</code>.
     * @param proposed
     *            proposed or incoming item
     * @param current
     *            temporary file containing the local modifications to the file
     * @param outputStream
     *            output stream to receive the merged contents
     * @param remotePath
     *            the path to the file
     * @param contentTypeForMerge
     *            id of content type the stored file should be assumed to be the same as
     * @param progress
     *            a progress monitor
     * @return a status describing the result of the auto merge attempt
     * @throws FileSystemException
     *             if there was a problem executing the operation
     * @throws IOException 
     */
    public IStatus performAutoMerge(ITeamRepository repository, IFileItem ancestor, IFileItem proposed, IFileItem current,
            OutputStream outputStream, IPath remotePath, String contentTypeForMerge, IProgressMonitor progress)
            throws FileSystemException, IOException
    {
        // Merges three repository versions into the caller's output stream; no local file is
        // written. Content type, delimiter and charset are worked out from the items themselves.
        SubMonitor monitor = SubMonitor.convert(progress, 100);
        FileContentStorage currentStorage = new FileContentStorage(repository, current, current.getContent(),
                remotePath, monitor.newChild(1));
        IContentType contentType;
        // With no explicit type, detection uses the current version's bytes and name; if that
        // fails and the incoming MIME type starts with "text" (such as "text/xml"), the generic
        // text type is used.
        if (contentTypeForMerge == null) {
            contentType = getContentType(currentStorage);
            // backup behavior is to choose text for any text candidate that doesn't have handler capable of parsing
            // e.g. preference file types
            if (contentType == null && proposed.getContentType().startsWith("text")) //$NON-NLS-1$
                contentType = Platform.getContentTypeManager().getContentType("org.eclipse.core.runtime.text"); //$NON-NLS-1$
        } else {
            contentType = Platform.getContentTypeManager().getContentType(contentTypeForMerge);
        }
        // An undetectable type is returned as a 1002 status, not thrown as in getStorageMerger.
        if (contentType == null)
            return createContentTypeUnknownStatus(remotePath.toString());

        FileLineDelimiter lineDelimeter = getLineDelimiterForOutputStream(current, ancestor, proposed);
        String charset = getCharsetForOutputStream(current, ancestor, proposed);

        IStorageMerger storageMerger = getStorageMerger(contentType, current.getName(), lineDelimeter);
        if (storageMerger == null) {
			return createNoHandlerAvailableStatus(remotePath.toString());
        }
        storageMerger = checkStorageMerger(storageMerger, proposed.getContent().getLineDelimiter(), contentType
                .isKindOf(Platform.getContentTypeManager().getContentType("org.eclipse.core.runtime.text"))); //$NON-NLS-1$
        IMergeStorage ancestorStorage;
        if (ancestor != null)
            ancestorStorage = new FileContentStorage(repository, ancestor, ancestor.getContent(), remotePath,
                    monitor.newChild(1));
        else
            ancestorStorage = new EmptyStorage(remotePath);
        // The incoming content is read with the output delimiter so the merger sees matching line
        // ends.
        IMergeStorage proposedStorage = new FileContentStorage(repository, proposed, proposed.getContent(), remotePath,
                lineDelimeter, monitor.newChild(1));
        return performMerge(storageMerger, outputStream, charset, ancestorStorage, currentStorage, proposedStorage, monitor.newChild(1));
    }

    /**
     * Requires a non-null content type. Returns the registered team merger, adjusted by
     * checkStorageMerger, or the default text merger for any text kind; otherwise null.
     */
    private static IStorageMerger getStorageMerger(IContentType contentType, FileLineDelimiter lineDelimitier)
    {
        IStorageMerger storageMerger = Team.createMerger(contentType);
        if (storageMerger != null)
            return checkStorageMerger(storageMerger, lineDelimitier, contentType
                    .isKindOf(Platform.getContentTypeManager().getContentType("org.eclipse.core.runtime.text"))); //$NON-NLS-1$
        if (contentType.isKindOf(Platform.getContentTypeManager().getContentType("org.eclipse.core.runtime.text"))) //$NON-NLS-1$
        {
            return getDefaultTextMerger();
        }
        return null;
    }

    /**
     * Tries the content type first, then the file extension. For example, "readme.txt" with no
     * merger registered for "txt" gets the default text merger, but "README.TXT" gives "TXT",
     * which does not equal TEXT_TYPE and may end with null.
     */
    private static IStorageMerger getStorageMerger(IContentType contentType, String name, FileLineDelimiter lineDelimitier)
    {
        IStorageMerger storageMerger;
        if (contentType != null)
        {
            storageMerger = getStorageMerger(contentType, lineDelimitier);
            if (storageMerger != null)
                return storageMerger;
        }
        String type = getFileExtension(name);
        if (type != null)
        {
            storageMerger = Team.createMerger(type);
            if (storageMerger != null)
                return checkStorageMerger(storageMerger, lineDelimitier, type.equals(TEXT_TYPE));
            if (TEXT_TYPE.equals(type))
                return getDefaultTextMerger();
        }
        return null;
    }

    /**
     * Opens the current version's contents only for detection and closes them afterwards; a
     * CoreException is wrapped as FileSystemException.
     */
    private IContentType getContentType(FileContentStorage currentStorage) throws FileSystemException, IOException
    {
        try {
            InputStream contents = currentStorage.getContents();
            try {
                return getContentType(contents, currentStorage.getName());
            } finally {
                contents.close();
            }
        } catch (CoreException e) {
            throw new FileSystemException(e);
        }
    }

    /**
     * Detection looks at the content together with the name; an I/O failure is logged and
     * detection falls back to the file name alone.
     */
    private IContentType getContentType(InputStream contents, String fileName)
    {
        IContentType type = null;
        try
        {
            type = Platform.getContentTypeManager().findContentTypeFor(contents, fileName);
        }
        catch (IOException e)
        {
            LoggingHelper.log(FileSystemStatusUtil.getStatusFor(e));
        }
        if (type == null)
            type = Platform.getContentTypeManager().findContentTypeFor(fileName);
        return type;
    }

    /**
     * The incoming encoding is taken only when the local side kept the ancestor's encoding and the
     * incoming side changed it. Example: ancestor UTF-8, current UTF-8, proposed UTF-16 gives
     * UTF-16. If current had changed to ISO-8859-1, current's encoding wins. With no ancestor,
     * current always wins.
     */
    private String getCharsetForOutputStream(IFileItem currentFile, IFileItem ancestorFile, IFileItem proposedFile)
    {
        String charset;
        if (ancestorFile != null
                && equalEncodings(ancestorFile.getContent().getCharacterEncoding(), currentFile.getContent()
                        .getCharacterEncoding())
                && !equalEncodings(proposedFile.getContent().getCharacterEncoding(), ancestorFile.getContent().getCharacterEncoding()))
            charset = proposedFile.getContent().getCharacterEncoding();
        else
            charset = currentFile.getContent().getCharacterEncoding();
        return charset;
    }

    /**
     * Null-safe comparison: two nulls are equal, and one null is unequal to any string.
     */
    private boolean equalEncodings(String encoding1, String encoding2)
    {
        if (encoding1 == encoding2)
            return true;
        if (encoding1 == null || encoding2 == null)
            return false;
        return encoding1.equals(encoding2);
    }

    /**
     * Same rule as the charset: if the ancestor and current share a delimiter and proposed uses
     * another, the incoming change is kept. In every other case, including no ancestor or changes
     * on both sides, current's delimiter is used.
     */
    private FileLineDelimiter getLineDelimiterForOutputStream(IFileItem current, IFileItem ancestor, IFileItem proposed)
    {
        if (ancestor != null
                && ancestor.getContent().getLineDelimiter().equals(current.getContent().getLineDelimiter()) 
                && !ancestor.getContent().getLineDelimiter().equals(proposed.getContent().getLineDelimiter())) {
            return proposed.getContent().getLineDelimiter();
        }
        return current.getContent().getLineDelimiter();
    }
}
