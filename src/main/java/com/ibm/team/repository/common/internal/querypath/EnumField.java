/*
 * A field of kind ENUM that combines AbstractField's path building with the tests of EnumOps.
 * getKind's value goes into each feature path the field builds.
 */
package com.ibm.team.repository.common.internal.querypath;

import com.ibm.team.repository.common.internal.queryast.EnumOps;
import com.ibm.team.repository.common.internal.queryast.ElementType;
import com.ibm.team.repository.common.query.ast.IEnumField;

/**
 * A enumeration field of a query model.
 */
public class EnumField extends AbstractField implements IEnumField, EnumOps {

	public EnumField(IQueryPath anExtent, String aName) {
		super(anExtent, aName);
	}

	public ElementType getKind() {
		return ElementType.ENUM_LITERAL;
	}
}
