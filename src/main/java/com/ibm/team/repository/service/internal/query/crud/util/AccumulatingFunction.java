package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * Folds the elements of a collection into one value (accumulate): given the
 * value so far and the next element, answers the new value.
 */
public interface AccumulatingFunction {

	public Object value(Object accumulated, Object anObject);
}
