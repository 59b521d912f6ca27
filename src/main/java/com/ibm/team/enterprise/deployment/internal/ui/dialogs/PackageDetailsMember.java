package com.ibm.team.enterprise.deployment.internal.ui.dialogs;

import com.ibm.team.enterprise.automation.manifest.Resource;

/**
 * A member of a list of contents in a package details consists of a container name, an object,
 * an object type, and the container details resource.
 * 
 * For example:
 * 
 * Container: REPO1
 * Object: myPackageBuild.dep #1
 * Object Type: Deploy Map File
 * 
 * Typically, the Container represents the underlying artifact and the object represents the package where the artifact included in.
 *
 */
public class PackageDetailsMember {
	
	
	/**
	 * The name of the artifact's container
	 */
	private String containerName = ""; //$NON-NLS-1$
	
	/**
	 * The name of the object containing the artifact
	 */
	private String object = ""; //$NON-NLS-1$
	
	/**
	 * The type of the object containing the artifact.
	 */
	private String objectType = ""; //$NON-NLS-1$
	
	/**
	 * The details of the artifact.
	 * 
	 * For example, a package container or a file container.
	 */
	private Resource containerDetails;
	
	/**
	 * The empty-string defaults are always overwritten here, so a null argument leaves that field
	 * null.
	 */
	public PackageDetailsMember( String containerName, String object, String objectType, Resource containerDetails){
		this.containerName = containerName;
		this.object = object;
		this.objectType = objectType;
		this.containerDetails = containerDetails;
	}

	public void setContainerName(String containerName) {
		this.containerName = containerName;
	}

	public void setObject(String object) {
		this.object = object;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	/**
	 * Despite its name, this sets containerDetails, the value getContainerDetails returns.
	 */
	public void setPackageHandle(Resource containerDetails) {
		this.containerDetails = containerDetails;
	}

	public String getContainerName() {
		return containerName;
	}

	public Resource getContainerDetails() {
		return containerDetails;
	}

	public String getObject() {
		return object;
	}

	public String getObjectType() {
		return objectType;
	}
}
