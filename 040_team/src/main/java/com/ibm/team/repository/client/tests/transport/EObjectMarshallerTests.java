/*
 * Round-trips EObject request parameters and return values through the web-services marshaller.
 * Each helper marshals a call for method "method1" on a fixed interface name into a byte buffer
 * and demarshals it. It then checks that the method and interface names survived and extracts the
 * payload by its declared type, EObject. The response tests cover a null return, DataQueryPage
 * raw-data string lists with nulls at the start, middle and end or alone, and ChangeEvent
 * contributors both unset and set to null. Each call builds its own marshaller and streams.
 */
package com.ibm.team.repository.client.tests.transport;

import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.WebServicesMarshaller;
import com.ibm.team.repository.common.internal.util.EObjectUtil;
import com.ibm.team.repository.common.model.ChangeEvent;
import com.ibm.team.repository.common.model.DataQueryPage;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.transport.internal.services.Request;
import com.ibm.team.repository.common.transport.internal.services.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import junit.framework.Assert;
import junit.framework.TestCase;

import org.eclipse.emf.ecore.EObject;

public class EObjectMarshallerTests extends TestCase {
	public void testServiceRequestWithNullEObjectParameter() throws MarshallingException {
		// Sends one parameter declared as EObject whose value is null, so the comparison reduces
		// to null against null.
		testServiceRequestWithEObjectParameters(constructNullParameter(), constructEObjectParameterType());
	}

	public void testServiceResponseWithNullEObjectReturnValue() throws MarshallingException {		
		testServiceResponseWithEObjectParameters(null);
	}
	
	public void testServiceResponseWithContainedStringArray() throws MarshallingException {
		// Raw data ["first", null, "last"]: the null sits in the middle and must keep its position
		// and the list length of 3.
		EObject eo=RepositoryFactory.eINSTANCE.createDataQueryPage();
		((DataQueryPage)eo).getRawData().add("first");
		((DataQueryPage)eo).getRawData().add(null);
		((DataQueryPage)eo).getRawData().add("last");
		testServiceResponseWithEObjectParameters(eo);
	}
	public void testServiceResponseWithContainedStringArrayStartsWithNull() throws MarshallingException {
		EObject eo=RepositoryFactory.eINSTANCE.createDataQueryPage();
		((DataQueryPage)eo).getRawData().add(null);
		((DataQueryPage)eo).getRawData().add("last");
		testServiceResponseWithEObjectParameters(eo);
	}
	public void testServiceResponseWithContainedStringArrayEndsWithNull() throws MarshallingException {
		EObject eo=RepositoryFactory.eINSTANCE.createDataQueryPage();
		((DataQueryPage)eo).getRawData().add("first");
		((DataQueryPage)eo).getRawData().add(null);
		testServiceResponseWithEObjectParameters(eo);
	}
	public void testServiceResponseWithContainedStringArraySingleNull() throws MarshallingException {
		EObject eo=RepositoryFactory.eINSTANCE.createDataQueryPage();
		((DataQueryPage)eo).getRawData().add(null);
		testServiceResponseWithEObjectParameters(eo);
	}
	public void testServiceResponseWithContainedStringArrayUnset() throws MarshallingException {
		EObject eo=RepositoryFactory.eINSTANCE.createChangeEvent();
		((ChangeEvent)eo).unsetEventContributors();
		testServiceResponseWithEObjectParameters(eo);
	}
	public void testServiceResponseWithContainedStringArrayEmpty() throws MarshallingException {
		ChangeEvent eo=RepositoryFactory.eINSTANCE.createChangeEvent();
		// Setting contributors to null still leaves the feature set, as the first assertion
		// checks; the second checks that the set state survives the round trip, in contrast to the
		// unset case above.
		eo.setContributors(null);
		assertTrue(eo.isSetEventContributors());
		ChangeEvent ret=(ChangeEvent) testServiceResponseWithEObjectParameters(eo);
		assertTrue(ret.isSetEventContributors());
	}
	
	private void testServiceRequestWithEObjectParameters(Object[] parameters, Class[] parameterTypes) throws MarshallingException {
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
		// The declared parameter types are passed again so that the marshaller can turn the
		// demarshalled request back into typed values.
		Object[] parameters2 = webServicesMarshaller.getRequestParameters(request, parameterTypes);
		Assert.assertNotNull("Parameter must not be null", parameters2);
		compareEObjectParameters(parameters, parameters2);
	}
	
	private Object testServiceResponseWithEObjectParameters(Object returnValue) throws MarshallingException {
		String methodName = "method1";
		String interfaceName = "com.ibm.test.interface1";		
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller)MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
		webServicesMarshaller.marshalServiceResponse(methodName, interfaceName, EObject.class, returnValue, 0, byteArrayOutputStream);
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
		Response response = webServicesMarshaller.demarshalInputStreamToServiceResponse(byteArrayInputStream);
		Assert.assertNotNull("Response must not be null", response);
		Assert.assertEquals(methodName, response.getMethod());
		Assert.assertEquals(interfaceName, response.getInterface());
		Object returnValue2 = webServicesMarshaller.getResponseReturnValue(response, EObject.class);
		// A null return value must come back as null; otherwise EObjectUtil.areEqual decides
		// whether the two objects match.
		if(returnValue==null) {
			Assert.assertEquals(null, returnValue2);
		} else if (!EObjectUtil.areEqual((EObject)returnValue, (EObject)returnValue2, true)) {
			// Reached only when areEqual reports a mismatch; assertEquals then fails unless
			// equals() happens to hold, and its message shows both objects.
			Assert.assertEquals(returnValue, returnValue2);
		}
		// Returned so a caller can check state that the equality test does not cover, as the
		// contributors test does with isSetEventContributors.
		return returnValue2;
	}
	
	private void compareEObjectParameters(Object[] parameters1, Object[] parameters2) {	
		Assert.assertEquals(parameters1.length, parameters2.length);	
		for (int i=0; i<parameters1.length; i++) {
			EObject originalParameter = (EObject)parameters1[i];
			EObject newParameter =  (EObject)parameters2[i];
			// assertEquals relies on equals(), so two nulls pass; this is the only case any test
			// here passes in.
			Assert.assertEquals(originalParameter, newParameter);
		}
	}

	private Object[] constructNullParameter() {
		// A one-slot array whose element defaults to null.
		Object[] parameters = new Object[1];
		return parameters;
	}
	
	private Class[] constructEObjectParameterType() {
		return new Class[] {EObject.class};
	}	
	
}
