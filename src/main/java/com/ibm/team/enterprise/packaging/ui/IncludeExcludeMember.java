/*
 * Holds one include/exclude shiplist entry: container, resource, type, an HFS flag, a sequential
 * flag kept as a string, and an add-to-shiplist flag. The label providers read these getters to
 * build each table row's text.
 */
package com.ibm.team.enterprise.packaging.ui;

@SuppressWarnings("nls")
public class IncludeExcludeMember {

	private String containerName;
	private String resourceName;
	private String type;
	private boolean isHFS;
	private String sequential;
	private boolean addToShiplist;
	
	public IncludeExcludeMember(String resourceName, String containerName,
			String type, boolean addToShiplist, String sequential, boolean isHFS) {
		this.containerName = containerName;
		this.resourceName = resourceName;
		this.setType(type);
		this.sequential = sequential;
		this.addToShiplist = addToShiplist;
		this.isHFS = isHFS;
	}
	
	/**
	 * For a non-HFS entry with a null or empty resource name, sequential becomes "true"; in every
	 * other case it stays null, which isSequential reads as false.
	 */
	public IncludeExcludeMember(String resourceName, String containerName,
			String type, boolean addToShiplist, boolean isHFS) {
		this.containerName = containerName;
		if(!isHFS){
			if(resourceName == null || resourceName.isEmpty()){
				this.sequential = "true";
			}
		}
		this.resourceName = resourceName;
		this.setType(type);
		this.addToShiplist = addToShiplist;
		this.isHFS = isHFS;
	}
	
	public boolean getAddToShiplist() {
		return addToShiplist;
	}

	public String getResourceName() {
		return resourceName;
	}

	public String getContainerName() {
		return containerName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public void setContainerName(String containerName) {
		this.containerName = containerName;
	}

	public void setAddToShiplit(boolean addToShiplist) {
		this.addToShiplist = addToShiplist;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
	
	
	/**
	 * Null gives false; otherwise the match ignores case, so "TRUE" and "true" both give true.
	 */
	public Boolean isSequential() {
		return sequential == null ? false : sequential.equalsIgnoreCase("true");
	}
	
	//added to render the finds differently depending on the table being rendered
	public boolean isHFS(){
		return this.isHFS;
	}

	public void setHFS(boolean hfs) {
		this.isHFS = hfs;
	}

}
