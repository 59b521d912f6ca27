/*
 * Declares an upgrade step that reports its work units and runs the upgrade from given properties,
 * an accessor and a monitor, failing with UpgradeException.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade;

import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;

import java.util.Properties;

public interface IUpgradeHandler {

	/**
	 * UpgradeTask sums these into the monitor total.
	 */
	public int getTotalWorkUnits();
	
	public void doUpgrade(final Properties upgradeProperties, final IUpgradeAccessor provider, final IMonitor monitor)
		throws UpgradeException;
}
