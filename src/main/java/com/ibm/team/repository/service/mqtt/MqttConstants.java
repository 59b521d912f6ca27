package com.ibm.team.repository.service.mqtt;

/**
 * Topic constants for the MQTT component
 * 
 */
public class MqttConstants {
	/**
	 * Topic that is used to flush server caches for transactions modifying entity in this map. The payload is the key
	 * value.
	 */
	public static final String INVALIDATE_CACHE_TOPIC = "invalidateTransactionalCaches"; //$NON-NLS-1$
	/**
	 * Topic that is used to flush server caches. The payload is the classId value.
	 */
	public static final String FLUSH = "/flush"; //$NON-NLS-1$
	/**
	 * Topic that is used to acknowledge broadcast topics.
	 */
	public static final String ACK = "/ack"; //$NON-NLS-1$
	/**
	 * The nodeID "*" represents all server nodes. This should not match any valid nodeID.
	 */
	public static final String ALL_NODES = "*"; //$NON-NLS-1$
}
