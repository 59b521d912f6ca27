package com.ibm.team.build.internal.logging.client;

import com.ibm.team.build.common.logging.ILiveLogMessage;
import com.ibm.team.build.common.logging.LiveLogMessageFactory;
import com.ibm.team.build.common.logging.LiveLogTransportInterface;
import com.ibm.team.build.logging.client.Activator;
import com.ibm.team.build.logging.client.LiveLogConfigurationException;
import com.ibm.team.build.logging.client.LiveLogConnectionException;
import com.ibm.team.repository.client.IMQTTInfoClientLibrary;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.StringUtils;
import com.ibm.team.repository.common.model.MQTTBrokerConfigDTO;

import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.osgi.util.NLS;
import org.eclipse.paho.client.mqttv3.IMqttAsyncClient;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * MQTT Client for the Build Live Log Feature
 */
public abstract class MqttBuildClient implements IMqttBuildClient {
    
    /**
     * Paho Raw Mqtt Client
     */
    private IMqttAsyncClient fMqttClient;
    
    /**
     * Lock to lock mqtt client operations
     */
    private final Lock fMqttConnOpsLock = new ReentrantLock();
    
    /**
     * Client library context provided by user
     */
    private final IClientLibraryContext fContext;
    
    /**
     * IMQTTInfoClientLibrary to get the mqtt broker info
     */
    private IMQTTInfoClientLibrary fMqttClientLib;
    
    /**
     * PahoClientBuilder to build a paho client
     */
    private MqttClientBuilder fPahoBuilder;
    
    /**
     * LiveLogMessageFactory to support message conversion from ILiveLogMessage to/from MqttMessage
     */
    private LiveLogMessageFactory fMessageFactory;
    
    /**
     * LiveLogTransportInterface to support marshalling work on messages
     */
    private LiveLogTransportInterface fTransportInterface;
    
    public MqttBuildClient(IClientLibraryContext context, MqttClientBuilder pahoBuilder) {
        this(context, pahoBuilder, null, null);
    }
    
    public MqttBuildClient(IClientLibraryContext context, MqttClientBuilder pahoBuilder,
            LiveLogMessageFactory msgFactory) {
        this(context, pahoBuilder, msgFactory, null);
    }
    
    public MqttBuildClient(IClientLibraryContext context, MqttClientBuilder pahoBuilder,
            LiveLogMessageFactory msgFactory, LiveLogTransportInterface transportInterface) {
        // Context and builder are required up front. The factory and transport may be null; their
        // getters then fall back to the shared LiveLogMessageFactory instance.
        Objects.requireNonNull(context, Messages.MqttBuildClient_NULL_CLIENTLIBCTX_ERROR);
        Objects.requireNonNull(pahoBuilder, Messages.MqttBuildClient_NULL_PAHO_ERROR);
        
        fContext = context;
        fPahoBuilder = pahoBuilder;
        fMessageFactory = msgFactory;
        fTransportInterface = transportInterface;
    }
    
    @Override
    public void publishMessage(String topic, ILiveLogMessage message) throws LiveLogConfigurationException, LiveLogConnectionException, TeamRepositoryException {
        // Invalid input is only logged and dropped, so the caller gets no error for an empty topic
        // or a null message.
        if (StringUtils.isEmpty(topic)) {
            // warn on this - invalid
            Activator.getLog().warn(Messages.MqttBuildClient_EMPTY_TOPIC_PUBLISH);
            return;
        }
        if (message == null) {
            // warn on this - invalid
            Activator.getLog().warn(Messages.MqttBuildClient_NULL_MESSAGE_PUBLISH);
            return;
        }
        // The payload is marshalled before the lock is taken, so serialization does not hold up
        // other client operations.
        LiveLogTransportInterface transport = getMessagingTransportInterface();
        
        MqttMessage mqttMessage = new MqttMessage();
        mqttMessage.setPayload(transport.marshal(message));
        // QoS 0 gets no broker acknowledgement, so a message lost in transit is not resent.
        mqttMessage.setQos(0); // at most once
        
        // Publish, subscribe and unsubscribe all share this lock. getMqttClient is also
        // synchronized, so lazy creation and connection happen once even under concurrent calls.
        fMqttConnOpsLock.lock();
        try {
            // get the client in a connect ready state
            IMqttAsyncClient mqttClient = getMqttClient(true);
            // ensure client is attempted to connect 
            // and if failed. it will retried if necessary based on the connect options
            mqttClient.publish(topic, mqttMessage);
        } catch (MqttException e) {
            // Only MqttException is wrapped here. Configuration and connection exceptions from
            // getMqttClient pass through unchanged.
            String exMessage = NLS.bind(Messages.MqttBuildClient_PUBLISH_MSG_EXCEPTION, topic);
            // log the message
            Activator.getLog().error(exMessage, e);
            throw new TeamRepositoryException(exMessage, e);
        } finally {
            fMqttConnOpsLock.unlock();
        }
    }

    @Override
    public void subscribeTopic(String topic,
            IMqttMessageListener messageListener) throws LiveLogConfigurationException, LiveLogConnectionException, TeamRepositoryException {
        if (StringUtils.isEmpty(topic)) {
            // warn on this - invalid
            Activator.getLog().warn(Messages.MqttBuildClient_EMPTY_TOPIC_SUBSCRIBE);
            return;
        }
        if (messageListener == null) {
            // warn on this - invalid
            Activator.getLog().warn(Messages.MqttBuildClient_NO_LISTENER_SUBSCRIBE);
            return;
        }
        // This lock is held for the whole subscribe, including any connect attempt, which blocks.
        fMqttConnOpsLock.lock();
        try {
            // get the client in a connect ready state
            IMqttAsyncClient mqttClient = getMqttClient(true);
            
            // ensure client is attempted to connect 
            // and if failed. it will retried if necessary based on the connect options
            mqttClient.subscribe(topic, 0, messageListener);
        } catch (MqttException e) {
            String exMessage = NLS.bind(Messages.MqttBuildClient_SUBSCRIBE_EXCEPTION, topic);
            // log the message
            Activator.getLog().error(exMessage, e);
            throw new TeamRepositoryException(exMessage, e);
        } finally {
            // unlock the lock
            fMqttConnOpsLock.unlock();
        }
    }

    @Override
    public void unsubscribeTopic(String topic)
            throws LiveLogConfigurationException, LiveLogConnectionException, TeamRepositoryException {
        unsubscribeTopic(topic, false);
    }

    @Override
    public void unsubscribeTopic(String topic, boolean disconnectOnUnsubscribe)
            throws LiveLogConfigurationException, LiveLogConnectionException, TeamRepositoryException {
        if (StringUtils.isEmpty(topic)) {
            // warn on this - invalid
            Activator.getLog().warn(Messages.MqttBuildClient_EMPTY_TOPIC_UNSUBSCRIBE);
            return;
        }
        
        // client is declared outside the try so the finally block can disconnect even when
        // unsubscribe itself threw.
        fMqttConnOpsLock.lock();
        IMqttAsyncClient client = null;
        try {
            // get the client in a connect ready state
            client = getMqttClient(true);
            
            // ensure client is attempted to connect 
            // and if failed. it will retried if necessary based on the connect options
            client.unsubscribe(topic);
        } catch (MqttException e) {
            String exMessage = NLS.bind(Messages.MqttBuildClient_UNSUBSCRIBE_EXCEPTION, topic);
            // log the message
            Activator.getLog().error(exMessage, e);
            throw new TeamRepositoryException(exMessage, e);
        } finally {
            // Disconnects only when asked, and only when the client was actually obtained and is
            // connected. If getMqttClient failed, client stays null and nothing is disconnected.
            if (disconnectOnUnsubscribe && client != null && client.isConnected()) {
                try {
                    // The callback is cleared first, so registered listeners receive no further
                    // events from this client.
                    client.setCallback(null);
                    // The disconnect runs on its own thread, but join waits for it, so this call
                    // still blocks, with the lock held, until disconnect returns. Disconnect
                    // errors are logged inside the runnable.
                    Thread disconnectThread = new Thread(new PahoCliDisconnectRunnable(client));
                    disconnectThread.start();
                    disconnectThread.join();
                } catch (Exception e) {
                    // log the message
                    Activator.getLog().error(Messages.MqttBuildClient_DISCONNECT_EXCEPTION, e);
                }
            }
            
            // unlock the lock
            fMqttConnOpsLock.unlock();
        }
    }
    
    /**
     * Get the Raw Mqtt Client
     * 
     * @throws LiveLogConfigurationException
     * @throws LiveLogConnectionException
     * @throws TeamRepositoryException
     */
    private IMqttAsyncClient getMqttClient() throws LiveLogConfigurationException, LiveLogConnectionException, TeamRepositoryException {
        // Returns the client without connecting it. It may still create the client, which fetches
        // broker settings from the repository.
        return getMqttClient(false);
    }

    /**
     * Get the Raw Mqtt Client
     * 
     * @param tryGetConnect determines if the method should return a connected mqtt client; otherwise, returns a raw one
     * 
     * @throws LiveLogConfigurationException
     * @throws LiveLogConnectionException
     * @throws TeamRepositoryException
     */
    private synchronized IMqttAsyncClient getMqttClient(boolean tryGetConnect) throws LiveLogConfigurationException, LiveLogConnectionException, TeamRepositoryException {
        // lazy initialization of the mqtt client and it's instance id
        if (fMqttClient == null) {
            // create a new one in this case
            IMQTTInfoClientLibrary mqttInfoClient = getMqttInfoClient();
            // The first call builds the client with a freshly generated id. Later calls reuse the
            // cached client, so the id stays fixed for the lifetime of this instance.
            MQTTBrokerConfigDTO mqttBrokerInfo = mqttInfoClient.getMQTTBrokerInfo();
            fMqttClient = fPahoBuilder.createPahoClient(mqttBrokerInfo, generateInstanceClientId());
        }
        
        // Passing null options makes the builder apply its defaults: persistent session, automatic
        // reconnect and offline buffering. The cast relies on createPahoClient returning an
        // MqttAsyncClient.
        if (tryGetConnect && !fMqttClient.isConnected()) {
            // connect the client using the default mqtt options
            fPahoBuilder.connectPahoClient((MqttAsyncClient) fMqttClient, null, null);
        }
        return fMqttClient;
    }
    
    @Override
    public String getMqttClientId() throws TeamRepositoryException {
        // Both calls return the same cached instance. The first call may create the client but
        // does not connect it.
        return getMqttClient() != null ? getMqttClient().getClientId() : ""; //$NON-NLS-1$
    }
    
    /**
     * Subclasses can use this method to register for connection events
     * 
     * @param callback
     * 
     * @throws LiveLogConfigurationException
     */
    protected final void registerMqttEvents(MqttCallback callback) throws LiveLogConfigurationException {
        try {
            // Creates the client if needed without connecting it. Any failure is rewrapped as a
            // configuration error with a fixed message.
            IMqttAsyncClient mqttClient = getMqttClient();
            mqttClient.setCallback(callback);
        } catch (TeamRepositoryException e) {
            String errMsg = Messages.MqttBuildClient_CALLBACK_REGISTER_EXCEPTION;
            throw new LiveLogConfigurationException(errMsg, e);
        }
    }

    /**
     * Get the MQTT Info Client Library from the client context.
     */
    protected final IMQTTInfoClientLibrary getMqttInfoClient() {
        if (fMqttClientLib == null) {
            // Looked up from the repository once, then cached for later calls.
            fMqttClientLib = (IMQTTInfoClientLibrary) fContext.teamRepository().getClientLibrary(IMQTTInfoClientLibrary.class); 
        }
        return fMqttClientLib;
    }
    
    @Override
    public boolean isConnectedToBroker() {
        try {
            // Asking the state creates the client if it does not exist yet. A failure to create it
            // reports false instead of throwing.
            return getMqttClient().isConnected();
        } catch (TeamRepositoryException e) {
            return false;
        }
    }
    
    /**
     * Gets the instance of LiveLogMessageFactory if provided. otherwise, uses the shared instance
     */
    protected final LiveLogMessageFactory getLiveLogMessageFactory() {
        // A factory given to the constructor takes precedence over the shared instance.
        if (fMessageFactory == null) {
            fMessageFactory = LiveLogMessageFactory.getInstance();
        }
        return fMessageFactory;
    }
    
    /**
     * Gets the instance of LiveLogTransportInterface if provided. otherwise, takes the one from the message factory
     */
    protected final LiveLogTransportInterface getMessagingTransportInterface() {
        // A transport given to the constructor takes precedence over the one from the factory.
        if (fTransportInterface == null) {
            fTransportInterface = getLiveLogMessageFactory().getTransportInterface();
        }
        return fTransportInterface;
    }
    
    /**
     * Generate a generate id
     * 
     * @return {@link String} id of the LiveLogClient used to identity them while connecting to the broker
     */
    public String generateInstanceClientId() {
        // A fixed prefix plus a fresh UUID gives each instance a distinct client id. Under MQTT, a
        // broker drops an existing connection when another client connects with the same id.
        StringBuilder clientId = new StringBuilder("LiveLogClient_"); //$NON-NLS-1$
        clientId.append(UUID.generate().getUuidValue());
        return clientId.toString();
    }
    
    @Override
    protected void finalize() throws Throwable {
        // Tries an orderly disconnect, forces it if that fails, and always closes the client.
        // Every error is swallowed, since nothing can handle it during collection.
        try {
            if (fMqttClient != null && fMqttClient.isConnected()) {
                fMqttClient.disconnect();
            }
        } catch (MqttException e) {
            // disconnect attempt has failed so explicitly disconnect ourselves
            try {
                fMqttClient.disconnectForcibly();
            } catch (MqttException e1) {
                // ignore
            }
        } finally {
            try {
                // close the client
                if (fMqttClient != null) {
                    fMqttClient.close();
                }
            } catch (MqttException e) {
                // ignore
            }
        }
    }
    
    /**
     * Use this to disconnect a paho client since it blocks when it disconnects
     */
    private static class PahoCliDisconnectRunnable implements Runnable {

        IMqttAsyncClient pahoClient;
        
        PahoCliDisconnectRunnable(IMqttAsyncClient client) {
            pahoClient = client;
        }
        
        @Override
        public void run() {
            try {
                // run cannot throw checked exceptions, so a failure is only logged.
                pahoClient.disconnect();
            } catch (MqttException e) {
                // log the message
                Activator.getLog().error(Messages.MqttBuildClient_DISCONNECT_EXCEPTION, e);
            }
        }
    }
}
