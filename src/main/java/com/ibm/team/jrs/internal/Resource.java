package com.ibm.team.jrs.internal;

import com.ibm.team.jrs.IResource;
import com.ibm.team.jrs.IResourceHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.Auditable;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

/**
 * This is the base item for all objects stored in resource tree. This type
 * defines items that are common across all JRS stored objects.
 * 
 * @jsbindclass *
 * @generate
 */
public interface Resource extends Auditable, ResourceHandle, IResource {
	String getUri();
	void setUri(String value);
	void unsetUri();
	boolean isSetUri();

	/**
	 * An item containing the content for this resource.
	 * @ejb:persistent-field column-name="CONTENT"
	 * @ejb:interface get-method="getContent" 
	 * @ejb:home get-method="getContent" 
	 * field-type="com.ibm.team.repository.common.IContent"
	 */	
	IContent getContent();
	void setContent(IContent value);
	void unsetContent();
	boolean isSetContent();	

	/**
	 * Returns a handle to another resource rather than that resource's content.
	 */
	IResourceHandle getReferencedResource();
	void setReferencedResource(IResourceHandle value);
	void unsetReferencedResource();
	boolean isSetReferencedResource();
	
	String getContentType();
	void setContentType(String value);
	void unsetContentType();
	boolean isSetContentType();	
	
	/**
	 * This contains a list of Link objects that contain link names and
	 * URLs to other resources in the resource tree.
	 * @modeling aggregate shared
	 * @see JrsLink
	 * 
	 * @jsproperty serialize
	 * @jsproperty type="Link"
	 */
	List getLinks();
	/**
	 * No setter is declared. The raw list is expected to hold JrsLink objects, which the compiler
	 * does not check.
	 */
	void unsetLinks();	
	boolean isSetLinks();	

	/**
	 * Parent is held as a String, unlike referencedResource, which is a handle.
	 */
	String getParent();
	void setParent(String value);
	void unsetParent();
	boolean isSetParent();
	
	/**
	 * isArchived returns the flag, while isSetArchived only reports whether one was set, and the
	 * two are easy to confuse.
	 */
	boolean isArchived();
	void setArchived(boolean value);
	void unsetArchived();
	boolean isSetArchived();
	
	String getContextUri();
	void setContextUri(String value);
	void unsetContextUri();
	boolean isSetContextUri();
	
	IContributorHandle getCreator();
	void setCreator(IContributorHandle value);
	void unsetCreator();
	boolean isSetCreator();

	/**
	 * Created is a java.sql.Timestamp but expiresOn is a java.util.Date. Timestamp.equals never
	 * matches a plain Date, so compare the two through getTime().
	 */
	Timestamp getCreated();
	void setCreated(Timestamp value);
	void unsetCreated();
	boolean isSetCreated();
	 
	/**
	 * This contains a list of Ancestor objects that contain ancestor link names (e.g. changeRequest)
	 * and URLs to other resources that are ancestors to this one.
	 * @modeling aggregate shared
	 * @see Ancestor
	 * 
	 * @jsproperty serialize
	 */
	List getAncestors();
	/**
	 * No setter is declared. The raw list is expected to hold Ancestor objects, each owned by this
	 * resource.
	 */
	void unsetAncestors();
	boolean isSetAncestors();
	
	/**
	 * This is a URI link to the predecessor resource that this resource was merged from, if any
	 */
	String getMergePredecessorUri();
	void setMergePredecessorUri(String value);
	void unsetMergePredecessorUri();
	boolean isSetMergePredecessorUri();
	
	/**
	 * This is a URI link to the resource that this resource was copied from, if any
	 */
	String getCopiedFromUri();
	void setCopiedFromUri(String value);
	void unsetCopiedFromUri();
	boolean isSetCopiedFromUri();
	
	/**
	 * This is a representation defining the date and time on which this resource expires
	 */
	Date getExpiresOn();
	void setExpiresOn(Date value);
	void unsetExpiresOn();
	boolean isSetExpiresOn();
}
