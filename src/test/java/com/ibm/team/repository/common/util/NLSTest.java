package com.ibm.team.repository.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NLSTest {

	@Test
	public void bindsArgumentsGivenOneByOneOrAsArray() {
		String message = "{0} of {1} in ''{2}''"; //$NON-NLS-1$
		assertEquals("3 of 5 in 'a'", NLS.bind(message, 3, 5, "a")); //$NON-NLS-1$ //$NON-NLS-2$
		// The form most callers use: the first argument, then the rest as an array.
		assertEquals("3 of 5 in 'a'", NLS.bind(message, 3, new Object[] { 5, "a" })); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("3 of 5 in 'a'", NLS.bind(message, new Object[] { 3, 5, "a" })); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("3 of <missing argument> in '<missing argument>'", NLS.bind(message, 3)); //$NON-NLS-1$
	}
}
