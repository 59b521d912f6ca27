package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * Gives the name that a named collection knows an object by.
 */
public interface NameFunction {

	public String nameof(Object anObject);
}
