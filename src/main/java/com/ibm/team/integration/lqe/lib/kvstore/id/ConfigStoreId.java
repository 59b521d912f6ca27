package com.ibm.team.integration.lqe.lib.kvstore.id;

/**
 * The id of the store that holds the application's configuration.
 */
public class ConfigStoreId extends AbstractStoreId {

	private static final String NAME = "lqe.config"; //$NON-NLS-1$

	/**
	 * Package-private, so outside code obtains the id through StoreIdFactory.
	 */
	ConfigStoreId() {
		super(NAME);
	}
}
