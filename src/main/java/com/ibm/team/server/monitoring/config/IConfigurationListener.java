/*
 * Callback that ConfigurationEventDispatcher invokes with each configuration change.
 */
package com.ibm.team.server.monitoring.config;

public interface IConfigurationListener {

	public void configurationChanged(IConfigChange change);
}
