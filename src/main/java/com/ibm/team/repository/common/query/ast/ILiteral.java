package com.ibm.team.repository.common.query.ast;

/**
 * A constant value written into a query.
 */
public interface ILiteral extends ISelectionElement {
}
