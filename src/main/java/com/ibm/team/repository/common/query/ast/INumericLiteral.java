package com.ibm.team.repository.common.query.ast;

/**
 * A constant of type Numeric in a query.
 */
public interface INumericLiteral extends ILiteral, INumeric {
}
