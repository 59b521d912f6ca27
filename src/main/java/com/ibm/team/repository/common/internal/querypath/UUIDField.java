/*
 * Models a query field of UUID values; its extent path and name are passed to AbstractField.
 */
package com.ibm.team.repository.common.internal.querypath;

import com.ibm.team.repository.common.internal.queryast.UUIDOps;
import com.ibm.team.repository.common.internal.queryast.ElementType;
import com.ibm.team.repository.common.query.ast.IUUIDField;

/**
 * A UUID field of a query model.
 */
public class UUIDField extends AbstractField implements IUUIDField, UUIDOps {

	public UUIDField(IQueryPath anExtent, String aName) {
		super(anExtent, aName);
	}

	public ElementType getKind() {
		// The kind is fixed, whatever the extent or name.
		return ElementType.UUID_LITERAL;
	}
}
