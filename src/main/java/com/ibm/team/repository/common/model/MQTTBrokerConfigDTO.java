package com.ibm.team.repository.common.model;

/**
 * Where the MQTT message broker the server uses is reached: its URL, and its URL over TLS.
 */
public interface MQTTBrokerConfigDTO extends Virtual {
	String getBrokerURL();

	void setBrokerURL(String value);

	void unsetBrokerURL();

	boolean isSetBrokerURL();

	String getBrokerURLSecure();

	void setBrokerURLSecure(String value);

	void unsetBrokerURLSecure();

	boolean isSetBrokerURLSecure();

}
