package com.ibm.team.enterprise.jfs.commons.sdk;

import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.jfs.sdk.common.ResourceGoneException;
import com.ibm.team.jfs.sdk.common.ResourceNotFoundException;
import com.ibm.team.jfs.sdk.common.StorageAreaGoneException;
import com.ibm.team.jfs.sdk.common.StorageAreaNotFoundException;
import com.ibm.team.jfs.sdk.storage.IResource;
import com.ibm.team.jfs.sdk.storage.IStorageArea;
import com.ibm.team.jfs.sdk.storage.IStorageService;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StorageUtil {
	/** {@link Log} object to write to the logs */
    public static Log logger = LogFactory.getLog(StorageUtil.class);
    
    public static final int INDEX_NONE = 0;
	public static final int INDEX_RDF  = 1;
	public static final int INDEX_TEXT = 2;
	public static final int INDEX_ALL  = INDEX_RDF + INDEX_TEXT;
	
	
	private IStorageService storageService = null;
	
	private String publicUrl = "";

	public StorageUtil(IStorageService storageService, String publicRepositoryUrl){
		this.storageService = storageService;
		this.publicUrl = publicRepositoryUrl;
	}
	
	public String completeUrl(String relativeUrl) {
		// String.valueOf makes a null publicUrl appear as "null"; for example base "base" and
		// relative "/x" give "base/x".
		return (new StringBuilder(String.valueOf(publicUrl))).append(relativeUrl).toString();
	}
	
	/**
	 * Returns an IResource that represents a
	 * resource with the given slug.
	 * @param resourceUri
	 * @return
	 * @throws TeamRepositoryException
	 */
	public IResource getResource(String storageAreaName, String resourceUri) throws TeamRepositoryException{
		IResource result = null;
		try {
			// Missing or gone resources and storage areas give null instead of an exception; any
			// other JfsException is wrapped in TeamRepositoryException.
			String[] slugAndRevision = separateSlugAndRevision(resourceUri);
			String newSlug = slugAndRevision[0];
			String revision = slugAndRevision[1];
			if (revision == null){
				result = storageService.fetch(storageAreaName, newSlug);	
			} else {
				result = storageService.fetchRevision(storageAreaName, newSlug, revision);
			}
		} catch (ResourceNotFoundException e) {
			result = null;
		} catch (ResourceGoneException e) {
			result = null;
		} catch (StorageAreaNotFoundException e) {
			result = null;
		} catch (StorageAreaGoneException e) {
			return null;
		} catch (JfsException e) {
			throw new TeamRepositoryException(e);
		}
		return result;
	}
	/**
	 * Returns an IResource that represents the last revision of the resource with the given slug.
	 * @param resourceUri
	 * @return
	 * @throws TeamRepositoryException
	 * @see #getResource(String, String)
	 */
	public IResource getLastRevision(String storageAreaName, String resourceUri) throws TeamRepositoryException{
		IResource result = null;
		try {
			// Any "?revision=" suffix is stripped and ignored. Only resource-not-found and
			// resource-gone map to null here; storage-area exceptions are not caught separately.
			String[] slugAndRevision = separateSlugAndRevision(resourceUri);
			String newSlug = slugAndRevision[0];
			//Do not care for the revision param
			result = storageService.fetchLastRevision(storageAreaName, newSlug);
		} catch (ResourceNotFoundException e) {
			result = null;
		} catch (ResourceGoneException e) {
			result = null;
		} catch (JfsException e) {
			throw new TeamRepositoryException(e);
		}
		return result;
	}
	
	
	/**
	 * Returns the actual contents of an resource with the given slug.
	 * @param resourceUri
	 * @return
	 * @throws TeamRepositoryException
	 */
	public String getResourceContent(String storageAreaName, String resourceUri) throws TeamRepositoryException{
		// Returns null when getResource finds nothing; otherwise the whole content is read into
		// memory.
		IResource resource = getResource(storageAreaName, resourceUri);
		if (resource == null){
			return null;
		}
		return convertStreamToString(resource);
	}
	
	
	public InputStream getResourceStream(String storageAreaName, String resourceUri) throws Exception {
		IResource resource = getResource(storageAreaName, resourceUri);
		if (resource == null){
			return null;
		}
		// The stream is returned unread and this method does not close it, so closing it is left
		// to the caller.
		return resource.getContent();
	}
	
	/**
	 * Given a resource uri, return the revision
	 * @param resourceUri
	 * @return
	 * @throws Exception
	 */
	public String getResourceRevision(String storageAreaName, String resourceUri) throws Exception {
		IResource resource = getResource(storageAreaName, resourceUri);
		if (resource == null){
			return null;
		}
		return resource.getRevisionId();
	}
	
	/**
	 * Check if the given storage area exists.
	 * @param namespace String containing the name of the storage area.
	 * @throws Exception
	 * @return true if the storage area requested exists, false otherwise.
	 */
	public boolean existsStorageArea(String namespace) throws Exception {
		IResource result = null;
		try {
			// A null area name makes the namespace be fetched as a storage area. Any exception,
			// not only not-found, is reported as false.
			result = storageService.fetch(null, namespace);
		} catch (Exception e) {
			result = null;
		}
		if (result != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Update the given storage area so that text and all indexing are restricted to rdf indexing
	 * @param storageArea IStorageArea object representing the requested
	 * IStorageArea object from JFS.
	 * @throws Exception
	 */
	public void updateStorageAreaIndexRestriction(IStorageArea storageArea) throws Exception {
		InputStream is = storageArea.getContent();
		String indexingContent = is == null ? null : ResourceUtil.getStringFromStream(is);

		// Only the exact element text createStorageArea writes is matched, including the trailing
		// space and newline; the same indexer written with other spacing or line endings is not
		// found and stays unchanged.
		int hasTextIndex = indexingContent == null ? -1 : indexingContent.indexOf("<indexer>text</indexer> \n");
		int hasAllIndex = indexingContent == null ? -1 : indexingContent.indexOf("<indexer>all</indexer> \n");
		
		// The area is saved only when at least one replacement happens, so an area that already
		// indexes only rdf, or has no content, is left as it is.
		if (indexingContent != null && ((-1 != hasTextIndex) || (-1 != hasAllIndex)) ) {
			if (-1 != hasTextIndex){
				indexingContent = indexingContent.replace("<indexer>text</indexer> \n","<indexer>rdf</indexer> \n");
			}
			if (-1 != hasAllIndex){
				indexingContent = indexingContent.replace("<indexer>all</indexer> \n","<indexer>rdf</indexer> \n");
			}	
			// The length is the UTF-8 byte count rather than the character count, so the two
			// differ for any non-ASCII content.
			byte[] bytes = indexingContent.toString().getBytes("UTF-8");
			storageArea.setContent(new ByteArrayInputStream(bytes));
			storageArea.setContentLength(bytes.length);
		    storageArea.setContentType("application/rdf+xml");
		    storageArea.setCharacterEncoding("UTF-8");
		    storageArea.setContextUri("_PUBLIC_CONTEXT");
		    storageService.save(storageArea);
		} 
	}
	
	/**
	 * Create a storage area with the given name, history and indexing options 
	 * @param namespace String containing the slug for the storage area
	 * @param history boolean specifying whether the storage area should keep the history of changes made in the given storage area.
	 * @param indexing_flags int value that indicates what indexing options can be used to index the content in the given storage area.
	 * @throws Exception
	 * @return IStorageArea representing the saved storage area.
	 */
	public IStorageArea createStorageArea(String namespace,boolean history, int indexing_flags) throws Exception {
		
		IStorageArea storageArea = storageService.newStorageArea(namespace);
		
		StringBuffer content = new StringBuffer();
		content.append("<StorageArea xmlns=\"http://galbenia.net/xmlns/foundation/1.0/\" \n");
		content.append("      xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" \n");
		content.append("      xmlns:rdfs=\"http://www.w3.org/2000/01/rdf-schema#\" \n");
		content.append("      rdf:about=\"\"> \n");

		// With history enabled no historyMode element is written.
		if (!history) {
			content.append("<historyMode>none</historyMode> \n");
		}
		// INDEX_ALL equals INDEX_RDF + INDEX_TEXT, which is 3, and the flags are matched as whole
		// values rather than bit by bit. INDEX_NONE falls into default after appending, and any
		// other value writes no indexer element.
		switch (indexing_flags) {
		case INDEX_RDF  : content.append("<indexer>rdf</indexer> \n");
                         	  break;
		case INDEX_TEXT : content.append("<indexer>text</indexer> \n");
	                          break;
		case INDEX_ALL  : content.append("<indexer>all</indexer> \n");
                          	  break;
		case INDEX_NONE : content.append("<indexer>none</indexer> \n");
		default:
			//Unknown flags add no indexer element.
		}
		content.append("</StorageArea> \n");

	    byte[] bytes = content.toString().getBytes("UTF-8");
	    storageArea.setContent(new ByteArrayInputStream(bytes));
	    storageArea.setContentLength(bytes.length);
	    storageArea.setContentType("application/rdf+xml");
	    storageArea.setCharacterEncoding("UTF-8");
	    storageArea.setContextUri("_PUBLIC_CONTEXT");

	    storageService.save(storageArea);
	    return storageArea;
	}
	
	
	/**
	 * Creates and returns an IResource but does not save it to JFS. 
	 * @param namespace String containing the name of the storage area
	 * @param slug String containing the slug for the resource
	 * @param content String containing the resource contents
	 * @param contentType The MIME type of the resource being created.
	 * @throws Exception is thrown by the storageService and caught by
	 * the calling procedure.
	 * @return the unsaved resource
	 */
	public IResource createResourceObject(String namespace, String slug, String content, String contentType) throws Exception {
		
		IResource resource = storageService.newResource(namespace, slug);
		
		// A null content throws NullPointerException here. The resource is built but not saved;
		// the caller saves it alone or through bulkUpdate.
		byte[] bytes = content.getBytes("UTF-8");
		resource.setContent(new ByteArrayInputStream(bytes));
		resource.setContentLength(bytes.length);
	    resource.setContentType(contentType);
	    resource.setCharacterEncoding("UTF-8");
	    resource.setContextUri("_PUBLIC_CONTEXT");
		
		return resource;
	}

	/**
	 * Create a resource with the given slug, contents and content type.
	 * @param namespace String containing the name of the storage area
	 * @param slug String containing the slug for the resource
	 * @param content String containing the resource contents
	 * @param contentType The MIME type of the resource being created.
	 * @throws Exception
	 * @return IResource represent the saved resource.
	 */
	public IResource createResource(String namespace, String slug, String content, String contentType) throws Exception {
		
		IResource resource = createResourceObject(namespace, slug, content, contentType);
		storageService.save(resource);
	    
	    return resource;
	}
	
	/**
	 * Create a resource with the given slug, and contents.
	 * @param namespace String containing the name of the storage area
	 * @param slug String containing the slug for the resource
	 * @param content String containing the resource contents
	 * @throws Exception
	 * @return IResource represent the saved resource.
	 */
	public IResource createResource(String namespace, String slug, String content) throws Exception {
		// Content type defaults to application/rdf+xml.
		return createResource (namespace, slug, content, "application/rdf+xml");
	}
	/**
	 * Delete the slug or resource from the storageArea
	 * @param namespace String containing the name of the storage area
	 * @param slug String containing the slug for the resource
	 * @param deleteFromHistory whether the history of the resource is deleted as well
	 * @throws Exception
	 * @return IResource represent the deleted resource.
	 */
	public IResource deleteResource(String namespace, String slug, boolean deleteFromHistory) throws Exception {
		IResource resource = storageService.fetch(namespace, slug);
		resource.setRevisionId("\"\"\"\"lastest\"\"\"");
		
		// deleteFromHistory chooses deleteHistory over delete; both paths log before and after
		// only when debug logging is on.
		if(deleteFromHistory) {
			if (logger.isDebugEnabled()){
				logger.debug(new StringBuilder("deleting resource and history for ").append(slug).toString());
			}
			storageService.deleteHistory(resource);
			if (logger.isDebugEnabled()){
				logger.debug(new StringBuilder("deleted resource and history for ").append(slug).toString());
			}
		} else {
			if (logger.isDebugEnabled()){
				logger.debug(new StringBuilder("deleting resource ").append(slug).toString());
			}
			storageService.delete(resource);
			if (logger.isDebugEnabled()){
				logger.debug(new StringBuilder("deleted resource ").append(slug).toString());
			}
		}

		return resource;
	}
	/**
	 * Returns a String array containing the slug and revision.
	 * The slug is always at index 0 of the array and the revision
	 * at the index 1.
	 * @param slug
	 * @return
	 */
	private String[] separateSlugAndRevision(String slug){
		// Splits on the first "?revision=". For example "abc?revision=5" gives index 3, slug "abc"
		// and revision "5"; "abc?revision=" gives slug "abc" and a null revision, so the caller
		// fetches the current resource. A null argument throws NullPointerException.
		int index = slug.indexOf("?revision=");
		String newSlug = slug;
		String revision = null;
		if (index > -1){
			newSlug = slug.substring(0, index);
			// 10 is the length of "?revision="
			if ((index+10) < slug.length()){
				revision = slug.substring(index+10);
			}
		}
		return new String[]{newSlug, revision};
	}

	/**
	 * Reads the contents of the given resource and returns the resource contents in a String.
	 * @param resource
	 * @return
	 * @throws TeamRepositoryException
	 */
	public String convertStreamToString(IResource resource) throws TeamRepositoryException  {
		try {
			return convertStreamToString(resource.getContent(), resource.getCharacterEncoding());
		} catch (JfsException e) {
			throw new TeamRepositoryException(e);
		}
	}
	/**
	 * Converts from the inputStream and encoding given to a String returned.
	 * @param inputStream
	 * @param characterEncoding
	 * @return
	 * @throws TeamRepositoryException
	 */
	private String convertStreamToString(InputStream inputStream, String characterEncoding) throws TeamRepositoryException  {
		try {
			if (inputStream == null){
				return null;
			}

			// A null characterEncoding makes the InputStreamReader constructor throw
			// NullPointerException. Closing the reader in finally also closes the resource stream.
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, characterEncoding));
			try {
				String line = null;
				StringBuilder buffer = new StringBuilder();
				// Every line gets a '\n', so CR LF endings become LF and a trailing newline is
				// added even when the content had none. An empty stream gives "".
				while ((line= reader.readLine())!=null) {
					buffer.append(line).append('\n');
				}
				return buffer.toString();
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}
	
	public void bulkUpdate(List<IResource> resourcesToSave, List<IResource>resourcesToDelete) throws JfsException{
		storageService.bulkUpdate(resourcesToSave, resourcesToDelete);
	}
	/**
	 * Saves the given resource.
	 * @param resource
	 * @throws Exception
	 */
	public void save(IResource resource) throws Exception {
		storageService.save(resource);
	}
	
	/** Deletes an existing storage area
	 * @param namespace the name of the storage area to delete
	 * @return the deleted resource (a storage area)
	 * @throws Exception 
	 */
	public IResource deleteStorageArea(String namespace) throws Exception {
		// A null result skips the delete and is returned as null.
		IResource storageArea = storageService.fetch(null, namespace);
		// Check for the existence of storage area.
		if(storageArea != null) {
			storageArea.setRevisionId("\"\"\"\"lastest\"\"\"");
			storageService.delete(storageArea);
		}
		return storageArea;
	}

	
	/**
	 * Fetches the storage area with the given name.
	 * @param namespace the name of the storage area to fetch
	 * @return the storage area
	 * @throws Exception 
	 */
	public IStorageArea getStorageArea(String namespace) throws Exception {
		try {
			IStorageArea storageArea = null;
			IResource resource = storageService.fetch(null, namespace);
			// A resource at this name that is not an IStorageArea gives null, the same as a
			// missing or gone area. Other exceptions propagate.
			if (resource != null && resource instanceof IStorageArea){
				storageArea = (IStorageArea)resource;
			}
			return storageArea;
		} catch (StorageAreaNotFoundException e) {
			return null;
		} catch (StorageAreaGoneException e) {
			return null;
		} catch (ResourceNotFoundException e) {
			return null;
		} catch (ResourceGoneException e) {
			return null;
		}		
	}
}
