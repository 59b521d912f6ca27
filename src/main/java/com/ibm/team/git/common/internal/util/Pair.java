package com.ibm.team.git.common.internal.util;

/**
 * Two values carried together, such as a user name and its password, or a repository key and a
 * commit id.
 */
public class Pair<F, S> {

	private final F first;
	private final S second;

	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	public F getFirst() {
		return first;
	}

	public S getSecond() {
		return second;
	}
}
