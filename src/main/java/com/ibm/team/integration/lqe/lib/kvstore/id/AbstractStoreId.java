package com.ibm.team.integration.lqe.lib.kvstore.id;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStoreId;

/**
 * A store id with a fixed name. Each kind of store has one shared instance, in StoreIdFactory.
 */
public abstract class AbstractStoreId implements IKeyValueStoreId {

	private final String name;

	protected AbstractStoreId(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
