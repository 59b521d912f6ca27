package com.ibm.team.enterprise.scd.common;

/**
 * Validates that the object is a valid long and is within range.
 */
public class LongValidator extends AbstractNumberValidator<Long> {

	/**
	 * Both bounds arrive as primitives, so neither is ever null and neither side is open.
	 */
	public LongValidator(long min, long max, boolean allowEmpty) {
		super(min, max, allowEmpty);
	}

	@Override
	protected Comparable<Long> parseInput(String input) {
		// Overflow beyond long range is reported as not a number.
		return Long.parseLong(input);
	}

}
