/*
 * Holds one monitor's enabled flag, threshold and rollup flag. It seeds the two enable flags from
 * the server configuration and keeps them current by listening for configuration changes. Only the
 * enabled flag is written back to the configuration. Here the threshold and rollup flag live only
 * in memory, and subclasses persist them.
 */
package com.ibm.team.server.monitoring.management;

import com.ibm.team.server.monitoring.config.ConfigurationEventDispatcher;
import com.ibm.team.server.monitoring.config.IConfigChange;
import com.ibm.team.server.monitoring.config.IConfigurationListener;
import com.ibm.team.server.monitoring.config.ISmarterServerConfiguration;
import com.ibm.team.server.monitoring.jmx.SmarterServerJMX;

public class SimpleMonitorConfiguration implements IManagedMonitorConfiguration, IConfigurationListener {

	protected static final long DEFAULT_THRESHOLD = 10000;
	private final String enableProperty;
	private boolean enabled = false;
	protected long threshold = 10000;
	private boolean allMonitorsEnabled = false;
	protected boolean rollupEnabled = false;
	
	/**
	 * Registers with the shared dispatcher during construction, so change events can arrive from
	 * then on, even before a subclass constructor has finished.
	 */
	public SimpleMonitorConfiguration(String enableProperty) {
		this.enableProperty = enableProperty;
		ISmarterServerConfiguration config = getConfiguration();
		this.enabled = config.getBooleanProperty(enableProperty);
		this.allMonitorsEnabled  = config.getBooleanProperty("com.ibm.team.server.monitoring.allMonitors.enabled");
		
		ConfigurationEventDispatcher.INSTANCE.addConfigurationListener(this);
	}

	/**
	 * Enabled when either this monitor's property or the all-monitors property is true. For
	 * example, enabled=false with allMonitors=true still reports true.
	 */
	public boolean isEnabled() {
		if (!allMonitorsEnabled && !enabled)
			return false;
		
		return true;
	}

	public void setEnabled(boolean newValue) {
		this.enabled = newValue;
		getConfiguration().setBooleanProperty(enableProperty, newValue);		
	}

	protected ISmarterServerConfiguration getConfiguration() {
		return SmarterServerJMX.aspectOf().getConfiguration();
	}

	/**
	 * Any property other than the two enable keys is ignored.
	 */
	public void configurationChanged(IConfigChange change) {
		String propertyName = change.getPropertyName();
		if(propertyName.equals(enableProperty)) {
			this.enabled = change.getNewBooleanValue();
		} else if(propertyName.equals("com.ibm.team.server.monitoring.allMonitors.enabled")) {
			this.allMonitorsEnabled  = change.getNewBooleanValue();
		}
	}

	public long getThreshold() {
		return threshold;
	}

	public void setThreshold(long threshold) {
		this.threshold = threshold;		
	}

	public boolean isRollupEnabled() {
		return rollupEnabled;
	}

	public void setRollupEnabled(boolean enabled) {
		this.rollupEnabled = enabled;
	}
}
