/*
 * Checked failure raised by upgrade handlers, carrying a message, a cause or both; UpgradeTask
 * logs it and records it on the monitor.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade;

public class UpgradeException extends Exception {

	private static final long serialVersionUID = 1L;

	public UpgradeException() {
		super();
	}

	public UpgradeException(String message, Throwable cause) {
		super(message, cause);
	}

	public UpgradeException(String message) {
		super(message);
	}

	public UpgradeException(Throwable cause) {
		super(cause);
	}
}
