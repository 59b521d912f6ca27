/*
 * Implements a lock shared across nodes as a single cache-store entry, keyed by the lock name,
 * whose JSON value names the owning node. hasLock both checks and acquires: it returns true if
 * this node already owns the lock, and otherwise takes the lock when it is free or when its owner
 * is no longer alive. Both ways of taking the lock are conditional writes (add, or a versioned
 * set), so when nodes race only one succeeds and the others return false.
 */
package com.ibm.team.integration.lqe.lib.nodeutils.lock;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;
import com.ibm.team.integration.lqe.lib.kvstore.id.CacheStoreId;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.nodeutils.INodeStatusProvider;
import com.ibm.team.integration.lqe.lib.utils.ILock;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class KVLock implements ILock {

	private final IKeyValueStore<CacheStoreId> kvstore;
	private final String lockKey;
	private final String nodeId;
	private final INodeStatusProvider nodeStatusProvider;

	public KVLock(IKeyValueStore<CacheStoreId> kvstore, String name, String nodeId, INodeStatusProvider nodeStatusProvider) {
		if (kvstore == null)
			throw new IllegalArgumentException("Argument kvstore must not be null");
		if (name == null)
			throw new IllegalArgumentException("Argument name must not be null");
		if (nodeId == null)
			throw new IllegalArgumentException("Argument nodeId must not be null");
		if (nodeStatusProvider == null)
			throw new IllegalArgumentException("Argument nodeStatusProvider must not be null");
		this.kvstore = kvstore;
		// LinkedHashMap keeps the parameter order fixed, so every node builds the same key for the
		// same name.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("name", name);
		this.lockKey = StorageKeyFactory.createStorageKey("lock", params);
		this.nodeId = nodeId;
		this.nodeStatusProvider = nodeStatusProvider;
	}

	@Override
	public boolean hasLock() throws IOException {
		try {
			// The version read here guards the takeover below: if another node rewrote the entry
			// in between, set throws VersionMismatchException and this call returns false.
			KeyValuePair kvp = kvstore.get(lockKey);
			Lock lock = new Lock(kvp.value);
			String lockOwner = lock.getNodeId();
			if (lockOwner.equals(nodeId))
				return true;
			if (nodeStatusProvider.isAlive(lockOwner))
				return false;
			//the node is not alive, let's try to take the lock
			kvstore.set(lockKey, new Lock(nodeId).toBytes(), kvp.version);
			return true;
		} catch (KeyNotFoundException e) {
			try {
				kvstore.add(lockKey, new Lock(nodeId).toBytes());
				return true;
			} catch (KeyAlreadyExistsException e1) {
				return false;
			} catch (JSONException e1) {
				throw new IOException(e1);
			}
		} catch (VersionMismatchException e) {
			return false;
		} catch (JSONException e) {
			// JSON errors in reading or writing the value are rethrown as IOException, which is
			// the only checked exception hasLock declares.
			throw new IOException(e);
		}
	}

	/**
	 * The stored value is {"nodeId": owner}, encoded as UTF-8.
	 */
	private static class Lock {
		private final String nodeId;

		public Lock(String nodeId) {
			this.nodeId = nodeId;
		}

		public Lock(byte[] serialized) throws JSONException {
			JSONObject json = new JSONObject(new ByteArrayInputStream(serialized));
			this.nodeId = json.getString("nodeId");
		}

		public byte[] toBytes() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("nodeId", nodeId);
			return json.toString().getBytes(Charset.forName("UTF-8"));
		}

		public String getNodeId() {
			return nodeId;
		}

	}
}
