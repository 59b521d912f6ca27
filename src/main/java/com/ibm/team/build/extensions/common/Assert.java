/*
 * Static checks that throw AssertionError with a message built from FailedMessage and the check's
 * name. For example, isTrue(false) throws "Assertion failed: isTrue". These checks run whether or
 * not the JVM assert keyword is enabled.
 */
package com.ibm.team.build.extensions.common;

/**
 * Simple assertions for validating parameters and state. Each check throws an
 * {@link AssertionError} when it fails.
 * <p>
 * <code>
 * Assert.isTrue(bleh.equals(0));
 * Assert.isFalse(bleh.equals(1));
 * Assert.isNull(bleh);
 * Assert.isNotNull(bleh);
 * Assert.isEqual("foo", bleh);
 * Assert.isNotEqual("foo", bleh);
 * </code>
 * </p>
 */
public class Assert {

	private static String FailedMessage = "Assertion failed: %s";
	private static String FailedIsFalse = "isFalse";
	private static String FailedIsTrue = "isTrue";
	private static String FailedIsNull = "isNull";
	private static String FailedIsNotNull = "isNotNull";
	private static String FailedIsEqual = "isEqual";
	private static String FailedIsNotEqual = "isNotEqual";

	public static final void isFalse(boolean value) {
		if (value)
			throw new AssertionError(String.format(FailedMessage, FailedIsFalse));
	}

	public static final void isTrue(boolean value) {
		if (!value)
			throw new AssertionError(String.format(FailedMessage, FailedIsTrue));
	}

	public static final void isNull(Object value) {
		if (value != null)
			throw new AssertionError(String.format(FailedMessage, FailedIsNull));
	}

	public static final void isNotNull(Object value) {
		if (value == null)
			throw new AssertionError(String.format(FailedMessage, FailedIsNotNull));
	}

	public static final void isEqual(Object actual, Object expected) {
		// Two nulls count as equal. Otherwise equality comes from expected.equals, so a null
		// expected with a non-null actual fails.
		if (expected == null && actual == null)
			return;
		if (expected != null && expected.equals(actual))
			return;
		throw new AssertionError(String.format(FailedMessage, FailedIsEqual));
	}

	public static final void isNotEqual(Object actual, Object expected) {
		// The reverse of isEqual: a null expected with a non-null actual passes, and two nulls
		// fall through to the throw.
		if (expected == null && actual != null)
			return;
		if (expected != null && !expected.equals(actual))
			return;
		throw new AssertionError(String.format(FailedMessage, FailedIsNotEqual));
	}

}
