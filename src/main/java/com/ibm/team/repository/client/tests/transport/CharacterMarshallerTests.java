/*
 * Checks that char values survive a round trip through the web-services marshaller, as request
 * parameters and as a response return value, including nulls. Each public test takes values and
 * char.class types from the construct helpers and passes them to one of two private drivers. A
 * driver marshals into a byte stream, demarshals the same bytes, and checks the method and
 * interface names. It then reads the values back with the original types and compares them with
 * the inputs, one position at a time.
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

public class CharacterMarshallerTests extends TestCase {
	
	public CharacterMarshallerTests() {
	}
	
	public void testServiceRequestWithNullCharacterParameter() throws MarshallingException {
		// The single parameter is null while its declared type is the primitive char.class, so
		// this checks that null is written and read back as null and not as some default
		// character.
		testServiceRequestWithCharacterParameters(constructNullParameter(), constructCharacterParameterType());
	}

	public void testServiceRequestWithSingleCharacterParameter() throws MarshallingException {
		testServiceRequestWithCharacterParameters(constructCharacterParameter(), constructCharacterParameterType());
	}

	
	public void testServiceRequestWithTwoCharacterParameters() throws MarshallingException {
		testServiceRequestWithCharacterParameters(constructTwoCharacterParameters(), constructTwoCharacterParameterTypes());
	}
	
	public void testServiceResponseWithNullCharacterReturnValue() throws MarshallingException {
		testServiceResponseWithCharacterParameters(null);
	}
	public void testServiceResponseWithSingleCharacterReturnValue() throws MarshallingException {
		testServiceResponseWithCharacterParameters(constructCharacterReturnValue());
	}

	private void testServiceRequestWithCharacterParameters(Object[] parameters, Class[] parameterTypes) throws MarshallingException {
		
		String methodName = "method1";
		String interfaceName = "com.ibm.test.interface1";
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		
		WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
		// parameterTypes and parameters pair up by position, so both arrays must be the same
		// length.
		webServicesMarshaller.marshalServiceRequest(methodName, interfaceName, parameterTypes, parameters, 0, byteArrayOutputStream);

		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
		Request request = webServicesMarshaller.demarshalInputStreamToServiceRequest(byteArrayInputStream);
		
		Assert.assertNotNull("Request must not be null", request);
		
		Assert.assertEquals(methodName, request.getMethod());
		Assert.assertEquals(interfaceName, request.getInterface());
		
		// The char.class types are passed again so the marshaller can rebuild each value as a
		// Character; any other type choice would change what comes back.
		Object[] parameters2 = webServicesMarshaller.getRequestParameters(request, parameterTypes);
		
		Assert.assertNotNull("Parameter must not be null", parameters2);
		
		compareCharacterParameters(parameters, parameters2);
	}
	
	private void testServiceResponseWithCharacterParameters(Object returnValue) throws MarshallingException {
		String methodName = "method1";
		String interfaceName = "com.ibm.test.interface1";
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
		// The declared return type char.class is used here and again when reading below; a null
		// return value must come back as null for the final assertion to pass.
		webServicesMarshaller.marshalServiceResponse(methodName, interfaceName, char.class, returnValue, 0, byteArrayOutputStream);
		
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
		Response response = webServicesMarshaller.demarshalInputStreamToServiceResponse(byteArrayInputStream);
		
		Assert.assertNotNull("Response must not be null", response);
		
		Assert.assertEquals(methodName, response.getMethod());
		Assert.assertEquals(interfaceName, response.getInterface());
		
		Object returnValue2 = webServicesMarshaller.getResponseReturnValue(response, char.class);
		
		Assert.assertEquals(returnValue, returnValue2);
	}
	
	private void compareCharacterParameters(Object[] parameters1, Object[] parameters2) {
		// Lengths are compared first, so a missing or extra parameter fails as an assertion and
		// not as an index exception inside the loop.
		Assert.assertEquals(parameters1.length, parameters2.length);
		
		for (int i=0; i<parameters1.length; i++) {
			// The casts fail with ClassCastException if an element comes back as, for example, a
			// String instead of a Character.
			Character originalParameter = (Character) parameters1[i];
			Character newParameter = (Character) parameters2[i];
			Assert.assertEquals(originalParameter, newParameter);
		}
	}
	
	private Object[] constructNullParameter() {
		return new Object[1];
	}
	
	private Object[] constructCharacterParameter() {
		// The char literal 'a' is autoboxed to a Character, so it equals the
		// Character.valueOf('a') form used by the other helpers.
		return new Object[] {'a'};
	}
	private Object constructCharacterReturnValue() {
		return Character.valueOf('a');
	}
	private Object[] constructTwoCharacterParameters() {
		// '1' is the digit character, not the number 1, so the second parameter is still a
		// Character.
		return new Object[] {Character.valueOf('a'), Character.valueOf('1')};
	}
	
	private Class[] constructCharacterParameterType() {
		return new Class[] {char.class};
	}
	
	private Class[] constructTwoCharacterParameterTypes() {
		return new Class[] {char.class, char.class};
	}
	
	
}
