/*
 * Round-trips int[] values through the web-services marshaller and checks that they come back
 * unchanged. Each public test builds one input shape (null, empty, three values, or values with
 * repeats) and hands it to one of two shared drivers. The request driver marshals a call whose
 * only parameter is the array, and the response driver marshals a reply whose return value is the
 * array. Each driver writes into a byte buffer, reads it back from a stream over those bytes, and
 * compares the result element by element through compareIntegerParameters, which also treats a
 * null original as requiring a null result. One test checks that the factory picks the int-array
 * marshaller by class.
 */
package com.ibm.team.repository.client.tests.transport;

import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.IntegerArrayMarshaller;
import com.ibm.team.repository.common.internal.marshal.impl.WebServicesMarshaller;
import com.ibm.team.repository.common.transport.internal.services.Request;
import com.ibm.team.repository.common.transport.internal.services.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import junit.framework.Assert;
import junit.framework.TestCase;

public class IntegerArrayMarshallerTests extends TestCase {

    /**
     * The factory is asked for a marshaller keyed by the runtime class int[]; the two values in
     * the array play no part, since only its class is looked up.
     */
    public void testMarshaller() {
        int[] test = new int[] { 10, 20 };
        Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(test.getClass());
        boolean isIntegerArrayMarshaller = marshaller instanceof IntegerArrayMarshaller;
        assertTrue("Must be an integer array marshaller", isIntegerArrayMarshaller);
    }
    
    /**
     * The input is a one-slot Object array whose slot is null, so the int[] parameter is null and
     * the comparison expects the decoded slot to be null too.
     */
    public void testServiceRequestWithNullIntegerArrayParameter() throws MarshallingException {
        testServiceRequestWithIntegerParameters(constructNullIntegerArrayParameter(), constructIntegerArrayParameterType());
    }
    
    public void testServiceRequestWithEmptyIntegerArrayParameter() throws MarshallingException {
        testServiceRequestWithIntegerParameters(constructEmptyIntegerArrayParameter(), constructIntegerArrayParameterType());
    }
    
    public void testServiceRequestWithSingleIntegerArrayParameter() throws MarshallingException {
        testServiceRequestWithIntegerParameters(constructIntegerArrayParameter(), constructIntegerArrayParameterType());
    }
    
    /**
     * The repeated value sits in adjacent positions (1,1,3), so if an element were lost or merged
     * the decoded second slot would hold 3 instead of 1 and the comparison would fail.
     */
    public void testServiceRequestWithDuplicateIntegerParameter1() throws MarshallingException {
        testServiceRequestWithIntegerParameters(constructDuplicateIntegerArrayParameter1(), constructIntegerArrayParameterType());
    }
    
    /**
     * The repeated value sits in separated positions (1,2,1), which covers repeats that are not
     * next to each other.
     */
    public void testServiceRequestWithDuplicateIntegerParameter2() throws MarshallingException {
        testServiceRequestWithIntegerParameters(constructDuplicateIntegerArrayParameter2(), constructIntegerArrayParameterType());
    }

    public void testServiceResponseWithNullIntegerArrayReturnValue() throws MarshallingException {
        testServiceResponseWithIntegerParameters(null);
    }
    
    public void testServiceResponseWithSingleIntegerArrayReturnValue() throws MarshallingException {
        testServiceResponseWithIntegerParameters(constructIntegerArrayReturnValue());
    }
    
    public void testServiceResponseWithEmptyIntegerArrayParameter() throws MarshallingException {
        testServiceResponseWithIntegerParameters(constructEmptyIntegerArrayReturnValue());
    }
    
    public void testServiceResponseWithDuplicateIntegerReturnValue1() throws MarshallingException {
        testServiceResponseWithIntegerParameters(constructDuplicateIntegerArrayReturnValue1());
    }
    
    public void testServiceResponseWithDuplicateIntegerReturnValue2() throws MarshallingException {
        testServiceResponseWithIntegerParameters(constructDuplicateIntegerArrayReturnValue2());
    }

    /**
     * The same parameterTypes array goes to marshalServiceRequest and to getRequestParameters, so
     * encoding and decoding agree on the declared int[] type of each slot.
     */
    private void testServiceRequestWithIntegerParameters(Object[] parameters, Class[] parameterTypes) throws MarshallingException {
        String methodName = "method1";
        String interfaceName = "com.ibm.test.interface1";
        // The output buffer is filled completely before its bytes are copied into the input
        // stream, so marshalling must finish before demarshalling begins.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The cast relies on the factory returning a WebServicesMarshaller for
        // WEB_SERVICES_LITERAL; any other type would fail with ClassCastException before anything
        // is marshalled.
        WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
        webServicesMarshaller.marshalServiceRequest(methodName, interfaceName, parameterTypes, parameters, 0, byteArrayOutputStream);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        
        // The method and interface names are checked before the parameters, which confirms that
        // the envelope was read back intact.
        Request request = webServicesMarshaller.demarshalInputStreamToServiceRequest(byteArrayInputStream);
        Assert.assertNotNull("Request must not be null", request);
        Assert.assertEquals(methodName, request.getMethod());
        Assert.assertEquals(interfaceName, request.getInterface());
        
        Object[] parameters2 = webServicesMarshaller.getRequestParameters(request, parameterTypes);
        Assert.assertNotNull("Parameter must not be null", parameters2);
        compareObjectParameters(parameters, parameters2);
    }
    
    /**
     * In the response direction the declared return type is fixed at int[].class for both
     * marshalling and reading back; returnValue may be null.
     */
    private void testServiceResponseWithIntegerParameters(Object returnValue) throws MarshallingException {
        String methodName = "method1";
        String interfaceName = "com.ibm.test.interface1";
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
        webServicesMarshaller.marshalServiceResponse(methodName, interfaceName, int[].class, returnValue, 0, byteArrayOutputStream);
        
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        
        Response response = webServicesMarshaller.demarshalInputStreamToServiceResponse(byteArrayInputStream);
        Assert.assertNotNull("Response must not be null", response);
        Assert.assertEquals(methodName, response.getMethod());
        Assert.assertEquals(interfaceName, response.getInterface());
        
        Object returnValue2 = webServicesMarshaller.getResponseReturnValue(response, int[].class);
        // Casting null to int[] is allowed, so the null case reaches compareIntegerParameters,
        // which then requires returnValue2 to be null as well.
        compareIntegerParameters((int[])returnValue, (int[])returnValue2);
    }
    
    /**
     * Slot counts are compared first, then each slot is cast to int[]; a null slot casts to null
     * and is handled inside compareIntegerParameters.
     */
    private void compareObjectParameters(Object[] parameters1, Object[] parameters2) {
        Assert.assertEquals(parameters1.length, parameters2.length);
        for (int i = 0; i < parameters1.length; i++) {
            int[] originalParameter = (int[])parameters1[i];
            int[] newParameter = (int[])parameters2[i];
            compareIntegerParameters(originalParameter, newParameter);
        }
    }

    /**
     * The loop walks the indices of the original array, so with original {1,2,3} the decoded
     * array's first three elements must be 1, 2 and 3. A null original instead requires a null
     * decoded value.
     */
    private void compareIntegerParameters(int[] parameters1, int[] parameters2) {
		if(parameters1 != null){
            Assert.assertNotNull(parameters1);
            Assert.assertNotNull(parameters2);
			for(int i=0;i<parameters1.length;i++){
				int originalParameter = (parameters1[i]);
				int newParameter = (parameters2[i]);
				Assert.assertEquals(originalParameter, newParameter);
			}				
		}else{
			Assert.assertNull(parameters2);
		}

	}


	/**
	 * A new Object[1] has its one slot null by default, which gives a single null parameter.
	 */
	private Object[] constructNullIntegerArrayParameter() {
        return new Object[1];
    }
    
    /**
     * A zero-length array is not the same as null: the decoded value must be non-null, and the
     * element loop then runs zero times.
     */
    private Object[] constructEmptyIntegerArrayParameter() {
        return new Object[] { new int[0] };
    }

	private Object[] constructIntegerArrayParameter() {
	    return new Object[] { new int[] { 1, 2, 3 } };
	}
	private Object[] constructDuplicateIntegerArrayParameter1() {
	    return new Object[] { new int[] { 1, 1, 3 } };
	}
	private Object[] constructDuplicateIntegerArrayParameter2() {
	    return new Object[] { new int[] { 1, 2, 1 } };
	}

	/**
	 * This one-element type list matches every single-parameter input above, and the same list
	 * serves for the null, empty and populated cases.
	 */
	private Class[] constructIntegerArrayParameterType() {
	    Class clz = int[].class;
	    return new Class[] { clz };
	}

	private Object constructIntegerArrayReturnValue() {
		return new int[]{ 1, 2, 3 };
	}

	/**
	 * The empty return value must decode to a non-null array, because compareIntegerParameters
	 * asserts non-null whenever the original is non-null.
	 */
	private Object constructEmptyIntegerArrayReturnValue() {
		return new int[0];
	}

	private int[] constructDuplicateIntegerArrayReturnValue1() {
		return new int[]{1,1,3};
	}
	private int[] constructDuplicateIntegerArrayReturnValue2() {
		return new int[]{1,2,1};
	}

}
