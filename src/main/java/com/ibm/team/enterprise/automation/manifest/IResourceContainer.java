package com.ibm.team.enterprise.automation.manifest;

import java.util.Iterator;

/**
 * The writer emits resources in the order getResourcesIterator returns them, and the reader adds
 * them back through addResource.
 */
public interface IResourceContainer {

	/**
	 * Adds the given resource to this container.
	 * @param resource
	 * @return
	 */
	boolean addResource(Resource resource);
	
	/**
	 * Removes the given resource from this container.
	 * @param resource
	 * @return
	 */
	boolean removeResource(Resource resource);
	
	/**
	 * Returns an iterator of this container's resources
	 * @return
	 */
	Iterator<Resource> getResourcesIterator();
	
}
