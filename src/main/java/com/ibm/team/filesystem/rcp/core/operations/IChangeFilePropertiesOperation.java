package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.operations.IFileSystemOperation;
import com.ibm.team.repository.common.LineDelimiter;

/**
 * Interface that can be used to change line delimiter and content types of
 * shareables.
 */
public interface IChangeFilePropertiesOperation extends IFileSystemOperation {
	/**
	 * add a request to change the line delimiter
	 * @param fileStorage 
	 * @param lineDelimiter new line delimiter
	 */
	public void setLineDelimiter(IShareable fileStorage, LineDelimiter lineDelimiter);

	/**
	 * add a request to change the content type
	 * @param fileStorage
	 * @param contentTypeId new content type
	 */
	public void setContentType(IShareable fileStorage, String contentTypeId);
}
