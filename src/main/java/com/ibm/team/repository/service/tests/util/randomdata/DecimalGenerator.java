package com.ibm.team.repository.service.tests.util.randomdata;

import java.math.BigDecimal;
import java.util.Random;

/**
 * BigDecimals with up to the given number of digits, that many of them after
 * the decimal point as the scale says: with 5 and 2, -999.99 to 999.99. Only
 * values of 0 and up after {@link #positiveOnly()}.
 */
public class DecimalGenerator implements DataGeneration {

	private static final int DEFAULT_DIGITS = 9;
	private static final int DEFAULT_SCALE = 2;

	private final Random random = new Random();
	private final int digits;
	private final int scale;
	private boolean positiveOnlySwitch = false;

	public DecimalGenerator() {
		this(DEFAULT_DIGITS, DEFAULT_SCALE);
	}

	/**
	 * @param aScale the number of digits after the decimal point
	 */
	public DecimalGenerator(int aScale) {
		this(DEFAULT_DIGITS, aScale);
	}

	/**
	 * @param noOfDigits the number of digits in all (1 to 18)
	 * @param aScale the number of them after the decimal point
	 */
	public DecimalGenerator(int noOfDigits, int aScale) {
		super();
		if (noOfDigits < 1 || noOfDigits > 18) {
			throw new IllegalArgumentException("digits: " + noOfDigits); //$NON-NLS-1$
		}
		digits = noOfDigits;
		scale = aScale;
	}

	public void positiveOnly() {
		positiveOnlySwitch = true;
	}

	public Object next() {
		long bound = 1;
		for (int i = 0; i < digits; i++) {
			bound *= 10;
		}
		long unscaled = (long) Math.floor(random.nextDouble() * bound);
		if (!positiveOnlySwitch && random.nextBoolean()) {
			unscaled = -unscaled;
		}
		return BigDecimal.valueOf(unscaled, scale);
	}
}
