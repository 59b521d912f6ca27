/*
 * Round-trips UUID values through the web-services marshaller from MarshalFactory, as request
 * arguments and as a response return value, using an in-memory byte buffer in place of a network.
 * Each case marshals, parses the bytes back, checks the method and interface names, decodes with
 * the same declared UUID types, and compares with equals. Arguments come from UUID.generate at run
 * time, and null is covered both as an argument slot and as a return value.
 */
package com.ibm.team.repository.client.tests.transport;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.WebServicesMarshaller;
import com.ibm.team.repository.common.transport.internal.services.Request;
import com.ibm.team.repository.common.transport.internal.services.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import junit.framework.Assert;
import junit.framework.TestCase;

/**
 * Useful test when testing UUID marshalling between server and client
 *
 */
public class UUIDMarshallerTests extends TestCase {

    /**
     * One null slot declared as UUID; the decoded array must hold null in the same position.
     */
    public void testServiceRequestWithNullUUIDParameter() throws MarshallingException {
        testServiceRequestWithUUIDParameters(constructNullParameter(), constructUUIDParameterType());
    }
    
    public void testServiceRequestWithSingleUUIDParameter() throws MarshallingException {
        testServiceRequestWithUUIDParameters(constructUUIDParameter(), constructUUIDParameterType());
    }

    /**
     * Two separately generated values check that each slot keeps its own value and order.
     */
    public void testServiceRequestWithTwoUUIDParameters() throws MarshallingException {
        testServiceRequestWithUUIDParameters(constructTwoUUIDParameters(), constructTwoUUIDParameterTypes());
    }
    
    public void testServiceResponseWithNullUUIDReturnValue() throws MarshallingException {
        testServiceResponseWithUUIDParameters(null);
    }

    public void testServiceResponseWithSingleUUIDReturnValue() throws MarshallingException {
        testServiceResponseWithUUIDParameters(constructUUIDReturnValue());
    }

    /**
     * Writes the request, reads it back from the captured bytes, checks the names, then decodes
     * the arguments with the original type array.
     */
    private void testServiceRequestWithUUIDParameters(Object[] parameters, Class[] parameterTypes) throws MarshallingException {
        String methodName = "method1";
        String interfaceName = "com.ibm.test.interface1";
        
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE
            .getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
        
        webServicesMarshaller.marshalServiceRequest(methodName, interfaceName, parameterTypes, parameters, 0, byteArrayOutputStream);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        Request request = webServicesMarshaller.demarshalInputStreamToServiceRequest(byteArrayInputStream);
        
        Assert.assertNotNull("Request must not be null", request);
        Assert.assertEquals(methodName, request.getMethod());
        Assert.assertEquals(interfaceName, request.getInterface());
        
        // Decoding needs the declared types again, so the type array passed here must match the
        // one used when marshalling.
        Object[] parameters2 = webServicesMarshaller.getRequestParameters(request, parameterTypes);
        Assert.assertNotNull("Parameter must not be null", parameters2);
        
        compareUUIDParameters(parameters, parameters2);
    }

    private void testServiceResponseWithUUIDParameters(Object returnValue) throws MarshallingException {
        String methodName = "method1";
        String interfaceName = "com.ibm.test.interface1";
        
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE
            .getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
        
        // UUID.class is the declared return type on both the writing and the decoding side.
        webServicesMarshaller.marshalServiceResponse(methodName, interfaceName, UUID.class, returnValue , 0 , byteArrayOutputStream);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        Response response = webServicesMarshaller.demarshalInputStreamToServiceResponse(byteArrayInputStream);
        
        Assert.assertNotNull("Response must not be null", response);
        Assert.assertEquals(methodName, response.getMethod());
        Assert.assertEquals(interfaceName, response.getInterface());
        
        Object returnValue2 = webServicesMarshaller.getResponseReturnValue(response, UUID.class);
        // assertEquals passes when both values are null, so the null-return case needs no separate
        // branch, unlike the explicit null checks in the timestamp tests.
        Assert.assertEquals(returnValue , returnValue2);
    }

    /**
     * Compares by position with equals, so a null original matches only a null result; the length
     * check comes first so the loop stays within both arrays.
     */
    private void compareUUIDParameters(Object[] parameters1, Object[] parameters2) {
        Assert.assertEquals(parameters1.length, parameters2.length);
        for (int i = 0; i < parameters1.length; i++) {
            UUID originalParameter = (UUID) parameters1[i];
            UUID newParameter = (UUID) parameters2[i];

            Assert.assertEquals(originalParameter, newParameter);
        }
    }
    
    private Object[] constructNullParameter() {
        // default parameter is null
        return new Object[1];
    }

    private Object[] constructUUIDParameter() {
        return new Object[] { UUID.generate() };
    }

    private Object constructUUIDReturnValue() {
        // The value comes from UUID.generate at run time rather than from a fixed literal.
        return UUID.generate();
    }

    private Object[] constructTwoUUIDParameters() {
		return new Object[] { UUID.generate(),
				UUID.generate() };
	}
    
	/**
	 * One declared UUID type, paired with the one-element argument arrays.
	 */
	private Class[] constructUUIDParameterType() {
        return new Class[] { UUID.class };
    }

    private Class[] constructTwoUUIDParameterTypes() {
		return new Class[] { UUID.class, UUID.class };
	}

}
