/*
 * Holds the fields shared by load and deploy records: three UUIDs set at construction and
 * changeable by setters, plus a summary work item ID and UUID set only by setters. DeployInfo
 * extends it. Deployment finds and removes records by calling equals on getBuildResultUUID or
 * getPackageResultUUID, so those two should be non-null on any record added to a Deployment.
 */
package com.ibm.team.enterprise.internal.deployment.common.jfs;

import com.ibm.team.enterprise.deployment.common.jfs.IDeploymentBaseInfo;
import com.ibm.team.repository.common.UUID;

public class DeploymentBaseInfo implements IDeploymentBaseInfo {

	/**
	 * The summary work item fields are not set here: the ID stays 0 and the UUID null until their
	 * setters run.
	 */
	public DeploymentBaseInfo(UUID buildResultUUID, UUID packageResultUUID, UUID packageDefinitionUUID) {
		this.buildResultUUID = buildResultUUID;
		this.packageResultUUID = packageResultUUID;
		this.packageDefinitionUUID = packageDefinitionUUID;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.deployment.common.jfs.IDeploymentBaseInfo#getBuildResultUUID()
	 */
	public UUID getBuildResultUUID() {
		return buildResultUUID;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.deployment.common.jfs.IDeploymentBaseInfo#setBuildResutlUUID(com.ibm.team.repository.common.UUID)
	 */
	public void setBuildResutlUUID(UUID buildResultUUID) {
		this.buildResultUUID = buildResultUUID;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.deployment.common.jfs.IDeploymentBaseInfo#getPackageDefinitionUUID()
	 */
	public UUID getPackageDefinitionUUID() {
		return packageDefinitionUUID;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.deployment.common.jfs.IDeploymentBaseInfo#setPackageDefinitionUUID(com.ibm.team.repository.common.UUID)
	 */
	public void setPackageDefinitionUUID(UUID packageDefinitionUUID) {
		this.packageDefinitionUUID = packageDefinitionUUID;
	}
	
	/* (non-Javadoc)
     * @see com.ibm.team.enterprise.deployment.common.jfs.IDeploymentBaseInfo#getPackageResultUUID()
     */
	public UUID getPackageResultUUID() {
		// Deployment.deleteDeployInfo(String) compares this value's getUuidValue text with its
		// argument, while getLoadInfoByPackageResultUUID compares the UUID itself.
		return packageResultUUID;
	}
	
	/* (non-Javadoc)
     * @see com.ibm.team.enterprise.deployment.common.jfs.IDeploymentBaseInfo#setPackageResultUUID(com.ibm.team.repository.common.UUID)
     */
	public void setPackageResultUUID(UUID packageResultUUID) {
		this.packageResultUUID = packageResultUUID;
	}
	
	/* (non-Javadoc)
     * @see com.ibm.team.enterprise.deployment.common.jfs.IDeploymentBaseInfo#getSummaryWorkItemId()
     */
	public int getSummaryWorkItemId() {
		return summaryWorkItemId;
	}

	/* (non-Javadoc)
     * @see com.ibm.team.enterprise.deployment.common.jfs.IDeploymentBaseInfo#setSummaryWorkItemId(int)
     */
	public void setSummaryWorkItemId(int workItemId) {
		this.summaryWorkItemId = workItemId;
	}
	
	/* (non-Javadoc)
     * @see com.ibm.team.enterprise.deployment.common.jfs.IDeploymentBaseInfo#getSummaryWorkItemUUID()
     */
	public UUID getSummaryWorkItemUUID()
	{
		return summaryWorkItemUUID;
	}

	/* (non-Javadoc)
     * @see com.ibm.team.enterprise.deployment.common.jfs.IDeploymentBaseInfo#setSummaryWorkItemUUID(com.ibm.team.repository.common.UUID)
     */
	public void setSummaryWorkItemUUID(UUID workItemUUID)
	{
		this.summaryWorkItemUUID = workItemUUID;
	}

	private UUID buildResultUUID;
	private UUID packageDefinitionUUID;
	private UUID packageResultUUID;
	/**
	 * Because this is an int, an unset ID and an ID of 0 look the same to callers.
	 */
	private int summaryWorkItemId;
	private UUID summaryWorkItemUUID;

}
