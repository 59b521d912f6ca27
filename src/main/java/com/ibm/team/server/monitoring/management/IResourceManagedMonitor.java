package com.ibm.team.server.monitoring.management;

/**
 * Implemented by the objects [monitors] that can become managed to a smarter server resource
 * 
 * 
 */
public interface IResourceManagedMonitor extends ResourceMonitorMBean, IManagedMonitor {

}
