/*
 * Round-trips int values through the web-services marshaller, both as request parameters and as a
 * response return value. Each public test picks an input (a null slot, one value, two values, or a
 * null or boxed return value) and passes it to one of two drivers. The drivers marshal into a byte
 * buffer, demarshal from a stream over those bytes, check the method and interface names, and
 * compare the decoded values with the originals. Values are declared as int.class but are passed
 * and compared boxed as Integer.
 */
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

public class IntegerMarshallerTests extends TestCase {
	
    /**
     * The null slot is declared as int.class, so the comparison passes only if the primitive-typed
     * slot also decodes back to null.
     */
    public void testServiceRequestWithNullIntegerParameter() throws MarshallingException {
        testServiceRequestWithIntegerParameters(constructNullParameter(), constructIntegerParameterType());
    }
    
    public void testServiceRequestWithSingleIntegerParameter() throws MarshallingException {
        testServiceRequestWithIntegerParameters(constructIntegerParameter(), constructIntegerParameterType());
    }
    
    /**
     * Two slots hold different values (10 and 20), so if the positions were swapped the comparison
     * would fail.
     */
    public void testServiceRequestWithTwoIntegerParameters() throws MarshallingException {
        testServiceRequestWithIntegerParameters(constructTwoIntegerParameters(), constructTwoIntegerParameterTypes());
    }
    
    public void testServiceResponseWithNullIntegerReturnValue() throws MarshallingException {
        // The return value is null while the declared type is int.class; assertEquals then
        // requires the decoded value to be null as well.
        testServiceResponseWithIntegerParameters(null);
    }
    
    public void testServiceResponseWithSingleIntegerReturnValue() throws MarshallingException {
        testServiceResponseWithIntegerParameters(constructIntegerReturnValue());
    }
    
    /**
     * The same parameterTypes array is used to marshal and to read the parameters back, so both
     * sides agree on the int type of each slot.
     */
    private void testServiceRequestWithIntegerParameters(Object[] parameters, Class[] parameterTypes) throws MarshallingException {
        String methodName = "method1";
        String interfaceName = "com.ibm.test.interface1";
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
        webServicesMarshaller.marshalServiceRequest(methodName, interfaceName, parameterTypes, parameters, 0, byteArrayOutputStream);
        // Demarshalling reads only the bytes written so far, so the marshal call must complete
        // first.
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        
        Request request = webServicesMarshaller.demarshalInputStreamToServiceRequest(byteArrayInputStream);
        Assert.assertNotNull("Request must not be null", request);
        Assert.assertEquals(methodName, request.getMethod());
        Assert.assertEquals(interfaceName, request.getInterface());
        
        Object[] parameters2 = webServicesMarshaller.getRequestParameters(request, parameterTypes);
        Assert.assertNotNull("Parameter must not be null", parameters2);
        compareIntegerParameters(parameters, parameters2);
    }
    
    private void testServiceResponseWithIntegerParameters(Object returnValue) throws MarshallingException {
        String methodName = "method1";
        String interfaceName = "com.ibm.test.interface1";
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
        // int.class is the declared return type both here and in getResponseReturnValue, so
        // encoding and decoding use the same type.
        webServicesMarshaller.marshalServiceResponse(methodName, interfaceName, int.class, returnValue, 0, byteArrayOutputStream);
        
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        
        Response response = webServicesMarshaller.demarshalInputStreamToServiceResponse(byteArrayInputStream);
        Assert.assertNotNull("Response must not be null", response);
        Assert.assertEquals(methodName, response.getMethod());
        Assert.assertEquals(interfaceName, response.getInterface());
        
        Object returnValue2 = webServicesMarshaller.getResponseReturnValue(response, int.class);
        // assertEquals on objects uses equals, so a decoded Integer 10 matches the boxed original,
        // but a value of another boxed type holding 10 would not.
        Assert.assertEquals(returnValue, returnValue2);
    }
    
    /**
     * Counts are compared, then each slot is compared as an Integer through equals. A null
     * original needs a null decoded slot, and a decoded value that is not an Integer fails with
     * ClassCastException.
     */
    private void compareIntegerParameters(Object[] parameters1, Object[] parameters2) {
        Assert.assertEquals(parameters1.length, parameters2.length);
        for (int i = 0; i < parameters1.length; i++) {
            Integer originalParameter = (Integer)parameters1[i];
            Integer newParameter = (Integer)parameters2[i];
            Assert.assertEquals(originalParameter, newParameter);
        }
    }
    
    private Object[] constructNullParameter() {
        return new Object[1];
    }

    private Object[] constructIntegerParameter() {
        // Autoboxing turns the literal 10 into an Integer, which matches the casts in
        // compareIntegerParameters.
        return new Object[] { 10 };
	}
    
    private Object constructIntegerReturnValue() {
        return 10;
    }
    
    private Object[] constructTwoIntegerParameters() {
        // Both literals box to Integer; the order 10, 20 must come back unchanged.
        return new Object[] { 10, 20 };
	}

    private Class[] constructIntegerParameterType() {
        return new Class[] { int.class };
    }
    
    private Class[] constructTwoIntegerParameterTypes() {
        return new Class[] { int.class, int.class };
    }
}
