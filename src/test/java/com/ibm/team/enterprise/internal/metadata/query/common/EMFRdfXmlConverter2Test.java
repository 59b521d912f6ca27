package com.ibm.team.enterprise.internal.metadata.query.common;

import static org.junit.Assert.assertEquals;

import com.ibm.team.enterprise.metadata.common.query.IScdQueryDescriptor;
import com.ibm.team.enterprise.metadata.internal.common.query.impl.ScdQueryDescriptorImpl;
import com.ibm.team.repository.common.UUID;

import org.junit.Test;

public class EMFRdfXmlConverter2Test {

	@Test
	public void descriptorMadeFromQueryGivesTheQueryBack() throws Exception {
		String projectAreaId = UUID.generate().getUuidValue();
		String rdfxml = "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:ns1=\"urn:q\">" //$NON-NLS-1$
				+ "<rdf:Description><ns1:queryName>Copybooks</ns1:queryName>" //$NON-NLS-1$
				+ "<ns1:projectAreaUUID>" + projectAreaId + "</ns1:projectAreaUUID></rdf:Description></rdf:RDF>"; //$NON-NLS-1$ //$NON-NLS-2$

		IScdQueryDescriptor descriptor = EMFRdfXmlConverter2.toIScdQueryDescriptor(rdfxml);

		ScdQueryDescriptorImpl model = (ScdQueryDescriptorImpl) descriptor;
		assertEquals("Copybooks", model.getName()); //$NON-NLS-1$
		assertEquals(projectAreaId, model.getProjectArea().getItemId().getUuidValue());
		assertEquals(IScdQueryDescriptor.ITEM_TYPE, descriptor.getItemType());
		assertEquals(rdfxml, EMFRdfXmlConverter2.toRdfXml(descriptor));
	}
}
