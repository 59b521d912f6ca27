/*
 * One upgrade step that reports how many monitor work units it uses, then performs its work.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade;

import java.util.Properties;

public interface IUpgradeHandler {

	public int getTotalWorkUnits();
	
	public void doUpgrade(final Properties upgradeProperties, final IUpgradeAccessor provider, final IUpgradeMonitor monitor)
		throws UpgradeException;
}
