/*
 * Keeps node heartbeat timing in step with the application configuration held in the key-value
 * store. Added and changed entries take the same path. Only the application config key is acted
 * on: its JSON value is parsed, the heartbeat interval goes to the Heartbeat, and both interval
 * and limit go to the NodeStatusProvider. Removing that key sets the heartbeat interval back to
 * the default carried by an empty AppConfig.
 */
package com.ibm.team.jis.lqe.heartbeat;

import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.reader.IKVStoreChangeListener;
import com.ibm.team.integration.lqe.lib.nodeutils.heartbeat.Heartbeat;
import com.ibm.team.integration.lqe.lib.nodeutils.heartbeat.NodeStatusProvider;
import com.ibm.team.jis.lqe.config.pojo.AppConfig;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
import com.ibm.team.jis.lqe.nls.Messages;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

public class HeartbeatConfigListener implements IKVStoreChangeListener {
	private static final Log logger = LogFactory.getLog(HeartbeatConfigListener.class);
	private final Heartbeat heartbeat;
	private final NodeStatusProvider nodeStatusProvider;
	
	public HeartbeatConfigListener(Heartbeat heartbeat, NodeStatusProvider nodeStatusProvider) {
		if (heartbeat == null) {
			throw new IllegalArgumentException("heartbeat can not be null");
		}
		if (nodeStatusProvider == null) {
			throw new IllegalArgumentException("nodeStatusProvider can not be null");
		}
		this.heartbeat = heartbeat;
		this.nodeStatusProvider = nodeStatusProvider;
	}

	public void added(KeyValuePair added) {
		// An added key is handled exactly like a changed one, so the first write of the config
		// also applies its settings.
		updated(added);
	}

	public void updated(KeyValuePair updated) {
		if (updated.key.equals(AppConfig.KEY) == false) {
			return;
		}
		
		// Parsing happens before either setter runs, so malformed JSON leaves both the heartbeat
		// and the node status provider unchanged; the error is only logged.
		try {
			AppConfig appConfig = new AppConfig(updated.value);
			heartbeat.setHeartbeatInterval(appConfig.get(IAppConfig.LQE_HEARTBEAT_INTERVAL));
			nodeStatusProvider.setMaxTimeNoHeartbeat(appConfig.get(IAppConfig.LQE_HEARTBEAT_INTERVAL).intValue(), appConfig.get(IAppConfig.LQE_HEARTBEAT_LIMIT).intValue());
		} catch (JSONException e) {
			logger.error(Messages.getServerString("HeartbeatConfigListener.err"), e); //$NON-NLS-1$
		}
	}

	public void removed(String keyRemoved) {
		if (keyRemoved.equals(AppConfig.KEY) == false) {
			return;
		}
		
		heartbeat.setHeartbeatInterval(new AppConfig().get(IAppConfig.LQE_HEARTBEAT_INTERVAL));
	}
}
