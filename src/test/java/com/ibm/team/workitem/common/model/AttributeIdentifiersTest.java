package com.ibm.team.workitem.common.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AttributeIdentifiersTest {

	@Test
	public void builtInAttributesAreTheModelsPropertiesButTheCustomAttributeList() {
		List<String> builtIn= Arrays.asList(AttributeIdentifiers.ATTRIBUTES);
		assertTrue(builtIn.contains(IWorkItem.PRIORITY_PROPERTY));
		assertTrue(builtIn.contains(IWorkItem.TAGS_PROPERTY));
		assertTrue(builtIn.contains("modifiedBy")); //$NON-NLS-1$
		assertFalse(builtIn.contains("customAttributes")); //$NON-NLS-1$
		assertFalse(builtIn.contains("stringExtensions")); //$NON-NLS-1$
		assertFalse(builtIn.contains("com.example.risk")); //$NON-NLS-1$
	}
}
