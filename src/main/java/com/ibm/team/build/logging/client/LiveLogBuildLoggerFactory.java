/*
 * Supplies the live log publishing client library: each call to the factory method returns a new
 * MQTT-based logger built from the given context.
 */
package com.ibm.team.build.logging.client;

import com.ibm.team.build.internal.logging.client.MqttBuildLiveLogger;
import com.ibm.team.build.internal.logging.client.MqttClientBuilder;
import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

/**
 * Facilitates the creation of an {@link ILiveLogger}
 */
public class LiveLogBuildLoggerFactory extends ClientLibraryFactory {

	@Override
	public Object createClientLibrary(IClientLibraryContext context) {
		// Each logger gets its own new MqttClientBuilder instance.
		return new MqttBuildLiveLogger(context, new MqttClientBuilder());
	}

}
