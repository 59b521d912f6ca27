package com.ibm.team.integration.lqe.lib.kvstore.id;

/**
 * The id of the store that holds queued entries.
 */
public class QueueStoreId extends AbstractStoreId {

	private static final String NAME = "lqe.queue"; //$NON-NLS-1$

	/**
	 * Package-private, so outside code obtains the id through StoreIdFactory.
	 */
	QueueStoreId() {
		super(NAME);
	}
}
