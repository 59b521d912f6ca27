/*
 * Checks that byte values survive a round trip through the web-services marshaller, as request
 * parameters and as a response return value, including a null in each role. The public tests pick
 * inputs from the construct helpers and delegate to two private drivers. Each driver writes to an
 * in-memory stream, demarshals the bytes, and checks the method and interface names. It then reads
 * the values back using the declared types and compares them with the inputs.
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

public class ByteMarshallerTests extends TestCase {
	
	public ByteMarshallerTests() {
	}
	
	public void testServiceRequestWithNullByteParameter() throws MarshallingException {
		// A one-element array holding null with a byte.class type checks that a missing primitive
		// value is written and read back as null rather than as zero; the comparison passes only
		// if that element is null.
		testServiceRequestWithByteParameters(constructNullParameter(), constructByteParameterType());
	}
	public void testServiceRequestWithSingleByteParameter() throws MarshallingException {
		testServiceRequestWithByteParameters(constructByteParameter(), constructByteParameterType());
	}

	
	public void testServiceRequestWithTwoByteParameters() throws MarshallingException {
		testServiceRequestWithByteParameters(constructTwoByteParameters(), constructTwoByteParameterTypes());
	}
	
	public void testServiceResponseWithNullByteReturnValue() throws MarshallingException {
		testServiceResponseWithByteParameters(null);
	}
	public void testServiceResponseWithSingleByteReturnValue() throws MarshallingException {
		testServiceResponseWithByteParameters(constructByteReturnValue());
	}

	private void testServiceRequestWithByteParameters(Object[] parameters, Class[] parameterTypes) throws MarshallingException {
		
		String methodName = "method1";
		String interfaceName = "com.ibm.test.interface1";
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		
		WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
		// parameterTypes and parameters are matched by index, so both arrays must have the same
		// length and order.
		webServicesMarshaller.marshalServiceRequest(methodName, interfaceName, parameterTypes, parameters, 0, byteArrayOutputStream);

		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
		Request request = webServicesMarshaller.demarshalInputStreamToServiceRequest(byteArrayInputStream);
		
		Assert.assertNotNull("Request must not be null", request);
		
		Assert.assertEquals(methodName, request.getMethod());
		Assert.assertEquals(interfaceName, request.getInterface());
		
		// Reading with the same byte.class types used for writing is what turns the demarshalled
		// values back into Byte objects.
		Object[] parameters2 = webServicesMarshaller.getRequestParameters(request, parameterTypes);
		
		Assert.assertNotNull("Parameter must not be null", parameters2);
		
		compareByteParameters(parameters, parameters2);
	}
	
	private void testServiceResponseWithByteParameters(Object returnValue) throws MarshallingException {
		String methodName = "method1";
		String interfaceName = "com.ibm.test.interface1";
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
		// byte.class is the declared return type both here and when the value is read back below;
		// a null return value is allowed.
		webServicesMarshaller.marshalServiceResponse(methodName, interfaceName, byte.class, returnValue, 0, byteArrayOutputStream);
		
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
		Response response = webServicesMarshaller.demarshalInputStreamToServiceResponse(byteArrayInputStream);
		
		Assert.assertNotNull("Response must not be null", response);
		
		Assert.assertEquals(methodName, response.getMethod());
		Assert.assertEquals(interfaceName, response.getInterface());
		
		Object returnValue2 = webServicesMarshaller.getResponseReturnValue(response, byte.class);
		
		Assert.assertEquals(returnValue, returnValue2);
	}
			
	private void compareByteParameters(Object[] parameters1, Object[] parameters2) {
		// A length mismatch fails here, before the loop can index past the end of the shorter
		// array.
		Assert.assertEquals(parameters1.length, parameters2.length);
		
		for (int i=0; i<parameters1.length; i++) {
			// Casting to Byte makes a value that comes back as another numeric wrapper fail, even
			// when its number matches.
			Byte originalParameter = (Byte) parameters1[i];
			Byte newParameter = (Byte) parameters2[i];
			Assert.assertEquals(originalParameter, newParameter);
		}
	}
	
	private Object[] constructNullParameter() {
		// A new Object[1] holds a single null element, not an empty array.
		return new Object[1];
	}
	
	private Object[] constructByteParameter() {
		// Byte.valueOf parses the decimal string, so this is the byte 12.
		return new Object[] {Byte.valueOf("12")};
	}
	private Object constructByteReturnValue() {
		return Byte.valueOf("12");
	}
	private Object[] constructTwoByteParameters() {
		// 123 is still inside the byte range of -128 to 127, so both strings parse without a
		// NumberFormatException.
		return new Object[] {Byte.valueOf("12"), Byte.valueOf("123")};
	}
	
	private Class[] constructByteParameterType() {
		return new Class[] {byte.class};
	}
	
	private Class[] constructTwoByteParameterTypes() {
		return new Class[] {byte.class, byte.class};
	}	
}
