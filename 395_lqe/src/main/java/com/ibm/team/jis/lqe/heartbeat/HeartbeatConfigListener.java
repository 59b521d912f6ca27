/*
 * Keeps the node's heartbeat settings in step with the application configuration stored in the
 * key-value store. Each change event is filtered to the single AppConfig.KEY entry. Its JSON value
 * is parsed into an AppConfig, which then pushes the heartbeat interval to the Heartbeat and the
 * interval plus the allowed missed heartbeats to the NodeStatusProvider. Removing the entry resets
 * only the heartbeat interval, using the defaults of a newly built AppConfig.
 */
package com.ibm.team.jis.lqe.heartbeat;

import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreChangeListener;
import com.ibm.team.integration.lqe.lib.nodeutils.heartbeat.Heartbeat;
import com.ibm.team.integration.lqe.lib.nodeutils.heartbeat.NodeStatusProvider;
import com.ibm.team.jis.lqe.config.pojo.AppConfig;
import com.ibm.team.jis.lqe.nls.Messages;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

/**
 * Updates the service heartbeat parameters on configuration changes
 */
public class HeartbeatConfigListener implements IKVStoreChangeListener {

    private static final Log logger = LogFactory.getLog(HeartbeatConfigListener.class);
    
    private final Heartbeat heartbeat;
    private final NodeStatusProvider nodeStatusProvider;
    
    /**
     * Both collaborators are required, and null throws IllegalArgumentException here, so the
     * change handlers can use them without checks.
     */
    public HeartbeatConfigListener(Heartbeat heartbeat, NodeStatusProvider nodeStatusProvider) {
        if (heartbeat == null)
            throw new IllegalArgumentException("heartbeat can not be null"); //$NON-NLS-1$
        if (nodeStatusProvider == null)
            throw new IllegalArgumentException("nodeStatusProvider can not be null"); //$NON-NLS-1$
        
        this.heartbeat = heartbeat;
        this.nodeStatusProvider= nodeStatusProvider;
    }
    
    public void added(KeyValuePair added)
    {
        // A newly added config entry is handled exactly like an update of an existing one.
        updated(added);
    }

    public void updated(KeyValuePair updated)
    {
        if (!updated.key.equals(AppConfig.KEY))
            return;
        
        try {
            // If the stored value is not valid JSON, the error is logged and neither setter runs,
            // so the previous heartbeat settings stay in force.
            AppConfig appConfig = new AppConfig(updated.value);
            heartbeat.setHeartbeatInterval(appConfig.getHeartbeatInterval());
            // The provider receives both the interval and the allowed miss count, so it can derive
            // how long a node may go without a heartbeat.
            nodeStatusProvider.setMaxTimeNoHeartbeat(appConfig.getHeartbeatInterval(), appConfig.getMissedHeartbeatsAllowed());
        }
        catch(JSONException e) {
            logger.error(Messages.getServerString("HeartbeatConfigListener.err"), e);
        }
    }

    public void removed(String keyRemoved)
    {
        if (!keyRemoved.equals(AppConfig.KEY))
            return; 
        
        // Only the heartbeat interval goes back to the default here; the node status provider
        // keeps the limit it was last given.
        heartbeat.setHeartbeatInterval(new AppConfig().getHeartbeatInterval());
    }

}
