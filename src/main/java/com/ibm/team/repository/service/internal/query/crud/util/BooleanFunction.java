package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * A test of one object, as the collections of this package apply it to their
 * elements (select, detect, conform).
 */
public interface BooleanFunction {

	public boolean value(Object anObject);
}
