package com.ibm.team.jfs.resource;

import com.ibm.team.jfs.resource.internal.ResourcePackage;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemType;

import java.sql.Timestamp;

/**
 * Base resource item. Application storage areas extend it, and index entries point back to it
 * through a resource handle.
 */
public abstract interface IResource extends IResourceHandle, IAuditable {
	/**
	 * Resolved once at class load from the model's Resource class name.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(
			ResourcePackage.eINSTANCE.getResource().getName(), "com.ibm.team.jfs.resource");

	public abstract String getUri();

	public abstract void setUri(String uri);

	public abstract void setContent(IContent content);

	public abstract IContent getContent();

	public abstract String getContentType();

	public abstract void setContentType(String contentType);

	public abstract boolean isArchived();

	public abstract void setArchived(boolean archived);

	public abstract String getContextUri();

	public abstract void setContextUri(String contextUri);

	/**
	 * Merge and copy origins are read-only here; this interface declares no setters for them.
	 */
	public abstract String getMergePredecessorUri();

	public abstract String getCopiedFromUri();

	public abstract Timestamp getModified();

	/**
	 * Returns a resource handle because storage areas are themselves resources.
	 */
	public abstract IResourceHandle getStorageArea();

	/**
	 * This flag indicates if the StorageArea for this Resource is an ApplicationStorageArea.
	 * 
	 * @return true iff this Resource is in an IApplicationStorageArea
	 */
	public abstract boolean isApplicationStorageArea();

	/**
	 * Gets a SCM content identifier to track this resource's content.
	 * 
	 * @return a change-id that identifies the content in SCM
	 */
	public abstract String getChangeId();

	/**
	 * Sets a SCM content identifier to track this resource's content. This is only useful if storing SCM version
	 * identifiers (read-only as well). It will not create or check-in versions if the string is not a valid version
	 * identifier.
	 * 
	 * @param changeId
	 *            the content change identifier (version identifier)
	 */
	public abstract void setChangeId(String changeId);

}
