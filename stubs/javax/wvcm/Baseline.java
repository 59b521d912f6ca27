/*
 * Stand-in for javax.wvcm.Baseline of the versioning and configuration management API
 * (JSR 147), which no registry serves. Only the members the program calls.
 */
package javax.wvcm;

import javax.wvcm.PropertyNameList.PropertyName;

/** Baseline of a versioning provider. */
public interface Baseline extends Resource {

	PropertyName<ResourceList<Version>> VERSION_LIST = new PropertyName<ResourceList<Version>>("version-list"); //$NON-NLS-1$
	PropertyName<ResourceList<Baseline>> SUB_BASELINE_LIST = new PropertyName<ResourceList<Baseline>>("sub-baseline-list"); //$NON-NLS-1$
	PropertyName<Activity> ACTIVITY = new PropertyName<Activity>("activity"); //$NON-NLS-1$

	PropertyName<VersionHistory> VERSION_HISTORY = new PropertyName<VersionHistory>("version-history"); //$NON-NLS-1$
}
