package com.ibm.team.integration.lqe.lib.kvstore.id;

/**
 * The id of the store that holds the errors met while indexing.
 */
public class StateErrorStoreId extends AbstractStoreId {

	private static final String NAME = "lqe.stateerror"; //$NON-NLS-1$

	/**
	 * Package-private, so outside code obtains the id through StoreIdFactory.
	 */
	StateErrorStoreId() {
		super(NAME);
	}
}
