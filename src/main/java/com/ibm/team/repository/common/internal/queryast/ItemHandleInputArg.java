package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;

/**
 * A parameter of a query that takes an item handle; it is bound to the item's id.
 */
public class ItemHandleInputArg extends InputArg implements IItemHandleInputArg {

	public ItemHandleInputArg() {
		super();
	}
}
