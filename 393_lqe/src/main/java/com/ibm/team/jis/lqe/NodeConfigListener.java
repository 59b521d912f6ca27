/*
 * Keeps a LoadMonitor in step with the node configuration held in the key-value store. Each added
 * or updated entry is parsed into a Node and passed to updateNode only when it differs, by equals,
 * from the last node seen. The last parsed node becomes the new baseline; removals are ignored,
 * and unparseable JSON is logged while the baseline stays unchanged.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreChangeListener;
import com.ibm.team.integration.lqe.lib.nodeutils.INode;
import com.ibm.team.integration.lqe.lib.nodeutils.pojo.Node;
import com.ibm.team.jis.lqe.health.load.LoadMonitor;
import com.ibm.team.jis.lqe.nls.Messages;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

/**
 * Listens for node configuration changes and passes changed node configurations to the LoadMonitor.
 */
public class NodeConfigListener implements IKVStoreChangeListener {

    private static Log logger = LogFactory.getLog(NodeConfigListener.class);

    private final LoadMonitor loadMonitor;
    private INode previousConfig = null;

    public NodeConfigListener(INode initialConfig, LoadMonitor loadMonitor) {
        previousConfig = initialConfig;
        this.loadMonitor = loadMonitor;

    }

    @Override
    public void added(KeyValuePair added) {
        updated(added);
    }

    @Override
    public void removed(String keyRemoved) {
    }

    @Override
    public void updated(KeyValuePair updated) {
        try {
            Node updatedConfig = new Node(updated.value);
            // With a null initial configuration, the first parsed node differs under the equals
            // contract and is always pushed. An identical re-sent value is skipped.
            if (!updatedConfig.equals(previousConfig)) {
                
                loadMonitor.updateNode(updatedConfig);
            }

            // Replaced even when equal, so the baseline always matches the latest successfully
            // parsed value.
            previousConfig = updatedConfig;
        } catch (JSONException e) {
            logger.error(Messages.getServerString("QueryConfigListener.json"), e);
        }
    }
}
