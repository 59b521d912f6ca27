package com.ibm.team.repository.client.tests.transport;

import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.BooleanArrayMarshaller;
import com.ibm.team.repository.common.internal.marshal.impl.WebServicesMarshaller;
import com.ibm.team.repository.common.transport.internal.services.Request;
import com.ibm.team.repository.common.transport.internal.services.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import junit.framework.Assert;
import junit.framework.TestCase;

/**
 * Tests functionality of marshalling BooleanArray objects into a web service request and response
 */
public class BooleanArrayMarshallerTests extends TestCase {
    
    /**
     * Asert correctness of the marshaller for this type.
     */
    public void testMarshaller() {
        Boolean [] test = new Boolean[] { Boolean.TRUE, Boolean.TRUE };
        // Looking up by the runtime class Boolean[] must resolve to BooleanArrayMarshaller.
        Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(test.getClass());
        boolean isBooleanArrayMarshaller = marshaller instanceof BooleanArrayMarshaller;
        assertTrue("Must be an Boolean array marshaller", isBooleanArrayMarshaller);
    }

    /**
     * Test parameter marshalling for web services with null Boolean array objects.
     */
    public void testServiceRequestWithNullBooleanArrayParameter() throws MarshallingException {
        // The single parameter slot holds null, and the round trip must give null back in that
        // slot.
        testServiceRequestWithBooleanParameters(constructNullBooleanArrayParameter(), constructBooleanArrayParameterType());
    }
    
    /**
     * Test parameter marshalling for web services with empty Boolean array objects.
     */
    public void testServiceRequestWithEmptyIntegerArrayParameter() throws MarshallingException {
        // An empty array must come back as an empty array, not null.
        testServiceRequestWithBooleanParameters(constructEmptyBooleanArrayParameter(), constructBooleanArrayParameterType());
    }

    /**
     * Test parameter marshalling for web services with single Boolean array objects.
     */
    public void testServiceRequestWithSingleIntegerArrayParameter() throws MarshallingException {
        testServiceRequestWithBooleanParameters(constructBooleanArrayParameter(), constructBooleanArrayParameterType());
    }

    /**
     * Test parameter marshalling for web services with duplicate Boolean array objects.
     */
    public void testServiceRequestWithDuplicateIntegerParameter1() throws MarshallingException {
        // Together with the next test, the same values in a different order check that element
        // order survives.
        testServiceRequestWithBooleanParameters(constructDuplicateBooleanArrayParameter1(), constructBooleanArrayParameterType());
    }

    /**
     * Test parameter marshalling for web services with duplicate Boolean array objects.
     */
    public void testServiceRequestWithDuplicateIntegerParameter2() throws MarshallingException {
        testServiceRequestWithBooleanParameters(constructDuplicateBooleanArrayParameter2(), constructBooleanArrayParameterType());
    }

    /**
     * Test return value marshalling for web service with null Boolean array object.
     */
    public void testServiceResponseWithNullIntegerArrayReturnValue() throws MarshallingException {
        // A null return value must come back as null.
        testServiceResponseWithBooleanParameters(null);
    }

    /**
     * Test return value marshalling for web service with Boolean array object.
     */
    public void testServiceResponseWithSingleIntegerArrayReturnValue() throws MarshallingException {
        testServiceResponseWithBooleanParameters(constructBooleanArrayReturnValue());
    }

    /**
     * Test return value marshalling for web services with empty Boolean array objects.
     */
    public void testServiceResponseWithEmptyIntegerArrayParameter() throws MarshallingException {
        testServiceResponseWithBooleanParameters(constructEmptyBooleanArrayReturnValue());
    }

    /**
     * Test return value marshalling for web service with duplicate Boolean array object.
     */
    public void testServiceResponseWithDuplicateIntegerReturnValue1() throws MarshallingException {
        testServiceResponseWithBooleanParameters(constructDuplicateBooleanArrayReturnValue1());
    }

    /**
     * Test return value marshalling for web service with duplicate Boolean array object.
     */
    public void testServiceResponseWithDuplicateIntegerReturnValue2() throws MarshallingException {
        testServiceResponseWithBooleanParameters(constructDuplicateBooleanArrayReturnValue2());
    }

    /**
     * Tests the marshalling of a service request with the provided Boolean objects.
     * @param parameters parameters to be marshalled
     */
    private void testServiceRequestWithBooleanParameters(Object [] parameters, Class [] parameterTypes) throws MarshallingException {
        // The method and interface names are arbitrary; they are only checked to survive the round
        // trip.
        String methodName = "method1";
        String interfaceName = "com.ibm.test.interface1";

        // Prepare marshalling
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The cast assumes the factory returns a WebServicesMarshaller for this type.
        WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
        
        // Marshall parameters
        webServicesMarshaller.marshalServiceRequest(methodName, interfaceName, parameterTypes, parameters, 0, byteArrayOutputStream);
        
        // Prepare input for de-marshalling
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        
        // De-marshall parameters
        Request request = webServicesMarshaller.demarshalInputStreamToServiceRequest(byteArrayInputStream);
        
        // Assertions
        Assert.assertNotNull("Request must not be null", request);
        Assert.assertEquals(methodName, request.getMethod());
        Assert.assertEquals(interfaceName, request.getInterface());
        // Parameters are decoded with the same types used to encode them, so those types decide
        // the class that comes back.
        Object [] parameters2 = webServicesMarshaller.getRequestParameters(request, parameterTypes);
        Assert.assertNotNull("Parameter must not be null", parameters2);
        
        // Parameter Assertions
        compareObjectParameters(parameters, parameters2);
    }
    
    /**
     * Tests the marshalling of a service response with the provided Boolean object.
     * @param returnValue return value to be marshalled
     */
    private void testServiceResponseWithBooleanParameters(Object returnValue) throws MarshallingException {
        String methodName = "method1";
        String interfaceName = "com.ibm.test.interface1";

        // Prepare marshalling
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
        
        // Marshall parameters
        webServicesMarshaller.marshalServiceResponse(methodName, interfaceName, Boolean[].class, returnValue, 0, byteArrayOutputStream);
        
        // Prepare input for de-marshalling
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        
        // De-marshall parameters
        Response response = webServicesMarshaller.demarshalInputStreamToServiceResponse(byteArrayInputStream);
        
        // Assertions
        Assert.assertNotNull("Response must not be null", response);
        Assert.assertEquals(methodName, response.getMethod());
        Assert.assertEquals(interfaceName, response.getInterface());
        // The value is decoded as Boolean[]. The cast below throws ClassCastException if another
        // type comes back.
        Object returnValue2 = webServicesMarshaller.getResponseReturnValue(response, Boolean[].class);
        
        // Parameter Assertions
        compareBooleanParameters((Boolean [])returnValue, (Boolean [])returnValue2);
    }

    /**
     * Compare parameters.
     * 
     * @param parameters1 parameters from objects
     * @param parameters2 parameters to objects
     */
    private void compareObjectParameters(Object[] parameters1, Object[] parameters2) {
        // Compare length of arrays
        Assert.assertEquals(parameters1.length, parameters2.length);
        // Every slot must hold a Boolean[] or null, otherwise the cast throws ClassCastException.
        for (int i = 0; i < parameters1.length; i++) {
            compareBooleanParameters((Boolean[])parameters1[i], (Boolean[])parameters2[i]);
        }
    }
    
    /**
     * Compare parameters.
     * 
     * @param parameters1 parameters from objects
     * @param parameters2 parameters to objects
     */
    private void compareBooleanParameters(Boolean[] parameters1, Boolean[] parameters2) {
        // A null expected value requires a null result. Otherwise both arrays need the same length
        // and equal elements in the same order, compared by value, not identity.
        if (parameters1 != null) {
            Assert.assertNotNull(parameters1);
            Assert.assertNotNull(parameters2);
            Assert.assertEquals(parameters1.length, parameters2.length);
            for (int i = 0; i < parameters1.length; i++) {
                Assert.assertEquals(parameters1[i], parameters2[i]);
            }
        } else {
            Assert.assertNull(parameters2);
        }
    }

    /**
     * Constructs a null Boolean [] parameter.
     * 
     * @return parameter objects
     */
    private Object[] constructNullBooleanArrayParameter() {
        // The only slot is left null and serves as the parameter value.
        Object [] parameters = new Object[1];
        return parameters;
    }
    
    /**
     * Constructs an empty Boolean [] parameter.
     * 
     * @return parameter objects
     */
    private Object[] constructEmptyBooleanArrayParameter() {
        Object [] parameters = new Object[1];
        parameters[0] = new Boolean[0];
        return parameters;
    }

    /**
     * Constructs an Boolean [] parameter with some Boolean objects.
     * 
     * @return parameter objects
     */
    private Object[] constructBooleanArrayParameter() {
        Object [] parameters = new Object[1];
        // Three equal values, so every element is a duplicate of the first.
        Boolean [] booleanArrayParameter = new Boolean[] { Boolean.TRUE, Boolean.TRUE, Boolean.TRUE };
        parameters[0] = booleanArrayParameter;
        return parameters;
    }

    /**
     * Constructs an Boolean [] parameter with some duplicate Boolean objects.
     * 
     * @return parameter objects
     */
    private Object[] constructDuplicateBooleanArrayParameter1() {
        Object [] parameters = new Object[1];
        // Same values as the next builder but in a different order, so a marshaller that reorders
        // elements fails one of them.
        Boolean [] booleanArrayParameter = new Boolean[] { Boolean.TRUE, Boolean.TRUE, Boolean.FALSE };
        parameters[0] = booleanArrayParameter;
        return parameters;
    }

    /**
     * Constructs an Boolean [] parameter with some duplicate Boolean objects.
     * 
     * @return parameter objects
     */
    private Object[] constructDuplicateBooleanArrayParameter2() {
        Object [] parameters = new Object[1];
        Boolean [] booleanArrayParameter = new Boolean[] { Boolean.TRUE, Boolean.FALSE, Boolean.TRUE };
        parameters[0] = booleanArrayParameter;
        return parameters;
    }

    /**
     * Constructs an Boolean [] return value with some Boolean objects.
     * 
     * @return return value object
     */
    private Boolean[] constructBooleanArrayReturnValue() {
        // Mixed values, so a marshaller that writes one value for every element fails.
        Boolean [] booleanArrayReturnValue = new Boolean[] { Boolean.TRUE, Boolean.FALSE, Boolean.TRUE };
        return booleanArrayReturnValue;
    }
    
    /**
     * Constructs an empty Boolean [] return value.
     * 
     * @return return value object
     */
    private Boolean[] constructEmptyBooleanArrayReturnValue() {
        // Zero-length, so the response path must keep an empty array distinct from null.
        return new Boolean[0];
    }
    
    /**
     * Constructs an Boolean [] return value with some duplicate Boolean objects.
     * 
     * @return return value object
     */
    private Boolean[] constructDuplicateBooleanArrayReturnValue1() {
        Boolean [] booleanArrayReturnValue = new Boolean[] { Boolean.TRUE, Boolean.TRUE, Boolean.FALSE };
        return booleanArrayReturnValue;
    }

    /**
     * Constructs an Boolean [] return value with some duplicate Boolean objects.
     * 
     * @return return value object
     */
    private Boolean[] constructDuplicateBooleanArrayReturnValue2() {
        Boolean [] booleanArrayReturnValue = new Boolean[] { Boolean.TRUE, Boolean.FALSE, Boolean.TRUE };
        return booleanArrayReturnValue;
    }
    
    /**
     * Constructs parameters types for Boolean [] parameters or return values.
     * 
     * @return parameter types
     */
    private Class [] constructBooleanArrayParameterType() {
        // One type per parameter. The length must match the one-slot parameter arrays built above.
        Class [] parameterTypes = new Class[1];
        parameterTypes[0] = Boolean[].class;
        return parameterTypes;
    }
}
