package com.ibm.rdm.fronting.server.services.history.internal.textdiff;

/**
 * A range of two compared token sequences: unchanged ({@link #NOCHANGE}) or changed
 * ({@link #CHANGE}), with its start and length on each side.
 */
public class RangeDifference {

	public static final int NOCHANGE = 0;

	public static final int CHANGE = 2;

	private final int kind;
	private final int leftStart;
	private final int leftLength;
	private final int rightStart;
	private final int rightLength;

	RangeDifference(int kind, int leftStart, int leftLength, int rightStart, int rightLength) {
		this.kind = kind;
		this.leftStart = leftStart;
		this.leftLength = leftLength;
		this.rightStart = rightStart;
		this.rightLength = rightLength;
	}

	public int kind() {
		return kind;
	}

	public int leftStart() {
		return leftStart;
	}

	public int leftLength() {
		return leftLength;
	}

	public int rightStart() {
		return rightStart;
	}

	public int rightLength() {
		return rightLength;
	}
}
