/*
 * Stand-in for javax.wvcm.Activity of the versioning and configuration management API
 * (JSR 147), which no registry serves. Only the members the program calls.
 */
package javax.wvcm;

import javax.wvcm.PropertyNameList.PropertyName;

/** Activity of a versioning provider. */
public interface Activity extends Resource {

	PropertyName<ResourceList<Task>> TASK_LIST = new PropertyName<ResourceList<Task>>("task-list"); //$NON-NLS-1$
	PropertyName<Workspace> ORIGIN_WORKSPACE = new PropertyName<Workspace>("origin-workspace"); //$NON-NLS-1$
	PropertyName<Boolean> IS_COMPLETE = new PropertyName<Boolean>("is-complete"); //$NON-NLS-1$
}
