package com.ibm.team.server.monitoring.jmx;

/**
 * Standard MBean interface for SmarterServerMonitor, named by the JMX Class+MBean convention.
 */
public interface SmarterServerMonitorMBean {

  /**
   * Resets the problems count.
   */
  void dismissAllProblems();

  /**
   * Resets the sessions tracking.
   */
  void dismissAllTrackedSessions();

  /**
   * @return teams server version
   */
  String getServerVersion();

}
