package com.ibm.team.repotools.commands.upgrade.steps.properties;

import com.ibm.team.repotools.commands.upgrade.UpgradeException;

/**
 * Thrown by upgrade steps when a property cannot be found.
 * 
 * Whether the upgrade terminates is controlled by <code>shouldTerminateUpgrade</code>.
 */
public class PropertyNotFoundException extends UpgradeException {

	/**
	 * Keep this fixed so that serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * {@link #PropertyNotFoundException(String, boolean)}
	 */
	public PropertyNotFoundException() {
		// Leaves the message and the termination flag to UpgradeException's no-argument
		// constructor.
		super();
	}
	
	/**
	 * @see {@link UpgradeException#UpgradeException(String, boolean)}
	 */
	public PropertyNotFoundException(String message, boolean shouldTerminateUpgrade) {
		super(message, shouldTerminateUpgrade);
	}
}
