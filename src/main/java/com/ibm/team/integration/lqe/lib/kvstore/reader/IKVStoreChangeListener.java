package com.ibm.team.integration.lqe.lib.kvstore.reader;

import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;

/**
 * Told by a key/value store reader of the entries added to, updated in and removed from the
 * store, for the key pattern it was registered with.
 */
public interface IKVStoreChangeListener {

	public void added(KeyValuePair added);

	public void updated(KeyValuePair updated);

	public void removed(String keyRemoved);
}
