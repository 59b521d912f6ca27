/*
 * Checks that boolean values survive a round trip through the web-services marshaller, as request
 * parameters and as a response return value. Each public test builds values and matching primitive
 * types with the construct helpers and passes them to one of two private drivers. A driver
 * marshals into an in-memory byte stream and demarshals those bytes back into a request or
 * response. It then checks the method and interface names, reads the values back with the same
 * types used to write them, and compares them with the originals.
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

public class BooleanMarshallerTests extends TestCase {
	
	public BooleanMarshallerTests() {
	}
	
	public void testServiceRequestWithSingleBooleanParameter() throws MarshallingException {
		testServiceRequestWithBooleanParameters(constructBooleanParameter(), constructBooleanParameterType());
	}

	
	public void testServiceRequestWithTwoBooleanParameters() throws MarshallingException {
		testServiceRequestWithBooleanParameters(constructTwoBooleanParameters(), constructTwoBooleanParameterTypes());
	}
	
	public void testServiceResponseWithNullBooleanReturnValue() throws MarshallingException {
		// Passing null covers the empty return value; the final assertEquals passes only if the
		// demarshalled value is also null.
		testServiceResponseWithBooleanParameters(null);
	}
	public void testServiceResponseWithSingleBooleanReturnValue() throws MarshallingException {
		testServiceResponseWithBooleanParameters(constructBooleanReturnValue());
	}

	private void testServiceRequestWithBooleanParameters(Object[] parameters, Class[] parameterTypes) throws MarshallingException {
		
		String methodName = "method1";
		String interfaceName = "com.ibm.test.interface1";
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		
		// The cast is needed because the request and response helpers used below are called on
		// WebServicesMarshaller; it throws ClassCastException if the factory returns another kind
		// of marshaller.
		WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
		webServicesMarshaller.marshalServiceRequest(methodName, interfaceName, parameterTypes, parameters, 0, byteArrayOutputStream);

		// The written bytes are copied into a new input stream, so demarshalling reads exactly
		// what marshalling produced, with no transport in between.
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
		Request request = webServicesMarshaller.demarshalInputStreamToServiceRequest(byteArrayInputStream);
		
		Assert.assertNotNull("Request must not be null", request);
		
		Assert.assertEquals(methodName, request.getMethod());
		Assert.assertEquals(interfaceName, request.getInterface());
		
		// The same parameterTypes array that drove marshalling is reused here, so each
		// boolean.class entry should come back as a Boolean that the comparison can cast.
		Object[] parameters2 = webServicesMarshaller.getRequestParameters(request, parameterTypes);
		
		Assert.assertNotNull("Parameter must not be null", parameters2);
		
		compareBooleanParameters(parameters, parameters2);
	}
	
	private void testServiceResponseWithBooleanParameters(Object returnValue) throws MarshallingException {
		String methodName = "method1";
		String interfaceName = "com.ibm.test.interface1";
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
		webServicesMarshaller.marshalServiceResponse(methodName, interfaceName, boolean.class, returnValue, 0, byteArrayOutputStream);
		
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
		Response response = webServicesMarshaller.demarshalInputStreamToServiceResponse(byteArrayInputStream);
		
		Assert.assertNotNull("Response must not be null", response);
		
		Assert.assertEquals(methodName, response.getMethod());
		Assert.assertEquals(interfaceName, response.getInterface());
		
		Object returnValue2 = webServicesMarshaller.getResponseReturnValue(response, boolean.class);
		
		Assert.assertEquals(returnValue, returnValue2);
	}
	
	private void compareBooleanParameters(Object[] parameters1, Object[] parameters2) {
		// Comparing lengths first stops the loop early: a shorter result array would otherwise end
		// in an index exception instead of an assertion failure.
		Assert.assertEquals(parameters1.length, parameters2.length);
		
		for (int i=0; i<parameters1.length; i++) {
			// The casts make the test fail with ClassCastException if an element comes back as
			// something other than a Boolean; null elements pass the cast.
			Boolean originalParameter = (Boolean) parameters1[i];
			Boolean newParameter = (Boolean) parameters2[i];
			Assert.assertEquals(originalParameter, newParameter);
		}
	}
	
	private Object[] constructBooleanParameter() {
		return new Object[] {Boolean.TRUE};
	}
	private Object constructBooleanReturnValue() {
		return Boolean.TRUE;
	}
	private Object[] constructTwoBooleanParameters() {
		// Two different values in a fixed order, so swapping positions during the round trip fails
		// the element-by-element comparison.
		return new Object[] {Boolean.TRUE, Boolean.FALSE};
	}
	
	private Class[] constructBooleanParameterType() {
		return new Class[] {boolean.class};
	}
	
	private Class[] constructTwoBooleanParameterTypes() {
		return new Class[] {boolean.class, boolean.class};
	}
	
}
