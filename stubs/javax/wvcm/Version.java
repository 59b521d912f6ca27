/*
 * Stand-in for javax.wvcm.Version of the versioning and configuration management API
 * (JSR 147), which no registry serves. Only the members the program calls.
 */
package javax.wvcm;

import javax.wvcm.PropertyNameList.PropertyName;

/** Version of a versioning provider. */
public interface Version extends Resource {

	PropertyName<String> VERSION_NAME = new PropertyName<String>("version-name"); //$NON-NLS-1$
	PropertyName<VersionHistory> VERSION_HISTORY = new PropertyName<VersionHistory>("version-history"); //$NON-NLS-1$
	PropertyName<ResourceList<Version>> PREDECESSOR_LIST = new PropertyName<ResourceList<Version>>("predecessor-list"); //$NON-NLS-1$
	PropertyName<Activity> ACTIVITY = new PropertyName<Activity>("activity"); //$NON-NLS-1$
	PropertyName<ResourceList<Baseline>> IN_BASELINE_LIST = new PropertyName<ResourceList<Baseline>>("in-baseline-list"); //$NON-NLS-1$

	String getVersionName() throws WvcmException;

	VersionHistory getVersionHistory() throws WvcmException;

	ResourceList<Version> getPredecessorList() throws WvcmException;

	ResourceList<Workspace> getInWorkspaceList() throws WvcmException;

	ResourceList<Baseline> getInBaselineList() throws WvcmException;
}
