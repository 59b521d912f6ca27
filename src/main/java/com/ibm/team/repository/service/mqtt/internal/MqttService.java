/*
 * Wraps an MQTT client so service code can publish and subscribe by topic, sending every outgoing
 * payload as the local node id bytes followed by the caller's data. A single lazily connected
 * client is shared through the synchronized getClient, connect and disconnect; a failed connect
 * sets a flag that makes later calls skip the broker until disconnect clears it. Incoming messages
 * reach RepoMqttCallback, which finds the topic's callback, strips the node id prefix, drops the
 * node's own messages when asked, and routes the reset marker separately. Publishes that fail for
 * connection or capacity reasons go into per-topic queues, which a daemon thread drains through
 * publish with retries, while counters track totals and per-second rates.
 */
package com.ibm.team.repository.service.mqtt.internal;

import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;
import com.ibm.team.repository.service.internal.counters.IScalarCounter;
import com.ibm.team.repository.service.mqtt.IMqttCallback;
import com.ibm.team.repository.service.mqtt.IMqttService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * This is a convenience wrapper around the Eclipse MQTT client library.
 * 
 * Prefixes each message payload with the local node id, allowing the receiver to check the source.
 */
public class MqttService extends AbstractService implements IMqttService {

	/**
	 * Set on each new client in connect, so it handles arrivals for every subscribed topic of that
	 * client.
	 */
	class RepoMqttCallback implements MqttCallback {
		public void connectionLost(Throwable cause) {
			try {
				// Dropping the client makes the next getClient call build and connect a new one;
				// disconnect also clears failedToConnectOnce, so that reconnect is allowed.
				disconnect();
			} catch (IOException e) {
				//we'll get a new client on the next request
			}
		}

		public void deliveryComplete(IMqttDeliveryToken token) {
		}

		/**
		 * The callback is found by the exact topic string the message arrived on. Example: with
		 * node id bytes "n1" (2 bytes) and a 5-byte payload, the callback receives the last 3
		 * bytes.
		 */
		public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
			IMqttCallback mqttCallback = callbacks.get(topic);

			if (mqttCallback != null) {
				byte[] messageArrived = mqttMessage.getPayload();
				byte[] nodeId = getLocalNodeId();
				int length = nodeId.length;
				final int messageLength = messageArrived.length;

				// ignore payloads that carry no data after the node id
				if (messageLength > length) {
					// Compares only the first length bytes, which both arrays have because
					// messageLength > length.
					boolean localSender = equals(messageArrived, nodeId, length);
					if (!mqttCallback.shouldGetOwnMessages() && localSender)
						return;
					int targetLength = messageArrived.length - length;
					byte[] target = new byte[targetLength];
					System.arraycopy(messageArrived, length, target, 0, targetLength);
					getCounterService().incrementCounter(getMessageReceivedCounter(), 1);
					updateMessageReceivedFrequencyCounter();
					byte[] resetPayload = RESET.getPayload();
					// The length check comes first so that equals never reads past either array; a
					// payload matching RESET's bytes goes to receiveResetMessage instead of
					// receiveMessage.
					if (targetLength == resetPayload.length && equals(target, resetPayload, targetLength)) {
						getCounterService().incrementCounter(getMessageReceivedResetCounter(), 1);
						mqttCallback.receiveResetMessage(topic);
					} else {
						mqttCallback.receiveMessage(topic, target);
					}
				}
			}
		}

		/**
		 * Prefix match: true when the first length bytes of both arrays are equal; the caller must
		 * make sure both arrays hold at least length bytes.
		 */
		private boolean equals(byte[] messageArrived, byte[] nodeId, final int length) {
			for (int i = 0; i < length; i++) {
				if (messageArrived[i] != nodeId[i]) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Key read by getBrokerAddress; its value is the broker URI given to the MqttClient
	 * constructor.
	 */
	private static final String CONFIG_PROPERTY_MQTT_BROKER_ADDRESS = "mqtt.broker.address"; //$NON-NLS-1$

	/**
	 * queueMessage checks size > 1000 before adding, so a topic's queue can reach 1001 messages
	 * before it is replaced by RESET.
	 */
	private static final int MAX_QUEUED_MESSAGES = 1000;

	/**
	 * Marker queued in place of a discarded backlog; its payload is built once by getResetPayload.
	 */
	private static final MqttMessage RESET = new MqttMessage(getResetPayload());

	private static final String MQTTSERVICE_GROUP = "MqttService"; //$NON-NLS-1$
	
	private static final int DEFAULT_QOS_LEVEL = 1;

	/**
	 * Payload is "RESET" followed by the class name, in UTF-8; the empty array is returned only if
	 * UTF-8 is unsupported.
	 */
	private static byte[] getResetPayload() {
		try {
			return new StringBuilder("RESET").append(MqttService.class.getName()).toString().getBytes("UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (UnsupportedEncodingException e) {
		}
		return new byte[0];
	}

	/**
	 * Holds one callback per topic; subscribing again to a topic replaces the earlier callback.
	 */
	private Map<String, IMqttCallback> callbacks = new ConcurrentHashMap<String, IMqttCallback>();

	private MqttClient client;

	byte[] nodeId;

	/**
	 * Stays null until the first message is queued; the drain thread sets it back to null when a
	 * retry gives up, which ends that thread.
	 */
	ConcurrentHashMap<String, ConcurrentLinkedQueue<MqttMessage>> queues;
	
	/**
	 * QoS recorded by subscribeTopicWithQoS and read by sendMessage to set the QoS of outgoing
	 * messages on that topic.
	 */
	ConcurrentHashMap<String, Integer> topicsToQoS = new ConcurrentHashMap<String, Integer>();

	Thread thread;

	private ICounterService counterService;

	private IScalarCounter messageSentCounter;

	private IScalarCounter messageSentQueuedCounter;

	private IScalarCounter messageSentResetCounter;

	private IRangeCounter messageSentFrequencyCounter;

	/**
	 * -1 means nothing has been sent yet; otherwise it is the epoch second of the bucket being
	 * counted.
	 */
	private long messageSentCurrentSecond = -1;

	private int messageSentCountInLastSecond = 0;

	private IScalarCounter messageReceivedCounter;

	private IScalarCounter messageReceivedResetCounter;

	private IRangeCounter messageReceivedFrequencyCounter;

	private long messageReceivedCurrentSecond = -1;

	private int messageReceivedCountInLastSecond = 0;

	/**
	 * Set by a failed connect and cleared by disconnect; while it is set, getClient returns null,
	 * and sending or subscribing quietly does nothing.
	 */
	private AtomicBoolean failedToConnectOnce = new AtomicBoolean(false);

	/**
	 * Checks whether or not the service can connect to the configured broker.
	 */
	public boolean isBrokerAvailable() {
		// After one failed connect this reports false without trying again, until disconnect
		// clears the flag.
		if (failedToConnectOnce.get())
			return false;
		else
			try {
				connect();
				return true;
			} catch (IOException e) {
				return false;
			}
	}

	public void subscribeTopicWithQoS(String topic, IMqttCallback mqttCallback, int QoS) throws IOException {
		// Stays true unless subscribe succeeds, so finally removes the topic's callback on an
		// exception, including a callback left by an earlier subscription.
		boolean cleanup = true;
		try {
			MqttClient mqttClient = getClient();
			if (mqttClient == null) {
				return;
			}
			// The callback is stored before the broker subscribe, so messages that arrive right
			// after subscribing already find it.
			callbacks.put(topic, mqttCallback);
			mqttClient.subscribe(topic,QoS);
			topicsToQoS.put(topic, QoS);
			cleanup = false;
		} catch (MqttException e) {
			throw new IOException(e);
		} finally {
			if (cleanup)
				callbacks.remove(topic);
		}
	}

	public void subscribeTopic(String topic, IMqttCallback mqttCallback) throws IOException {
		subscribeTopicWithQoS(topic, mqttCallback, DEFAULT_QOS_LEVEL);
	}

	public void unsubscribeTopic(String topic) throws IOException {
		// Local state is removed first, so delivery stops even when the broker unsubscribe fails.
		callbacks.remove(topic);
		topicsToQoS.remove(topic);
		MqttClient mqttClient = getClient();
		try {
			if (mqttClient != null) {
				mqttClient.unsubscribe(topic);
			}
		} catch (MqttException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Returns without sending when no client is available. Example: node id "n1" plus data {7,8}
	 * is published as the 4 bytes 'n','1',7,8.
	 */
	public void sendMessage(String topic, byte[] data) throws IOException {
		MqttClient mqttClient = getClient();
		if (mqttClient == null) {
			return;
		}
		byte[] nodeId = getLocalNodeId();
		int length = nodeId.length;
		final int dataLength = data.length;
		byte[] message = new byte[length + dataLength];
		System.arraycopy(nodeId, 0, message, 0, length);
		System.arraycopy(data, 0, message, length, dataLength);
		MqttMessage mqttMessage = new MqttMessage(message);
		mqttMessage.setQos(topicsToQoS.get(topic));
		try {
			mqttClient.publish(topic, mqttMessage);
			getCounterService().incrementCounter(getMessageSentCounter(), 1);
			updateMessageSentFrequencyCounter();
		} catch (MqttPersistenceException e) {
			throw new IOException(e);
		} catch (MqttException e) {
			// These codes leave it unclear whether the broker got the message, so it is queued for
			// the drain thread; any other code fails the call.
			switch (e.getReasonCode()) {
			case MqttException.REASON_CODE_NO_MESSAGE_IDS_AVAILABLE:
			case MqttException.REASON_CODE_CLIENT_NOT_CONNECTED:
			case MqttException.REASON_CODE_CONNECTION_LOST:
			case MqttException.REASON_CODE_MAX_INFLIGHT:
				//queue it, because we don't really know if we've been sent it
				queueMessage(topic, mqttMessage);
				getCounterService().incrementCounter(getMessageSentQueuedCounter(), 1);
				break;
			default:
				throw new IOException(e);
			}
		}
	}

	/**
	 * @param topic
	 * @param mqttMessage
	 * @throws IOException
	 */
	private void publish(String topic, MqttMessage mqttMessage, int i) throws IOException {
		// Sends with up to i further retries. Starting at 10, it makes at most 11 attempts before
		// the last MqttException surfaces as IOException; if getClient returns null partway
		// through, the message is dropped without error.
		MqttClient mqttClient = getClient();
		if (mqttClient == null) {
			return;
		}
		try {
			mqttClient.publish(topic, mqttMessage);
			getCounterService().incrementCounter(getMessageSentCounter(), 1);
			updateMessageSentFrequencyCounter();
		} catch (MqttPersistenceException e) {
			throw new IOException(e);
		} catch (MqttException e) {
			if (i <= 0)
				throw new IOException(e);
			switch (e.getReasonCode()) {
			case MqttException.REASON_CODE_CLIENT_NOT_CONNECTED:
			case MqttException.REASON_CODE_CONNECTION_LOST:
				//try again on a new client
				disconnect();
				break;
			case MqttException.REASON_CODE_MAX_INFLIGHT:

				//wait 100ms for in-flight messages to complete
				wait100ms();
				break;
			default:
				break;
			}
			publish(topic, mqttMessage, i - 1);
		}
	}

	/**
	 * Synchronized because Object.wait needs the monitor; waiting releases it, so other
	 * synchronized methods can run during the pause. An interrupt only ends the pause early.
	 */
	private synchronized void wait100ms() {
		try {
			wait(100);
		} catch (InterruptedException e1) {
		}
	}

	/**
	 * @param topic
	 * @param mqttMessage
	 */
	private void queueMessage(String topic, MqttMessage mqttMessage) {
		// queues is read once into a local because the drain thread may set the field to null at
		// any time.
		ConcurrentHashMap<String, ConcurrentLinkedQueue<MqttMessage>> stored = queues;
		if (stored == null)
			stored = startExtraMessageQueue();
		ConcurrentLinkedQueue<MqttMessage> mqttMessages = stored.get(topic);
		if (mqttMessages == null) {
			mqttMessages = new ConcurrentLinkedQueue<MqttMessage>();
			// putIfAbsent keeps whichever queue another thread installed first, so no message is
			// added to a queue that is not in the map.
			ConcurrentLinkedQueue<MqttMessage> alternate = stored.putIfAbsent(topic, mqttMessages);
			if (alternate != null) {
				mqttMessages = alternate;
			}
		}
		final int size = mqttMessages.size();
		// On overflow the whole backlog is discarded and only RESET is kept, and the sent-reset
		// counter records this.
		if (size > MAX_QUEUED_MESSAGES) {
			mqttMessages.clear();
			mqttMessages.add(RESET);
			getCounterService().incrementCounter(getMessageSentResetCounter(), 1);
		} else
			mqttMessages.add(mqttMessage);
	}

	/**
	 * Returns the existing client when there is one. A new client uses in-memory persistence and a
	 * clean session, so no session state carries over between clients.
	 */
	private synchronized MqttClient connect() throws IOException {
		MqttClient mqttClient = client;
		if (mqttClient != null) {
			return mqttClient;
		}
		MemoryPersistence persistence = new MemoryPersistence();
		try {
			mqttClient = new MqttClient(getBrokerAddress(), getClientId(), persistence);
			MqttConnectOptions connOpts = new MqttConnectOptions();
			connOpts.setCleanSession(true);
			mqttClient.connect(connOpts);
			mqttClient.setCallback(new RepoMqttCallback());
			// The field is assigned only after connect and setCallback succeed, so callers never
			// see a half-set-up client.
			return client = mqttClient;
		} catch (MqttException e) {
			// Stops getClient from trying to connect again until disconnect clears the flag.
			failedToConnectOnce.set(true);
			throw new IOException(e);
		}
	}

	/**
	 * Creation happens under the lock and is skipped when queues already exists. On each pass the
	 * thread publishes at most one message per topic, then pauses 100 ms, and it reads queues
	 * again so that setting it to null ends the loop.
	 */
	private synchronized ConcurrentHashMap<String, ConcurrentLinkedQueue<MqttMessage>> startExtraMessageQueue() {
		if (queues != null)
			return queues;
		queues = new ConcurrentHashMap<String, ConcurrentLinkedQueue<MqttMessage>>();
		thread = new Thread(getClass().getName()) {
			@Override
			public void run() {
				ConcurrentHashMap<String, ConcurrentLinkedQueue<MqttMessage>> messages = queues;
				while (messages != null) {
					for (Map.Entry<String, ConcurrentLinkedQueue<MqttMessage>> entry : messages.entrySet()) {
						String topic = entry.getKey();
						MqttMessage message = entry.getValue().poll();
						if (message != null) {
							try {
								publish(topic, message, 10);
							} catch (IOException e) {
								//it either successfully sent it or it won't ever get sent...
								queues = null;
								return;
							}
						}
					}
					wait100ms();
					messages = queues;
				}
				thread = null;
			}
		};
		thread.setDaemon(true);
		thread.start();
		return queues;
	}

	private synchronized void disconnect() throws IOException {
		// The flag is cleared even when there is no client, so calling disconnect re-enables
		// connection attempts.
		failedToConnectOnce.set(false);
		if (client == null) {
			return;
		}
		try {
			client.disconnect();
		} catch (MqttException e) {
			if (e.getReasonCode() != MqttException.REASON_CODE_CLIENT_ALREADY_DISCONNECTED) {
				throw new IOException(e);
			}
		} finally {
			// The client is cleared even when the broker disconnect throws, so the next getClient
			// always builds a new client.
			client = null;
		}
	}

	private synchronized MqttClient getClient() throws IOException {
		MqttClient mqttClient = client;
		// A null result means an earlier connect failed; callers treat it as "skip silently".
		if (mqttClient == null && !failedToConnectOnce.get()) {
			mqttClient = connect();
		}
		return mqttClient;
	}

	private String getBrokerAddress() {
		return getStringConfigProperty(CONFIG_PROPERTY_MQTT_BROKER_ADDRESS);
	}

	private String getClientId() {
		// Adding the node id keeps the client id different on each node sharing the broker.
		return new StringBuilder(getClass().getName()).append(getLocalNodeIdString()).toString();
	}

	private String getLocalNodeIdString() {
		return getService(IDistributedOperationService.class).humanReadableNodeId();
	}

	/**
	 * The encoded id is cached after the first call and reused for both sending and receiving.
	 */
	private byte[] getLocalNodeId() {
		if (nodeId != null)
			return nodeId;
		String idString = getLocalNodeIdString();
		try {
			nodeId = idString.getBytes("UTF-8"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			//TODO print a stack trace usefully?
			e.printStackTrace();
			return null;
		}
		return nodeId;
	}

	private ICounterService getCounterService() {
		if (counterService == null) {
			counterService = getService(ICounterService.class);
		}
		return counterService;
	}

	private IScalarCounter getMessageSentCounter() {
		if (messageSentCounter == null) {
			// Counters are created on first use in the "MqttService" group, each with a name and a
			// unit.
			messageSentCounter = getCounterService().createScalarCounter(MQTTSERVICE_GROUP, "Messages sent", "Count"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return messageSentCounter;
	}

	private IScalarCounter getMessageSentQueuedCounter() {
		if (messageSentQueuedCounter == null) {
			messageSentQueuedCounter = getCounterService().createScalarCounter(MQTTSERVICE_GROUP, "Messages sent",
					"Queued"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return messageSentQueuedCounter;
	}

	private IScalarCounter getMessageSentResetCounter() {
		if (messageSentResetCounter == null) {
			messageSentResetCounter = getCounterService().createScalarCounter(MQTTSERVICE_GROUP, "Messages sent",
					"Reset"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return messageSentResetCounter;
	}

	private IRangeCounter getMessageSentFrequencyCounter() {
		if (messageSentFrequencyCounter == null) {
			messageSentFrequencyCounter = getCounterService().createRangeCounter(MQTTSERVICE_GROUP, "Messages sent",
					"Frequency (n/s)"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return messageSentFrequencyCounter;
	}

	/**
	 * Counts sends per whole epoch second and reports a second's total only when a later second
	 * begins. Example: sends at 100.2 s and 100.7 s, then one at 102.1 s, report 2 at 102.1 s and
	 * start a new count at 1; second 101 is never reported.
	 */
	private synchronized void updateMessageSentFrequencyCounter() {
		long current = System.currentTimeMillis() / 1000;
		if (messageSentCurrentSecond == -1) {
			messageSentCurrentSecond = current;
			messageSentCountInLastSecond = 1;
			return;
		} else if (messageSentCurrentSecond == current) {
			messageSentCountInLastSecond++;
		} else {
			getCounterService().updateCounter(getMessageSentFrequencyCounter(), messageSentCountInLastSecond);
			messageSentCurrentSecond = current;
			messageSentCountInLastSecond = 1;
		}

	}

	private IScalarCounter getMessageReceivedCounter() {
		if (messageReceivedCounter == null) {
			messageReceivedCounter = getCounterService().createScalarCounter(MQTTSERVICE_GROUP, "Messages received",
					"Count"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return messageReceivedCounter;
	}

	private IScalarCounter getMessageReceivedResetCounter() {
		if (messageReceivedResetCounter == null) {
			messageReceivedResetCounter = getCounterService().createScalarCounter(MQTTSERVICE_GROUP, "Messages received",
					"Reset"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return messageReceivedResetCounter;
	}

	private IRangeCounter getMessageReceivedFrequencyCounter() {
		if (messageReceivedFrequencyCounter == null) {
			messageReceivedFrequencyCounter = getCounterService().createRangeCounter(MQTTSERVICE_GROUP,
					"Messages received", "Frequency (n/s)"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return messageReceivedFrequencyCounter;
	}

	/**
	 * Same bucketing as updateMessageSentFrequencyCounter, applied to received messages.
	 */
	private synchronized void updateMessageReceivedFrequencyCounter() {
		long current = System.currentTimeMillis() / 1000;
		if (messageReceivedCurrentSecond == -1) {
			messageReceivedCurrentSecond = current;
			messageReceivedCountInLastSecond = 1;
			return;
		} else if (messageReceivedCurrentSecond == current) {
			messageReceivedCountInLastSecond++;
		} else {
			getCounterService().updateCounter(getMessageReceivedFrequencyCounter(), messageReceivedCountInLastSecond);
			messageReceivedCurrentSecond = current;
			messageReceivedCountInLastSecond = 1;
		}

	}
}
