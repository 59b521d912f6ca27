package com.ibm.team.integration.lqe.lib.kvstore;

/**
 * Identifies a key/value store: the stores and their readers are found by their id.
 */
public interface IKeyValueStoreId {

	/**
	 * @return the name of the store
	 */
	public String getName();
}
