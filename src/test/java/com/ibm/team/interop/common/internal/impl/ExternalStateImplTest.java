package com.ibm.team.interop.common.internal.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.ibm.team.interop.common.internal.ExternalState;
import com.ibm.team.interop.common.internal.InteropFactory;

public class ExternalStateImplTest {

	private static final String PREFIX = "com.ibm.team.interop.xstate."; //$NON-NLS-1$

	private static String repeat(char c, int count) {
		StringBuilder sb = new StringBuilder(count);
		for (int i = 0; i < count; i++) {
			sb.append(c);
		}
		return sb.toString();
	}

	@Test
	public void recordsAndReturnsTheStateOfTheExternalObject() {
		ExternalState state = InteropFactory.eINSTANCE.createExternalState();
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("id", "CQ00001"); //$NON-NLS-1$ //$NON-NLS-2$
		values.put("count", Integer.valueOf(3)); //$NON-NLS-1$
		values.put("size", Long.valueOf(7L)); //$NON-NLS-1$
		values.put("open", Boolean.TRUE); //$NON-NLS-1$
		values.put("when", new Timestamp(1000L)); //$NON-NLS-1$
		state.setState(values);

		Map<String, Object> read = state.getState();
		assertEquals(values, read);
	}

	@Test
	public void storesStringsByTheirLengthInUtf8() {
		ExternalStateImpl state = (ExternalStateImpl) InteropFactory.eINSTANCE.createExternalState();
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("short", repeat('a', 250)); //$NON-NLS-1$
		// 126 two-byte characters: 252 bytes, over the short limit
		values.put("medium", repeat('\u00e9', 126)); //$NON-NLS-1$
		values.put("large", repeat('b', 1001)); //$NON-NLS-1$
		state.setState(values);

		assertTrue(state.isStringExtensionSet(PREFIX + "short")); //$NON-NLS-1$
		assertTrue(state.isMediumStringExtensionSet(PREFIX + "medium")); //$NON-NLS-1$
		assertTrue(state.isLargeStringExtensionSet(PREFIX + "large")); //$NON-NLS-1$
		assertEquals(values, state.getState());
	}

	@Test
	public void splitsAValueTooLongForOneExtensionAndJoinsItOnRead() {
		ExternalStateImpl state = (ExternalStateImpl) InteropFactory.eINSTANCE.createExternalState();
		String longValue = repeat('x', 70000);
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("description", longValue); //$NON-NLS-1$
		state.setState(values);

		assertFalse(state.isLargeStringExtensionSet(PREFIX + "description")); //$NON-NLS-1$
		assertTrue(state.isLargeStringExtensionSet(PREFIX + "description##0")); //$NON-NLS-1$
		assertTrue(state.isLargeStringExtensionSet(PREFIX + "description##2")); //$NON-NLS-1$
		assertEquals(longValue, state.getState().get("description")); //$NON-NLS-1$

		// a short value in place of the split one removes all its pieces
		values.put("description", "short"); //$NON-NLS-1$ //$NON-NLS-2$
		state.setState(values);
		assertFalse(state.isLargeStringExtensionSet(PREFIX + "description##0")); //$NON-NLS-1$
		assertFalse(state.isLargeStringExtensionSet(PREFIX + "description##1")); //$NON-NLS-1$
		assertEquals(values, state.getState());
	}

	@Test
	public void aNullValueRemovesTheProperty() {
		ExternalState state = InteropFactory.eINSTANCE.createExternalState();
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("count", Integer.valueOf(3)); //$NON-NLS-1$
		state.setState(values);

		values.put("count", null); //$NON-NLS-1$
		state.setState(values);
		assertTrue(state.getState().isEmpty());
	}
}
