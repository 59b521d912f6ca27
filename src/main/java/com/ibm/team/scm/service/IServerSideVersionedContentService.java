package com.ibm.team.scm.service;

import java.io.InputStream;
import java.io.OutputStream;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.ContentHash;
import com.ibm.team.scm.common.IVersionableHandle;

/**
 * The server's store of versioned content: the bytes of file states, named by their content hash.
 * <p>
 * The <code>Trusted</code> fetches read the content without checking that the caller may read the
 * versionable; they are for callers that have checked it already, or that need no check.
 * </p>
 */
public interface IServerSideVersionedContentService {

	/**
	 * Receives the content of a fetch as a stream, while the fetch still holds it.
	 */
	public interface IVersionedContentReceiver {

		/**
		 * @param length the number of bytes of the content
		 * @param in the content; it is closed after this returns
		 */
		void receiveContent(long length, InputStream in) throws TeamRepositoryException;
	}

	/**
	 * Writes the content with the given hash, that the given versionable refers to, to the stream,
	 * once the caller's read access to the versionable is checked.
	 */
	void fetchContent(IVersionableHandle versionable, ContentHash hash, OutputStream out) throws TeamRepositoryException;

	/**
	 * Writes the content with the given hash to the stream, without a check of read access.
	 */
	void fetchContentTrusted(IVersionableHandle versionable, ContentHash hash, OutputStream out) throws TeamRepositoryException;

	/**
	 * Hands the content with the given hash to the receiver, without a check of read access.
	 */
	void fetchContentWithReceiverTrusted(IVersionableHandle versionable, ContentHash hash, IVersionedContentReceiver receiver) throws TeamRepositoryException;

	/**
	 * Stores content under its hash, with the properties (encoding, line delimiters, ...) that go
	 * with it.
	 * 
	 * @param predecessorHint the hash of content this one is likely close to, or null
	 */
	void storeContent(ContentHash hash, long length, ContentHash predecessorHint, InputStream in, byte[] properties) throws TeamRepositoryException;

	/**
	 * Stores content under its hash, with no properties.
	 * 
	 * @param predecessorHint the hash of content this one is likely close to, or null
	 */
	void storeContentNoProperties(ContentHash hash, long length, ContentHash predecessorHint, InputStream in) throws TeamRepositoryException;
}
