package com.ibm.team.repository.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.IDirectWritingContentService;
import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.common.utils.HashCode;

/**
 * Stores content (bytes with their content type and encoding) in the repository and reads it
 * back, for the services of the server.
 */
public interface IContentService {

	/**
	 * @return the configured temporary directory path.
	 */
	public String getTemporaryDirectoryPath();

	/**
	 * The line delimiter of the platform the server runs on.
	 */
	public LineDelimiter getPlatformLineDelimiter();

	/**
	 * The content at the URI of the content service.
	 */
	public TeamContent get(String uri) throws IOException, TeamRepositoryException;

	/**
	 * Finds the content at the URI of the content service and hands it to the receiver.
	 */
	public void getWithReceiver(String uri, IDirectWritingContentService.ITeamContentReceiver receiver) throws IOException, TeamRepositoryException;

	/**
	 * Writes the stored content to the stream.
	 */
	public void retrieveContent(IContent content, OutputStream outStream) throws TeamRepositoryException;

	/**
	 * Stores a fragment of text.
	 */
	public IContent storeText(String contentType, String content, UUID predecessorId) throws TeamRepositoryException;

	/**
	 * Stores the content read from the stream, of the given length.
	 */
	public IContent storeContent(String contentType, String characterEncoding, InputStream inStream, long length) throws TeamRepositoryException;

	/**
	 * Stores the content read from the stream, of the given length, as a successor of the content
	 * with the given id.
	 */
	public IContent storeContent2(String contentType, String characterEncoding, InputStream inStream, long length, UUID predecessorId) throws TeamRepositoryException;

	/**
	 * Stores the content read from the stream, of the given length, with the line delimiter it
	 * is to be read with, as a successor of the content with the given id; the hash code of the
	 * content is given by the caller.
	 */
	public IContent storeContent3(String contentType, String characterEncoding, LineDelimiter lineDelimiter, InputStream inStream, long length, UUID parentContent, HashCode contentHashCode) throws TeamRepositoryException;
}
