package com.ibm.team.server.monitoring.resources.expressions.actions;

/**
 * This is a JMX standard MBean interface for MQTTConfiguration, and each get/set pair becomes an
 * attribute, for example getQos/setQos becomes "Qos". QueueAction reads these values only inside
 * connect(), so a running client sees a change only after it reconnects. Keep each getter's
 * default in MQTTConfiguration consistent with the defaults documented below.
 */
public interface MQTTConfigurationMBean {

	/**
	 * Used in two places. It is the fallback for getServerURIs when no list is stored. It is also
	 * the URI given to the MqttClient constructor in QueueAction. When a server URI list is set in
	 * the Paho connect options, Paho connects to that list instead of the constructor URI, so
	 * changing this constant alone does not redirect a client with a configured list.
	 */
	public static final String DEFAULT_BROKER = "tcp://localhost:1883";

	/**
	 * Set the qos (Quality of Service) numeric value 0,1 or 2 to one of the
	 * MqttClient constants.
	 * <ul>
	 * <li>MqttClient.QOS0 = 0 (highest performance, but least reliability)</li>
	 * <li>MqttClient.QOS1 = 1</li>
	 * <li>MqttClient.QOS2 = 2 (lowest performance, but absolute reliability)
	 * </li>
	 * </ul>
	 * 
	 * @param qos
	 *            The qos numberic value 0,1 or 2
	 */
	public void setQos(int qos);

	/**
	 * Get the qos (Quality of Service) numeric value 0,1 or 2 corresponding to
	 * one of the MqttClient values.
	 * <ul>
	 * <li>MqttClient.QOS0 = 0 (highest performance, but least reliability)</li>
	 * <li>MqttClient.QOS1 = 1</li>
	 * <li>MqttClient.QOS2 = 2 (lowest performance, but absolute reliability)
	 * </li>
	 * </ul>
	 * 
	 * @return The qos numeric value 0,1 or 2
	 */
	public int getQos();

	/**
	 * Set the password for the client.
	 * 
	 * @param password
	 *            The password to set.
	 */
	public void setPassword(String password);

	/**
	 * Get the password.
	 * 
	 * @return The password as a string.
	 */
	public String getPassword();

	/**
	 * Set the username to be used as part of the client connection.
	 * 
	 * @param userName
	 *            a string representing the username.
	 */
	public void setUserName(String userName);

	/**
	 * Get the username.
	 * 
	 * @return The username as a string.
	 */
	public String getUserName();

	/**
	 * Set the MQTT version to use as part of the connection to the broker.
	 * 
	 * @param mqttVersion
	 *            the MQTT version number.
	 */
	public void setMqttVersion(int mqttVersion);

	/**
	 * Get the number of the MQTT version that will be used as part of the
	 * connection to the broker.
	 * 
	 * @return The number of the MQTT version.
	 */
	public int getMqttVersion();

	/**
	 * This value, measured in seconds, defines the maximum time interval
	 * between messages sent or received. It enables the client to detect if the
	 * server is no longer available, without having to wait for the TCP/IP
	 * timeout.
	 * <p>
	 * If set to 0 then the client will not send keepalive pings. It is possible
	 * that firewalls may close the network connection between the client and
	 * server if no traffic has flowed for a period of time.
	 * </p>
	 * 
	 * @param keepAliveInterval
	 *            the length of time between client sent keepalive pings,
	 *            measured in seconds. The default is 60 seconds.
	 */
	public void setKeepAliveInterval(int keepAliveInterval);

	/**
	 * This value, measured in seconds, defines the maximum time interval
	 * between messages sent or received. It enables the client to detect if the
	 * server is no longer available, without having to wait for the TCP/IP
	 * timeout.
	 * <p>
	 * If set to 0 then the client will not send keepalive pings. It is possible
	 * that firewalls may close the network connection between the client and
	 * server if no traffic has flowed for a period of time.
	 * </p>
	 * 
	 * @return the length of time between client sent keepalive pings, measured
	 *         in seconds
	 */
	public int getKeepAliveInterval();

	/**
	 * Get the connection timeout. Time to wait before timing out when trying to
	 * connect to a server.
	 * 
	 * @return The timeout value, measured in seconds
	 */
	public int getConnectionTimeout();

	/**
	 * Set the connection timeout. Time to wait before timing out when trying to
	 * connect to a server.
	 * 
	 * @param connectionTimeout
	 *            The timeout in seconds
	 */
	public void setConnectionTimeout(int connectionTimeout);

	/**
	 * Returns whether the client and server session state is deleted on
	 * disconnect.
	 * 
	 * @return the cleanSession setting, default true
	 */
	public boolean isCleanSession();

	/**
	 * If set to true the client and server session state is deleted on
	 * disconnect. If set to false the client and server session state is
	 * retained on disconnect.
	 * 
	 * @param cleanSession
	 *            a boolean, default true
	 */
	public void setCleanSession(boolean cleanSession);

	/**
	 * Returns the array of URIs the client will connect to.
	 * 
	 * @return an array of URI strings of the form {tcp://&lt;host&gt;:&lt;port&gt;}
	 *         default {tcp://localhost:1883}
	 */
	public String getServerURIs();

	/**
	 * Sets the server URIs, as a single string of URIs separated by commas
	 * for example "tcp://broker1.example:1883,tcp://broker2.example:1883", of the MQTT servers
	 * that the client will attempt to connect to.
	 * 
	 * The servers may be specified either as IP addresses or by fully qualified
	 * DNS names.
	 * 
	 * The default is tcp://localhost:1883.
	 * 
	 * @param URIs
	 *            a string of URI strings
	 */
	public void setServerURIs(String URIs);

	/**
	 * Returns the directory used for file based persistence.
	 * 
	 * @return the directory used for file based persistence. This is a local
	 *         file system directory. If null then MemoryPersistence will be used.
	 */
	public String getPersistenceFileDirectory();

	/**
	 * Sets the directory used for file based persistence.
	 * 
	 * @param persistenceFileDirectory
	 *            a local file system directory to use for storing file based
	 *            persistence. Use null to use in-memory persistence.
	 */
	public void setPersistenceFileDirectory(String persistenceFileDirectory);

	/**
	 * Sets the quiesce timeout, milliseconds before client will time out when
	 * disconnecting. Quiescing lets current messages finish. The default
	 * is 30 seconds.
	 * 
	 * @param quiesceTimeout
	 *            The time in milliseconds to wait.
	 */
	void setQuiesceTimeout(long quiesceTimeout);

	/**
	 * Returns the quiesce timeout, milliseconds before client will timeout when
	 * disconnecting. Quiescing lets current messages finish.
	 * @return quiesceTimeout
	 */
	long getQuiesceTimeout();

}
