package com.ibm.team.integration.lqe.lib.kvstore.id;

/**
 * The id of the store that holds the indexing state.
 */
public class StateStoreId extends AbstractStoreId {

	private static final String NAME = "lqe.state"; //$NON-NLS-1$

	/**
	 * Package-private, so outside code obtains the id through StoreIdFactory.
	 */
	StateStoreId() {
		super(NAME);
	}
}
