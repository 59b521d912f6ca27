// Stand-in for the installer host program's agent API com.ibm.cic (no registry serves it).
package com.ibm.cic.common.core.model;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;

/**
 * Checks the user data ("user.*" keys) that a panel or a silent-install response file gives,
 * before the agent runs the jobs.
 */
public abstract class UserDataValidator {

	/**
	 * True when the check does not apply in that environment.
	 */
	public abstract boolean shouldSkipValidation(Map environment);

	/**
	 * Checks the values, keyed by user-data key; an error status names what is wrong.
	 */
	public abstract IStatus validateUserData(Map parameters);
}
