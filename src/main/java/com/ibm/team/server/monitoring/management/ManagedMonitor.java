/*
 * Represents a named monitor whose enabled flag and threshold are delegated to an
 * IManagedMonitorConfiguration, while global monitoring state and problem dismissal go to the
 * SmarterServerJMX aspect. A monitor built without a configuration uses one static in-memory
 * fallback configuration.
 */
package com.ibm.team.server.monitoring.management;

import com.ibm.team.server.monitoring.jmx.SmarterServerJMX;
import com.ibm.team.server.monitoring.jmx.beans.MonitorMBean;

public class ManagedMonitor extends AbstractManagedItem implements IManagedMonitor, MonitorMBean {
	
	private final String type;
	private IManagedMonitorConfiguration config = null;
	
	/**
	 * Shared by every monitor built with the one-argument constructor, so setting the threshold or
	 * enabled flag on one such monitor changes it for all of them.
	 */
	private static final IManagedMonitorConfiguration NULL_CONFIG = new IManagedMonitorConfiguration() {
		
		private long threshold = 10000;
		private boolean enabled = false;
		private boolean rollupEnabled = false; 

		@Override
		public void setThreshold(long threshold) {
			this.threshold = threshold;
		}
		
		@Override
		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
		
		@Override
		public boolean isEnabled() {
			// Reports enabled when either the global all-monitors flag or this local flag is set.
			if (!SmarterServerJMX.aspectOf().getConfiguration().isAllMonitorsEnabled() && !enabled)
				return false;
			
			return true;
		}
		
		@Override
		public long getThreshold() {
			return threshold;
		}

		@Override
		public boolean isRollupEnabled() {
			return rollupEnabled;
		}
		
		@Override
		public void setRollupEnabled(boolean enabled) {
			this.rollupEnabled = enabled;
		}
		
	};

	public ManagedMonitor(String type, IManagedMonitorConfiguration config) {
		this.type = type;
		this.config = config;
	}
	
	public ManagedMonitor(String type) {
		this(type, NULL_CONFIG);
	}
	
	/**
	 * The global monitoring switch and the configuration must both be on; with global monitoring
	 * off this monitor is disabled whatever its own flag says.
	 */
	public boolean isEnabled() {
		if (SmarterServerJMX.aspectOf().isMonitoringEnabled() && config.isEnabled())
			return true;

		return false;
	}

	public void setEnabled(boolean enabled) {
		config.setEnabled(enabled);
	}
	
	public void setThreshold(long threshold) {
		config.setThreshold(threshold);
	}
	
	public long getThreshold() {
		return config.getThreshold();
	}

	public String getType() {
		return type;
	}
	
	/**
	 * Answers only IManagedMonitor, with itself, and null for anything else, which ends the
	 * adapter chain that subclasses call into.
	 */
	@Override
	public Object getAdapter(Class adapter) {
		if (adapter.equals(IManagedMonitor.class)) {
			return this;
		}
		return null;
	}

	@Override
	public void dismissAllProblems() {
		SmarterServerJMX.aspectOf().dismissAllProblemsForResourceType(getType());		
	}	
	
	protected IManagedMonitorConfiguration getConfig() {
		return this.config;
	}
	
}
