/*
 * Stand-in for javax.wvcm.Task of the versioning and configuration management API
 * (JSR 147), which no registry serves. Only the members the program calls.
 */
package javax.wvcm;

import javax.wvcm.PropertyNameList.PropertyName;

/** Task of a versioning provider. */
public interface Task extends Resource {

	PropertyName<ResourceList<Activity>> ACTIVITY_LIST = new PropertyName<ResourceList<Activity>>("activity-list"); //$NON-NLS-1$
}
