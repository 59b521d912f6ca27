package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * A function of an element and its index, as applyWithIndex applies it.
 */
public interface TwoValuedIntFunction {

	public Object value(Object anObject, int anIndex);
}
