package com.ibm.team.repository.common.query.ast;

/**
 * A constant of type Enum in a query.
 */
public interface IEnumLiteral extends ILiteral, IEnum {
}
