/*
 * Declares typed get and set operations on server configuration properties, plus key listing,
 * removal and regex lookup, exposed both as a management bean and as a managed item.
 */
package com.ibm.team.server.monitoring.config;

import com.ibm.team.server.monitoring.jmx.beans.SmarterServerConfigurationMBean;
import com.ibm.team.server.monitoring.management.IManagedItem;

import java.util.Properties;
import java.util.Set;

public interface ISmarterServerConfiguration extends SmarterServerConfigurationMBean, IManagedItem
{

	void setBooleanProperty(String key, Boolean b);

	void setStringProperty(String key, String s);
	
	void setLongProperty(String key, Long longValue);

	Boolean getBooleanProperty(String key);

	String getStringProperty(String key);
	
	String getStringProperty(String key, String def);

	Long getLongProperty(String key, Long defaultValue);
	
	Set<Object> keySet();

	void removeProperty(String key);

	Boolean getBooleanProperty(String key, Boolean defaultValue);
	
	/**
	 * Returns the entries whose whole key matches the regex.
	 */
	public Properties getPattern(String regex);
}
