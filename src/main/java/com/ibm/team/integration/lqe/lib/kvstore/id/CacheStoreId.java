package com.ibm.team.integration.lqe.lib.kvstore.id;

/**
 * The id of the store that holds cached entries.
 */
public class CacheStoreId extends AbstractStoreId {

	private static final String NAME = "lqe.cache"; //$NON-NLS-1$

	/**
	 * Package-private, so outside code obtains the id through StoreIdFactory.
	 */
	CacheStoreId() {
		super(NAME);
	}
}
