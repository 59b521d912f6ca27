/*
 * Stand-in for javax.wvcm.Workspace of the versioning and configuration management API
 * (JSR 147), which no registry serves. Only the members the program calls.
 */
package javax.wvcm;

import javax.wvcm.PropertyNameList.PropertyName;

/** Workspace of a versioning provider. */
public interface Workspace extends ControllableFolder {

	PropertyName<Stream> STREAM = new PropertyName<Stream>("stream"); //$NON-NLS-1$
	PropertyName<ResourceList<Activity>> CURRENT_ACTIVITY_LIST = new PropertyName<ResourceList<Activity>>("current-activity-list"); //$NON-NLS-1$
	PropertyName<ResourceList<ControllableFolder>> BASELINE_CONTROLLED_FOLDER_LIST = new PropertyName<ResourceList<ControllableFolder>>("baseline-controlled-folder-list"); //$NON-NLS-1$
	PropertyName<ResourceList<Stream>> SOURCE_LIST = new PropertyName<ResourceList<Stream>>("source-list"); //$NON-NLS-1$
	PropertyName<Stream> TARGET = new PropertyName<Stream>("target"); //$NON-NLS-1$
	PropertyName<Stream> ISOLATED_TARGET = new PropertyName<Stream>("isolated-target"); //$NON-NLS-1$
	PropertyName<String> ITEM_TYPE = new PropertyName<String>("item-type"); //$NON-NLS-1$
	PropertyName<Folder> CONTROLLABLE_RESOURCE_HOME = new PropertyName<Folder>("controllable-resource-home"); //$NON-NLS-1$
	PropertyName<Folder> CONFIGURATION_ROOT_FOLDER_HOME = new PropertyName<Folder>("configuration-root-folder-home"); //$NON-NLS-1$

	/** The flags of a merge. */
	public enum MergeFlag {
		NO_AUTO_MERGE,
		NO_CHECKOUT,
		UPDATE_STREAM
	}

	ResourceList<ControllableFolder> getBaselineControlledFolderList() throws WvcmException;
}
