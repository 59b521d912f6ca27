package com.ibm.team.repository.common.query.ast;

/**
 * A field of a query model that holds a value of type Boolean.
 */
public interface IBooleanField extends IField, IBoolean {
}
