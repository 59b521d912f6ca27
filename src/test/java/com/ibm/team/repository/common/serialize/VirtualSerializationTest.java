/*
 * Builds a StringDTO, gives it a location and an etag through VirtualImpl, and writes it as JSON
 * with the serializer factory. It then reads the text back with deserializeVirtual. The JSON must
 * name the virtual type, and the string, location, etag and virtual type must survive the round
 * trip.
 */
package com.ibm.team.repository.common.serialize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.StringDTO;
import com.ibm.team.repository.common.model.impl.VirtualImpl;
import com.ibm.team.repository.common.transport.HttpUtil.MediaType;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

/**
 * A virtual object (a DTO that is no stored item) is written with its type, address and etag, and
 * read back as the same type.
 */
public class VirtualSerializationTest {

	@Test
	public void aVirtualKeepsItsTypeAddressAndEtagThroughJson() throws Exception {
		StringDTO dto = RepositoryFactory.eINSTANCE.createStringDTO();
		dto.setString("hello"); //$NON-NLS-1$
		// The location path carries the type name, followed by two further segments.
		String location = "virtualPath/com.ibm.team.repository.StringDTO/a/b"; //$NON-NLS-1$
		String etag = UUID.generate().getUuidValue();
		((VirtualImpl) dto).setLocation(location);
		((VirtualImpl) dto).setEtag(etag);

		StringWriter json = new StringWriter();
		// Asks the factory for a JSON serializer bound to the given server base URI.
		ISerializer2.FACTORY.newInstance(MediaType.JSON, "https://localhost:9443/jazz/", false, null).serialize((IVirtual) dto, json); //$NON-NLS-1$
		// Passing the JSON as the message shows the written text whenever the type name is
		// missing.
		assertTrue(json.toString(), json.toString().contains("\"com.ibm.team.repository.StringDTO\"")); //$NON-NLS-1$

		StringDTO read = (StringDTO) IDeserializer2.FACTORY.newInstance(MediaType.JSON, null).deserializeVirtual(new StringReader(json.toString()));
		assertEquals("hello", read.getString()); //$NON-NLS-1$
		assertEquals(location, read.getLocation());
		assertEquals(etag, read.getEtag());
		// The virtual types are compared by identity, so the reader must resolve the same shared
		// type object rather than an equal one.
		assertSame(dto.getVirtualType(), read.getVirtualType());
	}
}
