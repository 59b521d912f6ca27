package com.ibm.team.repository.common.query.ast;

/**
 * A constant of type DateTime in a query.
 */
public interface IDateTimeLiteral extends ILiteral, IDateTime {
}
