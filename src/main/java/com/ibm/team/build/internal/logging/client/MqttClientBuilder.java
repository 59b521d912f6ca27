package com.ibm.team.build.internal.logging.client;

import com.ibm.team.build.logging.client.LiveLogClientException;
import com.ibm.team.build.logging.client.LiveLogConfigurationException;
import com.ibm.team.build.logging.client.LiveLogConnectionException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.StringUtils;
import com.ibm.team.repository.common.model.MQTTBrokerConfigDTO;

import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Responsible for building a paho client
 */
public class MqttClientBuilder {
   
    /**
     * @param mqttBrokerInfo
     * @param clientId
     * @return {@link IMqttAsyncClient} where the underlying type is {@link MqttAsyncClient}
     * @throws LiveLogConfigurationException
     */
    public IMqttAsyncClient createPahoClient(MQTTBrokerConfigDTO mqttBrokerInfo, String clientId) throws LiveLogConfigurationException {
        // Validation failures surface as configuration errors, each wrapping the underlying cause.
        if (StringUtils.isEmpty(clientId)) {
            throw new LiveLogConfigurationException(new IllegalArgumentException(Messages.MqttClientBuilder_INVALID_CLIENT_ID));
        }
        // At least one of the plain or secure broker URLs must be set.
        if (mqttBrokerInfo == null || (StringUtils.isEmpty(mqttBrokerInfo.getBrokerURL()) && StringUtils.isEmpty(mqttBrokerInfo.getBrokerURLSecure()))) {
            throw new LiveLogConfigurationException(new TeamRepositoryException(Messages.MqttClientBuilder_MISSING_BROKER_URL));
        }
        // The plain URL wins when both are set; the secure one is used only when the plain one is
        // empty. MemoryPersistence keeps in-flight state in memory only, so it is lost when the
        // process ends.
        try {
            // create the client
            String brokerUrl = StringUtils.isEmpty(mqttBrokerInfo.getBrokerURL()) ? mqttBrokerInfo.getBrokerURLSecure() : mqttBrokerInfo.getBrokerURL(); 
            MqttAsyncClient client = new MqttAsyncClient(brokerUrl, clientId, new MemoryPersistence());
            return client;
        } catch (MqttException e) {
            throw new LiveLogConfigurationException(e);
        }
    }
    
    /**
     * Connect the paho client
     * @param client
     * @param connectionOptions
     * @param bufferOptions
     * @throws LiveLogClientException
     */
    public void connectPahoClient(
            MqttAsyncClient client, MqttConnectOptions connectionOptions,
            DisconnectedBufferOptions bufferOptions) throws LiveLogClientException {
        if (client == null) {
            throw new LiveLogClientException(Messages.MqttClientBuilder_NULL_PAHO_CLIENT);
        }
        
        // Defaults apply only when the caller passes null; options that are given are used as is.
        // Clean session false keeps subscriptions at the broker across reconnects.
        if (connectionOptions == null) {
            connectionOptions = new MqttConnectOptions();
            // durable subscriptions
            connectionOptions.setCleanSession(false);
            // in case of network failures automatically retry connections
            connectionOptions.setAutomaticReconnect(true);    
        }
        
        if (bufferOptions == null ) {
            bufferOptions = new DisconnectedBufferOptions();
            // store messages that could not be delivered because of client offline state
            bufferOptions.setBufferEnabled(true);
            // When the offline buffer is full, the oldest messages are discarded to make room.
            bufferOptions.setDeleteOldestMessages(true);
        }
        // set the buffer options
        client.setBufferOpts(bufferOptions);
        // Buffer options are set before connecting. The connect blocks until the broker accepts or
        // the attempt fails, and a failure surfaces as a connection exception.
        try {
            // attempt to connect to the endpoint
            client.connect(connectionOptions).waitForCompletion();
        } catch (MqttException e) {
            throw new LiveLogConnectionException(e);
        }
    }
}
