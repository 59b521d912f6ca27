package com.ibm.team.enterprise.internal.deployment.common.jfs;

import com.ibm.team.enterprise.automation.manifest.Container;
import com.ibm.team.enterprise.deployment.common.jfs.IDeployInfo;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains the information produced when a build is generated
 * for a deployment build definition.  It includes the elements that defined
 * the unique identity of the deployment build definition and points to the
 * package that was used and the build that was attempted.  The build result
 * contains a summary work item that produces a manifest for running the deploy script
 */
public class DeployInfo extends DeploymentBaseInfo implements IDeployInfo {

	private List<Container> containers = new ArrayList<Container>();

	public DeployInfo(UUID buildResultUUID, UUID packageResultUUID, UUID packageDefinitionUUID) {
		super(buildResultUUID, packageResultUUID, packageDefinitionUUID);
	}
	
	/**
	 * Add a new artifact to the manifest
	 * Only one artifact per name is allowed
	 * @param artifact
	 */
	public void addContainer(Container artifact) {
		// Adds only when no container with the same name is present. The first one added wins and
		// is never replaced. A null container throws a NullPointerException.
		if(getContainer(artifact.getName()) == null)
			containers.add(artifact);
	}
	
	/**
	 * Returns the container with the given name
	 * @param name
	 * @return the container or null
	 */
	public Container getContainer(String name) {
		for(Container container : containers) {
			// Linear search. A stored container with a null name throws here. A null argument
			// finds nothing.
			if(container.getName().equals(name))
				return container;
		}
		return null;
	}
	
	/**
	 * Returns the list of containers for this deployment
	 * Each container references an artifact and the location of the container in the package
	 * @return list of containers
	 */
	public List<Container> getContainers() {
		// Returns the live list. Adding through it skips the name check in addContainer.
		return containers;
	}
}
