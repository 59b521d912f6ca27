package com.ibm.team.repository.common.query.ast;

/**
 * A function over single values, such as upper, lower, substring or length.
 */
public interface IScalarFunction extends ISelectionElement {
}
