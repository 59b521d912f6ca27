/*
 * Stand-in for javax.wvcm.Folder of the versioning and configuration management API
 * (JSR 147), which no registry serves. Only the members the program calls.
 */
package javax.wvcm;

import javax.wvcm.PropertyNameList.PropertyName;

/** Folder of a versioning provider. */
public interface Folder extends Resource {

	PropertyName<ResourceList<Resource>> CHILD_LIST = new PropertyName<ResourceList<Resource>>("child-list"); //$NON-NLS-1$
	PropertyName<java.util.Map<String,Resource>> CHILD_MAP = new PropertyName<java.util.Map<String,Resource>>("child-map"); //$NON-NLS-1$

	java.util.Map<String, Resource> getChildMap() throws WvcmException;

	ResourceList<Resource> getChildList() throws WvcmException;
}
