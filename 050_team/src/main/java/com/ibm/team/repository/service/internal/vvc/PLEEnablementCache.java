package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IMqttCallback;
import com.ibm.team.jfs.app.distributed.IMqttService;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.PLEEnablementState;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.internal.util.UUIDValueSerializer;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

import org.eclipse.core.runtime.Assert;
import org.eclipse.osgi.util.NLS;

/**
 * Tracks configurations that are not enabled for PLE and project areas that have
 * opted in to PLE. Changes are published to other servers over MQTT. Items in
 * this cache are not persisted across server restarts.
 */
public enum PLEEnablementCache implements IMqttCallback {
    /**
     * As an enum constant this is the single instance per server; the sets below are shared by all
     * threads and are lost on restart.
     */
    INSTANCE;
    
    private JazzLog log = JazzLog.getLog(PLEEnablementCache.class);

    private static final String MAIN_TOPIC = "PLEEnablementCache"; //$NON-NLS-1$
    private static final String SUBSCRIBE_TOPIC = MAIN_TOPIC + "/+"; //$NON-NLS-1$
    
    private static final String ADD_DISABLED_CONFIGURATION = "addDisabledConfiguration"; //$NON-NLS-1$
    private static final String ENABLE_CONFIGURATION = "enableConfiguration"; //$NON-NLS-1$
    private static final String ADD_OPTED_IN_PROJECT_AREA_FULL = "addOptedInProjectAreaFull"; //$NON-NLS-1$
    private static final String ADD_OPTED_IN_PROJECT_AREA_SINGLE_STREAM_PER_COMPONENT = "addOptedInProjectAreaSingleStreamPerComponent"; //$NON-NLS-1$
    
    
    /**
     * Per-thread changes held until currentTransactionSucceeded or currentTransactionFailed clears
     * them; until then a later task on the same thread would still see them.
     */
    private final static ThreadLocal<List<UUID>> configurationInFlightList = new ThreadLocal<>();
    private final static ThreadLocal<Map<UUID,PLEEnablementState>> optedInProjectAreaInFlightMap = new ThreadLocal<>();

    private final Set<UUID> disabledConfigurations = new ConcurrentSkipListSet<>();
    private final Map<UUID, PLEEnablementState> optedInProjectAreas = new ConcurrentHashMap<>();
    
    private IMqttService mqttService = null;
    private UUIDValueSerializer uuidSerializer = new UUIDValueSerializer();
    
    /**
     * Unsubscribes from the old service before switching so the callback is not left registered
     * twice; passing null only unsubscribes. Subscribing happens only if the broker is reachable
     * at this moment, and nothing here retries later.
     */
    void setMqttService(IMqttService useMqttService) {
        if (mqttService != null && mqttService.isBrokerAvailable()) {
            try {
                mqttService.unsubscribeTopic(SUBSCRIBE_TOPIC);
            } catch (IOException e) {
                log.error(NLS.bind("Failed to unsubscribe from topic {0}", SUBSCRIBE_TOPIC)); //$NON-NLS-1$
            }
        }
        
        mqttService = useMqttService;
        
        if (mqttService != null && mqttService.isBrokerAvailable()) {
            try {
                // QoS 1 can deliver a message more than once, which is harmless because every
                // handler only adds, removes or overwrites.
                mqttService.subscribeTopicWithQoS(SUBSCRIBE_TOPIC, this, 1);
            } catch(IOException e) {
                log.error(NLS.bind("Failed to subscribe to topic {0}", SUBSCRIBE_TOPIC)); //$NON-NLS-1$
            }
        }
    }

	@Override
	public boolean shouldGetOwnMessages() {
		return false;
	}

	@Override
	public void receiveMessage(String topic, byte[] message) {
		// The last topic level picks the action; the four names are not suffixes of one another,
		// so at most one branch matches. Unknown subtopics are ignored.
		try {
			UUID uuid = uuidSerializer.deserialize(message);
			if (topic.endsWith(ADD_OPTED_IN_PROJECT_AREA_FULL)) {
				// Received changes pass publish=false so they are never sent back out, which would
				// loop between servers.
				internal_addOptedInProjectArea(uuid, PLEEnablementState.OPT_IN_FULL_LITERAL, false);
			} else if (topic.endsWith(ADD_OPTED_IN_PROJECT_AREA_SINGLE_STREAM_PER_COMPONENT)){
				internal_addOptedInProjectArea(uuid, PLEEnablementState.OPT_IN_SINGLE_STREAM_PER_COMPONENT_LITERAL, false);
			} else if (topic.endsWith(ENABLE_CONFIGURATION)) {
				internal_enableConfiguration(uuid, false);
			} else if (topic.endsWith(ADD_DISABLED_CONFIGURATION)) {
				internal_addDisabledConfiguration(uuid, false);
			}			
		} catch (DistributedOperationException e) {
			// ignore messages that cannot be deserialized
		}
	}

	@Override
	public void receiveResetMessage(String topic) {
		// Not much to reset here
	}
	
	/**
	 * Fails the assertion if no service was set, for example after deactivation. When the broker
	 * is down the change stays local only. Publish errors are logged and swallowed, so the
	 * caller's local update still stands.
	 */
	private synchronized void publish(String subTopic, UUID uuid) {
		Assert.isNotNull(mqttService, "PLEEnablementCache must be accessed through IPLEEnablementCacheProvider"); //$NON-NLS-1$
		try {
			if (mqttService.isBrokerAvailable()) {
				// For example "PLEEnablementCache/enableConfiguration", one level under
				// MAIN_TOPIC, so the "+" wildcard in SUBSCRIBE_TOPIC matches it.
				String topic = String.format("%s/%s",MAIN_TOPIC, subTopic); //$NON-NLS-1$
				mqttService.publishMessageWithQoS(topic, uuidSerializer.serialize(uuid), null, 1);
			}
		} catch(Exception e) {
			log.error(NLS.bind("Failed to publish uuid={0} on subtopic {1}",uuid.toString(),subTopic)); //$NON-NLS-1$
		}		
	}
    
    /**
     * Registers a configuration as not PLE enabled.
     * @param configuration the Configuration or ConfigurationHandle
     */
    @SuppressWarnings("deprecation")
	public void addDisabledConfiguration(IConfigurationHandle configuration) {
    	internal_addDisabledConfiguration(configuration.getItemId(), true);
    }

	private void internal_addDisabledConfiguration(UUID itemId, boolean publish) {
		disabledConfigurations.add(itemId);
		if (publish) {
			publish(ADD_DISABLED_CONFIGURATION, itemId);
		}
	}
    
    /**
     * Adds a project area that has been enabled for PLE, along with the PLE enablement state.
     * @param optedInProjectId
     * @param pleEnablementState The ple enablement state, like PLEEnablementState.OPT_IN_FULL_LITERAL 
     */
    public void addOptedInProjectArea(UUID optedInProjectId, PLEEnablementState pleEnablementState) {
    	internal_addOptedInProjectArea(optedInProjectId, pleEnablementState, true);
    }
    
    private void internal_addOptedInProjectArea(UUID optedInProjectId, PLEEnablementState pleEnablementState, boolean publish) {
    	// The explicit checks give named messages; ConcurrentHashMap would reject null keys and
    	// values anyway.
    	if (optedInProjectId == null) {
    		throw new NullPointerException("null optedInProjectId"); //$NON-NLS-1$
    	}
    	if (pleEnablementState == null) {
    		throw new NullPointerException("null pleEnablementState"); //$NON-NLS-1$
    	}    	
    	optedInProjectAreas.put(optedInProjectId, pleEnablementState);
    	
    	// The state is already stored when the IllegalStateException below is thrown, so any state
    	// other than the two opt-in ones stays in the local map without being sent to other
    	// servers.
    	if (publish) {
        	if (pleEnablementState.equals(PLEEnablementState.OPT_IN_SINGLE_STREAM_PER_COMPONENT_LITERAL)) {
        		publish(ADD_OPTED_IN_PROJECT_AREA_SINGLE_STREAM_PER_COMPONENT, optedInProjectId);
        	} else if (pleEnablementState.equals(PLEEnablementState.OPT_IN_FULL_LITERAL)){
        		publish(ADD_OPTED_IN_PROJECT_AREA_FULL, optedInProjectId);
        	} else {
        		throw new IllegalStateException("Unknown PLE enablement state"); //$NON-NLS-1$
        	}
    	}    	
    }

    /**
     * Add a project area that has been enabled for PLE. Caution, it may be rolled back, dependent on the outcome of the txn.
     * @param optedInProjectId
     * @param pleEnablementState The ple enablement state, like PLEEnablementState.OPT_IN_FULL_LITERAL 
     */
    public void addOptedInProjectAreaInTxn(UUID optedInProjectId, PLEEnablementState pleEnablementState) {
    	// Visible only to this thread through getPLEEEnablementStateForProject until commit; a
    	// second call for the same project replaces the first. Nulls are not checked until commit.
    	Map<UUID,PLEEnablementState> enablementStateForProjectAreaId = optedInProjectAreaInFlightMap.get();
    	if (enablementStateForProjectAreaId == null) {
    		enablementStateForProjectAreaId = new HashMap<>();
    		optedInProjectAreaInFlightMap.set(enablementStateForProjectAreaId);
    	}
     	enablementStateForProjectAreaId.put(optedInProjectId, pleEnablementState);
    }

    
    /**
     * Removes a configuration from the not PLE enabled list.
     * @param configuration the Configuration or ConfigurationHandle
     */
    @SuppressWarnings("deprecation")
	public void enableConfiguration(IConfigurationHandle configuration) {
    	internal_enableConfiguration(configuration.getItemId(), true);
    }
    
    private void internal_enableConfiguration(UUID itemId, boolean publish) {
    	disabledConfigurations.remove(itemId);
		if (publish) {
			publish(ENABLE_CONFIGURATION, itemId);
		}
    }
	
    /**
     * Removes a configuration from the not PLE enabled list. Only in effect if the txn succeeds
     * @param configuration the Configuration or ConfigurationHandle
     */
    @SuppressWarnings("deprecation")
	public void enableConfigurationInTxn(IConfigurationHandle configuration) {
    	// Duplicates are kept, and each entry is published again at commit.
    	List<UUID> txnList = configurationInFlightList.get();
    	if (txnList == null) {
    		txnList = new LinkedList<>();
    		configurationInFlightList.set(txnList);
    	}
    	txnList.add(configuration.getItemId());    	
	}

    /**
     * Commits the transaction and updates the cache, as appropriate
     */
    public void currentTransactionSucceeded() {
    	List<UUID> txnList = configurationInFlightList.get();
    	if (txnList != null) {
        	// Cleared before the loop so a publish failure cannot leave the list on the thread.
        	configurationInFlightList.set(null);
        	// now take the list and just for those configs newly enabled in this txn
        	// remove them from the disabled list
        	for (UUID newlyEnabledConfiguration: txnList) {
        		disabledConfigurations.remove(newlyEnabledConfiguration);
				// Published for every listed configuration, even one that was not in the disabled
				// set.
				publish(ENABLE_CONFIGURATION, newlyEnabledConfiguration);
        	}    		
    	}
    	Map<UUID,PLEEnablementState> inFlightEnablementStateForProjectId = optedInProjectAreaInFlightMap.get();
    	if (inFlightEnablementStateForProjectId != null) {
        	for (Map.Entry<UUID,PLEEnablementState> entry: inFlightEnablementStateForProjectId.entrySet()) {
        		// Publishing is done at commit only, so rolled-back opt-ins never reach other
        		// servers.
        		internal_addOptedInProjectArea(entry.getKey(), entry.getValue(), true);
        	}
        	optedInProjectAreaInFlightMap.set(null);    		
    	}
    }

    /**
     * Rolls back the transaction, and hence nothing is recorded for PLE enablement
     */
    public void currentTransactionFailed() {
    	// Discards pending changes; nothing was applied or published for them.
    	configurationInFlightList.set(null);
    	optedInProjectAreaInFlightMap.set(null);
    }

    /**
     * Checks for enablement of a configuration. Note, if the configuration is in the transaction list, then so be it.
     * @param configuration A Configuration or ConfigurationHandle
     */
    public boolean isConfigurationEnabled(IConfigurationHandle configuration) {
    	List<UUID> txnList = configurationInFlightList.get();
    	// A configuration enabled earlier in this thread's transaction already counts as enabled
    	// here.
    	if (txnList != null && txnList.contains(configuration.getItemId())) {
    		return true;
    	}
    	
    	return !disabledConfigurations.contains(configuration.getItemId());
    }
    
    /**
     * Obtain the PLE enablement state for a project, using the provide project UUID.
     * @param optedInProjectId
     * @return The PLE enablement state
     */
    public PLEEnablementState getPLEEEnablementStateForProject(UUID optedInProjectId) {
    	Map<UUID,PLEEnablementState> inFlightEnablementStateForProjectid = optedInProjectAreaInFlightMap.get();
    	// containsKey is used so a pending entry wins even over a state already stored in the
    	// shared map.
    	if (inFlightEnablementStateForProjectid != null && inFlightEnablementStateForProjectid.containsKey(optedInProjectId)) {
    		return inFlightEnablementStateForProjectid.get(optedInProjectId);
    	} else {
        	PLEEnablementState pleEnablementState = optedInProjectAreas.get(optedInProjectId);
        	// Unknown projects default to opt-out, which is also what every project reads after a
        	// restart until it is added again.
        	return (pleEnablementState == null) ? PLEEnablementState.OPT_OUT_LITERAL : pleEnablementState;    		
    	}
    }
}
