package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.query.ast.IItemTypeInputArg;

/**
 * A parameter of a query that takes an item type.
 */
public class ItemTypeInputArg extends InputArg implements IItemTypeInputArg {

	public ItemTypeInputArg() {
		super();
	}
}
