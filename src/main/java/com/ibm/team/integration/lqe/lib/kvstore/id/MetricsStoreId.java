package com.ibm.team.integration.lqe.lib.kvstore.id;

/**
 * The id of the store that holds the collected metrics.
 */
public class MetricsStoreId extends AbstractStoreId {

	private static final String NAME = "lqe.metrics"; //$NON-NLS-1$

	/**
	 * Package-private, so outside code obtains the id through StoreIdFactory.
	 */
	MetricsStoreId() {
		super(NAME);
	}
}
