/*
 * Stand-in for javax.wvcm.Configuration of the versioning and configuration management API
 * (JSR 147), which no registry serves. Only the members the program calls.
 */
package javax.wvcm;

import javax.wvcm.PropertyNameList.PropertyName;

/** Configuration of a versioning provider. */
public interface Configuration extends Resource {

	PropertyName<Workspace> WORKSPACE = new PropertyName<Workspace>("workspace"); //$NON-NLS-1$
	PropertyName<ControllableFolder> ROOT_FOLDER = new PropertyName<ControllableFolder>("root-folder"); //$NON-NLS-1$
	PropertyName<Baseline> CHECKED_IN = new PropertyName<Baseline>("checked-in"); //$NON-NLS-1$

	PropertyName<VersionHistory> VERSION_HISTORY = new PropertyName<VersionHistory>("version-history"); //$NON-NLS-1$

	Baseline getCheckedIn() throws WvcmException;

	VersionHistory getVersionHistory() throws WvcmException;

	Workspace getWorkspace() throws WvcmException;

	void doCheckout(ControllableResource.CheckoutFlag[] flags, Feedback feedback) throws WvcmException;
}
