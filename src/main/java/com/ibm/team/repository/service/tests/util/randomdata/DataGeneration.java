package com.ibm.team.repository.service.tests.util.randomdata;

/**
 * Makes test data: each call of {@link #next()} gives a new value.
 */
public interface DataGeneration {

	public Object next();
}
