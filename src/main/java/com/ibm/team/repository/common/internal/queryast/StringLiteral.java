/*
 * A string constant node of the query tree; it is its own filter element, which lets it use the
 * string operations.
 */
package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.query.ast.IStringLiteral;

/**
 * A constant of type String.
 */
public class StringLiteral extends Literal implements IStringLiteral, StringOps {

	public StringLiteral() {
		super();
	}

	public FilterElement toFilterElement() {
		return this;
	}
}
