package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * A function of an int, as an int array applies it to its elements.
 */
public interface IntFunction {

	public int value(int anInt);
}
