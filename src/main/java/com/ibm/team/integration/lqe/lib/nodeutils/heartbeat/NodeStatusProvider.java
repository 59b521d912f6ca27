/*
 * Decides whether a node is alive from the store timestamp of its heartbeat entry. The allowed
 * silence is interval × (missed + 1); for example, an interval of 5000 ms with 2 misses allowed
 * gives 15000 ms. The limit is held in an AtomicInteger so setMaxTimeNoHeartbeat can change it
 * while other threads call isAlive. The local node always counts as alive.
 */
package com.ibm.team.integration.lqe.lib.nodeutils.heartbeat;

import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.nodeutils.INodeStatusProvider;
import com.ibm.team.integration.lqe.lib.nodeutils.pojo.HeartbeatKey;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.concurrent.atomic.AtomicInteger;

public class NodeStatusProvider implements INodeStatusProvider {

	private final IKVStoreReader<ConfigStoreId> kvreader;
	private final String localNodeId;
	private final AtomicInteger maxTimeNoHeartbeat;

	public NodeStatusProvider(String localNodeId, IKVStoreReader<ConfigStoreId> kvreader, int heartbeatInterval, int missedHeartbeatsAllowed) {
		if (localNodeId == null)
			throw new IllegalArgumentException("Argument localNodeId must not be null");
		if (kvreader == null)
			throw new IllegalArgumentException("Argument kvreader must not be null");
		this.kvreader = kvreader;
		this.localNodeId = localNodeId;
		maxTimeNoHeartbeat = new AtomicInteger(heartbeatInterval * (missedHeartbeatsAllowed + 1));
	}

	public void setMaxTimeNoHeartbeat(int heartbeatInterval, int missedHeartbeatsAllowed) {
		maxTimeNoHeartbeat.set(heartbeatInterval * (missedHeartbeatsAllowed + 1));
	}

	@Override
	public boolean isAlive(String nodeId) throws IOException {
		if (localNodeId.equals(nodeId))
			return true;
		// Measures against the reader's latest store timestamp, so the store's clock is used on
		// both sides; the local clock is used only when there is none.
		Timestamp latestTime = kvreader.getLatestTimestamp();
		final long localTime = (latestTime == null ? System.currentTimeMillis() : latestTime.getTime());
		try {
			KeyValuePair targetNodeKvp = kvreader.getKeyValueStore().get(new HeartbeatKey(nodeId).toString());
			// Example with a 15000 ms limit: a local time of 100000 and a heartbeat at 88000 give
			// a diff of 12000, so the node is alive. A heartbeat at 85000 gives exactly 15000,
			// which fails the strict comparison.
			long diff = localTime - targetNodeKvp.timestamp.getTime();
			if (diff < maxTimeNoHeartbeat.get())
				return true;
			return false;
		} catch (KeyNotFoundException e) {
			return false;			
		}
	}

	@Override
	public Timestamp getLastHeartbeat(String nodeId) throws IOException {
		try {
			return kvreader.getKeyValueStore().get(new HeartbeatKey(nodeId).toString()).timestamp;
		} catch (KeyNotFoundException e) {
			return null;
		}
	}

}
