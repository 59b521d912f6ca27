/*
 * Answers the Integers 0 and 1 with even odds.
 */
package com.ibm.team.repository.service.tests.util.randomdata;

import java.util.Random;

/**
 * The Integers 0 and 1, each as likely.
 */
public class OneOrZero implements DataGeneration {

	private final Random random = new Random();

	public OneOrZero() {
		super();
	}

	public Object next() {
		// A true nextBoolean maps to 1, a false one to 0.
		return Integer.valueOf(random.nextBoolean() ? 1 : 0);
	}
}
