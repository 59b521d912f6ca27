package com.ibm.team.repository.service.tests.util.randomdata;

/**
 * The series 1, 2, 3, ... as Integers, or with another interval; after
 * {@link #asStrings()}, as strings padded with zeros to one width, so that
 * they sort in the same order as the numbers.
 */
public class MonotonicSeriesGenerator implements DataGeneration {

	private static final int STRING_WIDTH = 10;

	private int intervalValue = 1;
	private int current = 1;
	private boolean stringSwitch = false;

	public MonotonicSeriesGenerator() {
		super();
	}

	public void interval(int anInt) {
		intervalValue = anInt;
	}

	public void asStrings() {
		stringSwitch = true;
	}

	public Object next() {
		int value = current;
		current += intervalValue;
		if (stringSwitch) {
			return new StringPadder(STRING_WIDTH).pad(Integer.toString(value));
		}
		return Integer.valueOf(value);
	}
}
