package com.ibm.team.server.monitoring.management;

import com.ibm.team.server.monitoring.ExecutionContext;
import com.ibm.team.server.monitoring.jmx.SmarterServerJMX;
import com.ibm.team.server.monitoring.resources.IActiveResource;
import com.ibm.team.server.monitoring.rollup.IRollup;
import com.ibm.team.server.monitoring.rollup.Rollup;

/**
 * Used for monitoring a resource, with a configurable threshold.
 * <p>
 * This class is generic on two type parameters, the type of rollup entity monitored and the type of
 * rollup that is contained by the monitor.
 */
public class ResourceManagedMonitor<K extends IActiveResource, T extends IRollup<K>> extends
        WrappedRollupMonitor<K, T> implements IResourceManagedMonitor {

    private static final long serialVersionUID = 1L;

    private IResourceManagedMonitorConfiguration config = null;

    /**
     * Create a resource monitor with the given rollup.
     * 
     * @param type The type of resource being monitored.
     * @param rollup The rollup object
     * @param config The configuration of this monitor
     */
    public ResourceManagedMonitor(String type, T rollup, IResourceManagedMonitorConfiguration config) {
        super(type, rollup);
        this.config = config;
    }

    /**
     * Construct a resource monitor with a rollup of the appropriate type.
     * 
     * @param type The type of resource being monitored
     * @param config The configuration of this monitor
     */
    public ResourceManagedMonitor(String type, IResourceManagedMonitorConfiguration config) {
        // The cast is unchecked because of erasure. If T is a type that a Rollup<K> does not
        // satisfy, the ClassCastException appears where the rollup is later read as T, not here.
        this(type, (T) new Rollup<K>(), config);
    }

    /**
     * @see com.ibm.team.server.monitoring.management.IResourceManagedMonitor#isEnabled()
     */
    public boolean isEnabled() {
        // Enabled only while monitoring is on globally. After that, either the configuration is
        // enabled or a user scenario is active. && binds tighter than ||, so hasAspect() is
        // checked before aspectOf() is called.
        if (SmarterServerJMX.aspectOf().isMonitoringEnabled()
            && (config.isEnabled() || ExecutionContext.hasAspect()
                && ExecutionContext.aspectOf().isUserScenarioActive())) {
            return true;
        }
        return false;
    }

    /**
     * @see com.ibm.team.server.monitoring.management.IResourceManagedMonitor#setEnabled(boolean)
     */
    public void setEnabled(boolean enabled) {
        // config must be non-null. Every configuration method here dereferences it without a
        // check.
        config.setEnabled(enabled);
    }

    /**
     * @see com.ibm.team.server.monitoring.management.IResourceManagedMonitor#setThreshold(long)
     */
    public void setThreshold(long threshold) {
        config.setThreshold(threshold);
    }
    
    /**
     * @see com.ibm.team.server.monitoring.management.IResourceManagedMonitor#getThreshold()
     */
    public long getThreshold() {
        return config.getThreshold();
    }

    /*
     * Adapts this monitor to the managed monitor, resource monitor and rollup interfaces.
     */
    public Object getAdapter(Class adapter) {
        // This monitor is returned for the managed monitor, resource monitor and rollup
        // interfaces. Any other class goes to the superclass, which returns null.
        if (adapter.equals(IManagedMonitor.class)) {
            return this;
        }
        if (adapter.equals(IResourceManagedMonitor.class)) {
            return this;
        }
        if (adapter.equals(IRollup.class)) {
            return this;
        }
        return super.getAdapter(adapter);
    }

    /**
     * Removes ALL current problems for the given resource type.
     */
    public void dismissAllProblems() {
        // Problems are matched by the type string, so any monitors that share a type name are
        // cleared together.
        SmarterServerJMX.aspectOf().dismissAllProblemsForResourceType(getType());
    }

    /**
     * @return the configuration associated with this
     */
    protected IResourceManagedMonitorConfiguration getConfig() {
        return config;
    }

    /**
     * @see com.ibm.team.server.monitoring.management.IResourceManagedMonitor#isRollupEnabled()
     */
    public boolean isRollupEnabled() {
        return config.isRollupEnabled();
    }

    /**
     * @see com.ibm.team.server.monitoring.management.IResourceManagedMonitor#setRollupEnabled(boolean)
     */
    public void setRollupEnabled(boolean enabled) {
        config.setRollupEnabled(enabled);
    }

    /**
     * @see com.ibm.team.server.monitoring.rollup.IRollup#getName()
     */
    public String getName() {
        return getType();
    }

}
