package com.ibm.team.repository.service.mqtt;

import java.io.IOException;

/**
 * This service is a convenience wrapper around the Eclipse MQTT client library.
 */
public interface IMqttService {

	/**
	 * Checks whether or not the service can connect to the configured broker.
	 * 
	 * @return true if the broker is reachable
	 */
	public boolean isBrokerAvailable();

	/**
	 * Subscribes the given callback to messages sent on the given topic with the given QoS
	 * level. QoS level 0 is fire and forget, QoS level 1 guarantees delivery, but may
	 * receive duplicates, QoS level 2 guarantees exactly once delivery, but requires more
	 * messages.
	 * 
	 * @param topic
	 * @param mqttCallback
	 * @param QoS
	 * @throws IOException
	 */
	public void subscribeTopicWithQoS(String topic, IMqttCallback mqttCallback, int QoS)
			throws IOException;

	/**
	 * Subscribes the given callback to messages sent on the given topic at QoS level 1.
	 * 
	 * @param topic
	 * @param mqttCallback
	 * @throws IOException
	 */
	public void subscribeTopic(String topic, IMqttCallback mqttCallback) throws IOException;

	/**
	 * Unsubscribes the 'local' callback from the given topic.
	 * 
	 * @param topic
	 * @throws IOException
	 */
	public void unsubscribeTopic(String topic) throws IOException;

	/**
	 * Sends the given byte array as a message to the given topic.
	 * 
	 * @param topic
	 * @param data
	 * @throws IOException
	 */
	public void sendMessage(String topic, byte[] data) throws IOException;
}
