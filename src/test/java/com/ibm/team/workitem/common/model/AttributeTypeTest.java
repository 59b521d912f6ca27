package com.ibm.team.workitem.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.math.BigDecimal;
import java.sql.Timestamp;

import org.junit.Test;

public class AttributeTypeTest {

	@Test
	public void textFormsGoBothWays() {
		AttributeType timestamp= AttributeTypes.getAttributeType("timestamp"); //$NON-NLS-1$
		Timestamp time= Timestamp.valueOf("2026-12-19 03:20:00.5"); //$NON-NLS-1$
		assertEquals(time, timestamp.valueOf(timestamp.toString(time), null));
		AttributeType decimal= AttributeTypes.getAttributeType("decimal"); //$NON-NLS-1$
		assertEquals(new BigDecimal("1.50"), decimal.valueOf(" 1.50 ", null)); //$NON-NLS-1$ //$NON-NLS-2$
		AttributeType severity= AttributeTypes.getAttributeType("severity"); //$NON-NLS-1$
		assertEquals("severity.literal.l3", severity.toString(severity.valueOf("severity.literal.l3", null))); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", severity.toString(null)); //$NON-NLS-1$
	}

	@Test
	public void typesAreSharedAndTagsHaveTheirOwn() {
		assertSame(AttributeTypes.getAttributeType("enumerationList$os"), AttributeTypes.getAttributeType("enumerationList$os")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(java.util.List.class, AttributeTypes.getAttributeType("enumerationList$os").getInstanceType()); //$NON-NLS-1$
		assertEquals("ui, db", AttributeTypes.getAttributeType("tags").valueOf("UI,db", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertNull(AttributeTypes.getAttributeType("")); //$NON-NLS-1$
	}

	@Test(expected= IllegalArgumentException.class)
	public void commentsHaveNoTextForm() {
		AttributeTypes.getAttributeType("comments").valueOf("x", null); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
