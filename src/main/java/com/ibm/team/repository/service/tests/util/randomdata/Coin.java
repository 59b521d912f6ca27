package com.ibm.team.repository.service.tests.util.randomdata;

import java.util.Random;

/**
 * A fair coin: each flip answers "H" (heads) or "T" (tails). It counts its
 * flips, so {@link #pH()} tells the share of heads so far.
 */
public class Coin implements DataGeneration {

	private static final String HEADS = "H"; //$NON-NLS-1$
	private static final String TAILS = "T"; //$NON-NLS-1$

	private final Random random = new Random();
	private int flips = 0;
	private int heads = 0;

	public Coin() {
		super();
	}

	public String flip() {
		flips++;
		if (random.nextBoolean()) {
			heads++;
			return HEADS;
		}
		return TAILS;
	}

	/**
	 * @return the share of the flips so far that came up heads; 0 before the
	 *         first flip
	 */
	public float pH() {
		if (flips == 0) {
			return 0f;
		}
		return (float) heads / flips;
	}

	public Object next() {
		return flip();
	}
}
