/*
 * Checks that double values survive a round trip through the web-services marshaller, both as
 * request parameters and as a response return value. Each helper marshals a call for "method1" on
 * a fixed interface name into a byte buffer and demarshals it. It then verifies the method and
 * interface names and extracts the values using the declared type double.class. The cases cover a
 * null parameter, one and two doubles, and a null and a non-null return value.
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

/**
 * Test that doubles are marshalled and demarshalled correctly
 * 
 */
public class DoubleMarshallerTests extends TestCase {
	/**
	 * Passes null for a parameter declared as primitive double, so the marshaller must carry the
	 * null and hand it back as null.
	 */
	public void testServiceRequestWithNullDoubleParameter() throws MarshallingException {
		testServiceRequestWithDoubleParameters(constructNullParameter(), constructDoubleParameterType());
	}

	public void testServiceRequestWithSingleDoubleParameter() throws MarshallingException {
		testServiceRequestWithDoubleParameters(constructDoubleParameter(), constructDoubleParameterType());
	}
	public void testServiceRequestWithTwoDoubleParameters() throws MarshallingException {
		// Two parameters, 10.21 then 20.23; the element-wise comparison also checks that their
		// order is preserved.
		testServiceRequestWithDoubleParameters(constructTwoDoubleParameters(), constructTwoDoubleParameterTypes());
	}
	
	public void testServiceResponseWithNullDoubleReturnValue() throws MarshallingException {		
		testServiceResponseWithDoubleParameters(null);
	}
	
	public void testServiceResponseWithSingleDoubleReturnValue() throws MarshallingException {		
		testServiceResponseWithDoubleParameters(constructDoubleReturnValue());
	}
	
	private void testServiceRequestWithDoubleParameters(Object[] parameters, Class[] parameterTypes) throws MarshallingException {
		String methodName = "method1";
		String interfaceName = "com.ibm.test.interface1";
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller)MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
		webServicesMarshaller.marshalServiceRequest(methodName, interfaceName, parameterTypes, parameters, 0, byteArrayOutputStream);
		//get InputStream
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
		Request request = webServicesMarshaller.demarshalInputStreamToServiceRequest(byteArrayInputStream);
		Assert.assertNotNull("Request must not be null", request);
		Assert.assertEquals(methodName, request.getMethod());
		Assert.assertEquals(interfaceName, request.getInterface());
		// The declared types tell the marshaller to rebuild each value as a double, boxed in the
		// Object array.
		Object[] parameters2 = webServicesMarshaller.getRequestParameters(request, parameterTypes);
		Assert.assertNotNull("Parameter must not be null", parameters2);
		compareDoubleParameters(parameters, parameters2);
	}
	
	private void testServiceResponseWithDoubleParameters(Object returnValue) throws MarshallingException {
		String methodName = "method1";
		String interfaceName = "com.ibm.test.interface1";		
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller)MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
		// double.class is the declared return type; the value itself is passed boxed, or as null
		// in the null test.
		webServicesMarshaller.marshalServiceResponse(methodName, interfaceName, double.class, returnValue, 0, byteArrayOutputStream);
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
		Response response = webServicesMarshaller.demarshalInputStreamToServiceResponse(byteArrayInputStream);
		Assert.assertNotNull("Response must not be null", response);
		Assert.assertEquals(methodName, response.getMethod());
		Assert.assertEquals(interfaceName, response.getInterface());
		Object returnValue2 = webServicesMarshaller.getResponseReturnValue(response, double.class);
		// Double.equals compares exact bit patterns, so 10.21 must come back as the identical
		// double, and a null return must come back as null.
		Assert.assertEquals(returnValue, returnValue2);
	}
	
	private void compareDoubleParameters(Object[] parameters1, Object[] parameters2) {	
		Assert.assertEquals(parameters1.length, parameters2.length);	
		for (int i=0; i<parameters1.length; i++) {
			// The casts require the demarshalled values to be Double; any other boxed type ends
			// the test with a ClassCastException.
			Double originalParameter = (Double)parameters1[i];
			Double newParameter =  (Double)parameters2[i];
			Assert.assertEquals(originalParameter, newParameter);
		}
	}

	private Object[] constructNullParameter() {
		Object[] parameters = new Object[1];
		return parameters;
	}	
	private Object[] constructDoubleParameter() {
		// 10.21 has no exact binary form, so the marshalled text must parse back to the very same
		// double for the equality check to pass.
		Object[] parameters = new Object[] {new Double(10.21)};		
		return parameters;
	}
	private Object constructDoubleReturnValue() {
		return new Double(10.21);
	}
	private Object[] constructTwoDoubleParameters() {
		Object[] parameters = new Object[] {new Double(10.21), new Double(20.23)};
	return parameters;
	}	
	private Class[] constructDoubleParameterType() {
		// Declares the primitive type even though the values travel boxed, because an Object array
		// can hold only Double instances.
		return new Class[] {double.class};
	}	
	private Class[] constructTwoDoubleParameterTypes() {
	return new Class[] {double.class, double.class};
}	
}
