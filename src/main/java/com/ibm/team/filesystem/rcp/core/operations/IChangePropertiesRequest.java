package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.repository.common.LineDelimiter;

/**
 * Interface to change shareable properties.
 */
public interface IChangePropertiesRequest {
	/**
	 * The file where the line delimiter is to be changed
	 * @return the request
	 */
	public IShareable getShareableToChange();
	
	/**
	 * The new line delimiter
	 * @return the new line delimiter 
	 */
	public LineDelimiter getLineDelimiter();
	
	/**
	 * The new content type
	 * @return the content type
	 */
	public String getContentType();
	
	/**
	 * Whether or not the line delimiter is to be changed or not
	 * @return <code>true</code> if line delimiter is to be changed
	 */
	public boolean isChangeLineDelimiterRequest();

	/**
	 * Must be called to force the conversion of the line delimiter
	 * @param forceChange if <code>true</code> the file line delimiter will be changed
	 */
	public void setForceLineDelimiterConversion(boolean forceChange);


	/**
	 * To let the client know whether or not the operation should force the line delimiter.
	 * @return <code>true</code> if the operation must forcibly change the line delimiter
	 */
	public boolean isForceLineDelimiterChange();
	
	/**
	 * Whether or not the content type is to be changed
	 * @return <code>true</code> if the content type is to be changed
	 */
	public boolean isChangeContentTypeRequest();
}
