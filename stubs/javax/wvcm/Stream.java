/*
 * Stand-in for javax.wvcm.Stream of the versioning and configuration management API
 * (JSR 147), which no registry serves. Only the members the program calls.
 */
package javax.wvcm;

import javax.wvcm.PropertyNameList.PropertyName;

/** Stream of a versioning provider. */
public interface Stream extends Resource {

	PropertyName<Workspace> WORKSPACE = new PropertyName<Workspace>("workspace"); //$NON-NLS-1$
	PropertyName<ResourceList<Version>> VERSION_LIST = new PropertyName<ResourceList<Version>>("version-list"); //$NON-NLS-1$
	PropertyName<ResourceList<Version>> LATEST_VERSION_LIST = new PropertyName<ResourceList<Version>>("latest-version-list"); //$NON-NLS-1$
}
