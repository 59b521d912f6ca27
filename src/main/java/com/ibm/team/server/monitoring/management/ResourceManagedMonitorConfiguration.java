package com.ibm.team.server.monitoring.management;

import com.ibm.team.server.monitoring.Activator;
import com.ibm.team.server.monitoring.config.ConfigurationEventDispatcher;
import com.ibm.team.server.monitoring.config.IConfigChange;
import com.ibm.team.server.monitoring.config.IConfigurationListener;
import com.ibm.team.server.monitoring.config.ISmarterServerConfiguration;
import com.ibm.team.server.monitoring.jmx.SmarterServerJMX;
import com.ibm.team.server.monitoring.nls.Messages;

import org.apache.commons.logging.Log;

/**
 * Configuration for a {@link ResourceManagedMonitor}.
 */
public class ResourceManagedMonitorConfiguration implements IResourceManagedMonitorConfiguration, IConfigurationListener {

    private static final Log LOGGER = Activator.getLog(ResourceManagedMonitorConfiguration.class);
    
    /**
     * The name of the property used to enable this resource monitor.
     */
    private final String enableProperty;

    /**
     * The name of the property used to identify the threshold at which problems are generated for
     * this resource monitor.
     */
    private final String thresholdProperty;

    /**
     * The name of the property determining whether rollup data is reported by this monitor.
     */
    private final String rollupEnabledProperty;

    /**
     * The default threshold for this monitor.
     */
    private static final long DEFAULT_THRESHOLD = 10000L;
    
    /**
     * Whether the resource for this managed monitor has been enabled.
     */
    private boolean enabled = false;

    /**
     * The threshold at which problems are generated for this monitor.
     */
    private long threshold = DEFAULT_THRESHOLD;

    /**
     * When set, this monitor is enabled regardless of its own 'enable' property.
     */
    private boolean allMonitorsEnabled = false;

    /**
     * Indicates if rollup data is reported by this monitor.
     */
    private boolean rollupEnabled = false;

    /** 
     * Indicates if prototype features are enabled; rollup reporting requires them.
     */
    private boolean prototypeEnabled = false;
    
    /**
     * Construct a ResourceManagedMonitorConfiguration that listens to the given properties.
     * @param enableProperty the property that identifies whether this monitor is enabled.
     * @param thresholdProperty the property that identifies the threshold for this monitor.
     * @param rollupEnabledProperty the property that identifies whether rollup data is reported.
     */
    public ResourceManagedMonitorConfiguration(String enableProperty,String thresholdProperty, String rollupEnabledProperty) {
        this.enableProperty = enableProperty;
        this.thresholdProperty = thresholdProperty;
        this.rollupEnabledProperty = rollupEnabledProperty;
        ISmarterServerConfiguration config = getConfiguration();
        
        enabled = config.getBooleanProperty(enableProperty);
        // The global all-monitors flag overrides this monitor's own enable property in isEnabled.
        allMonitorsEnabled = config.getBooleanProperty("com.ibm.team.server.monitoring.allMonitors.enabled"); //$NON-NLS-1$

        // The prototype flag is read only here. configurationChanged does not update it, so a
        // later change to it does not affect this instance.
        prototypeEnabled = config.getBooleanProperty("com.ibm.team.server.monitoring.prototype.enabled"); //$NON-NLS-1$
        if (prototypeEnabled && LOGGER.isWarnEnabled()) {
            LOGGER.warn(Messages.getString("ResourceManagedMonitorConfiguration.prototypeEnabled")); //$NON-NLS-1$
        }
        // This instance receives every configuration change and keeps only the ones whose property
        // name it recognises.
        ConfigurationEventDispatcher.INSTANCE.addConfigurationListener(this);
        // If the threshold property is not set, the threshold defaults to 10000.
        threshold = getConfiguration().getLongProperty(thresholdProperty, DEFAULT_THRESHOLD); 
        rollupEnabled = getConfiguration().getBooleanProperty(rollupEnabledProperty);
        // Rollup reporting requires prototype features. A stored rollup setting of true is ignored
        // in memory but left unchanged in the configuration.
        if (rollupEnabled && !prototypeEnabled) {
            if (LOGGER.isWarnEnabled()) {
                LOGGER.warn(Messages.getString("GeneralMonitorConfiguration.rollupEnabledPrototypeDisabled")); //$NON-NLS-1$
            }
            rollupEnabled = false;
        }
    }
    
    /**
     * @see com.ibm.team.server.monitoring.management.IResourceManagedMonitorConfiguration#setThreshold(long)
     */
    public void setThreshold(long threshold) {
        // The field is set first and then the value is stored. If storing it fires
        // configurationChanged, the same value is simply written again.
        this.threshold = threshold;
        getConfiguration().setLongProperty(thresholdProperty, threshold);
    }



    /**
     * @see com.ibm.team.server.monitoring.management.IResourceManagedMonitorConfiguration#setRollupEnabled(boolean)
     */
    public void setRollupEnabled(boolean enabled) {
        // The request is refused with only a warning. Neither the field nor the stored property
        // changes.
        if (enabled && !prototypeEnabled) {
            if (LOGGER.isWarnEnabled()) {
                LOGGER.warn(Messages.getString("GeneralMonitorConfiguration.rollupEnabledPrototypeDisabled")); //$NON-NLS-1$
            }
            return;
        }
        rollupEnabled = enabled;
        getConfiguration().setBooleanProperty(rollupEnabledProperty, enabled);
    }
    /**
     * @see com.ibm.team.server.monitoring.management.IResourceManagedMonitorConfiguration#setEnabled(boolean)
     */
    public void setEnabled(boolean newValue) {
        enabled = newValue;
        getConfiguration().setBooleanProperty(enableProperty, enabled);
    }

    /**
     * @see com.ibm.team.server.monitoring.config.IConfigurationListener#configurationChanged(com.ibm.team.server.monitoring.config.IConfigChange)
     */
    public void configurationChanged(IConfigChange change) {
        String propertyName = change.getPropertyName();
        // Matching is by exact property name. Changes to any other property are ignored.
        if (propertyName.equals(enableProperty)) {
            enabled = change.getNewBooleanValue();
        } else if (propertyName.equals("com.ibm.team.server.monitoring.allMonitors.enabled")) { //$NON-NLS-1$
            allMonitorsEnabled = change.getNewBooleanValue();
        } else if (propertyName.equals(thresholdProperty)) {
            threshold = change.getNewLongValue();
        } else if (propertyName.equals(rollupEnabledProperty)) {
            // When the change is refused, rollupEnabled keeps its previous value and is not forced
            // to false.
            if (change.getNewBooleanValue() && !prototypeEnabled) {
                if (LOGGER.isWarnEnabled()) {
                    LOGGER.warn(Messages.getString("GeneralMonitorConfiguration.rollupEnabledPrototypeDisabled")); //$NON-NLS-1$
                }
            } else {
                rollupEnabled = change.getNewBooleanValue();
            }
        }
    }


    /**
     * @return the configuration subsystem
     */
    protected ISmarterServerConfiguration getConfiguration() {
        return SmarterServerJMX.aspectOf().getConfiguration();
    }

    /**
     * @see com.ibm.team.server.monitoring.management.IResourceManagedMonitorConfiguration#isEnabled()
     */
    public boolean isEnabled() {
        // True if either the monitor's own flag or the all-monitors flag is set.
        if (!allMonitorsEnabled && !enabled)
            return false;
        return true;
    }

    /**
     * @see com.ibm.team.server.monitoring.management.IResourceManagedMonitorConfiguration#getThreshold()
     */
    public long getThreshold() {
        return threshold;
    }

    /**
     * @see com.ibm.team.server.monitoring.management.IResourceManagedMonitorConfiguration#isRollupEnabled()
     */
    public boolean isRollupEnabled() {
        return rollupEnabled;
    }

}
