package com.ibm.team.integration.lqe.lib.kvstore.id;

/**
 * The id of the store that holds temporary entries.
 */
public class TempStoreId extends AbstractStoreId {

	private static final String NAME = "lqe.temp"; //$NON-NLS-1$

	/**
	 * Package-private, so outside code obtains the id through StoreIdFactory.
	 */
	TempStoreId() {
		super(NAME);
	}
}
