package com.ibm.team.performance.rpp.base.base;

import java.io.IOException;

/**
 * The IHttpClientHandler allows tasks to override standard behaviour for running tasks
 *
 */

public interface IHttpClientHandler {
	/**
	 * Pass current task to handler - need to set current task before the call occurs
	 * @param task
	 */
	public void setCurrentTask(BaseTask task);
	
	/**
	 * Make a Http Get call to the specified Url
	 * @param url - the url to call
	 * @param contentMatch - a string to check to see if the call succeeded
	 * @return returns the entire response as a string
	 * @throws IOException
	 */
	public String httpGet(String url,String contentMatch) throws IOException;
	
	/**
	 * Make a Http Post call to the specified Url
	 * 
	 * @param url
	 * @param contentMatch
	 * @throws IOException
	 */
	public void httpPost(String url,String contentMatch) throws IOException;
}
