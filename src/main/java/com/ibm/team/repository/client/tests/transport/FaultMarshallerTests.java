/*
 * Checks that an exception marshalled as a SOAP fault keeps its cause chain. It also checks that
 * the server-side stack appears in the fault string only when the system property
 * com.ibm.team.repository.neverSerializeExceptions is "false". Each public test sets the property,
 * runs the shared check with the matching expectation, and restores the previous value in a
 * finally block so that other tests see the original setting. The shared check takes the exception
 * from TestServerSideOnlyClass.throwException, marshals and demarshals a fault response, reaches
 * the Fault through the Body that contains the response, and decodes the fault back into a
 * Throwable.
 */
package com.ibm.team.repository.client.tests.transport;

import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.WebServicesMarshaller;
import com.ibm.team.repository.common.internal.marshal.util.MarshallerUtil;
import com.ibm.team.repository.common.transport.internal.services.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import junit.framework.TestCase;

import org.eclipse.emf.ecore.EObject;
import org.miberel.schemas.soap.envelope.Body;
import org.miberel.schemas.soap.envelope.Fault;

public class FaultMarshallerTests extends TestCase {

	public void testFaultServiceResponse() throws MarshallingException {
		// setProperty returns the previous value, or null if the property was not set, which the
		// finally block uses to restore the prior state.
		String setting = System.setProperty("com.ibm.team.repository.neverSerializeExceptions", "false");
		try {
			doTestFaultServiceResponse(true);
		} finally {
			if (setting == null) {
				// clearProperty is needed here because System.setProperty throws
				// NullPointerException for a null value.
				System.clearProperty("com.ibm.team.repository.neverSerializeExceptions");
			} else {
				System.setProperty("com.ibm.team.repository.neverSerializeExceptions", setting);
			}
		}
	}

	public void testFaultServiceResponseWithoutStack() throws MarshallingException {
		String setting = System.setProperty("com.ibm.team.repository.neverSerializeExceptions", "true");
		try {
			doTestFaultServiceResponse(false);
		} finally {
			if (setting == null) {
				System.clearProperty("com.ibm.team.repository.neverSerializeExceptions");
			} else {
				System.setProperty("com.ibm.team.repository.neverSerializeExceptions", setting);
			}
		}
	}

	private void doTestFaultServiceResponse(boolean shouldMarshalStacks) throws MarshallingException {
		String methodName = "method1";
		String interfaceName = "com.ibm.test.interface1";
		Exception exception = null;

		// Call a method to generate a fairly interesting stack
		try {
			// The exception must come from a real call so that its stack contains frames from
			// TestServerSideOnlyClass; the cast that follows requires it to be an Exception.
			TestServerSideOnlyClass.throwException();
			fail("Previous method will always throw an exception");
		} catch (Throwable t) {
			exception = (Exception) t;
		}

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
		webServicesMarshaller.marshalFaultServiceResponse(methodName, interfaceName, exception, 0, byteArrayOutputStream, Charset.forName("UTF-8"));
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
		Response response = webServicesMarshaller.demarshalInputStreamToServiceResponse(byteArrayInputStream);
		assertNotNull("Response must not be null", response);
		// The demarshalled Response is expected to sit inside a SOAP Body, which holds the Fault.
		EObject eCon = (EObject) response.eContainer();
		assertTrue("Unexpected type for response.  Expected Body:  " + eCon.getClass().getName(), eCon instanceof Body);
		Body body = (Body) eCon;

		Fault fault = body.getFault();
		assertNotNull("Body should contain a fault", fault);
		String faultString = fault.getFaultstring();
		// The helper's class name appears in the fault string only through its stack frames, so
		// finding it shows that the stack was serialized.
		boolean serverSideStackIsIncluded = faultString.contains("TestServerSideOnlyClass");
		if (shouldMarshalStacks) {
			assertTrue("When marshaling stacks, server side stack should be included: " + faultString, serverSideStackIsIncluded);
		} else {
			assertFalse("When not marshaling stacks, server side stack must not be included: " + faultString, serverSideStackIsIncluded);
		}
		// Rebuilds the Throwable from the fault; the checks that follow expect the chain
		// IllegalStateException, caused by IllegalArgumentException, caused by
		// IllegalAccessException.
		Throwable t = MarshallerUtil.decodeFault(fault, null);
		assertTrue("outer stack should be IllegalStateException but was " + t.getClass().getName(), t instanceof IllegalStateException);
		Throwable cause = t.getCause();
		assertTrue("first cause should be IllegalArgumentException but was "+cause.getClass().getName(), cause instanceof IllegalArgumentException);
		cause = cause.getCause();
		assertTrue("next cause should be IllegalAccessException but was "+cause.getClass().getName(), cause instanceof IllegalAccessException);
	}

}
