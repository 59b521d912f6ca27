package com.ibm.team.enterprise.scd.common;

/**
 * Validates that the object is a valid integer and is within range.
 */
public class IntegerValidator extends AbstractNumberValidator<Integer> {

	public IntegerValidator(Integer min, Integer max, boolean allowEmpty) {
		super(min, max, allowEmpty);
	}

	@Override
	protected Comparable<Integer> parseInput(String input) {
		// Integer.parseInt also throws for values outside int range, so "2147483648" is reported
		// as not a number rather than out of range.
		return Integer.parseInt(input);
	}
}
