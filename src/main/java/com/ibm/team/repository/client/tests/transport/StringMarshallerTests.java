package com.ibm.team.repository.client.tests.transport;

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
 * Round-trip tests for String values through the web services marshaller, as request parameters
 * and as a response return value, including null.
 */
public class StringMarshallerTests extends TestCase {

    /**
     * Test that a request with a single String parameter (null value) is marshalled and unmarshalled correctly.
     * 
     * @throws MarshallingException
     */
    public void testServiceRequestWithNullStringParameter() throws MarshallingException {
        // A single null argument checks that a null String survives marshalling as null and not as
        // an empty string.
        testServiceRequestWithStringParameters(constructNullParameter(), constructStringParameterType());
    }

    /**
     * Test that a request with a single String parameter is marshalled and unmarshalled correctly.
     * 
     * @throws MarshallingException
     */
    public void testServiceRequestWithSingleStringParameter() throws MarshallingException {
        testServiceRequestWithStringParameters(constructStringParameter(), constructStringParameterType());
    }

    /**
     * Test that a request with two String parameters is marshalled and unmarshalled correctly.
     * 
     * @throws MarshallingException
     */
    public void testServiceRequestWithTwoStringParameters() throws MarshallingException {
        // Two arguments with two matching types. The counts must agree, and the outer length check
        // below compares the argument counts.
        testServiceRequestWithStringParameters(constructTwoStringParameters(), constructTwoStringParameterTypes());
    }

    /**
     * Test that a response with a String return value (null value) is marshalled and unmarshalled correctly.
     * 
     * @throws MarshallingException
     */
    public void testServiceResponseWithNullStringReturnValue() throws MarshallingException {
        // A null return value with declared type String.class must decode to null. assertEquals
        // accepts two nulls as equal.
        testServiceResponseWithStringParameters(null);
    }

    /**
     * Test that a response with a String return value is marshalled and unmarshalled correctly.
     * 
     * @throws MarshallingException
     */
    public void testServiceResponseWithSingleStringReturnValue() throws MarshallingException {
        testServiceResponseWithStringParameters(constructStringReturnValue());
    }

    /**
     * Test marshall and unmarshall a service request with String parameters.
     * 
     * @param parameters The parameters that shall be used.
     * @param parameterTypes The types of the parameters.
     * @throws MarshallingException
     */
    private void testServiceRequestWithStringParameters(Object[] parameters, Class[] parameterTypes) throws MarshallingException {
        String methodName = "method1";
        String interfaceName = "com.ibm.test.interface1";
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
        // The request is written to an in-memory buffer and decoded from the same bytes, so the
        // test needs no server.
        webServicesMarshaller.marshalServiceRequest(methodName, interfaceName, parameterTypes, parameters, 0, byteArrayOutputStream);

        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        Request request = webServicesMarshaller.demarshalInputStreamToServiceRequest(byteArrayInputStream);
        Assert.assertNotNull("Request must not be null", request);

        Assert.assertEquals(methodName, request.getMethod());
        Assert.assertEquals(interfaceName, request.getInterface());

        // Decoding uses the same parameterTypes as marshalling. They must line up with the
        // parameters in count and order.
        Object[] parameters2 = webServicesMarshaller.getRequestParameters(request, parameterTypes);
        Assert.assertNotNull("Parameter must not be null", parameters2);
        compareStringParameters(parameters, parameters2);
    }

    /**
     * Test marshall and unmarshall a service response with String parameters.
     * 
     * @param returnValue The return value that shall be used.
     * @throws MarshallingException
     */
    private void testServiceResponseWithStringParameters(Object returnValue) throws MarshallingException {
        String methodName = "method1";
        String interfaceName = "com.ibm.test.interface1";
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
        // String.class is the declared return type here and again at decoding, so both sides agree
        // on the type.
        webServicesMarshaller.marshalServiceResponse(methodName, interfaceName, String.class, returnValue, 0, byteArrayOutputStream);

        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        Response response = webServicesMarshaller.demarshalInputStreamToServiceResponse(byteArrayInputStream);
        Assert.assertNotNull("Response must not be null", response);

        Assert.assertEquals(methodName, response.getMethod());
        Assert.assertEquals(interfaceName, response.getInterface());

        Object returnValue2 = webServicesMarshaller.getResponseReturnValue(response, String.class);
        Assert.assertEquals(returnValue, returnValue2);
    }

    /**
     * Compare two arrays of objects which contain String objects only.
     * 
     * @param parameters1 First array of objects.
     * @param parameters2 Second array of objects.
     */
    private void compareStringParameters(Object[] parameters1, Object[] parameters2) {
        // Argument counts must match before the positional comparison. Every argument is cast to
        // String, so this helper suits only String or null arguments.
        Assert.assertEquals(parameters1.length, parameters2.length);
        for (int i = 0; i < parameters1.length; i++) {
            String originalParameter = (String) parameters1[i];
            String newParameter = (String) parameters2[i];
            // Two nulls compare equal here, which is what the null-parameter case relies on.
            Assert.assertEquals(originalParameter, newParameter);
        }
    }

    /**
     * Construct an array of objects with a null String object.
     * 
     * @return The array of objects.
     */
    private Object[] constructNullParameter() {
        return new Object[] { null };
    }

    /**
     * Construct an array of objects with a String object.
     * 
     * @return The array of objects.
     */
    private Object[] constructStringParameter() {
        return new Object[] { "Parameter1" };
    }

    /**
     * Construct a String return value.
     * 
     * @return The return value.
     */
    private Object constructStringReturnValue() {
        Object returnValue = "Return value";
        return returnValue;
    }

    /**
     * Construct an array of objects with two String objects.
     * 
     * @return The array of objects.
     */
    private Object[] constructTwoStringParameters() {
        return new Object[] { "Parameter1", "Parameter2" };
    }

    /**
     * Construct the types of the String object.
     * 
     * @return The types of the String object.
     */
    private Class[] constructStringParameterType() {
        return new Class[] { String.class };
    }

    /**
     * Construct the types of the String objects.
     * 
     * @return The types of the String objects.
     */
    private Class[] constructTwoStringParameterTypes() {
        // Two entries in the same order as the two arguments from constructTwoStringParameters.
        return new Class[] { String.class, String.class };
    }
}
