package com.ibm.team.repository.common.query.ast;

/**
 * A parameter of a query that takes a value of type Enum.
 */
public interface IEnumInputArg extends IInputArg, IEnum {
}
