package com.ibm.team.repository.common.query.ast;

/**
 * A constant of type Boolean in a query.
 */
public interface IBooleanLiteral extends ILiteral, IBoolean {
}
