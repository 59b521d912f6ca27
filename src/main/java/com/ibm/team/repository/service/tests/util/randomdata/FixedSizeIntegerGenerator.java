package com.ibm.team.repository.service.tests.util.randomdata;

/**
 * Positive integers with exactly the given number of digits (1 to 9): with 3,
 * 100 to 999. One digit gives 0 to 9.
 */
public class FixedSizeIntegerGenerator implements DataGeneration {

	private final BoundedIntegerGenerator generator;

	/**
	 * @throws IllegalArgumentException unless 1 to 9 digits are asked for
	 */
	public FixedSizeIntegerGenerator(int noOfDigits) {
		super();
		if (noOfDigits < 1 || noOfDigits > 9) {
			throw new IllegalArgumentException("digits: " + noOfDigits); //$NON-NLS-1$
		}
		int high = 1;
		for (int i = 0; i < noOfDigits; i++) {
			high *= 10;
		}
		int low = noOfDigits == 1 ? 0 : high / 10;
		generator = new BoundedIntegerGenerator(low, high - 1);
	}

	public Object next() {
		return generator.next();
	}
}
