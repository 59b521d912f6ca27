package com.ibm.team.jis.lqe.maintenance.upgrade;

import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;

import java.util.Properties;

/**
 * One step of an upgrade of the stored data to a new version. It reports its progress, in the
 * number of work units it gives, to a monitor.
 */
public interface IUpgradeHandler {

	/**
	 * @return the number of work units the upgrade reports as worked when done
	 */
	public int getTotalWorkUnits();

	public void doUpgrade(final Properties upgradeProperties, final IUpgradeAccessor provider, final IMonitor monitor)
		throws UpgradeException;
}
