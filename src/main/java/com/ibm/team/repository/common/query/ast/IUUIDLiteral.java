package com.ibm.team.repository.common.query.ast;

/**
 * A constant of type UUID in a query.
 */
public interface IUUIDLiteral extends ILiteral, IUUID {
}
