package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * A test of an int, as an int array applies it to its elements.
 */
public interface BooleanIntFunction {

	public boolean value(int anInt);
}
