/*
 * A field of kind BOOLEAN that combines AbstractField's path building with the tests of
 * BooleanOps. The kind from getKind is written into each feature path the field builds.
 */
package com.ibm.team.repository.common.internal.querypath;

import com.ibm.team.repository.common.internal.queryast.BooleanOps;
import com.ibm.team.repository.common.internal.queryast.ElementType;
import com.ibm.team.repository.common.query.ast.IBooleanField;

/**
 * A boolean field of a query model.
 */
public class BooleanField extends AbstractField implements IBooleanField, BooleanOps {

	public BooleanField(IQueryPath anExtent, String aName) {
		super(anExtent, aName);
	}

	public ElementType getKind() {
		return ElementType.BOOLEAN_LITERAL;
	}
}
