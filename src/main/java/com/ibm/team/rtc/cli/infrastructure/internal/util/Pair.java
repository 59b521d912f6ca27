package com.ibm.team.rtc.cli.infrastructure.internal.util;

/**
 * Two values held together, such as an option and its help text; the OSLC service's pair, made
 * with a constructor.
 */
public class Pair<F, S> extends com.ibm.team.rtc.service.oslc.util.Pair<F, S> {

	public Pair(F first, S second) {
		super(first, second);
	}
}
