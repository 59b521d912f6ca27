/*
 * Answers ints drawn evenly from the whole int range, negatives included, boxed as Integers.
 */
package com.ibm.team.repository.service.tests.util.randomdata;

import java.util.Random;

/**
 * Any int, as an Integer.
 */
public class IntegerGenerator implements DataGeneration {

	private final Random random = new Random();

	public IntegerGenerator() {
		super();
	}

	/**
	 * Lets a subclass such as SignedIntegerGenerator draw its own ranges from this same Random.
	 */
	protected Random random() {
		return random;
	}

	public Object next() {
		return Integer.valueOf(random.nextInt());
	}
}
