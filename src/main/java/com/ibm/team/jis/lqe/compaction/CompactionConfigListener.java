/*
 * Feeds one node's compaction settings to a scheduler by watching key-value store changes. Each
 * event's key is compared with the compaction config key built from this node's id. A matching add
 * or update is parsed as JSON into a config for the scheduler. Removing the key passes null
 * instead.
 */
package com.ibm.team.jis.lqe.compaction;

import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreChangeListener;
import com.ibm.team.jis.lqe.nls.Messages;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

public class CompactionConfigListener implements IKVStoreChangeListener {

    private static final Log logger = LogFactory.getLog(CompactionConfigListener.class);

    private final CompactionScheduler scheduler;

    private final String nodeId;

    public CompactionConfigListener(CompactionScheduler scheduler, String nodeId) {
        if (scheduler == null)
            throw new IllegalArgumentException("scheduler can not be null");
        if (nodeId == null)
            throw new IllegalArgumentException("nodeId can not be null");
        this.scheduler = scheduler;
        this.nodeId = nodeId;
    }

    public void added(KeyValuePair added) {
        // A first write is handled exactly like a change, so the scheduler is configured as soon
        // as the key appears.
        updated(added);
    }

    public void updated(KeyValuePair updated) {
        // Keys for other nodes, or for unrelated data, are ignored.
        if (!updated.key.equals(new CompactionConfigKey(nodeId).toString()))
            return;
        try {
            scheduler.setConfig(new CompactionConfig(updated.value));
        } catch (JSONException e) {
            logger.error(Messages.getServerString("CompactionConfigListener.json"), e);
        }

    }

    public void removed(String keyRemoved) {
        // Only this node's key clears the config.
        if (keyRemoved.equals(new CompactionConfigKey(nodeId).toString()))
            scheduler.setConfig(null);
    }
}
