package com.ibm.team.repository.client.tests.transport;

import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.WebServicesMarshaller;
import com.ibm.team.repository.common.transport.internal.services.Request;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;

import junit.framework.Assert;
import junit.framework.TestCase;

/**
 * TestCases to test the marshalling and demarshalling of a service request that
 * contains parameters of type Object[]. Objects in a single dimensional Object
 * array can have different types.
 * 
 */
public class ObjectArrayMarshallerTests extends TestCase {
    /**
     * Creates an instance of this test.
     */
    public ObjectArrayMarshallerTests() {
    }

    /**
     * Creates an instance of this test with a name.
     * 
     * @param name The name for the test.
     */
    public ObjectArrayMarshallerTests(final String name) {
        super(name);
    }

    /**
     * Test marshalling and demarshalling of a service request that has an
     * object array with a null element as parameter.
     * 
     * @throws MarshallingException Any exception thrown by the marshaller
     */
    public void testServiceRequestWithNullObjectArrayParameter() throws MarshallingException {
        // The one parameter is itself an Object[] whose only element is null, so a null is
        // marshalled inside the array, not in place of the parameter.
        testServiceRequestWithObjectParameters(constructNullObjectArrayParameter(),
                constructObjectArrayParameterType());
    }

    /**
     * Test marshalling and demarshalling of a service request that has an empty
     * object array as parameter.
     * 
     * @throws MarshallingException Any exception thrown by the marshaller
     */
    public void testServiceRequestWithEmptyObjectArrayParameter() throws MarshallingException {
        testServiceRequestWithObjectParameters(constructEmptyObjectArrayParameter(),
                constructObjectArrayParameterType());
    }

    /**
     * Test marshalling and demarshalling of a service request that has an
     * object array with one element as parameter.
     * 
     * @throws MarshallingException Any exception thrown by the marshaller
     */
    public void testServiceRequestWithSingleObjectArrayParameter() throws MarshallingException {
        testServiceRequestWithObjectParameters(constructObjectArrayParameter(),
                constructObjectArrayParameterType());
    }

    /**
     * Test marshalling and demarshalling of a service request that has an
     * object array with more than one element as parameter.
     * 
     * @throws MarshallingException any exception thrown by the marshaller
     */
    public void testServiceRequestWithMultiObjectArrayParameter() throws MarshallingException {
        testServiceRequestWithObjectParameters(constructMultiObjectArrayParameter(),
                constructObjectArrayParameterType());
    }

    /**
     * Test marshalling and demarshalling of a service request that has an
     * object array with more than one element of different types as parameter.
     * 
     * @throws MarshallingException any exception thrown by the marshaller
     */
    public void testServiceRequestWithMultiObjectArrayParameter2() throws MarshallingException {
        testServiceRequestWithObjectParameters(constructMultiObjectArrayParameter2(),
                constructObjectArrayParameterType());
    }

    /**
     * Test marshalling and demarshalling of a service request that has an
     * object array with more than one element of different types and with a
     * duplicate element as parameter.
     * 
     * @throws MarshallingException any exception thrown by the marshaller
     */
    public void testServiceRequestWithMultiWithDuplicatesObjectArrayParameter()
            throws MarshallingException {
        // The inner array repeats one String reference, so the round trip must handle a reference
        // that appears twice.
        testServiceRequestWithObjectParameters(constructMultiWithDuplicatesObjectArrayParameter(),
                constructObjectArrayParameterType());
    }

    /**
     * Test marshalling and demarshalling of a service request that has an
     * object array with more than one duplicate elements as parameter.
     * 
     * @throws MarshallingException any exception thrown by the marshaller
     */
    public void testServiceRequestWithMultiWithDuplicates2ObjectArrayParameter()
            throws MarshallingException {
        testServiceRequestWithObjectParameters(constructMultiWithDuplicates2ObjectArrayParameter(),
                constructObjectArrayParameterType());
    }

    /**
     * Test marshalling and demarshalling of a service request that has a two
     * dimensional array of objects with different types and duplicates as
     * parameter.
     * 
     * @throws MarshallingException any exception thrown by the marshaller
     */
    public void testServiceRequestWithMultiWithDuplicates3ObjectArrayParameter()
            throws MarshallingException {
        // The inner array holds the same String reference twice, with an Integer and a null
        // between them.
        testServiceRequestWithObjectParameters(constructMultiWithDuplicates3ObjectArrayParameter(),
                constructObjectArrayParameterType());
    }

    /**
     * Marshal the parameters and then demarshall the resulting service request.
     * Test that the number of returned parameters matches the original.
     * 
     * @param parameters An array of object parameters
     * @param parameterTypes An array of class types
     * @throws MarshallingException any exception thrown by the marshaller
     */
    private void testServiceRequestWithObjectParameters(final Object[] parameters,
            final Class[] parameterTypes) throws MarshallingException {
        // These names are never looked up; they only have to come back unchanged from the round
        // trip.
        final String methodName = "method1";
        final String interfaceName = "com.ibm.test.interface1";

        // Marshall the service request
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE
                .getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
        webServicesMarshaller.marshalServiceRequest(methodName, interfaceName, parameterTypes,
                parameters, 0, byteArrayOutputStream);

        // Demarshall the service request
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                byteArrayOutputStream.toByteArray());
        // Reads back the exact bytes just written, so the wire format is covered without any
        // transport or server.
        final Request request = webServicesMarshaller
                .demarshalInputStreamToServiceRequest(byteArrayInputStream);
        Assert.assertNotNull("Request must not be null", request);

        // Verify the demarshalled service request
        Assert.assertEquals(methodName, request.getMethod());
        Assert.assertEquals(interfaceName, request.getInterface());

        // Get the parameters from the request
        final Object[] parameters2 = webServicesMarshaller.getRequestParameters(request,
                parameterTypes);
        // Past this point only the outer length is compared, which is always 1 here; the inner
        // array's elements are not checked.
        Assert.assertNotNull("Parameter must not be null", parameters2);

        // Verify the parameters
        Assert.assertEquals(parameters.length, parameters2.length);
    }

    // Constructors for the different Object[] parameters

    /**
     * Constructs an object array with a null element
     * 
     * @return Object[] containing an Object array element with one null element
     */
    private Object[] constructNullObjectArrayParameter() {
        // new Object[1] creates one slot, left as null.
        return new Object[] { new Object[1] };
    }

    /**
     * Constructs an empty object
     * 
     * @return Object[] containing an empty Object array element
     */
    private Object[] constructEmptyObjectArrayParameter() {
        // A zero-length array, as opposed to a null parameter.
        return new Object[] { new Object[0] };
    }

    /**
     * Constructs a single object element
     * 
     * @return Object[] containing a Object array element with one String
     */
    private Object[] constructObjectArrayParameter() {
        return new Object[] { new Object[] { "Parameter1" } };
    }

    /**
     * Constructs multi object element
     * 
     * @return Object[] containing a Object array element with some String
     */
    private Object[] constructMultiObjectArrayParameter() {
        // The 10 autoboxes to Integer, so the array mixes String and Integer.
        return new Object[] { new Object[] { "Parameter1", 10 } };
    }

    /**
     * Constructs multi object element
     * 
     * @return Object[] containing a Object array element with some String
     */
    private Object[] constructMultiObjectArrayParameter2() {
        // The deprecated Timestamp constructor takes the year minus 1900 and a 0-based month, so
        // this is year 3900, June 12, 12:12:56. The last argument is nanoseconds: 876543 ns is
        // 0.000876543 s.
        return new Object[] { new Object[] { "Parameter1", 10,
                new java.sql.Timestamp(2000, 5, 12, 12, 12, 56, 876543) } };
    }

    /**
     * Constructs multi object element with duplicates
     * 
     * @return Object[] containing a Object array element with some String
     */
    private Object[] constructMultiWithDuplicatesObjectArrayParameter() {
        final String parameter = "Parameter1";
        // The same String instance sits at index 0 and index 2.
        return new Object[] { new Object[] { parameter, 10, parameter } };
    }

    /**
     * Constructs multi object element with duplicates
     * 
     * @return Object[] containing a Object array element with some String
     */
    private Object[] constructMultiWithDuplicates2ObjectArrayParameter() {
        final Integer parameter = 10;
        // Boxed once, so both elements refer to the same Integer instance.
        return new Object[] { new Object[] { parameter, parameter } };
    }

    /**
     * Constructs multi object element with duplicates
     * 
     * @return Object[] containing a Object array element with some String
     */
    private Object[] constructMultiWithDuplicates3ObjectArrayParameter() {
        final String parameter = "Parameter1";
        // The null sits between two references to the same String.
        return new Object[] { new Object[] { parameter, 10, null, parameter } };
    }

    // Parameter for instantiating the Object[] parameter

    /**
     * Constructs the Type for an Object[] parameter
     * 
     * @return Class[] containing an Object array element
     */
    private Class[] constructObjectArrayParameterType() {
        // One entry, matching the single outer element that each construct method returns.
        return new Class[] { Object[].class };
    }
}
