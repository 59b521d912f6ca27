package com.ibm.team.integration.lqe.lib.kvstore.id;

/**
 * The id of the store that holds the users' preferences.
 */
public class UserPrefsStoreId extends AbstractStoreId {

	private static final String NAME = "lqe.userprefs"; //$NON-NLS-1$

	/**
	 * Package-private, so outside code obtains the id through StoreIdFactory.
	 */
	UserPrefsStoreId() {
		super(NAME);
	}
}
