/*
 * A load record: the build result, package result and package definition UUIDs kept by
 * DeploymentBaseInfo, plus a package location.
 */
package com.ibm.team.enterprise.internal.deployment.common.jfs;

import com.ibm.team.enterprise.deployment.common.jfs.ILoadInfo;
import com.ibm.team.repository.common.UUID;

public class LoadInfo extends DeploymentBaseInfo implements ILoadInfo{

	/**
	 * Stays null until set; the parser writes it out as is.
	 */
	private String packageLocation;

	public LoadInfo( UUID buildResultUUID, UUID packageResultUUID, UUID packageDefinitionUUID ) {
		super( buildResultUUID, packageResultUUID, packageDefinitionUUID );
	}

	@Override
	public String getPackageLocation() {
		return packageLocation;
	}
	
	@Override
	public void setPackageLocation(String packageLocation) {
		this.packageLocation = packageLocation;
		
	}
}
