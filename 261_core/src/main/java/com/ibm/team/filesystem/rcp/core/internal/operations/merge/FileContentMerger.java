package com.ibm.team.filesystem.rcp.core.internal.operations.merge;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.resources.ContentProperties;
import com.ibm.team.filesystem.rcp.core.internal.resources.ResourceUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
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
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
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

/**
 * Performs and automatic merge for files contents.  This <b>does not</b> attempt to perform high level semantic merges (for
 * example, it would not attempt to fixup a java compilation unit).
 */
public class FileContentMerger {

	/** Status code for when a storage merger could not be found for a file type */
	public static final int NO_HANDLER_AVAILABLE = 1001;
	
	/** Status code for when a storage merger could not be found for an unknown content type */
	public static final int CONTENT_TYPE_UNKNOWN = 1002;

	/**
	 * Performs an automatic merge against the file that is passed and writes the result into the file.
	 * <p>
	 * It uses its best effort to determine how to merge the file.  The contentType argument is the preferred (top of the list)
	 * content type of the file.
	 * <p>
	 * This may contact the repository to fetch various files.
	 * <p>
	 * If no merger can be found for the contentType passed in, the IFile will registered content type will be checked. If
	 * that returned null, then a status code will be set if it is believed to be a binary file. Otherwise, a status code will
	 * be set saying there was no merger found for the content type.
	 * 
	 * @param repository The repository to fetch the contents from
	 * @param commonAncestorItem The ancestor in this contribution
	 * @param proposedItem The changed contribution of this resolution
	 * @param file The "on disk" view of the resource
	 * @param contentTypeForMerge The preferred content type for this file
	 * @param monitor A valid progress monitor
	 * @return The status of the merge which is IStatus.OK if the merge succeeded otherwise IStatus.ERROR
	 * @throws CoreException
	 * @throws TeamRepositoryException 
	 */
	public static IStatus performAutoMerge(ITeamRepository repository, IFileItem commonAncestorItem, IFileItem proposedItem, IFile file, String contentTypeForMerge, SubMonitor monitor)
		throws CoreException, IOException, TeamRepositoryException {
		// get the mergers based on content
		IStorageMerger storageMerger = getStorageMerger(file, contentTypeForMerge);
		
		// check to see if there is a storage merger
		if(storageMerger == null){
			// check to see if the content type is not defined.  Then we don't know how to handle so bail out
			ContentProperties properties = ResourceUtil.getContentProperties(file);

			// The binary-specific status is reported only when no content type is known and the
			// file defaults to binary. Every other failure reports that no handler is available.
			IContentType contentType = properties.contentType;
			if(contentType == null && properties.isDefaultBinary){
				return new FileSystemStatus(IStatus.ERROR, CONTENT_TYPE_UNKNOWN, NLS.bind(Messages.FileContentMerger_0, file.getFullPath()));				
			}else{
				return new FileSystemStatus(IStatus.ERROR, NO_HANDLER_AVAILABLE, NLS.bind(Messages.FileContentMerger_1, file.getFullPath()));
			}
		}

		// perform the merge
		return performAutoMerge(repository, commonAncestorItem, proposedItem, file, storageMerger, monitor);
	}

	/**
	 * Gets a storage merger for the file using either the passed in <code>contentTypeForMerge</code> or the files
	 * content type.  If a merger cannot be found for that, then the extension is checked.  In case that fails, and the
	 * file type is known to be a text file, the text content type will be used.
	 * <p>
	 * This convenience method will use a number of methods to determine a storage merger.  It is <b>strongly</b> recommended
	 * that the caller <em>not</em> use this method to "check if another merger is available".
	 * 
	 * @param file The shareable file
	 * @param contentTypeForMerge The content type passed in.  This is usually retrieved from the file by using the project configuration.
	 * @return A valid storages merger or null if a valid merger could not be found
	 * @throws CoreException
	 */
	public static IStorageMerger getStorageMerger(IFile file, String contentTypeForMerge) throws CoreException {
		// The text fallback is not forced here, so it only applies when the file's properties say
		// the file is text.
		return getStorageMerger(file, contentTypeForMerge, false);
	}

	
	/**
	 * Gets a storage merger for the file using either the passed in <code>contentTypeForMerge</code> or the files
	 * content type.  If a merger cannot be found for that, then the extension is checked.  A caller may choose to
	 * use try to use the text content type.
	 * <p>
	 * This convenience method will use a number of methods to determine a storage merger.  It is <b>strongly</b> recommended
	 * that the caller <em>not</em> use this method to "check if another merger is available".
	 * 
	 * @param file The shareable file
	 * @param contentTypeForMerge The content type passed in.  This is usually retrieved from the file by using the project configuration.
	 * @param useTextAsDefault Set to true to use the text contentType if no merger otherwise could be found
	 * @return A valid storages merger or null if a valid merger could not be found
	 * @throws CoreException
	 */
	public static IStorageMerger getStorageMerger(IFile file, String contentTypeForMerge, boolean useTextAsDefault) throws CoreException {
		IStorageMerger storageMerger = null;

		// get the properties for the file
		ContentProperties properties = ResourceUtil.getContentPropertiesNotNull(file);

		// attempt to use the passed in contentTypeForMerge.   If that is null, then attempt to use the file's content type
		IContentType contentType = null;

		// get the merger based on the contentTypeForMerge
		if(contentTypeForMerge != null){
			// An explicit contentTypeForMerge takes precedence, and the file's own content type is
			// then never tried. An unregistered id yields null, so the lookup falls through to the
			// extension.
			contentType = Platform.getContentTypeManager().getContentType(contentTypeForMerge);	
		}else{
			contentType = properties.contentType;
		}

		// attempt to use the content type first
		if (contentType != null) {
			storageMerger = new Team().createStorageMerger(contentType);
			if (storageMerger != null)
				return storageMerger;
		}

		// attempt to use the file extension
		String type = file.getFileExtension();
		// A file with no extension skips this step.
		if (type != null) {
			storageMerger = new Team().createStorageMerger(type);
			if (storageMerger != null)
				return storageMerger;
		}

		
		// attempt to default to the text content type
		if (properties.isText || useTextAsDefault) {
			// This is the platform's generic text content type, used as the last resort.
			contentType = Platform.getContentTypeManager().getContentType(
							"org.eclipse.core.runtime.text"); //$NON-NLS-1$
			storageMerger = new Team().createStorageMerger(contentType);
			if (storageMerger != null)
				return storageMerger;
		}
		
		// Callers turn null into an error status rather than merging.
		return null;
	}

	/**
	 * 
	 * This performs the automatic merge operation on two contributions.
	 * @param storageMerger 
	 * @param proposedItem 
	 * 
	 */
	private static IStatus performAutoMerge(
		ITeamRepository repository, 
		IFileItem commonAncestorItem, IFileItem proposedItem, 
		IFile file, IStorageMerger storageMerger, 
		SubMonitor progress) throws CoreException, IOException {
		// The raw length of the proposed content is only a size estimate for choosing how the
		// temporary buffer is backed.
		OutputStream outputStream =  getTempOutputStream(file, proposedItem.getContent().getRawLength());
		
		// The outer finally disposes the temporary stream on every path, including early returns
		// and exceptions.
		try{
			IStatus status = null;
			try{
				// The storages are passed as ancestor, local file, then proposed content. The
				// stream is closed even if the merge throws, in which case the exception
				// propagates and status stays null.
				status = performAutoMerge(repository, outputStream, storageMerger, file, commonAncestorItem, proposedItem, progress);
			}finally{
				outputStream.close();
			}
			
			// return status if not OK.  A conflict here likely means that the merge was not successful
			if(status.getSeverity() != IStatus.OK){	
				// A conflict or failure returns here before setContents, so the file on disk is
				// left unchanged.
				return status;
			}
			
			// get our newly minted input stream
			InputStream newContents = getTempInputStream(outputStream, file, progress.newChild(1));
			try{
				// KEEP_HISTORY records the pre-merge contents in local history.
				file.setContents(newContents, IResource.KEEP_HISTORY, progress.newChild(5));
			}finally{
				// swallow exception on close
				try{
					// The contents have already been written by now, so a close failure is
					// ignored.
					newContents.close();
				}catch(IOException e){/* no-op*/}
			}
						
			return Status.OK_STATUS;
		}finally{
			// clean up streams
			cleanUpTempStreams(outputStream, file);
		}
	}
	

	/**
	 * Returns an enhanced output stream if available using the estimated (uncompressed) size of the file
	 * @param file The file to be written in the output stream
	 * @param estimatedSize An estimated (uncompressed) file size.
	 * @see TemporaryOutputStream
	 */
	private static OutputStream getTempOutputStream(IFile file, long estimatedSize) {
		try{
			// If the temporary stream cannot be created, the error is logged and the merge falls
			// back to an in-memory buffer.
			return TemporaryOutputStream.getEstimatedSizeTemporaryOutputStream(estimatedSize);
		}catch(IOException e){
			StatusUtil.log("com.ibm.team.filesystem.rcp.core", e); //$NON-NLS-1$
			return new ByteArrayOutputStream();
		}
	}

	/**
	 * Returns an input stream from the provided output stream.  A ByteArrayOutputStream is wrapped in a
	 * ByteArrayInputStream, an IInputStreamProvider supplies its own input stream.
	 * @param out 
	 * @param file 
	 * @param monitor 
	 * @return An input stream that contains the contents of the temp output stream
	 * @throws IOException 
	 */
	private static InputStream getTempInputStream(OutputStream out, IFile file, IProgressMonitor monitor) throws IOException {
		// if we have a ByteArrayOutputStream close the stream and wrap an input stream around it
		if(out instanceof ByteArrayOutputStream){
			// Closing a ByteArrayOutputStream has no effect. toByteArray then returns a copy of
			// everything written.
			ByteArrayOutputStream baos = (ByteArrayOutputStream)out;
			
			// close the output stream
			baos.close();
			
			// create a temporary inputStream
			return new ByteArrayInputStream(baos.toByteArray());
		}
		
		// otherwise, just attempt to use it as an IInputStreamProvider
		if(out instanceof IInputStreamProvider){
			// A temporary stream supplies its own reader. Any other stream type raises
			// IllegalStateException.
			IInputStreamProvider isp = (IInputStreamProvider)out;
			return isp.getInputStream(monitor);
		}
		
		// the stream type is not supported
		throw new IllegalStateException();
	}
	
	/**
	 * Cleans up the temporary streams that were created.  This will call dispose for a TemporaryOutputStream and perform
	 * any necessary clean up like deleting files.
	 * 
	 * @param file
	 * @param outputStream
	 * @see TemporaryOutputStream
	 */
	private static void cleanUpTempStreams(OutputStream outputStream,
			IFile file) {
		// In-memory buffers need no cleanup, so only temporary streams are disposed.
		if(outputStream instanceof TemporaryOutputStream){
			TemporaryOutputStream tos = (TemporaryOutputStream)outputStream;
			try{
				// A dispose failure is logged, not thrown, so it cannot replace the merge result
				// or the original exception.
				tos.dispose();
			}catch(IOException e){
				StatusUtil.log("com.ibm.team.filesystem.rcp.core", e); //$NON-NLS-1$
			}
		}		
	}

	/**
	 * 
	 * Performs the merge operation.
	 * @param repo 
	 * @param outputStream 
	 * 
	 * @param storageMerger 
	 * @param file 
	 * @param commonAncestorItem 
	 * @param proposedItem 
	 * @param progress 
	 * @throws CoreException 
	 */
	private static IStatus performAutoMerge(
		ITeamRepository repo,
		OutputStream outputStream, 
		IStorageMerger storageMerger, 
		IFile file, 
		IFileItem commonAncestorItem, IFileItem proposedItem, 
		SubMonitor progress) throws CoreException {

		IEncodedStorage ancestorStorage, changedStorage;
		
		// progress
		progress.setWorkRemaining(100);
		
		// use the content's line delimiter unless the shareable file provides one
		LineDelimiter lineDelimeter = proposedItem.getContent().getLineDelimiter();
		// The local shareable's delimiter overrides the content's, so merged output uses the local
		// file's line endings. The ancestor keeps the delimiter stored with its own content.
		IShareable shareableFile = (IShareable)file.getAdapter(IShareable.class);
		if(shareableFile != null){
			lineDelimeter = shareableFile.getLineDelimiter();
		}

		// create an empty ancestor if no ancestor content exists
		IPath path = file.getFullPath();	
		// With no ancestor, the merge treats both sides as additions to an empty file.
		if(commonAncestorItem != null){
			ancestorStorage = new FileContentStorage(repo, commonAncestorItem.getContent(), path, progress.newChild(1));
		}else{
			ancestorStorage = new EmptyStorage(path);
		}
		// The ancestor and proposed storages each take 1 of the 100 units. The caller later draws
		// 1 and 5 more units for reading back and writing the result.
		changedStorage = new FileContentStorage(repo, proposedItem.getContent(), path, lineDelimeter, progress.newChild(1));

		// merge
		return performMerge(storageMerger, outputStream, file.getCharset(), ancestorStorage, file, changedStorage, progress);
	}
	
	/**
	 * 
	 * Performs the merge operation with a storage merger.
	 * @param storageMerger 
	 * @param outputStream 
	 * @param charset 
	 * @param ancestorStorage 
	 * @param file 
	 * @param otherStorage 
	 * @param progress 
	 * @throws CoreException 
	 */
	public static IStatus performMerge(
		IStorageMerger storageMerger, 
		OutputStream outputStream, 
		String charset, 
		IStorage ancestorStorage,
		IEncodedStorage file, 
		IEncodedStorage otherStorage, 
		SubMonitor progress) throws CoreException {
		// perform the merge
		return storageMerger.merge(outputStream, charset, ancestorStorage, file, otherStorage, progress);
	}
}
