/*
 * Declares the core audited resource: a URI, a content body with its content type, a handle to a
 * referenced resource, an archived flag, and read-only parent, context URI, merge predecessor URI
 * and copied-from URI strings. Its item type is looked up from the registry when the interface is
 * first initialized.
 */
package com.ibm.team.jrs;

import com.ibm.team.jrs.internal.JrsPackage;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemType;

public interface IResource extends IResourceHandle, IAuditable {

	/* The IItemType object associated with this item. */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(JrsPackage.eINSTANCE.getResource().getName(), "com.ibm.team.jrs");

	public abstract String getUri();

	public abstract void setUri(String uri);

	public abstract IContent getContent();

	public abstract void setContent(IContent content);

	public abstract void setReferencedResource(IResourceHandle referenced_resource);

	public abstract IResourceHandle getReferencedResource();

	public abstract String getParent();

	public abstract boolean isArchived();

	public abstract void setArchived(boolean archived);

	public abstract String getContextUri();

	public abstract String getContentType();

	public abstract void setContentType(String aNewContentType);

	public abstract String getMergePredecessorUri();

	public abstract String getCopiedFromUri();

}
