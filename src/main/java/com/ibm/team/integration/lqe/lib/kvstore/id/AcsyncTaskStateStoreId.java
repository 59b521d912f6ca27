package com.ibm.team.integration.lqe.lib.kvstore.id;

/**
 * The id of the store that holds the state of the access control synchronization tasks.
 */
public class AcsyncTaskStateStoreId extends AbstractStoreId {

	private static final String NAME = "lqe.acsynctaskstate"; //$NON-NLS-1$

	/**
	 * Package-private, so outside code obtains the id through StoreIdFactory.
	 */
	AcsyncTaskStateStoreId() {
		super(NAME);
	}
}
