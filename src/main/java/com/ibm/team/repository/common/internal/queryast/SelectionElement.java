package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.query.ast.ISelectionElement;

/**
 * An element a data query can select, group by or order by.
 */
public abstract class SelectionElement extends AstNode implements ISelectionElement {

	protected SelectionElement() {
		super();
	}

	/**
	 * @return the name of the element as a column of a data query's rows
	 */
	public String toSelectionNameString() {
		return QueryJavaString.toJavaString(this);
	}
}
