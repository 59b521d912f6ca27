package com.ibm.team.enterprise.deployment.internal.ui.dialogs;

import com.ibm.team.enterprise.packaging.common.jfs.IPackageHandle;

/**
 * A member of list of packages in the an issue consists of a packages name, a string indicating if it has been loaded,
 * 
 * A string indicating if it has been previously deployed and an package handle
 *
 */
public class SelectPackageMember {
	
	
	// the packages name
	private String packages = ""; //$NON-NLS-1$
	/**
	 * Loaded and previously-deployed states are kept as display strings and are never parsed here.
	 */
	private String loaded = ""; //$NON-NLS-1$
	private String previouslyDeployed = ""; //$NON-NLS-1$
	
	// the actual package
	private IPackageHandle packageHandle;
	
	/**
	 * The id argument becomes the package name. The empty-string defaults are overwritten, so null
	 * arguments stay null.
	 */
	public SelectPackageMember( String id, String loaded, String previouslyDeployed, IPackageHandle packageHandle){
		this.packages = id;
		this.loaded = loaded;
		this.previouslyDeployed = previouslyDeployed;
		this.packageHandle = packageHandle;
	}
	
	public void setPackages(String packages) {
		this.packages = packages;
	}
	
	public void setLoaded(String loaded) {
		this.loaded = loaded;
	}
	
	public void setPreviouslyDeployed(String previouslyDeployed) {
		this.previouslyDeployed = previouslyDeployed;
	}
	
	public void setPackageHandle(IPackageHandle handle) {
		this.packageHandle = handle;
	}
	
	// getters
	
	public String getPackages() {
		return this.packages;
	}
	
	public IPackageHandle getPackageHandle() {
		return this.packageHandle;
	}
	
	public String getLoaded() {
		return this.loaded;
	}
	
	public String getPreviouslyDeployed() {
		return this.previouslyDeployed;
	}
}
