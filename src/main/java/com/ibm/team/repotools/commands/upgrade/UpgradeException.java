/*
 * Checked exception for upgrade failures; it asks the upgrade to terminate unless built with the
 * message-and-flag constructor and false, letting executePlan log it and continue with the next
 * step.
 */
package com.ibm.team.repotools.commands.upgrade;

public class UpgradeException extends Exception {
	
	private boolean terminateUpgrade = true;
	
	private static final long serialVersionUID = 1L;

	public UpgradeException() {
		super();
	}

	public UpgradeException(String message, Throwable cause) {
		super(message, cause);
	}

	public UpgradeException(String message, boolean shouldTerminateUpgrade) {
		super(message);
		this.terminateUpgrade = shouldTerminateUpgrade;
	}

	public UpgradeException(String message) {
		super(message);
	}

	public UpgradeException(Throwable cause) {
		super(cause);
	}
	
	public boolean shouldTerminateUpgrade() {
		return terminateUpgrade;
	}

}
