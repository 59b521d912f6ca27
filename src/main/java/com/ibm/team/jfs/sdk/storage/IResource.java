package com.ibm.team.jfs.sdk.storage;

import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.repository.common.IContributorHandle;

import java.io.InputStream;
import java.util.Date;

/**
 * A stored item with its content and metadata. Setters only change this object; it is written back
 * through the storage service. getContent returns null when the item was fetched without content,
 * which is the case unless the options asked for it (see StorageOptions.fetchWithContent).
 * getRevisionId is null until the item has been retrieved or restored. When it equals
 * LATEST_REVISION, the id names the last saved revision rather than a stored revision. The quote
 * characters in that constant keep it from matching a real hash id. Compare it with equals, not
 * ==, because ids may arrive as new strings. getContentLength and getContentType are separate
 * properties, and nothing here ties them to the stream. Keep them consistent when content changes.
 * getContextUri, getCharacterEncoding and getRevisionId may all be null.
 */
public interface IResource {


	//Special revision name referring to the last saved revision
	static final String LATEST_REVISION= "\"\"\"\"lastest\"\"\""; //cannot be a valid revision number (hash value)
	
	/**
	 * Returns the uri of the storage area that contains this resource.
	 * 
	 * @return Return the uri of the storage area that contains this resource.
	 */
	String getStorageAreaName();
	
	/**
	 * @return True if this resource has a predecessor.
	 */
	boolean hasPredecessor();
	
	/**
	 * Returns the predecessor of that resource.
	 * 
	 * @return Returns the predecessor of that resource.
	 */
	IResource getPredecessor();
	
	/**
	 * Returns the uri of that resource.
	 * 
	 * @return Returns the uri of that resource.
	 */
	String getUri();
	
	/**
	 * Returns the last segment of the uri that identify the resource
	 * within the storage area.
	 * 
	 * @return Returns the name of that resource.
	 */
	String getName();

	/**
	 * The name of the revision retrieved/saved for the resource.
	 * The value <code>LATEST_REVISION</code> is a special revision name
	 * that refers to the last saved revision of the resource.
	 * 
	 * @return The identified of the resource revision retrieved.
	 * May be null if the resource has never been retrieved (or restored).
	 * @see #LATEST_REVISION
	 */
	String getRevisionId();
	
	/**
	 * Sets the revision identifier.
	 * 
	 * @param revisionId The identifier of the revision to retrieve.
	 */
	void setRevisionId(String revisionId);
	 
	/**
	 * @return True if this resource has been modified by a client.
	 */
	boolean hasBeenModified();
	
	/**
	 * @return The uri of the context resource, might be set to null.
	 */
	String getContextUri();

	/**
	 * Sets the contextUri property
	 * @param uri
	 */
	void setContextUri(String uri);
	
	/**
	 * Returns the content of that resource.
	 *  
	 * May return null if the resource was retrieved
	 * without the content. (ie: storage server only returned the properties of the resource)
	 * 
	 * @return Returns the content of that resource.
	 * Might return null.
	 * @throws JfsException 
	 */
	InputStream getContent() throws JfsException;
	
	/**
	 * Sets the content of the resource.
	 * @param content The new content.
	 */
	void setContent(InputStream content); 
	
	/**
	 * Returns the size of the content
	 * @return The size of the content
	 */
	long getContentLength();

	/**
	 * Sets the content length of the resource.
	 * 
	 * @param length  The new content length.
	 */
	void setContentLength(long length); 
	
	/**
	 * The content type set a key that identifies the content (eg. text/plain)
	 * @return The content type.
	 */
	String getContentType();

	/**
	 * setContentType sets the content type of the resource.
	 * 
	 * @param contentType The new content type
	 */
	void setContentType(String contentType);
	
	/**
	 * The charset attribute set a key that identifies a character set (eg.
	 * UTF-8 or ISO-8859-1)
	 * 
	 * @return The char encoding, may return null.
	 */
	String getCharacterEncoding();

	/**
	 * setCharacterEncoding defines the encoding of the resource.
	 * 
	 * @param charsetValue The character set value used to transmit the resource (eg.UTF-8).
	 */
	void setCharacterEncoding(String charsetValue);

	/**
	 * @return The change identifier used when record this resource.
	 */
	String getChange();

	/**
	 * Sets the change identifier used to group multiple modified resources under
	 * a single change.
	 * 
	 * @param change the documentId of a given change.
	 */
	void setChange(String change);

	/**
	 * Returns the date when this resource was
	 *  created.
	 * @return Returns the date when this resource was
	 *  created.
	 */
	Date getCreated();
	
	/**
	 * Set the date when this resource was 
	 * created.
	 * 
	 * @param created The creation date.
	 */
	void setCreated(Date created);

	/**
	 * Returns the creator of this resource.
	 * @return The creator of this resource.
	 */
	IContributorHandle getCreator();

	/**
	 * Changes the creator of this resource.
	 * @param creator The new creator.
	 */
	void setCreator(IContributorHandle creator);
	
	/**
	 * Returns the date when this resource was
	 *  last modified.
	 * @return Returns the date when this resource was
	 *  last modified.
	 */
	Date getModified();

	/**
	 * Set the date when this resource was 
	 * last modified.
	 * 
	 * @param modified The modification date.
	 */
	void setModified(Date modified);
	
	
	/**
	 * @return The contributor who last modified this resource.
	 */
	IContributorHandle getModifiedBy();

	/**
	 * Record the contributor who last modified this resource.
	 * @param modifiedBy The contributor who last updated this resource.
	 */
	void setModifiedBy(IContributorHandle modifiedBy);
	
	
	/**
	 * @return True if this resource was marked as deleted.
	 */
	boolean isDeleted();
}
