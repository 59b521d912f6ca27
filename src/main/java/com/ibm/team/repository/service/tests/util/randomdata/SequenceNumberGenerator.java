package com.ibm.team.repository.service.tests.util.randomdata;

/**
 * Rising numbers as strings, padded with zeros to the width given: 00001,
 * 00002, ... Given a generator of Integers, each number is the last one plus
 * the generator's next value, so the numbers rise by random steps.
 */
public class SequenceNumberGenerator implements DataGeneration {

	private final DataGeneration stepGenerator;
	private StringPadder padder;
	private long current = 0;

	public SequenceNumberGenerator() {
		this(0);
	}

	public SequenceNumberGenerator(int width) {
		this(width, null);
	}

	/**
	 * @param width the width the numbers are padded to
	 * @param aStepGenerator makes the Integer steps between numbers; steps of
	 *        1 when null
	 */
	public SequenceNumberGenerator(int width, DataGeneration aStepGenerator) {
		super();
		stepGenerator = aStepGenerator;
		padder = new StringPadder(width);
	}

	public StringPadder getPadder() {
		return padder;
	}

	public Object next() {
		current += stepGenerator == null ? 1 : ((Number) stepGenerator.next()).longValue();
		return getPadder().pad(Long.toString(current));
	}
}
