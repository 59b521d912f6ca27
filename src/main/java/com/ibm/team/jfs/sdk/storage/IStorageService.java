package com.ibm.team.jfs.sdk.storage;

import com.ibm.team.jfs.sdk.common.JfsException;

import java.util.Date;
import java.util.List;

/**
 * newResource and newStorageArea only build handles, and nothing is stored until a save call.
 * fetchResource returns null for an item that does not exist, so callers must check. The collect
 * methods pass names, not resources, to the collector and stop when it returns false. In the bulk
 * calls each ResourceInfo carries its own options beside the call-level options. deleteResource
 * marks the item as deleted (see IResource.isDeleted) and does not erase it unless options ask to
 * delete history.
 */
public interface IStorageService extends IDeprecatedStorageService {

	/**
	 * Creates a new resource handle.
	 * 
	 * @param resourceName Identifies the folder that will contain this resource.
	 * @param uri Identifies this resource in a collection of resources.
	 * @return Returns the (not saved) newly created resource.
	 */
	IResource newResource(String resourceName, String uri);

	/**
	 * Creates or initializes an existing storage area.
	 * 
	 * @param uri Identifies the storage area.
	 * @return Returns the storage area handle.
	 */
	IStorageArea newStorageArea(String uri);

	/**
	 * @param filter Used to partition the storage areas.
	 * @param collector Receives the names of the collected storage areas.
	 * @throws JfsException 
	 */
	void collectStorageAreas(ResourceFilter filter, IResourceCollector collector, StorageOptions options) throws JfsException;

	/**
	 * @param resourceName Targeted storage area name.
	 * @param filter Used to partition the resources of a storage area.
	 * @param collector Receives the names of the collected resources.
	 * @throws JfsException 
	 */
	void collectResources(String resourceName, ResourceFilter filter, IResourceCollector collector, StorageOptions options) throws JfsException;

	/**
	 * Retrieves the specified resource.
	 * 
	 * @param resourceName Identifies the storage area containing the resource of interest.
	 * @param uri
	 * @return Return the resource, might be null if the resource do not exist.
	 * @throws JfsException 
	 */
	IResource fetchResource(String resourceName, String uri, StorageOptions options) throws JfsException;

	/**
	 * Commit the resource to the storage service.
	 * 
	 * @param resource The resource to be saved.
	 * @throws JfsException
	 */
	void saveResource(IResource resource, StorageOptions options) throws JfsException;

	/**
	 * Save a list of resources and delete another.
	 * 
	 * @param resourcesToSave
	 * @param resourcesToDelete
	 * @throws JfsException
	 */
	Date bulkSaveResources(List<ResourceInfo> resourcesToSave, List<ResourceInfo> resourcesToDelete, StorageOptions options) throws JfsException;

	/**
	 * Marks the resource as deleted.
	 * 
	 * @param resourceToBeDeleted The resource to be deleted.
	 * @throws JfsException
	 */
	void deleteResource(IResource resourceToBeDeleted, StorageOptions options) throws JfsException;

	/**
	 * Retrieves a set of resources matching the provided uris.
	 * 
	 * @param resourcesToFetch A list uri and associated resource name.
	 * @return Return a list of matching resources.
	 * @throws JfsException
	 */
	List<IResource> bulkRetrieveResources(List<ResourceInfo> resourcesToFetch, StorageOptions options) throws JfsException;

}
