package com.ibm.team.enterprise.metadata.common.query.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.ibm.team.enterprise.metadata.query.common.Attribute;
import com.ibm.team.enterprise.metadata.query.common.AttributeOperator;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.repository.common.UUID;

public class RdfXmlConverter2Test {

	private static Attribute language() {
		List<Object> values = new ArrayList<Object>(Arrays.asList("COBOL", "PLI")); //$NON-NLS-1$ //$NON-NLS-2$
		List<AttributeOperator> operators = new ArrayList<AttributeOperator>();
		return new Attribute(UUID.generate(), "http://host/ns#", "language", "COBOL", IAttribute.AttributeType.LIST, values, operators, "https://host/ccm/"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Test
	public void anAttributeIsStoredAsRdfAndReadBack() throws Exception {
		Attribute attribute = language();

		String stored = attribute.getStoragePresentation();
		assertNotNull(stored);
		IAttribute read = RdfXmlConverter2.toAttribute(stored);

		assertEquals(attribute.getAttributeId(), read.getAttributeId());
		assertEquals("language", read.getDisplayName()); //$NON-NLS-1$
		assertEquals(IAttribute.AttributeType.LIST, read.getType());
		assertEquals(Arrays.asList("COBOL", "PLI"), read.getPredefinedValues()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void theStoredAttributeIsAddressedUnderItsRepository() throws Exception {
		String stored = RdfXmlConverter2.toRdfXml(language());

		assertTrue(stored, stored.contains("https://host/ccm/storage/teamz_attribute/_attributeId=")); //$NON-NLS-1$
	}
}
