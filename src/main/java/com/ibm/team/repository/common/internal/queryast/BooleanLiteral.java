/*
 * A Boolean constant that serves as its own filter element, so BooleanOps can compare it directly.
 */
package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.query.ast.IBooleanLiteral;

/**
 * A constant of type Boolean.
 */
public class BooleanLiteral extends Literal implements IBooleanLiteral, BooleanOps {

	public BooleanLiteral() {
		super();
	}

	public FilterElement toFilterElement() {
		return this;
	}
}
