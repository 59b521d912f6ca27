package com.ibm.team.repository.common.query.ast;

/**
 * A field of a query model that holds a value of type String.
 */
public interface IStringField extends IField, IString {
}
