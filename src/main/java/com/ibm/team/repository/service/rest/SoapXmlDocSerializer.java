/*
 * Serializes a REST method's return value with the web-services literal marshaller rather than the
 * framework's own writers. doSerialize takes the Java method from the serializer context, the
 * service class name from the current TeamServiceContext and the charset from the
 * characterEncoding property. It passes all of them, together with getMarshallType, to
 * marshalServiceResponse. The JSON subclass changes only getMarshallType, so the rest of this path
 * is shared.
 */
package com.ibm.team.repository.service.rest;

import com.ibm.juno.core.ObjectMap;
import com.ibm.juno.core.annotation.Produces;
import com.ibm.juno.core.serializer.OutputStreamSerializer;
import com.ibm.juno.core.serializer.SerializeException;
import com.ibm.juno.core.serializer.SerializerContext;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.WebServicesMarshaller;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.Charset;

/**
 * Alternate Xml document serializer that supports SOAP marshalling instead of jUnrest's Xml marshalling support.
 */
@Produces(value="text/xml+soap", contentType="text/xml")
public class SoapXmlDocSerializer extends OutputStreamSerializer {
	
	/**
	 * Subclasses override this to choose the marshalling mode; this class passes 0 for XML.
	 */
	protected int getMarshallType() {
		// SOAP Xml marshalling
		return 0;
	}
	
	@Override /* OutputStreamSerializer */
	public void doSerialize(Object o, OutputStream out, SerializerContext ctx) throws IOException, SerializeException {
		Method m = ctx.getJavaMethod();
		try {
			String teamServiceName = TeamServiceContext.getCurrent().getTeamService().getServiceClass().getName();
			WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
			String charset = ctx.getProperties().getString("characterEncoding");
			webServicesMarshaller.marshalServiceResponse(m.getName(), teamServiceName, m.getReturnType(), o, getMarshallType(), out, Charset.forName(charset));
		} catch (MarshallingException e) {
			throw new SerializeException(e);
		}
	}
	
	@Override
	public ObjectMap getResponseHeaders(ObjectMap properties) {
		// Appends a marshaller version header to whatever headers the base serializer already
		// returns.
		return super.getResponseHeaders(properties).append("X-com-ibm-team-marshaller-version", "0.2");
	}
}
