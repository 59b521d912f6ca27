package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * A function of two arguments, such as the step of an inject (fold) over a collection: the value
 * so far and the next element give the next value.
 */
public interface TwoValuedFunction {

	public Object value(Object anObject1, Object anObject2);
}
