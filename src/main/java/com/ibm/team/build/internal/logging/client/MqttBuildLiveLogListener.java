package com.ibm.team.build.internal.logging.client;

import com.ibm.team.build.common.logging.ILiveLogMessage;
import com.ibm.team.build.common.logging.LiveLogMessageFactory;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.logging.client.Activator;
import com.ibm.team.build.logging.client.ILiveLogListener;
import com.ibm.team.build.logging.client.ILiveLogMessageCallback;
import com.ibm.team.build.logging.client.LiveLogConnectionException;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * One MQTT subscription per build topic, with messages fanned out to per-build callbacks keyed by
 * build result UUID. Callbacks are held weakly, so callers must keep their own reference or
 * delivery stops.
 */
public class MqttBuildLiveLogListener extends MqttBuildClient implements ILiveLogListener, IMqttMessageListener, MqttCallback {

    /**
     * Used to keep track constraint that the registration to mqtt only should happen once for the lifetime of the listener instance
     */
    private AtomicBoolean fRegisteredWithMqtt = new AtomicBoolean();
    
    /**
     * Locks the update of the fBuildListener concurrent map.  To ensure correct call for when to disconnect a topic 
     */
    private Lock fSubscribersLock;
    
    /**
     * Helper container for storing per build messaging callbacks.
     */
    private Map<UUID, WeakReference<ILiveLogMessageCallback>> fBuildListeners = new ConcurrentHashMap<UUID, WeakReference<ILiveLogMessageCallback>>();
    
    /**
     * @param context
     */
    public MqttBuildLiveLogListener(IClientLibraryContext context) {
        this(context, new MqttClientBuilder());
    }
    
    /**
     * @param context
     * @param pahoBuilder
     */
    public MqttBuildLiveLogListener(IClientLibraryContext context,
            MqttClientBuilder pahoBuilder) {
        super(context, pahoBuilder);
        // Guards map updates together with the subscribe and unsubscribe calls, so the emptiness
        // check that decides a disconnect sees a consistent map.
        fSubscribersLock = new ReentrantLock();
    }
    
    @Override
    public void unsubscribeToBuild(IBuildResultHandle buildResult) throws TeamRepositoryException {
        if (buildResult == null) {
            Activator.getLog().warn(Messages.MqttBuildLiveLogListener_NULL_BUILD_UNSUBSCRIBE);
            return;
        }
        
        // construct the topic
        String topic = LiveLogMessageFactory.getInstance().generateTopicFromBuild(buildResult);
        
        fSubscribersLock.lock(); // lock when a attempt to remove an entry from the container is made
        try {
            // remove the callback
            if (fBuildListeners != null) {
                // Removing a build that was never subscribed is harmless; the topic is still
                // unsubscribed.
                fBuildListeners.remove(buildResult.getItemId());
            }
            
            // The broker connection is dropped only once the last build listener is gone.
            // Otherwise only this topic is unsubscribed.
            boolean disconnect = fBuildListeners == null || fBuildListeners.isEmpty();
            // check if the service is supposed to shutdown
            unsubscribeTopic(topic, disconnect);
        } finally {
            fSubscribersLock.unlock();
        }
    }
    
    @Override
    public void subscribeToBuild(IBuildResultHandle buildResult, ILiveLogMessageCallback callback)
            throws TeamRepositoryException {
        if (buildResult == null || callback == null) {
            Activator.getLog().warn(Messages.MqttBuildLiveLogListener_INVALID_PARAMS_SUBSCRIBE);
            return;
        }
        
        // construct the topic
        String topic = LiveLogMessageFactory.getInstance().generateTopicFromBuild(buildResult);
        
        // Subscribing comes before storing, so a thrown subscribe failure leaves the map
        // unchanged. Subscribing the same build again replaces its earlier callback.
        fSubscribersLock.lock(); // lock when a attempt to add an entry to the container is made
        try {
            // subscriber the listener
            subscribeTopic(topic, this);
            
            // add the callback
            fBuildListeners.put(buildResult.getItemId(), new WeakReference<ILiveLogMessageCallback>(callback));
        } finally {
            fSubscribersLock.unlock(); 
        }
        
        // register for mqtt events(callbacks)
        // only attempt to do this if not registered before
        if (fRegisteredWithMqtt.compareAndSet(false, true)) {
            // Registered after the first subscribe has created the client. The flag is set before
            // the call, so a failed registration is not retried.
            registerMqttEvents(this);
        } 
    }
    
    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        // Topic parsing and payload decoding use the shared factory, not the instance's configured
        // transport.
        LiveLogMessageFactory factory = LiveLogMessageFactory.getInstance();
        // determine the buildResultUuid associated with the topic
        UUID buildUuid = factory.extractBuildUuidFromTopic(topic);
        
        // create the messaging object
        ILiveLogMessage llmessage = factory.getTransportInterface()
        .demarshal(message.getPayload());

        // Payloads that decode to null are dropped silently. So are messages for builds with no
        // callback, whether unsubscribed or garbage collected.
        if (fBuildListeners != null && llmessage != null) {
            // get the callback
            WeakReference<ILiveLogMessageCallback> liveLogCallbackref = fBuildListeners.get(buildUuid);
        
            if (liveLogCallbackref != null) {
                ILiveLogMessageCallback liveLogCallback = liveLogCallbackref.get();
                if (liveLogCallback != null) {
                    // invoke the callback api
                    liveLogCallback.receiveMessage(llmessage);
                }
            }
        }
    }
    
    // ------------------------------------------------------
    // PAHO CALLBACK METHODS
    // ------------------------------------------------------
    /**
     * Hook into Paho Mqtt Connection Loss Event
     */
    public void connectionLost(Throwable cause) {
        // Notify the clients of the connection lost event
        // ensure that only a "..if the ILiveLogMessageCallback object is also
        // ILiveLogClientEventsListener.." gets notified about the event
        if (fBuildListeners != null) {
            // this set will keep track of callbacks already notified
            // prevent call back spamming when one listener is registered for more
            // than one build entry
            Set<ILiveLogMessageCallback> callbackers = Collections.newSetFromMap(
                    new IdentityHashMap<ILiveLogMessageCallback, Boolean>());
            // Entries whose callbacks were collected are skipped but not removed here.
            for (WeakReference<ILiveLogMessageCallback> liveLogCallbackref : fBuildListeners.values()) {
                ILiveLogMessageCallback callback = liveLogCallbackref.get();
                // The identity set makes sure a callback registered for several builds is notified
                // only once.
                if (callback != null && !callbackers.contains(callback)) {
                    // set the callbacker set
                    callbackers.add(callback);
                    
                    // Only callbacks that also implement ILiveLogClientEventsListener hear about
                    // the loss, with the cause wrapped in a LiveLogConnectionException.
                    if (ILiveLogMessageCallback.ILiveLogClientEventsListener.class.isInstance(callback)) {
                        ILiveLogMessageCallback.ILiveLogClientEventsListener listener = (ILiveLogMessageCallback.ILiveLogClientEventsListener) callback;
                        listener.connectionLost(new LiveLogConnectionException(cause));
                    }
                }
            }
        }
    }

    /**
     * Nothing to do here; this class only receives messages.
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    @Override
    public boolean isConnected() {
        // May create the underlying client as a side effect, but never connects it.
        return isConnectedToBroker();
    }
}
