package com.ibm.team.enterprise.deployment.common.jfs;

/**
 * This class contains the information produced when a build is generated
 * for a deployment build definition.  It includes the elements that defined
 * the unique identity of the deployment build definition and points to the
 * package that was used and the build that was attempted.  The build result
 * contains a summary work item that produces a manifest for running the deploy script
 */
public interface ILoadInfo extends IDeploymentBaseInfo {
	
	/**
	 *  Returns The Package Location. This value is a string indication for a DBB package the BuildLabel.
	 */
	public String getPackageLocation();
	
	/**
	 * Sets the package location
	 * @param packageLocation
	 */
	public void setPackageLocation(String packageLocation);
	
}
