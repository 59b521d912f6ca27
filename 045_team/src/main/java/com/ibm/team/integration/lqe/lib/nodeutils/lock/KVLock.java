package com.ibm.team.integration.lqe.lib.nodeutils.lock;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;
import com.ibm.team.integration.lqe.lib.kvstore.id.CacheStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.nodeutils.INodeStatusProvider;
import com.ibm.team.integration.lqe.lib.utils.ILock;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Key-value store based implementation of a lock.
 */
public class KVLock implements ILock {

	private final IKeyValueStore<CacheStoreId> kvstore;
	private final String lockKey;
	private final String nodeId;
	private final INodeStatusProvider nodeStatusProvider;

	/**
	 * Every instance built with the same name maps to one store key, so instances on different
	 * nodes contend for the same lock; nodeId marks the owner in the stored value.
	 */
	public KVLock(IKeyValueStore<CacheStoreId> kvstore, String name, String nodeId, INodeStatusProvider nodeStatusProvider) {
		if (kvstore == null) {
			throw new IllegalArgumentException("Argument kvstore must not be null"); //$NON-NLS-1$
		}

		if (name == null) {
			throw new IllegalArgumentException("Argument name must not be null"); //$NON-NLS-1$
		}

		if (nodeId == null) {
			throw new IllegalArgumentException("Argument nodeId must not be null"); //$NON-NLS-1$
		}

		if (nodeStatusProvider == null) {
			throw new IllegalArgumentException("Argument nodeStatusProvider must not be null"); //$NON-NLS-1$
		}

		this.kvstore = kvstore;
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		params.put("name",name); //$NON-NLS-1$
		this.lockKey = StorageKeyFactory.createStorageKey("lock", params); //$NON-NLS-1$
		this.nodeId = nodeId;
		this.nodeStatusProvider = nodeStatusProvider;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.integration.lqe.lib.utils.ILock#hasLock()
	 */
	@Override
	public boolean hasLock() throws IOException {
		// This checks and acquires in one call: true means this node already held the lock or has
		// just taken it. A lock is never taken from an owner that is reported alive.
		try {
			KeyValuePair kvp = this.kvstore.get(this.lockKey);
			// A stored value that is not JSON with a nodeId string surfaces as IOException.
			Lock lock = new Lock(kvp.value);
			String lockOwner = lock.getNodeId();

			if (lockOwner.equals(this.nodeId)) {
				// we are the lock owner, so it is ok to return true immediately
				return true;
			}

			// A lock left by a dead owner is taken over below rather than released first.
			if (this.nodeStatusProvider.isAlive(lockOwner)) {
				// lockOwner holds the lock: someone else has the lock
				return false;
			}

			// Acquire the lock
			this.kvstore.set(this.lockKey, new Lock(this.nodeId).toBytes(), kvp.version);
			return true;
		} catch (KeyNotFoundException ke) {
			// Nobody has the lock: acquire it
			try {
				// add fails with KeyAlreadyExistsException when another node created the key
				// first, so only one of two racing nodes gets true.
				this.kvstore.add(this.lockKey, new Lock(this.nodeId).toBytes());
				return true;
			} catch (KeyAlreadyExistsException ke2) {
				// Some other instance has acquired the lock in the mean time
				return false;
			} catch (JSONException je) {
				throw new IOException(je);
			}
		} catch (VersionMismatchException ke) {
			// Concurrency: between loading the key and setting it, something has changed, we did not get the lock
			return false;
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/**
	 * The stored form is UTF-8 JSON such as {"nodeId":"n1"}. The byte constructor and toBytes must
	 * keep the field name "nodeId" in step.
	 */
	private static class Lock {

		private final String nodeId;

		public Lock(String nodeId) {
			this.nodeId = nodeId;
		}

		public Lock(byte[] serialized) throws JSONException {
			JSONObject json = new JSONObject(new ByteArrayInputStream(serialized));
			this.nodeId = json.getString("nodeId"); //$NON-NLS-1$
		}

		public byte[] toBytes() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("nodeId", this.nodeId); //$NON-NLS-1$
			return json.toString().getBytes(Charset.forName("UTF-8")); //$NON-NLS-1$
		}

		public String getNodeId() {
			return this.nodeId;
		}
	}

}
