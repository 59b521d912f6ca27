package com.ibm.team.enterprise.systemdefinition.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ItemtypeTest {

	@Test
	public void comboLabelsAndArrayStayAligned() {
		// the language wizard fills a combo from getLabels() and reads the selection from getArray()
		String[] labels = Itemtype.getLabels();
		Itemtype[] array = Itemtype.getArray();
		assertEquals(labels.length, array.length);
		assertNull(array[0]);
		for (int i = 1; i < array.length; i++) {
			assertEquals(labels[i], array[i].getLiteral());
		}
	}

	@Test
	public void getByStringIgnoresCaseButIsValidDoesNot() {
		assertSame(Itemtype.JCLIN_LITERAL, Itemtype.getByString("jclin"));
		assertNull(Itemtype.getByString("COBOL"));
		assertNull(Itemtype.getByString(null));
		assertFalse(Itemtype.isValid("asm"));
		assertSame(Itemtype.ASM_LITERAL, Itemtype.getByName("ASM"));
	}
}
