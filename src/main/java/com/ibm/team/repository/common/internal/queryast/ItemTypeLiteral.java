package com.ibm.team.repository.common.internal.queryast;

/**
 * A constant item type, held as its namespace and name.
 */
public class ItemTypeLiteral extends Literal {

	public ItemTypeLiteral() {
		super();
	}
}
