package com.ibm.team.repository.service.rest;

import com.ibm.juno.core.annotation.Produces;

/**
 * Alternate Json document serializer that uses SOAP literal Json marashalling instead of jUnrest's Json beans-based marshalling support.
 */
@Produces(value="text/json+soap", contentType="text/json")
public class SoapJsonDocSerializer extends SoapXmlDocSerializer {

	@Override /* SoapXmlDocSerializer */
	protected int getMarshallType() {
		// SOAP Json literal marshalling
		return 1;
	}
	
}
