package com.ibm.team.repository.common.query.ast;

/**
 * A parameter of a query that takes an item type.
 */
public interface IItemTypeInputArg extends IInputArg {
}
