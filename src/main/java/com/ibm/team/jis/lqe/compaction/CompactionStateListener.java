package com.ibm.team.jis.lqe.compaction;

import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreChangeListener;
import com.ibm.team.jis.lqe.nls.Messages;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

/**
 *
 * Handler for compaction state change. The compaction state is used to
 * allow distributed nodes to coordinate.
 *
 */
public class CompactionStateListener implements IKVStoreChangeListener {

    private static final Log logger = LogFactory.getLog(CompactionStateListener.class);

    private final CompactionScheduler scheduler;
    private final String nodeId;

    /**
     * Constructor.
     *
     * @param scheduler instance to be notified when the state is updated.
     *            Can not be null.
     * @param nodeId identifier for this node. Can not be null or empty.
     *
     * @throws IllegalArgumentException if any argument is incorrect.
     *
     */
    public CompactionStateListener(CompactionScheduler scheduler, String nodeId) {

        if (scheduler == null) {
            throw new IllegalArgumentException("scheduler can not be null");
        }
        if (nodeId == null) {
            throw new IllegalArgumentException("nodeId can not be null");
        }
        if (nodeId.isEmpty()) {
            throw new IllegalArgumentException("nodeId can not be empty");
        }

        this.scheduler = scheduler;
        this.nodeId = nodeId;

    }

    @Override
    public void added(KeyValuePair added) {
        // First writes and later writes are handled the same way.
        updated(added);
    }

    @Override
    public void updated(KeyValuePair updated) {
        // is this our key?
        if (!updated.key.equals((new CompactionStateKey(nodeId)).toString())) {
            // Only the state stored under this node's key drives the scheduler. Keys for other
            // nodes are ignored.
            return;
        }

        try {
            scheduler.setState((new CompactionState(updated.value)));
        } catch (JSONException e) {
            // On a parse failure the scheduler keeps its previous state and any pending manual
            // request.
            logger.error(Messages.getServerString("CompactionStateListener.json"), e);
        }
    }

    /**
     * Removing the key does not clear the scheduler's state, so a manual request that has not been
     * served stays pending.
     */
    @Override
    public void removed(String keyRemoved) {
        // do nothing.
    }
}
