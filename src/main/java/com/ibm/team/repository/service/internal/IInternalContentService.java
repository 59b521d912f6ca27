package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.transport.IDirectWritingContentService;
import com.ibm.team.repository.common.utils.HashCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Server-side content operations that sit outside the public content service.
 */
public interface IInternalContentService {
    /**
     * alternateMediator lets persistence go through a mediator other than the usual one.
     */
    public void internalPersistAndMaybeCompressStoredContent(IItem item, Content newStoredContent, IRepositoryDataMediator alternateMediator) throws TeamRepositoryException;
    public void saveAllContent(Item item, IRepositoryDataMediator mediator) throws TeamRepositoryException;
    /**
     * Sets the IContentLocator that content lookups go through.
     */
    public void setContentLocator(IContentLocator contentLocator);
    /**
     * Sets a plain flag for import mode. Callers that turn it on are expected to turn it off
     * again.
     */
    public void setIsInImportMode(boolean isInImportMode);

    /**
     * Get the provided contentDescriptor's content as a stream, and write it to the OutputStream.
     * @param contentDescriptor - the IContent indicating the content to write
     * @param stream - write the contentDescriptor's content to this OutputStream
     * @throws TeamRepositoryException
     */
	void retrieveApplicationManagedContent(IContent contentDescriptor, OutputStream stream) throws TeamRepositoryException;

	/**
	 * Get the identified content's content as an InputStream, wrap that with LF/CRLF processing,
	 * and use setContent to send the modified input stream to the ITeamContentReceiver.
	 * @param contentId -- the id of the content to send.
	 * @param simpleContentReceiver -- The receiver of the content 
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	void getWithReceiverApplicationManaged(String contentId, IDirectWritingContentService.ITeamContentReceiver simpleContentReceiver) throws IOException,
	        TeamRepositoryException;

	/**
	 * Update the content identified by the given uuid.
	 * @param contentUuid - This identifies the content to be updated.
	 * @param oldContentName - The new file name of the updated content
	 * @param oldContentType - The new mimeType (or contentType) of the updated content
	 * @param oldContentEncoding - The new encoding of the updated content, if a text file; else, null.
	 * @param newContentStream - The new updated content, to replace the old content
	 * @param contentLength - The new length of the updated content stream
	 * @param ownerUuid - The owning resource (artifact) of the updated content
	 * @return - a new IContent descriptor for the updated content.
	 * @throws TeamRepositoryException
	 */
	IContent updateContent(final UUID contentUuid, final String oldContentName, final String oldContentType,
			final LineDelimiter oldContentEncoding, final InputStream newContentStream, final long contentLength,
			final UUID ownerUuid, final HashCode contentHash) throws TeamRepositoryException;

	/**
	 * Differs from updateContent by taking no line-delimiter encoding and no content hash.
	 * contentLength is a long in both, so lengths above Integer.MAX_VALUE (2147483647) can be
	 * expressed.
	 */
	IContent updateContent2(final UUID oldContentUuid, final String oldContentName, final String oldContentType,
			final InputStream newContentStream, final long contentLength, final UUID ownerUuid) throws TeamRepositoryException;

	/**
	 * Fetch the descriptor of any existing content.
	 * @param contentUuid - uuid of the content's descriptor
	 * @return the content descriptor of the specified contentUuid
	 */
	IContent fetchContentDescriptor(final UUID contentUuid) throws TeamRepositoryException;

	/**
	 * Answers whether content exists without returning its descriptor, unlike
	 * fetchContentDescriptor.
	 */
	boolean contentExists(final UUID contentUuid) throws TeamRepositoryException;

	/**
	 * Returns a handle to the owning item, not the full item.
	 */
	IItemHandle getContentOwner(final UUID contentUuid) throws TeamRepositoryException;

	/**
	 * Release the application's ownership claim on the given content.
	 * @param content
	 * @throws TeamRepositoryException
	 */
	void unclaimContent(IContent content)  throws TeamRepositoryException;

	/**
	 * Set how often cleanup will be done on the temporary directory.
	 * @param minutes
	 * @return the old value
	 */
	public int setCleanupPeriod(int minutes);
	
	/**
	 * Set the maximum span of time since last modification before cleanup may select a temporary file
	 * @param minutes
	 * @return the old value
	 */
	public int setMaxTmpSpan(int minutes);

	
}
