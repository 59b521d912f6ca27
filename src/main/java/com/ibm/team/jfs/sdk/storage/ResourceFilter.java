/*
 * Holds the criteria that IStorageService's collectStorageAreas and collectResources take as a
 * filter: an optional context URL plus two independent flags choosing live and archived resources.
 */
package com.ibm.team.jfs.sdk.storage;

public class ResourceFilter {

	private String contextURL = null;
	/**
	 * By default only live resources are selected, and archived ones must be enabled explicitly.
	 */
	private boolean includeLiveResource= true;
	private boolean includeArchivedResource= false;
	
	public void setContextURL(String contextURL) {
		this.contextURL = contextURL;
	}
	
	public void setLiveResourceIncluded(boolean select) {
		includeLiveResource= select;
	}
	
	public void setArchivedResourceIncluded(boolean select) {
		includeArchivedResource= select;
	}
	
	public String getContextURL() {
		return contextURL;
	}
	
	public boolean isLiveResourceIncluded() {
		return includeLiveResource;
	}
	
	public boolean isArchivedResourceIncluded() {
		return includeArchivedResource;
	}
	
}
