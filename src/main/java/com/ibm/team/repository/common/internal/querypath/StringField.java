/*
 * Models a query field of String values; its extent path and name are passed to AbstractField.
 */
package com.ibm.team.repository.common.internal.querypath;

import com.ibm.team.repository.common.internal.queryast.StringOps;
import com.ibm.team.repository.common.internal.queryast.ElementType;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * A String field of a query model.
 */
public class StringField extends AbstractField implements IStringField, StringOps {

	public StringField(IQueryPath anExtent, String aName) {
		super(anExtent, aName);
	}

	public ElementType getKind() {
		// The kind is fixed, whatever the extent or name given.
		return ElementType.STRING_LITERAL;
	}
}
