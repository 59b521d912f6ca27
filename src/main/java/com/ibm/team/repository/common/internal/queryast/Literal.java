package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.query.ast.ILiteral;

/**
 * A constant of a query, held in its string form.
 */
public class Literal extends FilterElement implements ILiteral {

	public Literal() {
		super();
	}

	public ElementType getKind() {
		return (ElementType) get("kind"); //$NON-NLS-1$
	}

	public void setKind(ElementType value) {
		set("kind", value); //$NON-NLS-1$
	}

	public String getStringValue() {
		return (String) get("stringValue"); //$NON-NLS-1$
	}

	public void setStringValue(String value) {
		set("stringValue", value); //$NON-NLS-1$
	}

	/**
	 * @return the value as a UUID string, for literals of kind UUID
	 */
	public String getUuidValue() {
		return getStringValue();
	}

	/**
	 * @return whether the literal is a date and time
	 */
	public boolean isDateTime() {
		return getKind() == ElementType.DATE_TIME_LITERAL;
	}
}
