package com.ibm.team.server.monitoring.management;

import com.ibm.team.server.monitoring.jmx.beans.RollupMBean;

/**
 * JMX representation of a scenario monitor
 */
public interface IScenarioMonitorMBean extends RollupMBean {

    /**
     * Unlike the configuration's long threshold, this one is boxed.
     */
    public Long getThreshold();

}
