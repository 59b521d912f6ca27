package com.ibm.team.repository.common.query.ast;

/**
 * A field of a query model that holds a value of type UUID.
 */
public interface IUUIDField extends IField, IUUID {
}
