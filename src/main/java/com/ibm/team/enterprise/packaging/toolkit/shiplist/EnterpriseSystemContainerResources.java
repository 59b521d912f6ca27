package com.ibm.team.enterprise.packaging.toolkit.shiplist;

import java.util.List;

/**
 * Looks up the resources held by a platform container, either listed directly or resolved against
 * file filters into container/resource mappings.
 */
public interface EnterpriseSystemContainerResources {

	/**
	 * Retrieve the resource names which are contained by the container.
	 * @param container - container name (may contain leading system specific identifiers)
	 * @return List<String> of resource names
	 */
	List<String> getContainerResources(String container);
	/**
	 * Simply attempt to resolve all of the resources in the given container using the prescribed file filters
	 * @param container - container to resolve.
	 * @param fileFilters - filters used against the container/resources
	 * @return - the list of resolved container/resource mappings
	 */
	List<String> resolveContainerResources(String container, String[] fileFilters);
	/**
	 * 
	 * @param container - container to resolve
	 * @return - the list of resolved container/resource mappings
	 */
	List<String> resolveContainer(String container);

}
