/*
 * Extends the simple configuration so the threshold and rollup flag are also backed by named
 * properties. They are read at construction, written back on each setter call, and refreshed when
 * a matching change event arrives.
 */
package com.ibm.team.server.monitoring.management;

import com.ibm.team.server.monitoring.config.IConfigChange;

public class TrackedResourceMonitorConfiguration extends
		SimpleMonitorConfiguration {

	private final String thresholdProperty;
	private final String rollupEnabledProperty;

	public TrackedResourceMonitorConfiguration(String enableProperty,
			String thresholdProperty, String rollupEnabledProperty) {
		super(enableProperty);
		this.thresholdProperty = thresholdProperty;
		this.rollupEnabledProperty = rollupEnabledProperty;
		// Passes DEFAULT_THRESHOLD as the fallback value for the threshold property.
		this.threshold = getConfiguration().getLongProperty(thresholdProperty, DEFAULT_THRESHOLD);
		this.rollupEnabled = getConfiguration().getBooleanProperty(rollupEnabledProperty);
	}

	@Override
	public void setThreshold(long threshold) {
		super.setThreshold(threshold);
		getConfiguration().setLongProperty(thresholdProperty, threshold);
	}

	@Override
	public void setRollupEnabled(boolean enabled) {
		super.setRollupEnabled(enabled);
		getConfiguration().setBooleanProperty(rollupEnabledProperty, enabled);
	}
	
	/**
	 * Threshold and rollup keys are handled here. Any other property falls through to the
	 * superclass, so the enable flags still update.
	 */
	@Override
	public void configurationChanged(IConfigChange change) {
		String propertyName = change.getPropertyName();
		if (propertyName.equals(thresholdProperty)) {
			this.threshold = change.getNewLongValue();
		}
		else if (propertyName.equals(rollupEnabledProperty)) {
			this.rollupEnabled = change.getNewBooleanValue();
		} else {
			super.configurationChanged(change);
		}
	}
}
