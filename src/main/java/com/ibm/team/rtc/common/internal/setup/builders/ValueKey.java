package com.ibm.team.rtc.common.internal.setup.builders;

/**
 * Typed name of a value held by a builder or a {@link BuildContext}. Keys are matched by their
 * string, so two instances made with the same string stand for the same value.
 */
public class ValueKey<T> {

	final String fKey;

	public ValueKey(String key) {
		fKey = key;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ValueKey)) {
			return false;
		}
		return fKey == null ? ((ValueKey<?>) obj).fKey == null : fKey.equals(((ValueKey<?>) obj).fKey);
	}

	@Override
	public int hashCode() {
		return fKey == null ? 0 : fKey.hashCode();
	}

	@Override
	public String toString() {
		return fKey;
	}
}
