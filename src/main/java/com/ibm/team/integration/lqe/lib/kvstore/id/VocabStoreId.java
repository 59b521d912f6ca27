package com.ibm.team.integration.lqe.lib.kvstore.id;

/**
 * The id of the store that holds the vocabularies.
 */
public class VocabStoreId extends AbstractStoreId {

	private static final String NAME = "lqe.vocab"; //$NON-NLS-1$

	/**
	 * Package-private, so outside code obtains the id through StoreIdFactory.
	 */
	VocabStoreId() {
		super(NAME);
	}
}
