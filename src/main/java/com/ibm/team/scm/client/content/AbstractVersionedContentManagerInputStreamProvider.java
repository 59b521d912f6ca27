package com.ibm.team.scm.client.content;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * This is a content provider which allows the delivery of the contents to the content manager.
 * 
 * 
 */
public abstract class AbstractVersionedContentManagerInputStreamProvider {

	/**
	 * flag which can be passed to {@link #getInputStream(int)} to indicate that the stream will be used for a local scan only.
	 */
	public static final int FLAG_LOCAL_SCAN = 1;
	
	/**
	 * flag which can be passed to {@link #getInputStream(int)} to indicate that the stream will be used for transfering to a server
	 */
	public static final int FLAG_TRANSFER = 1 << 1;

	
	/**
	 * Get the underlying input stream.
	 * <br><br>
	 * The passed in flags differentiate scans and transfers. In the scan case the content is just read for calculating hashes and is not transfered,
	 * so statistics about transfered bytes must not include these bytes.
	 * <br>
	 * @param flags
	 *            none, or the bitwise or of {@link #FLAG_TRANSFER}, {@link #FLAG_LOCAL_SCAN}
	 * @return an input stream
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	abstract public InputStream getInputStream(int flags) throws IOException, TeamRepositoryException;
	
	/**
	 * wraps the given input stream and adds interception facilities.
	 * If an implementation of this provider wants to be informed about input streams it read from, then it must intercept that correctly, so it should wrap the input stream respectively and allow further
	 * interception.
	 * 
	 * @param in
	 *            the stream to wrap
	 * @return the wrapped stream
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	abstract public InputStream wrapInputStream(InputStream in) throws IOException, TeamRepositoryException;

	/**
	 * disposes the provider.
	 * Every provider that made use of the {@link #getInputStream(int)} {@link #wrapInputStream(InputStream)} must call this method to signal that there will be no further usages of these methods.
	 * 
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	abstract public void dispose() throws IOException, TeamRepositoryException;
}
