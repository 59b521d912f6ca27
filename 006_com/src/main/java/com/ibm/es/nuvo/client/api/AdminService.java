package com.ibm.es.nuvo.client.api;

import com.ibm.es.nuvo.client.util.CollectionProperties;

/**
 * The Interface AdminService.
 * 
 */
public interface AdminService extends BaseService
{
	/**
	 * Creates a collection of documents based on the specified collection name.
	 * 
	 * The collection properties can be used to configure the collection for changes to default properties.
	 * 
	 * @param collectionName the name of the collection
	 * @param properties the properties of the collection
	 * @throws CollectionExistsException is thrown if the specified collection already exists 
	 * @throws ServiceException is thrown if a general error occurs
	 */
	public void createCollection (String collectionName, CollectionProperties properties) throws CollectionExistsException, ServiceException;

	/**
	 * Creates the collection.
	 * 
	 * @param collectionName the name of the collection to be created.
	 * @throws CollectionExistsException is thrown if the specified collection already exists 
	 * @throws ServiceException is thrown if a general error occurs
	 */
	public void createCollection (String collectionName) throws CollectionExistsException, ServiceException;
	
	/**
	 * Deletes the collection.
	 * 
	 * @param collectionName the name of the collection to be deleted.
	 * @throws CollectionNotExistsException is thrown if the specified collection does not exist
	 * @throws ServiceException is thrown if a general error occurs
	 */
	public void deleteCollection (String collectionName) throws CollectionNotExistsException, ServiceException;
}
