/*
 * Supplies Eclipse's early-startup hook; the workbench calls it, but it performs no work.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems;

import org.eclipse.ui.IStartup;

public class EarlyStartup implements IStartup {

	/**
	 * Empty body: startup is a no-op.
	 */
	@Override
	public void earlyStartup() {
	}

}
