/*
 * Exposes the MQTT connection settings as a managed bean whose getters and setters read and write
 * keys in the shared server configuration, so nothing is held in the object itself. Each getter
 * supplies its own default when the key is absent, and int-typed settings are stored as long
 * values. QueueAction.connect reads these values each time it builds a connection, so a setter
 * takes effect only at the next connect.
 */
package com.ibm.team.server.monitoring.resources.expressions.actions;

import com.ibm.team.server.monitoring.config.ISmarterServerConfiguration;
import com.ibm.team.server.monitoring.jmx.SmarterServerJMX;
import com.ibm.team.server.monitoring.management.AbstractManagedItem;

import java.util.Properties;

public class MQTTConfiguration extends AbstractManagedItem implements MQTTConfigurationMBean {

	private static final long serialVersionUID = 1L;
	/**
	 * Fetched once when the object is built; every accessor goes through this one configuration,
	 * which is why values set over JMX are the ones QueueAction sees.
	 */
	private ISmarterServerConfiguration configuration = SmarterServerJMX.aspectOf().getConfiguration();
	/**
	 * Passed by QueueAction to MqttClient.disconnect as the quiesce time in milliseconds when no
	 * value is configured.
	 */
	private long DEFAULT_QUIESCE = 30000;
	
	public void setQos(int qos) {
		// Int settings are kept as longs; the matching getters narrow them back with intValue, so
		// a stored value outside the int range wraps instead of failing.
		configuration.setLongProperty("org.eclipse.paho.client.mqttv3.qos", new Long(qos));
		
	}

	public int getQos() {
		return configuration.getLongProperty("org.eclipse.paho.client.mqttv3.qos", new Long(0)).intValue();
	}

	public String getPassword() {
		return configuration.getStringProperty("org.eclipse.paho.client.mqttv3.password", null);
	}

	public void setPassword(String password) {
		configuration.setStringProperty("org.eclipse.paho.client.mqttv3.password", password);
	}

	public String getUserName() {
		return configuration.getStringProperty("org.eclipse.paho.client.mqttv3.username", null);
	}

	public void setUserName(String userName) {
		configuration.setStringProperty("org.eclipse.paho.client.mqttv3.username", userName);
	}

	public void setMqttVersion(int mqttVersion) {
		configuration.setLongProperty("org.eclipse.paho.client.mqttv3.mqttVersion", new Long(mqttVersion));
	}

	public int getMqttVersion() {
		// A result of 0 is what Paho's MqttConnectOptions takes as its default protocol version
		// choice.
		return configuration.getLongProperty("org.eclipse.paho.client.mqttv3.mqttVersion", new Long(0)).intValue();
	}

	public void setKeepAliveInterval(int keepAliveInterval) {
		configuration.setLongProperty("org.eclipse.paho.client.mqttv3.keepAliveInterval", new Long(keepAliveInterval));
	}

	public int getKeepAliveInterval() {
		// Paho reads the keep-alive interval and the connection timeout below in seconds.
		return configuration.getLongProperty("org.eclipse.paho.client.mqttv3.keepAliveInterval", new Long(60)).intValue();
	}

	public int getConnectionTimeout() {
		return configuration.getLongProperty("org.eclipse.paho.client.mqttv3.connectionTimeout", new Long(30)).intValue();
	}

	public void setConnectionTimeout(int connectionTimeout) {
		configuration.setLongProperty("org.eclipse.paho.client.mqttv3.connectionTimeout", new Long(connectionTimeout));
	}

	public boolean isCleanSession() {
		return configuration.getBooleanProperty("org.eclipse.paho.client.mqttv3.cleanSession", true);
	}

	public void setCleanSession(boolean cleanSession) {
		configuration.setBooleanProperty("org.eclipse.paho.client.mqttv3.cleanSession", cleanSession);
	}

	public String getServerURIs() {
		return configuration.getStringProperty("org.eclipse.paho.client.mqttv3.serverURLs", MQTTConfigurationMBean.DEFAULT_BROKER);
	}

	public void setServerURIs(String array) {
		configuration.setStringProperty("org.eclipse.paho.client.mqttv3.serverURLs", array);
	}

	public String getPersistenceFileDirectory() {
		// A null result makes QueueAction use in-memory persistence instead of files.
		return configuration.getStringProperty("org.eclipse.paho.client.mqttv3.persistenceFileDirectory", null);
	}

	public void setPersistenceFileDirectory(String persistenceFileDirectory) {
		configuration.setStringProperty("org.eclipse.paho.client.mqttv3.persistenceFileDirectory", persistenceFileDirectory);
	}
	
	public Properties getPattern(String regex) {
		// Returns the configuration entries whose keys match the regex; QueueAction uses it to
		// collect SSL properties.
		return configuration.getPattern(regex);
	}

	public long getQuiesceTimeout() {
		return configuration.getLongProperty("org.eclipse.paho.client.mqttv3.quiesceTimeout", new Long(DEFAULT_QUIESCE));
	}
	
	public void setQuiesceTimeout(long quiesceTimeout) {
		configuration.setLongProperty("org.eclipse.paho.client.mqttv3.quiesceTimeout", new Long(quiesceTimeout));
	}

	@Override
	public String getType() {
		return "MQTT";
	}
	
	@Override
	public String computeRegistrationName(String context) {
		if (context == "default") {
			return String.format("type=%s", "MQTT");
		}
		return super.computeRegistrationName(context);
	}


}
