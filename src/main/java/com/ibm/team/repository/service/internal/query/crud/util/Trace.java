/*
 * Prints values to standard output only after traceOn has been called. show and showLine both
 * check the shared flag and write through out(). asString picks how each kind of array is printed.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.io.PrintStream;
import java.util.Arrays;

/**
 * Prints values to standard output while tracing is on (it is off at first).
 * Arrays are printed with their elements.
 */
public final class Trace {

	private static final String LINE = "--------------------------------------------------"; //$NON-NLS-1$

	/**
	 * Volatile, so a traceOn in one thread is seen by show in others; nothing in this class sets
	 * it back to false.
	 */
	private static volatile boolean on = false;

	private Trace() {
		super();
	}

	public static void traceOn() {
		on = true;
	}

	public static void show(Object anObject) {
		if (on) {
			out().println(asString(anObject));
		}
	}

	/**
	 * Prints a separator line.
	 */
	public static void showLine() {
		if (on) {
			out().println(LINE);
		}
	}

	private static PrintStream out() {
		return System.out;
	}

	private static String asString(Object anObject) {
		// Object arrays are printed deeply, so nested arrays show their elements too, as in [1,
		// [2]].
		if (anObject instanceof Object[]) {
			return Arrays.deepToString((Object[]) anObject);
		}
		if (anObject instanceof int[]) {
			return Arrays.toString((int[]) anObject);
		}
		if (anObject instanceof long[]) {
			return Arrays.toString((long[]) anObject);
		}
		if (anObject instanceof float[]) {
			return Arrays.toString((float[]) anObject);
		}
		if (anObject instanceof double[]) {
			return Arrays.toString((double[]) anObject);
		}
		if (anObject instanceof boolean[]) {
			return Arrays.toString((boolean[]) anObject);
		}
		// A char array prints as the text it spells, not as a bracketed list.
		if (anObject instanceof char[]) {
			return new String((char[]) anObject);
		}
		// Everything else, null included, goes through String.valueOf, so null prints as "null".
		return String.valueOf(anObject);
	}
}
