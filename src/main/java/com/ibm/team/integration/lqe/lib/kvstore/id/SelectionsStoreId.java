/*
 * Names a store id "lqe.selections" by handing that name to AbstractStoreId.
 */
package com.ibm.team.integration.lqe.lib.kvstore.id;

public class SelectionsStoreId extends AbstractStoreId {

 	private static final String NAME = "lqe.selections";
    
	/**
	 * Package-private, so only code in this package can create instances.
	 */
	SelectionsStoreId() {
		super(NAME);
	}
    
}
