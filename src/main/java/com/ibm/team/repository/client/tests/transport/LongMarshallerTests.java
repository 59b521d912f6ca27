/*
 * Round-trips long values through the web-services marshaller, both as request parameters and as a
 * response return value. Each public test chooses an input (a null slot, one value, two values, or
 * a null or boxed return value) and hands it to one of two drivers. The drivers marshal into a
 * byte buffer, demarshal from a stream over those bytes, check the method and interface names, and
 * compare the decoded values with the originals by equals. Values are declared as long.class but
 * are carried and compared boxed as Long.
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

public class LongMarshallerTests extends TestCase {
	
    /**
     * The null slot is declared as long.class, so the test passes only if that primitive-typed
     * slot decodes back to null.
     */
    public void testServiceRequestWithNullLongParameter() throws MarshallingException {
        testServiceRequestWithLongParameters(constructNullParameter(), constructLongParameterType());
    }
    
    public void testServiceRequestWithSingleLongParameter() throws MarshallingException {
        testServiceRequestWithLongParameters(constructLongParameter(), constructLongParameterType());
    }
    
    /**
     * The two slots hold distinct values, 1012345678 and 2012345678, so if the order were swapped
     * the comparison would fail.
     */
    public void testServiceRequestWithTwoLongParameters() throws MarshallingException {
        testServiceRequestWithLongParameters(constructTwoLongParameters(), constructTwoLongParameterTypes());
    }
    
    public void testServiceResponseWithNullLongReturnValue() throws MarshallingException {
        // Null is passed as the return value with long.class as the declared type, and the final
        // assertEquals requires the decoded value to be null too.
        testServiceResponseWithLongParameters(null);
    }
    
    public void testServiceResponseWithSingleLongReturnValue() throws MarshallingException {
        testServiceResponseWithLongParameters(constructLongReturnValue());
    }

    private void testServiceRequestWithLongParameters(Object[] parameters, Class[] parameterTypes) throws MarshallingException {
        String methodName = "method1";
        String interfaceName = "com.ibm.test.interface1";
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
        // The same parameterTypes array is used for marshalling and for getRequestParameters, so
        // both directions agree on the long type of each slot.
        webServicesMarshaller.marshalServiceRequest(methodName, interfaceName, parameterTypes, parameters, 0, byteArrayOutputStream);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        
        Request request = webServicesMarshaller.demarshalInputStreamToServiceRequest(byteArrayInputStream);
        Assert.assertNotNull("Request must not be null", request);
        Assert.assertEquals(methodName, request.getMethod());
        Assert.assertEquals(interfaceName, request.getInterface());
        
        Object[] parameters2 = webServicesMarshaller.getRequestParameters(request, parameterTypes);
        Assert.assertNotNull("Parameter must not be null", parameters2);
        compareLongParameters(parameters, parameters2);
    }
    
    private void testServiceResponseWithLongParameters(Object returnValue) throws MarshallingException {
        String methodName = "method1";
        String interfaceName = "com.ibm.test.interface1";
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
        // long.class is the declared return type here and in getResponseReturnValue, so both sides
        // use the same encoding.
        webServicesMarshaller.marshalServiceResponse(methodName, interfaceName, long.class, returnValue, 0, byteArrayOutputStream);
        
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        
        Response response = webServicesMarshaller.demarshalInputStreamToServiceResponse(byteArrayInputStream);
        Assert.assertNotNull("Response must not be null", response);
        Assert.assertEquals(methodName, response.getMethod());
        Assert.assertEquals(interfaceName, response.getInterface());
        
        Object returnValue2 = webServicesMarshaller.getResponseReturnValue(response, long.class);
        // Object assertEquals uses equals, and Long.equals is true only for another Long, so an
        // Integer holding the same number would fail here.
        Assert.assertEquals(returnValue, returnValue2);
    }
    
    /**
     * Counts are compared, then each slot is compared as a Long; a null original needs a null
     * decoded slot, and a decoded value of any other type fails at the cast.
     */
    private void compareLongParameters(Object[] parameters1, Object[] parameters2) {
        Assert.assertEquals(parameters1.length, parameters2.length);
        for (int i = 0; i < parameters1.length; i++) {
            Long originalParameter = (Long)parameters1[i];
            Long newParameter = (Long)parameters2[i];
            Assert.assertEquals(originalParameter, newParameter);
        }
    }
    
    private Object[] constructNullParameter() {
        return new Object[1];
    }

    private Object[] constructLongParameter() {
        // 999999999L is a long literal whose value also fits in an int, so it checks a long that
        // needs no more than int range.
        return new Object[] { new Long(999999999L) };
    }

    private Object constructLongReturnValue() {
        // The int literal 1012345678 is widened to long before boxing, so the value is a Long,
        // which matches the Long casts and equals checks.
        return new Long(1012345678);
    }
    
    private Object[] constructTwoLongParameters() {
        // 2012345678 is still below the int maximum of 2147483647, so both int literals widen to
        // long without overflow.
        return new Object[] { new Long(1012345678), new Long(2012345678) };
	}

    private Class[] constructLongParameterType() {
        // A single long.class entry matches both the single-value input and the null input.
        return new Class[] { long.class };
    }
    
    private Class[] constructTwoLongParameterTypes() {
        return new Class[] { long.class, long.class };
    }
}
