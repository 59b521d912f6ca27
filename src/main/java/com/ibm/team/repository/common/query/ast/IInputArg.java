package com.ibm.team.repository.common.query.ast;

/**
 * A parameter of a query, bound to a value when the query runs. The first argument of a
 * query is number 1.
 */
public interface IInputArg extends ISelectionElement {

	int getNum();
}
