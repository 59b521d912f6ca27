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
 * Round-trip tests for String[] values through the web services marshaller. They cover a null
 * array, an empty array, duplicate entries and null entries, both as a request parameter and as a
 * response return value.
 */
public class StringArrayMarshallerTests extends TestCase {

    /**
     * Test that a request with a single String[] parameter (null value) is marshalled and unmarshalled correctly.
     * 
     * @throws MarshallingException
     */
    public void testServiceRequestWithNullStringArrayParameter() throws MarshallingException {
        // Passes a one-element argument list whose only argument is null, so the marshaller must
        // carry a null String[] and not an empty one.
        testServiceRequestWithStringParameters(constructNullStringArrayParameter(), constructStringArrayParameterType());
    }

    /**
     * Test that a request with a single String[] parameter (empty value) is marshalled and unmarshalled correctly.
     * 
     * @throws MarshallingException
     */
    public void testServiceRequestWithEmptyStringArrayParameter() throws MarshallingException {
        testServiceRequestWithStringParameters(constructEmptyStringArrayParameter(), constructStringArrayParameterType());
    }

    /**
     * Test that a request with a single String[] parameter is marshalled and unmarshalled correctly.
     * 
     * @throws MarshallingException
     */
    public void testServiceRequestWithSingleStringArrayParameter() throws MarshallingException {
        testServiceRequestWithStringParameters(constructStringArrayParameter(), constructStringArrayParameterType());
    }

    /**
     * Test that a request with a single String[] parameter with duplicate values (first) is marshalled and unmarshalled correctly.
     * 
     * @throws MarshallingException
     */
    public void testServiceRequestWithDuplicateStringParameter1() throws MarshallingException {
        testServiceRequestWithStringParameters(constructDuplicateStringArrayParameter1(), constructStringArrayParameterType());
    }

    /**
     * Test that a request with a single String[] parameter with duplicate values (second) is marshalled and unmarshalled correctly.
     * 
     * @throws MarshallingException
     */
    public void testServiceRequestWithDuplicateStringParameter2() throws MarshallingException {
        testServiceRequestWithStringParameters(constructDuplicateStringArrayParameter2(), constructStringArrayParameterType());
    }

    /**
     * Test that a request with a single String[] parameter with duplicate values with nulls is marshalled and unmarshalled correctly.
     * 
     * @throws MarshallingException
     */
    public void testServiceRequestWithDuplicateAndNullStringParameter() throws MarshallingException {
        testServiceRequestWithStringParameters(constructDuplicateAndNullStringArrayParameter(), constructStringArrayParameterType());
    }

    /**
     * Test that a response with a String[] return value (null value) is marshalled and unmarshalled correctly.
     * 
     * @throws MarshallingException
     */
    public void testServiceResponseWithNullStringArrayReturnValue() throws MarshallingException {
        // The null return value is marshalled with declared type String[].class and must come back
        // as null, not as an empty array.
        testServiceResponseWithStringParameters(null);
    }

    /**
     * Test that a response with a String[] return value is marshalled and unmarshalled correctly.
     * 
     * @throws MarshallingException
     */
    public void testServiceResponseWithSingleStringArrayReturnValue() throws MarshallingException {
        testServiceResponseWithStringParameters(constructStringArrayReturnValue());
    }

    /**
     * Test that a response with a String[] return value (empty value) is marshalled and unmarshalled correctly.
     * 
     * @throws MarshallingException
     */
    public void testServiceResponseWithEmptyStringArrayParameter() throws MarshallingException {
        // An empty array must stay distinct from the null case above: compareStringParameters
        // requires a non-null result here.
        testServiceResponseWithStringParameters(constructEmptyStringArrayReturnValue());
    }

    /**
     * Test that a response with a String[] return value (duplicate values) is marshalled and unmarshalled correctly.
     * 
     * @throws MarshallingException
     */
    public void testServiceResponseWithDuplicateStringReturnValue1() throws MarshallingException {
        testServiceResponseWithStringParameters(constructDuplicateStringArrayReturnValue1());
    }

    /**
     * Test that a response with a String[] return value (duplicate values) is marshalled and unmarshalled correctly.
     * 
     * @throws MarshallingException
     */
    public void testServiceResponseWithDuplicateStringReturnValue2() throws MarshallingException {
        testServiceResponseWithStringParameters(constructDuplicateStringArrayReturnValue2());
    }

    /**
     * Test that a response with a String[] return value (duplicate values) with nulls is marshalled and unmarshalled correctly.
     * 
     * @throws MarshallingException
     */
    public void testServiceResponseWithDuplicateAndNullStringReturnValue() throws MarshallingException {
        testServiceResponseWithStringParameters(constructDuplicateAndNullStringArrayReturnValue());
    }

    /**
     * Test marshall and unmarshall a service request with String parameters.
     * 
     * @param parameters The parameters that shall be used.
     * @param parameterTypes The types of the parameters.
     * @throws MarshallingException
     */
    private void testServiceRequestWithStringParameters(Object[] parameters, Class[] parameterTypes) throws MarshallingException {
        // Method and interface names are only echoed back and checked for equality, so any fixed
        // strings work.
        String methodName = "method1";
        String interfaceName = "com.ibm.test.interface1";
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
        // The request is written into an in-memory buffer and read back from the same bytes, so no
        // server or connection is involved.
        webServicesMarshaller.marshalServiceRequest(methodName, interfaceName, parameterTypes, parameters, 0, byteArrayOutputStream);

        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        Request request = webServicesMarshaller.demarshalInputStreamToServiceRequest(byteArrayInputStream);
        Assert.assertNotNull("Request must not be null", request);

        Assert.assertEquals(methodName, request.getMethod());
        Assert.assertEquals(interfaceName, request.getInterface());

        // The same parameterTypes used for marshalling decide how each parameter is decoded. They
        // must match the parameters in count and order.
        Object[] parameters2 = webServicesMarshaller.getRequestParameters(request, parameterTypes);
        Assert.assertNotNull("Parameter must not be null", parameters2);
        // Each decoded parameter is cast to String[], so this helper only serves argument lists
        // made of String[] values or nulls.
        compareObjectParameters(parameters, parameters2);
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
        // The declared type String[].class is given both here and when decoding, so the marshaller
        // is exercised with an array return type.
        webServicesMarshaller.marshalServiceResponse(methodName, interfaceName, String[].class, returnValue, 0, byteArrayOutputStream);

        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        Response response = webServicesMarshaller.demarshalInputStreamToServiceResponse(byteArrayInputStream);
        Assert.assertNotNull("Response must not be null", response);

        Assert.assertEquals(methodName, response.getMethod());
        Assert.assertEquals(interfaceName, response.getInterface());

        Object returnValue2 = webServicesMarshaller.getResponseReturnValue(response, String[].class);
        // The result is cast to String[]. A different decoded type fails the test with a
        // ClassCastException, not an assertion message.
        compareStringParameters((String[]) returnValue, (String[]) returnValue2);
    }

    /**
     * Compare two arrays of objects which contain String[] objects only.
     * 
     * @param parameters1 First array of objects.
     * @param parameters2 Second array of objects.
     */
    private void compareObjectParameters(Object[] parameters1, Object[] parameters2) {
        // The outer argument counts must match before each argument is compared by position.
        Assert.assertEquals(parameters1.length, parameters2.length);
        for (int i = 0; i < parameters1.length; i++) {
            String[] originalParameter = (String[]) parameters1[i];
            String[] newParameter = (String[]) parameters2[i];
            compareStringParameters(originalParameter, newParameter);
        }
    }

    /**
     * Compare two String[] objects.
     * 
     * @param parameters1 First String[] object.
     * @param parameters2 Second String[] object.
     */
    private void compareStringParameters(String[] parameters1, String[] parameters2) {
        // A null original means the decoded array must also be null. A non-null original requires
        // a non-null result, and its entries are then compared by index.
        if (parameters1 != null) {
            Assert.assertNotNull(parameters1);
            Assert.assertNotNull(parameters2);
            for (int i = 0; i < parameters1.length; i++) {
                String originalParameter = parameters1[i];
                String newParameter = parameters2[i];
                // assertEquals treats two nulls as equal, so a null entry passes only when it
                // decodes back to null at the same index.
                Assert.assertEquals(originalParameter, newParameter);
            }
        } else {
            Assert.assertNull(parameters2);
        }
    }

    /**
     * Construct an array of objects with a null String[] object.
     * 
     * @return The array of objects.
     */
    private Object[] constructNullStringArrayParameter() {
        // The outer array has length 1, and its single argument is a null String[].
        return new Object[] { null };
    }

    /**
     * Construct an array of objects with a empty String[] object.
     * 
     * @return The array of objects.
     */
    private Object[] constructEmptyStringArrayParameter() {
        return new Object[] { new String[] {} }; // cannot use just '{}'.
    }

    /**
     * Construct an array of objects with a String[] object.
     * 
     * @return The array of objects.
     */
    private Object[] constructStringArrayParameter() {
        // Three distinct values, so any reordering by the marshaller shows up in the index-wise
        // comparison.
        return new Object[] { new String[] { "Parameter1", "Parameter2", "Parameter3" } };
    }

    /**
     * Construct an array of objects with a String[] object with duplicate values (first).
     * 
     * @return The array of objects.
     */
    private Object[] constructDuplicateStringArrayParameter1() {
        // The duplicate sits in adjacent positions 0 and 1. The next case puts it at 0 and 2,
        // which is not adjacent.
        return new Object[] { new String[] { "Parameter1", "Parameter1", "Parameter3" } };
    }

    /**
     * Construct an array of objects with a String[] object with duplicate values (second).
     * 
     * @return The array of objects.
     */
    private Object[] constructDuplicateStringArrayParameter2() {
        // The duplicate sits at indexes 0 and 2 with a different value between them, so the
        // marshaller must not merge or drop a repeated value that is not adjacent.
        return new Object[] { new String[] { "Parameter1", "Parameter2", "Parameter1" } };
    }

    /**
     * Construct an array of objects with a String[] object with duplicate and null values.
     * 
     * @return The array of objects.
     */
    private Object[] constructDuplicateAndNullStringArrayParameter() {
        // A null between two equal values checks that a null entry keeps its position and does not
        // shift or collapse the duplicates.
        return new Object[] { new String[] { "Parameter1", null, "Parameter1" } };
    }

    /**
     * Construct a String[] return value.
     * 
     * @return The return value.
     */
    private Object constructStringArrayReturnValue() {
        Object returnValue = new String[] { "Parameter1", "Parameter2", "Parameter3" };
        return returnValue;
    }

    /**
     * Construct an empty String[] return value.
     * 
     * @return The return value.
     */
    private Object constructEmptyStringArrayReturnValue() {
        Object returnValue = new String[] {};
        return returnValue;
    }

    /**
     * Construct a String[] return value with duplicate values (first).
     * 
     * @return The return value.
     */
    private Object[] constructDuplicateStringArrayReturnValue1() {
        // Declared as Object[], but the runtime type is String[] through array covariance, so the
        // cast in the response test succeeds.
        return new String[] { "Parameter1", "Parameter1", "Parameter3" };
    }

    /**
     * Construct a String[] return value with duplicate values (second).
     * 
     * @return The return value.
     */
    private Object[] constructDuplicateStringArrayReturnValue2() {
        return new String[] { "Parameter1", "Parameter2", "Parameter1" };
    }

    /**
     * Construct a String[] return value with duplicate and null values.
     * 
     * @return The return value.
     */
    private Object[] constructDuplicateAndNullStringArrayReturnValue() {
        return new String[] { "Parameter1", null, "Parameter1" };
    }

    /**
     * Construct the types of the String[] object.
     * 
     * @return The types of the String[] object.
     */
    private Class[] constructStringArrayParameterType() {
        // One type entry, matching the single String[] argument each request test passes.
        return new Class[] { String[].class };
    }
}
