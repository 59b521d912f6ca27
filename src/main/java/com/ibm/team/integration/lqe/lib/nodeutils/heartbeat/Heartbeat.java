/*
 * Keeps a node's liveness visible to other nodes by writing an empty JSON object under the node's
 * heartbeat key in the config store, once per interval. The constructor checks its arguments and
 * then starts the FixedIntervalService. Each tick runs the Writer built by createNewRunnable, and
 * the Writer calls run(). The interval can be changed later in milliseconds.
 */
package com.ibm.team.integration.lqe.lib.nodeutils.heartbeat;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.nodeutils.nls.Messages;
import com.ibm.team.integration.lqe.lib.nodeutils.pojo.HeartbeatKey;
import com.ibm.team.integration.lqe.lib.utils.FixedIntervalService;
import com.ibm.team.integration.lqe.lib.utils.task.TaskController;

import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONObject;

public class Heartbeat extends FixedIntervalService {

	private static final Log logger = LogFactory.getLog(Heartbeat.class.getName());
	
	private final String nodeId;
	private final IKeyValueStore<ConfigStoreId> store;
	
	public Heartbeat(String nodeId, IKeyValueStore<ConfigStoreId> store, int heartbeatIntervalMillis) {
		// The super call must come first, so the service exists before the arguments are checked;
		// start() comes last because run() reads nodeId and store.
		super(Heartbeat.class.getSimpleName(), heartbeatIntervalMillis, TimeUnit.MILLISECONDS);
		if (nodeId == null || nodeId.isEmpty())
			throw new IllegalArgumentException("nodeId must not be null or empty");
		if (store == null)
			throw new IllegalArgumentException("store must not be null");
		this.nodeId = nodeId;
		this.store = store;
		start();
	}

	@Override
	protected Runnable createNewRunnable(TaskController controller) {
		return new Writer(this);
	}

	public void setHeartbeatInterval(Integer heartbeatInterval) {
		setInterval(heartbeatInterval, TimeUnit.MILLISECONDS);
	}


	/**
	 * Holds the owning Heartbeat and forwards each tick to its run(); the TaskController is not
	 * passed along.
	 */
	private static class Writer implements Runnable {

		private final Heartbeat hb;

		private Writer(Heartbeat hb) {
			this.hb = hb;
		}

		@Override
		public void run() {
			hb.run();
		}

	}

	/**
	 * The value carries no data: readers use only the timestamp the store records for the write.
	 */
	private static final byte[] EMPTY_JSON = new JSONObject().toString().getBytes(Charset.forName("UTF-8"));

	/**
	 * Synchronized so a scheduled tick and a direct call never write at the same time. Every
	 * exception is logged and none leaves run. A store failure logs the node and the inherited
	 * repeatInterval.
	 */
	public synchronized void run() {
		HeartbeatKey heartbeatKey = new HeartbeatKey(nodeId);
		try {
			store.forceSet(heartbeatKey.toString(), EMPTY_JSON);
			logger.trace(MessageFormat.format("Reported heartbeat for node {0}", nodeId));
		} catch (KeyValueStoreException e) {
			logger.error(Messages.MsgKey.HEARTBEAT_ERROR.format(nodeId, repeatInterval));
			logger.debug("", e);
		} catch (Exception e) {
			logger.error("", e);
		}
	}

}
