/*
 * A UUID constant node of the query tree; it is its own filter element for the UUID operations.
 */
package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.query.ast.IUUIDLiteral;

/**
 * A constant of type UUID.
 */
public class UUIDLiteral extends Literal implements IUUIDLiteral, UUIDOps {

	public UUIDLiteral() {
		super();
	}

	public FilterElement toFilterElement() {
		return this;
	}
}
