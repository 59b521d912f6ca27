package com.ibm.team.git.common.internal.util;

/**
 * Two values carried together, such as a user name and its password, or a repository key and a
 * commit id; the OSLC service's pair, made with a constructor.
 */
public class Pair<F, S> extends com.ibm.team.rtc.service.oslc.util.Pair<F, S> {

	public Pair(F first, S second) {
		super(first, second);
	}
}
