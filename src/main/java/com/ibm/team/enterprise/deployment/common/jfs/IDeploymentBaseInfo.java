package com.ibm.team.enterprise.deployment.common.jfs;

import com.ibm.team.repository.common.UUID;

/**
 * This is the base class for deployment information.  It contains the working variables
 * that are set by the load or deploy build results.
 *
 */
public interface IDeploymentBaseInfo {
	
	/**
	 *  Returns The Build Result UUID that generated this info
	 */
	public UUID getBuildResultUUID();
	
	/**
	 * Set the UUID of the generated build result
	 * @param buildResultUUID
	 */
	public void setBuildResutlUUID(UUID buildResultUUID);
	
	/**
	 * Returns the package definition UUID for the package that was
	 * loaded/deployed in this load/deploy
	 * @return the UUID of a package definition for the deployment
	 */
	public UUID getPackageDefinitionUUID();
	
	/**
	 * Sets the package definition UUID
	 * @param packageDefinitionUUID
	 */
	public void setPackageDefinitionUUID(UUID packageDefinitionUUID);

	/**
	 * Returns the devops package UUID 
	 */
	public UUID getPackageResultUUID();
	
	/**
	 * Sets the devops package UUID
	 */
	public void setPackageResultUUID(UUID packageResultUUID);
	
	/**
	 * Returns the summary work item ID 
	 */
	public int getSummaryWorkItemId();
	
	/**
	 * Sets the summary work item ID
	 */
	public void setSummaryWorkItemId(int workItemId);
	
	/**
	 * Returns the summary work item UUID 
	 */
	public UUID getSummaryWorkItemUUID();
	
	/**
	 * Sets the summary work item UUID
	 */
	public void setSummaryWorkItemUUID(UUID workItemUUID);
}
