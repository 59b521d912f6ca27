package com.ibm.team.repository.service.tests.util.randomdata;

/**
 * Integers of any sign, or only positive ones (0 included) after
 * {@link #positive()}, or only negative ones after {@link #negative()}.
 */
public class SignedIntegerGenerator extends IntegerGenerator {

	private static final int ANY = 0;
	private static final int POSITIVE = 1;
	private static final int NEGATIVE = -1;

	private int sign = ANY;

	public SignedIntegerGenerator() {
		super();
	}

	public void positive() {
		sign = POSITIVE;
	}

	public void negative() {
		sign = NEGATIVE;
	}

	public Object next() {
		if (sign == POSITIVE) {
			return Integer.valueOf(random().nextInt(Integer.MAX_VALUE));
		}
		if (sign == NEGATIVE) {
			return Integer.valueOf(-1 - random().nextInt(Integer.MAX_VALUE));
		}
		return super.next();
	}
}
