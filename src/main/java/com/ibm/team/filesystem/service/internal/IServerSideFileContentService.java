package com.ibm.team.filesystem.service.internal;

import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.ContentHash;

import java.io.InputStream;

/** A server side content service that can be invoked to store content into the server's content manager. */
public interface IServerSideFileContentService {
	
	/**
	 * Stores contents of the input stream as content.  Throws an error if hashes, size, or delimiters are incorrect.
	 * @param hash hash for uncompressed content
	 * @param size size of the uncompressed content
	 * @param compressedHash hash of compressed content
	 * @param charset character encoding of the file content
	 * @param delimiter line delimiter for this file
	 * @param compressedSize size of the compressed content
	 * @param zippedContent stream of compressed file content
	 * @throws TeamRepositoryException
	 */
	void storeContent(ContentHash hash, long size, ContentHash compressedHash, String charset, FileLineDelimiter delimiter, long compressedSize, InputStream zippedContent)	throws TeamRepositoryException;
	

}
