/*
 * Tests the live log path from a build's publisher to a listener without a broker. Both sides get
 * mocked Paho clients that report connected, and the test carries the sent message by hand from
 * the publisher's publish call into the listener's messageArrived. It checks that the listener
 * subscribes per build topic and that a line reaches only the callback of the matching build. It
 * also checks that text, level and timestamp survive the round trip while the message id stays
 * null.
 */
package com.ibm.team.build.internal.logging.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

import com.ibm.team.build.common.logging.ILiveLogMessage;
import com.ibm.team.build.common.logging.ILiveLogMessage.Level;
import com.ibm.team.build.common.logging.LiveLogMessageFactory;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.logging.client.ILiveLogMessageCallback;
import com.ibm.team.repository.client.IMQTTInfoClientLibrary;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.MQTTBrokerConfigDTO;

/**
 * A build's live log: a line the build publishes reaches the console that follows that build,
 * and no other.
 */
public class MqttBuildLiveLogTest {

	/**
	 * Builds one connected mocked Paho client and returns it. The matching client library context
	 * and client builder come back through the one-element arrays. The repository answers the MQTT
	 * info library with a mocked broker configuration, and the builder returns the Paho mock for
	 * any creation call.
	 */
	private static MqttAsyncClient connectedClient(IClientLibraryContext[] context, MqttClientBuilder[] builder) throws Exception {
		MqttAsyncClient paho = mock(MqttAsyncClient.class);
		when(paho.isConnected()).thenReturn(true);
		ITeamRepository repository = mock(ITeamRepository.class);
		IMQTTInfoClientLibrary info = mock(IMQTTInfoClientLibrary.class);
		when(info.getMQTTBrokerInfo()).thenReturn(mock(MQTTBrokerConfigDTO.class));
		when(repository.getClientLibrary(IMQTTInfoClientLibrary.class)).thenReturn(info);
		context[0] = mock(IClientLibraryContext.class);
		when(context[0].teamRepository()).thenReturn(repository);
		builder[0] = mock(MqttClientBuilder.class);
		when(builder[0].createPahoClient(any(), anyString())).thenReturn(paho);
		return paho;
	}

	private static IBuildResultHandle build() {
		IBuildResultHandle build = mock(IBuildResultHandle.class);
		// A fresh UUID per handle keeps the two builds apart.
		when(build.getItemId()).thenReturn(UUID.generate());
		return build;
	}

	@Test
	public void publishedLineReachesTheBuildsSubscriber() throws Exception {
		IClientLibraryContext[] context = new IClientLibraryContext[1];
		MqttClientBuilder[] builder = new MqttClientBuilder[1];
		MqttAsyncClient publisherPaho = connectedClient(context, builder);
		MqttBuildLiveLogger logger = new MqttBuildLiveLogger(context[0], builder[0]);
		// The arrays are reused: the logger has already taken the first context and builder, so
		// this second call gives the listener its own Paho client.
		MqttAsyncClient listenerPaho = connectedClient(context, builder);
		MqttBuildLiveLogListener listener = new MqttBuildLiveLogListener(context[0], builder[0]);

		IBuildResultHandle build = build();
		IBuildResultHandle otherBuild = build();
		final List<ILiveLogMessage> received = new ArrayList<ILiveLogMessage>();
		final List<ILiveLogMessage> receivedOther = new ArrayList<ILiveLogMessage>();
		ILiveLogMessageCallback callback = new ILiveLogMessageCallback() {
			public void receiveMessage(ILiveLogMessage message) {
				received.add(message);
			}
		};
		ILiveLogMessageCallback otherCallback = new ILiveLogMessageCallback() {
			public void receiveMessage(ILiveLogMessage message) {
				receivedOther.add(message);
			}
		};
		listener.subscribeToBuild(build, callback);
		listener.subscribeToBuild(otherBuild, otherCallback);
		String topic = LiveLogMessageFactory.getInstance().generateTopicFromBuild(build);
		// The listener must subscribe to exactly the topic the factory derives for this build, at
		// quality of service 0.
		verify(listenerPaho).subscribe(eq(topic), eq(0), any(IMqttMessageListener.class));

		ILiveLogMessage line = LiveLogMessageFactory.getInstance().createLiveLogMessage(build);
		line.setMessage("compile: 3 warnings");
		line.setLevel(Level.WARNING);
		line.setTimestamp(1234567L);
		logger.publishBuildProgress(line);

		// The captured message is what the logger actually handed to its client; passing it to
		// messageArrived on the same topic plays the broker's part of delivery.
		ArgumentCaptor<MqttMessage> sent = ArgumentCaptor.forClass(MqttMessage.class);
		verify(publisherPaho).publish(eq(topic), sent.capture());
		listener.messageArrived(topic, sent.getValue());

		// Only the callback registered for this build receives the line, and the other build's
		// callback stays empty.
		assertEquals(1, received.size());
		assertTrue(receivedOther.isEmpty());
		ILiveLogMessage got = received.get(0);
		assertEquals("compile: 3 warnings", got.getMessage());
		assertNull(got.getMessageId());
		assertEquals(Level.WARNING, got.getLevel());
		assertEquals(1234567L, got.getTimestamp());
	}
}
