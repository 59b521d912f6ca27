package com.ibm.es.nuvo.client.api;

import com.ibm.es.nuvo.client.util.Document;

import java.util.List;

/**
 * The Interface IndexService.
 * 
 */
public interface IndexService extends BaseService
{
	
	/**
	 * Upserts a list of documents in a collection. If the document in the collection does not exist it is added. Otherwise it is updated.
	 * 
	 * @param collectionName the name of the collection containing the document
	 * @param documents the list of documents to be upserted
	 * @throws CollectionNotExistsException is thrown if the specified collection does not exist 
	 * @throws ServiceException  is thrown if a general error occurs
	 */
	public void upsertDocs(String collectionName, List<Document> documents) throws CollectionNotExistsException, ServiceException;

	/**
	 * Upserts a set of documents in a collection contained in a file of a file system. If the document in the collection does not exists it is added. Otherwise, it is updated.
	 * 
	 * @param collectionName the name of the collection containing the document
	 * @param fileName the name of the file containing the list documents to be upserted
	 * @throws CollectionNotExistsException is thrown if the specified collection does not exist 
	 * @throws UpsertFileNameException the upsert file name exception
	 * @throws ServiceException  is thrown if a general error occurs
	 */
	public void upsertDocs(String collectionName, String fileName) throws CollectionNotExistsException, UpsertFileNameException, ServiceException;	

	/**
	 * Removes a set of documents from a collection.
	 * 
	 * @param collectionName the name of the collection containing the document
	 * @param documents the list of documents to be removed
	 * @throws CollectionNotExistsException is thrown if the specified collection does not exist 
	 * @throws ServiceException  is thrown if a general error occurs
	 */
	public void removeDocs(String collectionName, List<Document> documents) throws CollectionNotExistsException, ServiceException;	
	
	/**
	 * Removes a set of documents from a collection contained in a file of a file system. The name of the file is provided as an input parameter.
	 * 
	 * @param collectionName the name of the collection containing the document
	 * @param fileName the name the file with the contents of the documents to be removed
	 * @throws CollectionNotExistsException is thrown if the specified collection does not exist 
	 * @throws ServiceException is thrown if a general error occurs
	 */
	public void removeDocs(String collectionName, String fileName) throws CollectionNotExistsException, ServiceException;

	/**
	 * Creates an empty document that can be populated to be ingested to the collection .
	 * 
	 * @param collectionName the name of the collection where the document is stored
	 * @param documentId the provided document id
	 * @return a document object
	 */
	public Document createDocument(String collectionName, String documentId);	
}
