package com.ibm.team.enterprise.common.common;

/**
 * Files and containers are looked up by separate calls taking the same path form. Both report a
 * miss with null, so callers must check the result before use.
 */
public interface IMetadataFactory {
	/**
	 * Returns source codes metadata associated with a resource, null if metadata could not be found.
	 *
	 * @param path the location of the resource whose associated metadata is to be retrieved
	 *
	 * @return IMetadata object, or null if metadata could not be found
	 */
	public IMetadata getMetadata(String path);
	
	/**
	 * Returns source codes metadata associated with a container resource, null if metadata could not be found.
	 *
	 * @param path the location of the resource whose associated metadata is to be retrieved
	 *
	 * @return IMetadata object, or null if metadata could not be found
	 */
	public IMetadata getContainerMetadata(String path);
	
}
