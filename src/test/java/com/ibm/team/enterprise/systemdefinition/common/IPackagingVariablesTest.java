package com.ibm.team.enterprise.systemdefinition.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class IPackagingVariablesTest {

	@Test
	public void labelIndexLeadsBackToTheConstantOfThatLabel() {
		String[] labels = IPackagingVariables.HlasmXref.getLabels();
		assertEquals("", labels[0]);
		for (int i = 1; i < labels.length; i++) {
			IPackagingVariables.HlasmXref xref = IPackagingVariables.HlasmXref.get(IPackagingVariables.HlasmXref.getLabelIndex(labels[i]));
			assertEquals(labels[i], xref.getText());
			assertEquals(i, IPackagingVariables.HlasmXref.getIndex(xref));
		}
		assertNull(IPackagingVariables.HlasmXref.get(0));
	}

	@Test
	public void nameIsWhatIsStoredAndReadBack() {
		// a translator parameter holds toString(), and get(String) reads it back
		for (IPackagingVariables.HlasmXref xref : IPackagingVariables.HlasmXref.values()) {
			assertSame(xref, IPackagingVariables.HlasmXref.get(xref.toString()));
		}
		assertNull(IPackagingVariables.HlasmXref.get("XREF(SHORT)"));
	}

	@Test
	public void variablesRecognizeOnlyTheirOwnOptions() {
		IPackagingVariables.VariableHlasmXref xref = new IPackagingVariables.VariableHlasmXref();
		assertSame(IPackagingVariables.HlasmXref.XREFFULL, xref.get(" xref(full) "));
		assertFalse(xref.isValid("RENT"));

		IPackagingVariables.VariableHlasmUsing using = new IPackagingVariables.VariableHlasmUsing();
		assertSame(IPackagingVariables.HlasmUsing.USING, using.get("USING(MAP,WARN(15))"));
		assertSame(IPackagingVariables.HlasmUsing.NOUSING, using.get("NOUSING"));

		IPackagingVariables.VariableBinderReus reus = new IPackagingVariables.VariableBinderReus();
		assertSame(IPackagingVariables.BinderReus.NONE, reus.get("REUS(NONE)"));
		assertFalse(reus.isValid("NONE"));
		assertFalse(reus.isValid(null));
	}
}
