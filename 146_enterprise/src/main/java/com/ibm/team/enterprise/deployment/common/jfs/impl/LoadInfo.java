/*
 * Load record that adds a mutable package location to the build result, package result and package
 * definition UUIDs handled by DeploymentBaseInfo, exposing it through the ILoadInfo getter and
 * setter.
 */
package com.ibm.team.enterprise.deployment.common.jfs.impl;

import com.ibm.team.enterprise.deployment.common.jfs.ILoadInfo;
import com.ibm.team.repository.common.UUID;

public class LoadInfo extends DeploymentBaseInfo implements ILoadInfo{
	private String packageLocation;

	/**
	 * The three UUIDs go straight to the base class; the package location stays null until
	 * setPackageLocation is called.
	 */
	public LoadInfo(UUID buildResultUUID, UUID packageResultUUID, UUID packageDefinitionUUID) {
		super(buildResultUUID, packageResultUUID, packageDefinitionUUID);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.deployment.common.jfs.ILoadInfo#getPackageLocation()
	 */
	public String getPackageLocation() {
		return packageLocation;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.deployment.common.jfs.ILoadInfo#setPackageLocation(java.lang.String)
	 */
	public void setPackageLocation(String packageLocation) {
		this.packageLocation = packageLocation;
	}


}
