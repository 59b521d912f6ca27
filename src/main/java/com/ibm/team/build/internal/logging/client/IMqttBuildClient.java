package com.ibm.team.build.internal.logging.client;

import com.ibm.team.build.common.logging.ILiveLogMessage;
import com.ibm.team.build.logging.client.LiveLogConfigurationException;
import com.ibm.team.build.logging.client.LiveLogConnectionException;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;

/**
 * Contract for the live log MQTT client. In MqttBuildClient, publish, subscribe and unsubscribe
 * create the client if needed and connect it on demand. getMqttClientId and isConnectedToBroker
 * may create the client but never connect it. Empty topics and null arguments are logged and
 * ignored rather than thrown.
 */
public interface IMqttBuildClient {
    
    /**
     * Send a message to a topic
     * 
     * @param message LiveLogMessage to send
     * 
     * @throws LiveLogConfigurationException
     * @throws LiveLogConnectionException
     * @throws TeamRepositoryException
     */
    void publishMessage(String topic, ILiveLogMessage message) throws LiveLogConfigurationException, LiveLogConnectionException, TeamRepositoryException;
    
    /**
     * Register a messageListener to a topic
     * 
     * @param topic to subscribe to
     * @param messageListener listener that receives the updates
     * 
     * @throws LiveLogConfigurationException
     * @throws LiveLogConnectionException
     * @throws TeamRepositoryException
     */
    void subscribeTopic(String topic, IMqttMessageListener messageListener) throws LiveLogConfigurationException, LiveLogConnectionException, TeamRepositoryException;
    
    /**
     * Unsubscribe the topic and do not disconnect from the mqtt broker
     * 
     * @throws LiveLogConfigurationException
     * @throws LiveLogConnectionException
     * @throws TeamRepositoryException
     * 
     * @see {@link #unsubscribeTopic(String, boolean)}
     */
    void unsubscribeTopic(String topic) throws LiveLogConfigurationException, LiveLogConnectionException, TeamRepositoryException;

    /**
     * Unsubscribe the topic
     * 
     * @param disconnectOnUnsubscribe determines if disconnection from mqtt broker is preformed after unsubscribe
     * 
     * @throws LiveLogConfigurationException
     * @throws LiveLogConnectionException
     * @throws TeamRepositoryException
     */
    void unsubscribeTopic(String topic, boolean disconnectOnUnsubscribe) throws LiveLogConfigurationException, LiveLogConnectionException, TeamRepositoryException;
    
    /**
     * @return {@link String} Return the client id used to generate the Paho client to connect to the mqtt broker
     * 
     * @throws TeamRepositoryException
     */
    String getMqttClientId() throws TeamRepositoryException;
    
    /**
     * @return {@link Boolean} Returns true if a client to the message broker has ever been initialized has established a connection.
     *  Otherwise, returns false.
     */
    boolean isConnectedToBroker();
}
