package com.ibm.team.repository.service.tests.util.randomdata;

import java.util.Random;

/**
 * A fair die with any number of sides, numbered from 1, or from 0 once
 * {@link #setToZeroBased()} is called. {@link #next()} answers a roll as an
 * Integer.
 */
public class MultiSidedDie implements DataGeneration {

	private static final int DEFAULT_SIDES = 6;

	private final Random random = new Random();
	private final int sides;
	private int firstSide = 1;

	public MultiSidedDie() {
		this(DEFAULT_SIDES);
	}

	/**
	 * @throws IllegalArgumentException if there are no sides
	 */
	public MultiSidedDie(int noOfSides) {
		super();
		if (noOfSides < 1) {
			throw new IllegalArgumentException("A die needs at least one side: " + noOfSides); //$NON-NLS-1$
		}
		sides = noOfSides;
	}

	public int sides() {
		return sides;
	}

	public int firstSide() {
		return firstSide;
	}

	public void setToZeroBased() {
		firstSide = 0;
	}

	public boolean validSide(int aSide) {
		return aSide >= firstSide && aSide < firstSide + sides;
	}

	public int roll() {
		return firstSide + random.nextInt(sides);
	}

	public Object next() {
		return Integer.valueOf(roll());
	}
}
