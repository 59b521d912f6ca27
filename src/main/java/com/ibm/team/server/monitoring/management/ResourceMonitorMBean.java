package com.ibm.team.server.monitoring.management;

import com.ibm.team.server.monitoring.jmx.beans.RollupMBean;

/**
 * Under standard MBean introspection these methods appear as the Enabled, Threshold and
 * RollupEnabled attributes, and dismissAllProblems as an operation.
 */
public interface ResourceMonitorMBean extends RollupMBean {
    
    /*
     * Whether this monitor is enabled.
     */
    public boolean isEnabled();

    /*
     * Enables or disables this monitor.
     */
    public void setEnabled(boolean enable);


    /**
     * @return the threshold
     */
    public abstract long getThreshold();

    /**
     * @param newValue
     *            the threshold to set
     */
    public abstract void setThreshold(long newValue);
    
    /**
     * Removes ALL current problems for the given resource type.
     */
    public abstract void dismissAllProblems();
    
    /**
     * @return whether rollup statistics are reported
     */
    public boolean isRollupEnabled();
    
    /**
     * @param enabled whether rollup statistics are reported
     */
    public void setRollupEnabled(boolean enabled);
}
