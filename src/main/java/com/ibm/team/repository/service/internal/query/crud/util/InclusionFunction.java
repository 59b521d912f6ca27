package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * Tells whether an element belongs to a selection; reject keeps the elements
 * it answers false for.
 */
public interface InclusionFunction {

	public boolean value(Object anObject);
}
