package com.ibm.team.repository.client;

import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

/**
 * Stores content (bytes with their content type and encoding) in a repository and reads it back.
 */
public interface IContentManager {
	public ITeamRepository teamRepository();

	public IContent storeContent(String contentType, String content, IProgressMonitor monitor) throws TeamRepositoryException;

	public IContent storeContent(String contentType, String characterEncoding, InputStream contents, IProgressMonitor monitor) throws TeamRepositoryException;

	public IContent storeContent(String contentType, String characterEncoding, LineDelimiter lineDelimiter, InputStream contents, UUID predecessorContentId, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Stores text, converting its line delimiters to the one given; the content is stored in
	 * UTF-8 whatever the encoding it is read in.
	 */
	public IContent storeText(String contentType, String characterEncoding, LineDelimiter lineDelimiter, InputStream contents, UUID predecessorContentId, IProgressMonitor monitor) throws TeamRepositoryException;

	public IContent storeContent(InputStream contents, UUID predecessorContentId, IProgressMonitor monitor) throws TeamRepositoryException;

	public IContent storeContent(InputStream contents, long contentLength, UUID predecessorContentId, IProgressMonitor monitor) throws TeamRepositoryException;

	public IContent storeContent(InputStream contents, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Whether the content is read back with its line delimiters converted: a text stored with a
	 * line delimiter has its line ends made that delimiter (that of this platform, for the
	 * platform delimiter) when it is retrieved.
	 */
	public boolean convertDelimitersDuringRetrieval(IContent content);

	public void retrieveContent(IContent content, OutputStream outputStream, IProgressMonitor monitor) throws TeamRepositoryException;

	public InputStream retrieveContentStream(IContent content, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Reads the stored text in the encoding and with the line delimiter given.
	 */
	public InputStream retrieveContentStream(IContent content, String characterEncoding, LineDelimiter lineDelimiter, IProgressMonitor monitor) throws TeamRepositoryException;

	public boolean areContentBytesIdentical(IContent content1, IContent content2, IProgressMonitor monitor) throws TeamRepositoryException;
}
