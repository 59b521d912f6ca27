package com.ibm.team.integration.lqe.lib.kvstorereader;

/**
 * Told by an {@link IKVStoreReader} of the pairs added, updated and removed under the key pattern
 * it is registered for: a
 * {@link com.ibm.team.integration.lqe.lib.kvstore.reader.IKVStoreChangeListener}.
 */
public interface IKVStoreChangeListener extends com.ibm.team.integration.lqe.lib.kvstore.reader.IKVStoreChangeListener {
}
