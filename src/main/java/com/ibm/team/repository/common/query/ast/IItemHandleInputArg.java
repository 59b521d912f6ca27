package com.ibm.team.repository.common.query.ast;

/**
 * A parameter of a query that takes an item handle.
 */
public interface IItemHandleInputArg extends IInputArg {
}
