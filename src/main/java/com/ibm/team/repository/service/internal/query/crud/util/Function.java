package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * A function of one object, as the collections of this package apply it to
 * their elements (collect and the like).
 */
public interface Function {

	public Object value(Object anObject);
}
