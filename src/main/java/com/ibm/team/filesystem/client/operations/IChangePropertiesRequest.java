package com.ibm.team.filesystem.client.operations;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.common.FileLineDelimiter;

/**
 * A request to change the properties of one shareable.
 */
public interface IChangePropertiesRequest {

	/**
	 * @return the shareable whose properties change
	 */
	public IShareable getShareableToChange();

	/**
	 * @return the line delimiter that the request sets
	 * @throws FileSystemClientException if the current delimiter has to be read and can't be
	 */
	public FileLineDelimiter getLineDelimiter(IProgressMonitor monitor) throws FileSystemClientException;

	/**
	 * Chooses whether the content is converted to the new line delimiter even though its
	 * delimiters are not consistent.
	 */
	public void setForceLineDelimiterConversion(boolean force);
}
