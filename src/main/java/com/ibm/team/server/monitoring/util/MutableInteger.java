package com.ibm.team.server.monitoring.util;

/**
 * An int that can be changed in place, e.g. a counter kept as a map value. Not synchronized:
 * callers that share one guard it themselves.
 */
public class MutableInteger {

	private int value;

	public MutableInteger(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
