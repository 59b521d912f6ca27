/*
 * Adds a rollup object to a managed monitor. The rollup is given at construction and exposed
 * through getRollup and getAdapter, while the rollup-enabled flag is read and written through the
 * inherited configuration rather than stored here.
 */
package com.ibm.team.server.monitoring.management;

import com.ibm.team.server.monitoring.rollup.IRollup;
import com.ibm.team.server.monitoring.rollup.Rollup;

public abstract class AbstractManagedMonitorWithRollup extends
		ManagedMonitor implements IManagedMonitorWithRollup {

	private IRollup rollup = null;

	public AbstractManagedMonitorWithRollup(String type, IRollup rollup,
			IManagedMonitorConfiguration config) {
		super(type, config);
		this.rollup = rollup;
	}

	protected IRollup getRollup() {
		return rollup;
	}

	public boolean isRollupEnabled() {
		return getConfig().isRollupEnabled();
	}

	public void setRollupEnabled(boolean enabled) {
		getConfig().setRollupEnabled(enabled);
	}

	/**
	 * Requests for Rollup and for IRollup both return the same stored rollup; any other type falls
	 * back to ManagedMonitor's lookup.
	 */
	@Override
	public Object getAdapter(Class adapter) {
		if (adapter.equals(Rollup.class)) {
			return getRollup();
		} else if (adapter.equals(IRollup.class)) {
			return getRollup();
		} else if (adapter.equals(IManagedMonitorWithRollup.class)) {
			return this;
		}
		return super.getAdapter(adapter);
	}

}
