package com.ibm.team.server.monitoring.jmx;

import com.ibm.team.repository.common.internal.util.ComponentConfigurationRegistry;
import com.ibm.team.server.monitoring.management.AbstractManagedItem;

import java.util.Map;

import javax.management.Notification;

/**
 * MBean for monitoring. The problem and session resets are delegated to the
 * SmarterServerJMX.aspectOf() instance.
 */
public class SmarterServerMonitor extends AbstractManagedItem implements SmarterServerMonitorMBean {
  private static final long serialVersionUID = 1L;
  
  /**
   * Key whose entry in the client compatibility map supplies the reported server version.
   */
  protected static final String FOUNDATION_COMPONENT_TAG = "com.ibm.team.jazz.foundation"; //$NON-NLS-1$

  public final static String TYPE = "Monitoring";

  public SmarterServerMonitor() {
  }

  /**
   * Intended for JMX only, do not use. Issue a command to reset all current problem counters.
   */
  @Override
  public void dismissAllProblems()
  {
    SmarterServerJMX.aspectOf().dismissAllProblems();
  }

  @Override
  public String getType()
  {
    return TYPE;
  }

  /**
   * Intended for JMX only, do not use. Issue a command to reset all current sessions being tracked.
   */
  @Override
  public void dismissAllTrackedSessions()
  {
    SmarterServerJMX.aspectOf().dismissAllSessions();
  }

  /**
   * @return teams server version
   */
  @Override
  public String getServerVersion()
  {
    @SuppressWarnings("restriction")
    ComponentConfigurationRegistry ccRegistry = ComponentConfigurationRegistry.INSTANCE;
    Map<String, String> compatibilityMap = ccRegistry.getClientCompatibilityMap();
    String version = compatibilityMap.get(FOUNDATION_COMPONENT_TAG);
    // A missing foundation entry is reported as "<Unknown>" instead of null.
    return (version == null ? "<Unknown>" : version);
  }

  @Override
  public void sendNotification(Notification notification)
  {
    super.sendNotification(notification);
  }
}
