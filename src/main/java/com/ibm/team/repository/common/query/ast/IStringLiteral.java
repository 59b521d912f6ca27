package com.ibm.team.repository.common.query.ast;

/**
 * A constant of type String in a query.
 */
public interface IStringLiteral extends ILiteral, IString {
}
