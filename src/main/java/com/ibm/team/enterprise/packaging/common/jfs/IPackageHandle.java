package com.ibm.team.enterprise.packaging.common.jfs;

import com.ibm.team.repository.common.UUID;

/**
 * Represents at a minimum the identifying characteristics of a 
 * package. Useful for methods that only care about identifying 
 * characteristics and not the manifest and other data.
 * 
 */
public interface IPackageHandle {

	public UUID getBuildResultUUID();
	
	public void setBuildResultUUID(UUID uuid);
	
	public UUID getBuildDefinitionUUID();
	
	public void setBuildDefinitionUUID(UUID uuid);
	
	/**
	 * The label and the location are what IPackageJFSService.getPackage takes to find a package.
	 */
	public String getLabel();
	
	public void setLabel(String label);
	
}
