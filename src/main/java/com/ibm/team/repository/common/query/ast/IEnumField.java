package com.ibm.team.repository.common.query.ast;

/**
 * A field of a query model that holds a value of type Enum.
 */
public interface IEnumField extends IField, IEnum {
}
