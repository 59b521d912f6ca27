/*
 * Stand-in for javax.wvcm.VersionHistory of the versioning and configuration management API
 * (JSR 147), which no registry serves. Only the members the program calls.
 */
package javax.wvcm;

import javax.wvcm.PropertyNameList.PropertyName;

/** VersionHistory of a versioning provider. */
public interface VersionHistory extends Folder {

	PropertyName<Version> ROOT_VERSION = new PropertyName<Version>("root-version"); //$NON-NLS-1$
	PropertyName<ResourceList<Version>> VERSION_LIST = new PropertyName<ResourceList<Version>>("version-list"); //$NON-NLS-1$
}
