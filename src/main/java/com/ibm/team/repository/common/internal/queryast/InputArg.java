package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.query.ast.IInputArg;

/**
 * A parameter of a query: its number (the first is 1) and the kind of value it takes.
 */
public class InputArg extends FilterElement implements IInputArg {

	public InputArg() {
		super();
	}

	public int getNum() {
		return getInt("num"); //$NON-NLS-1$
	}

	public void setNum(int value) {
		set("num", Integer.valueOf(value)); //$NON-NLS-1$
	}

	public ElementType getKind() {
		return (ElementType) get("kind"); //$NON-NLS-1$
	}

	public void setKind(ElementType value) {
		set("kind", value); //$NON-NLS-1$
	}

	/**
	 * @return whether the argument takes a string
	 */
	public boolean isStringArg() {
		return getKind() == ElementType.STRING_LITERAL;
	}
}
