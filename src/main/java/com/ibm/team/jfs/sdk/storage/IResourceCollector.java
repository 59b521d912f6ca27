package com.ibm.team.jfs.sdk.storage;

/**
 * Returning false asks the caller to stop sending names. Only the uri arrives, so reading the item
 * takes a separate fetch.
 */
public interface IResourceCollector {
	/**
	 * You received a resource handle.
	 * To use it, you need to retrieve the content.
	 * 
	 * @param resourceName The uri of the resource
	 * @return True if you should continue collecting resources.
	 */
	boolean acceptResource(String resourceName);
}
