/*
 * Supplies the live log listening client library: each call to the factory method returns a new
 * MQTT-based listener built from the given context.
 */
package com.ibm.team.build.logging.client;

import com.ibm.team.build.internal.logging.client.MqttBuildLiveLogListener;
import com.ibm.team.build.internal.logging.client.MqttClientBuilder;
import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

/**
 * Facilitates the creation of an {@link ILiveLogListener}
 */
public class LiveLogBuildListenerFactory extends ClientLibraryFactory {

	@Override
	public Object createClientLibrary(IClientLibraryContext context) {
		// Each listener gets its own new MqttClientBuilder instance.
		return new MqttBuildLiveLogListener(context, new MqttClientBuilder());
	}
}
