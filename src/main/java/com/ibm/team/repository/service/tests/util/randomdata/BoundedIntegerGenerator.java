package com.ibm.team.repository.service.tests.util.randomdata;

import java.util.Random;

/**
 * Integers drawn evenly from a range, both bounds included. Given only the
 * upper bound, the range starts at 1, or at 0 after {@link #startAtZero()}.
 */
public class BoundedIntegerGenerator implements DataGeneration {

	private final Random random = new Random();
	private int lowerBound;
	private final int upperBound;

	public BoundedIntegerGenerator(int max) {
		this(1, max);
	}

	/**
	 * @throws IllegalArgumentException if max is below min
	 */
	public BoundedIntegerGenerator(int min, int max) {
		super();
		if (max < min) {
			throw new IllegalArgumentException(max + " < " + min); //$NON-NLS-1$
		}
		lowerBound = min;
		upperBound = max;
	}

	public void startAtZero() {
		lowerBound = 0;
	}

	public Object next() {
		long width = (long) upperBound - lowerBound + 1;
		long offset = (long) Math.floor(random.nextDouble() * width);
		return Integer.valueOf((int) (lowerBound + offset));
	}
}
