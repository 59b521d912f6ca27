/*
 * Exposes scenario monitoring over JMX and keeps its threshold and rollup switch in step with the
 * shared configuration obtained from SmarterServerJMX. Settings are read once in the constructor,
 * written back by the setters, and refreshed when configurationChanged is called. Enabling the
 * rollup is accepted only while the prototype flag read at construction is true; otherwise a
 * warning is logged and the rollup is not switched on. The monitor always reports itself enabled
 * and ignores requests to disable it.
 */
package com.ibm.team.server.monitoring.management.scenario;

import com.ibm.team.server.monitoring.Activator;
import com.ibm.team.server.monitoring.config.IConfigChange;
import com.ibm.team.server.monitoring.config.IConfigurationListener;
import com.ibm.team.server.monitoring.config.ISmarterServerConfiguration;
import com.ibm.team.server.monitoring.jmx.SmarterServerJMX;
import com.ibm.team.server.monitoring.management.WrappedRollupMonitor;
import com.ibm.team.server.monitoring.nls.Messages;
import com.ibm.team.server.monitoring.resources.IUserScenario;
import com.ibm.team.server.monitoring.resources.impl.UserScenarioRollup;

import org.apache.commons.logging.Log;

/**
 * MBean implementation for scenario monitoring.
 * 
 *
 */
public class ScenarioManagedMonitor extends WrappedRollupMonitor<IUserScenario, UserScenarioRollup> implements IScenarioManagedMonitor, IConfigurationListener {
	private static final Log LOGGER = Activator.getLog(ScenarioManagedMonitor.class);
	private static final long DEFAULT_THRESHOLD = 10000l;
	private long threshold = DEFAULT_THRESHOLD;
	private boolean rollupEnabled = false;
	private boolean prototypeEnabled = false;
	
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 */
	public ScenarioManagedMonitor() {
		super("Scenario");
		// DEFAULT_THRESHOLD (10000 ms) is supplied as the second argument, and the result replaces
		// the field's initial value.
		threshold = getConfig().getLongProperty("com.ibm.team.server.monitoring.scenarioMonitor.threshold", DEFAULT_THRESHOLD);
		rollupEnabled = getConfig().getBooleanProperty("com.ibm.team.server.monitoring.scenarioMonitor.rollup.enabled");
		// The prototype flag is read only here; configurationChanged does not track it, so later
		// changes to that property are not seen.
		prototypeEnabled = getConfig().getBooleanProperty("com.ibm.team.server.monitoring.prototype.enabled");
		// Example: rollup property true and prototype false logs a warning and forces the field to
		// false, while the stored property itself stays true.
		if (rollupEnabled && !prototypeEnabled) {
			if (LOGGER.isWarnEnabled()) {
				LOGGER.warn(Messages.getString("GeneralMonitorConfiguration.rollupEnabledPrototypeDisabled")); //$NON-NLS-1$
			}
			rollupEnabled = false;
		}
	}
	
	/** {@inheritDoc} */
	public long getThreshold() {
		return threshold;
	}

	/** {@inheritDoc} */
	public void setThreshold(long value) {
		// No range check is applied, so zero or negative values are kept and persisted as given.
		this.threshold = value;
		getConfig().setLongProperty("com.ibm.team.server.monitoring.scenarioMonitor.threshold", value);
	}
	
	private ISmarterServerConfiguration getConfig() {
		return SmarterServerJMX.aspectOf().getConfiguration();
	}

	/** {@inheritDoc} */
	public boolean isRollupEnabled() {
		return rollupEnabled;
	}
	
	/** {@inheritDoc} */
	public void setRollupEnabled(boolean enable) {
		// Disabling always succeeds; enabling needs prototypeEnabled. With enable true and
		// prototype false, only a warning is logged and neither the field nor the stored property
		// changes.
		if (enable && !prototypeEnabled) {
			if (LOGGER.isWarnEnabled()) {
				LOGGER.warn(Messages.getString("GeneralMonitorConfiguration.rollupEnabledPrototypeDisabled")); //$NON-NLS-1$
			}
		} else {
			rollupEnabled = enable;
			getConfig().setBooleanProperty("com.ibm.team.server.monitoring.scenarioMonitor.rollup.enabled", enable);
		}
	}
	
	/** {@inheritDoc} */
	public void configurationChanged(IConfigChange change) {
		String propName = change.getPropertyName();
		// Only the two scenario keys are handled and other property names are ignored; the rollup
		// branch applies the same prototype rule as setRollupEnabled but writes nothing back.
		if (propName.equals("com.ibm.team.server.monitoring.scenarioMonitor.rollup.enabled")) {
			if (change.getNewBooleanValue() && !prototypeEnabled) {
				if (LOGGER.isWarnEnabled()) {
					LOGGER.warn(Messages.getString("GeneralMonitorConfiguration.rollupEnabledPrototypeDisabled")); //$NON-NLS-1$
				}
			} else {
				rollupEnabled = change.getNewBooleanValue();
			}
		} else if (propName.equals("com.ibm.team.server.monitoring.scenarioMonitor.threshold")) {
			threshold = change.getNewLongValue();
		}
	}

	@Override
	public boolean isEnabled() {
		// Fixed at true because this monitor has no on/off switch, which matches setEnabled
		// ignoring its argument.
		return true;
	}

	@Override
	public void setEnabled(boolean enable) {
		// can't disable scenario 
	}

	@Override
	public void dismissAllProblems() {
	}

}
