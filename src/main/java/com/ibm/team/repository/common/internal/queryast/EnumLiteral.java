/*
 * A constant of an enumeration kind that is itself its query element, for the EnumOps tests.
 */
package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.query.ast.IEnumLiteral;

/**
 * A constant of type Enum.
 */
public class EnumLiteral extends Literal implements IEnumLiteral, EnumOps {

	public EnumLiteral() {
		super();
	}

	public FilterElement toFilterElement() {
		return this;
	}
}
