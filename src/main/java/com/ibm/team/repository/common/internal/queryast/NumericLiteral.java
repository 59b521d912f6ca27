/*
 * A numeric constant that is itself its query element, so each NumericOps test takes it directly.
 */
package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.query.ast.INumericLiteral;

/**
 * A constant of type Numeric.
 */
public class NumericLiteral extends Literal implements INumericLiteral, NumericOps {

	public NumericLiteral() {
		super();
	}

	public FilterElement toFilterElement() {
		return this;
	}
}
