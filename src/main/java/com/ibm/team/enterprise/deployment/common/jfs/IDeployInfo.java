package com.ibm.team.enterprise.deployment.common.jfs;

import com.ibm.team.enterprise.automation.manifest.Container;

import java.util.List;

/**
 * This class contains the information produced when a build is generated
 * for a deployment build definition.  It includes the elements that defined
 * the unique identity of the deployment build definition and points to the
 * package that was used and the build that was attempted.  The build result
 * contains a summary work item that produces a manifest for running the deploy script
 */
public interface IDeployInfo extends IDeploymentBaseInfo {
	

	/**
	 * Returns the list of containers for this deployment
	 * Each container references an artifact and the location of the container in the package
	 * @return list of containers
	 */
	public List<Container> getContainers();
	
	/**
	 * Returns a the container for the specified artifact
	 * @param artifact
	 * @return the container or null if no container matched
	 */
	public Container getContainer(String artifact);
	
	/**
	 * Add a new artifact to the manifest
	 * Only one artifact per location is allowed
	 * @param artifact
	 */
	public void addContainer(Container artifact);
	
}
