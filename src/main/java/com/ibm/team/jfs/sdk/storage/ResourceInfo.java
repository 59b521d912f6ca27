/*
 * Describes one entry for the bulk save, delete and retrieve calls of IStorageService, either
 * wrapping an existing resource or naming one by storage area and resource name.
 */
package com.ibm.team.jfs.sdk.storage;

public class ResourceInfo {
	private String storageAreaName;
	private String resourceName;
	private IResource resource;
	private StorageOptions options;

	public ResourceInfo(IResource resource, StorageOptions options) {
		this.resource = resource;
		// Both constructors replace a null options argument with StorageOptions.DEFAULT, so
		// getOptions never returns null.
		this.options = (options != null)?options:StorageOptions.DEFAULT;
	}

	public ResourceInfo(String storageAreaName, String resourceName, StorageOptions options) {
		this.storageAreaName = storageAreaName;
		this.resourceName = resourceName;
		this.options = (options != null)?options:StorageOptions.DEFAULT;
	}

	public String getStorageAreaName() {
		return storageAreaName;
	}

	public IResource getResource() {
		return resource;
	}

	public String getResourceName() {
		return resourceName;
	}

	public StorageOptions getOptions() {
		return options;
	}
}
