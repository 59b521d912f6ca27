/*
 * Watches a key-value store for node configuration changes and passes each changed node to the
 * load monitor. Additions are treated like updates. Each value is parsed as JSON into a Node and
 * compared with the last one seen, starting from the constructor's config, so rewriting an
 * identical value does not call updateNode. Removals are ignored, and unparsable values are logged
 * and skipped.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.reader.IKVStoreChangeListener;
import com.ibm.team.integration.lqe.lib.nodeutils.INode;
import com.ibm.team.integration.lqe.lib.nodeutils.pojo.Node;
import com.ibm.team.jis.lqe.health.load.LoadMonitor;
import com.ibm.team.jis.lqe.nls.Messages;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

public class NodeConfigListener implements IKVStoreChangeListener {

	private static Log logger = LogFactory.getLog(NodeConfigListener.class);
	private final LoadMonitor loadMonitor;
	private INode previousConfig;
	
	public NodeConfigListener(INode initialConfig, LoadMonitor loadMonitor) {
		this.previousConfig = initialConfig;
		this.loadMonitor = loadMonitor;
	}

	@Override
	public void added(KeyValuePair added) {
		updated(added);
	}

	@Override
	public void updated(KeyValuePair updated) {
		// get new node config
		try {
			Node updatedConfig = new Node(updated.value);
			if (!updatedConfig.equals(previousConfig)) {
				loadMonitor.updateNode(updatedConfig);
			}
			// This is replaced even when the configs are equal; on a parse error it stays
			// unchanged.
			previousConfig = updatedConfig;
		} catch (JSONException e) {
			logger.error(Messages.getServerString("QueryConfigListener.json"), e);
		}
	}

	@Override
	public void removed(String keyRemoved) {
	}
}
