package com.ibm.team.rtc.cli.infrastructure.internal.util;

/**
 * Two values held together, such as an option and its help text.
 */
public class Pair<F, S> {

	private final F fFirst;
	private final S fSecond;

	public Pair(F first, S second) {
		fFirst = first;
		fSecond = second;
	}

	public F getFirst() {
		return fFirst;
	}

	public S getSecond() {
		return fSecond;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Pair)) {
			return false;
		}
		Pair<?, ?> other = (Pair<?, ?>) obj;
		return (fFirst == null ? other.fFirst == null : fFirst.equals(other.fFirst))
				&& (fSecond == null ? other.fSecond == null : fSecond.equals(other.fSecond));
	}

	@Override
	public int hashCode() {
		return 31 * (fFirst == null ? 0 : fFirst.hashCode()) + (fSecond == null ? 0 : fSecond.hashCode());
	}

	@Override
	public String toString() {
		return "(" + fFirst + ", " + fSecond + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
