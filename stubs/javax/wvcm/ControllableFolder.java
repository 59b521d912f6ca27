/*
 * Stand-in for javax.wvcm.ControllableFolder of the versioning and configuration management API
 * (JSR 147), which no registry serves. Only the members the program calls.
 */
package javax.wvcm;

import javax.wvcm.PropertyNameList.PropertyName;

/** ControllableFolder of a versioning provider. */
public interface ControllableFolder extends Folder, ControllableResource {

	PropertyName<Configuration> ROOT_FOLDER_OF = new PropertyName<Configuration>("root-folder-of"); //$NON-NLS-1$

	Configuration getConfiguration() throws WvcmException;
}
