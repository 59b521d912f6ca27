/*
 * Stand-in for javax.wvcm.ControllableResource of the versioning and configuration management API
 * (JSR 147), which no registry serves. Only the members the program calls.
 */
package javax.wvcm;

import javax.wvcm.PropertyNameList.PropertyName;

/** ControllableResource of a versioning provider. */
public interface ControllableResource extends Resource {

	PropertyName<Boolean> IS_CHECKED_OUT = new PropertyName<Boolean>("is-checked-out"); //$NON-NLS-1$
	PropertyName<Boolean> IS_VERSION_CONTROLLED = new PropertyName<Boolean>("is-version-controlled"); //$NON-NLS-1$
	PropertyName<Version> CHECKED_IN = new PropertyName<Version>("checked-in"); //$NON-NLS-1$
	PropertyName<VersionHistory> VERSION_HISTORY = new PropertyName<VersionHistory>("version-history"); //$NON-NLS-1$
	PropertyName<Workspace> WORKSPACE = new PropertyName<Workspace>("workspace"); //$NON-NLS-1$
	PropertyName<Configuration> CONFIGURATION = new PropertyName<Configuration>("configuration"); //$NON-NLS-1$

	/** The flags of a checkin. */
	public enum CheckinFlag {
		CHECKIN_IDENTICAL
	}

	/** The flags of a checkout. */
	public enum CheckoutFlag {
	}

	Version getCheckedIn() throws WvcmException;

	Boolean getIsCheckedOut() throws WvcmException;

	VersionHistory getVersionHistory() throws WvcmException;

	Workspace getWorkspace() throws WvcmException;
}
