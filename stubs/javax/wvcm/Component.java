/*
 * Stand-in for javax.wvcm.Component of the versioning and configuration management API
 * (JSR 147), which no registry serves. Only the members the program calls.
 */
package javax.wvcm;

import javax.wvcm.PropertyNameList.PropertyName;

/** Component of a versioning provider. */
public interface Component extends Resource {

	PropertyName<ControllableFolder> ROOT_FOLDER_PROPERTY = new PropertyName<ControllableFolder>("root-folder-property"); //$NON-NLS-1$
}
