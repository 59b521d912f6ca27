package com.ibm.team.vvc.server.core.metadata;

import static org.junit.Assert.assertEquals;

import com.ibm.team.vvc.server.core.metadata.MetadataModel.ORDERING;

import java.math.BigInteger;

import org.junit.Test;

public class IntValueOrderingTest {

	private static IntValue value(long v) {
		return new IntValue(BigInteger.valueOf(v), null);
	}

	@Test
	public void comparesTimeOrderValuesByTheOtherValue() {
		assertEquals(ORDERING.GREATER, value(3).compare(value(7), null));
		assertEquals(ORDERING.LESSER, value(7).compare(value(3), null));
		assertEquals(ORDERING.EQUAL, value(5).compare(value(5), null));
	}

	@Test
	public void anIntValueIsLesserThanNil() {
		assertEquals(ORDERING.LESSER, value(1).compare(DimValue.NIL, null));
	}

	@Test
	public void nowIsTheGreatestTimeOrder() {
		assertEquals(ORDERING.GREATER, value(Long.MAX_VALUE - 1).compare(DimValue.NOW, null));
		assertEquals(value(Long.MAX_VALUE), DimValue.NOW);
	}
}
