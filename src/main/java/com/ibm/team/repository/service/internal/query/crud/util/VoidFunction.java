package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * Something to do with each element of a collection (apply).
 */
public interface VoidFunction {

	public void value(Object anObject);
}
