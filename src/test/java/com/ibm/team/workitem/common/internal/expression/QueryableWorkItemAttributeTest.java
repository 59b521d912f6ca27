package com.ibm.team.workitem.common.internal.expression;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.junit.Test;

import com.ibm.team.workitem.common.model.IAttribute;

public class QueryableWorkItemAttributeTest {

	private static QueryableWorkItemAttribute attribute(String type, boolean builtIn) {
		IAttribute attribute= mock(IAttribute.class);
		when(attribute.getIdentifier()).thenReturn("x"); //$NON-NLS-1$
		when(attribute.getAttributeType()).thenReturn(type);
		when(attribute.isBuiltIn()).thenReturn(builtIn);
		return new QueryableWorkItemAttribute(attribute);
	}

	@Test
	public void customAttributesAreStateExtensions() {
		assertTrue(attribute("smallString", false).isStateExtension()); //$NON-NLS-1$
		assertFalse(attribute("smallString", true).isStateExtension()); //$NON-NLS-1$
	}

	@Test
	public void valueSetsOfEnumerationsAndItems() {
		assertTrue(attribute("priority", true).hasValueSet()); //$NON-NLS-1$
		assertTrue(attribute("enumerationList$com.example.os", false).hasValueSet()); //$NON-NLS-1$
		assertTrue(attribute("contributor", true).hasValueSet()); //$NON-NLS-1$
		assertFalse(attribute("smallString", false).hasValueSet()); //$NON-NLS-1$
		assertFalse(attribute("timestamp", true).hasValueSet()); //$NON-NLS-1$
	}
}
