package com.ibm.team.repository.service.mqtt.internal;

import com.ibm.team.jfs.app.distributed.MqttMessageInfo;

import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IStatus;

/**
 * Debugging interface for the MQTT service
 * 
 * 
 */
public interface IDebugMqttService {
	/**
	 * @return latest received messages
	 */
	public abstract ConcurrentHashMap<String, MqttMessageInfo> getLatestMessages();

	/**
	 * @return history of received messages
	 */
	public abstract Queue<MqttMessageInfo> getMessageHistory();

	public abstract void clearLoggedMessages();
	
	/**
	 * @return client configuration properties as key/value pairs
	 */
	public TreeMap<String, String> getConfigurationProperties();

	/**
	 * Return the callback processing statistics for the mqtt service
	 * 
	 * @return the current callback statistics
	 */
	public Map<String, Number> getCallbackHandlerStats();
	
	/**
	 * This checks whether the MQTT client is currently connected. 
	 * 
	 * @return true if client is connected, false if not.
	 */
	public boolean isConnectedToBroker();

	/**
	 * Invoke the monitoring operation.
	 * 
	 * @return an IStatus indicating whether processing is okay or not.
	 */
	public IStatus getMonitoringCounters();
}
