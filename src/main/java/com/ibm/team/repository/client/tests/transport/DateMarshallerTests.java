/*
 * Checks that java.util.Date values survive a round trip through the web-services marshaller, as
 * request parameters and as a response return value, including nulls. The public tests take dates
 * from the construct helpers and hand them to two private drivers. Each driver marshals into a
 * byte stream, demarshals the bytes, checks the method and interface names, and reads the values
 * back with Date.class. Because Date.equals compares the exact millisecond, each check requires
 * the full time value to survive, not only the calendar day.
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
import java.util.Calendar;
import java.util.Date;

import junit.framework.Assert;
import junit.framework.TestCase;

public class DateMarshallerTests extends TestCase {
	
	public DateMarshallerTests() {
	}
	
	public void testServiceRequestWithNullDateParameter() throws MarshallingException {
		// One null Date parameter; the comparison passes only if the demarshalled element is also
		// null.
		testServiceRequestWithDateParameters(constructNullParameter(), constructDateParameterType());
	}
	public void testServiceRequestWithSingleDateParameter() throws MarshallingException {
		testServiceRequestWithDateParameters(constructDateParameter(), constructDateParameterType());
	}

	
	public void testServiceRequestWithTwoDateParameters() throws MarshallingException {
		testServiceRequestWithDateParameters(constructTwoDateParameters(), constructTwoDateParameterTypes());
	}
	
	public void testServiceResponseWithNullDateReturnValue() throws MarshallingException {
		testServiceResponseWithDateParameters(null);
	}
	public void testServiceResponseWithSingleDateReturnValue() throws MarshallingException {
		testServiceResponseWithDateParameters(constructDateReturnValue());
	}

	public void testTimezoneMarshalling() throws Exception {
	}

	private void testServiceRequestWithDateParameters(Object[] parameters, Class[] parameterTypes) throws MarshallingException {
		String methodName = "method1";
		String interfaceName = "com.ibm.test.interface1";
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		
		WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
		webServicesMarshaller.marshalServiceRequest(methodName, interfaceName, parameterTypes, parameters, 0, byteArrayOutputStream);

		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
		Request request = webServicesMarshaller.demarshalInputStreamToServiceRequest(byteArrayInputStream);
		
		Assert.assertNotNull("Request must not be null", request);
		
		Assert.assertEquals(methodName, request.getMethod());
		Assert.assertEquals(interfaceName, request.getInterface());
		
		// Date.class is passed again so each value is rebuilt as a Date; the later cast depends on
		// this.
		Object[] parameters2 = webServicesMarshaller.getRequestParameters(request, parameterTypes);
		
		Assert.assertNotNull("Parameter must not be null", parameters2);
		
		compareDateParameters(parameters, parameters2);
	}
	
	private void testServiceResponseWithDateParameters(Object returnValue) throws MarshallingException {
		String methodName = "method1";
		String interfaceName = "com.ibm.test.interface1";
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
		// Unlike the primitive types in the other round trips, Date.class is a reference type, so
		// null is an ordinary value for it.
		webServicesMarshaller.marshalServiceResponse(methodName, interfaceName, Date.class, returnValue, 0, byteArrayOutputStream);
		
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
		Response response = webServicesMarshaller.demarshalInputStreamToServiceResponse(byteArrayInputStream);
		
		Assert.assertNotNull("Response must not be null", response);
		
		Assert.assertEquals(methodName, response.getMethod());
		Assert.assertEquals(interfaceName, response.getInterface());
		
		Object returnValue2 = webServicesMarshaller.getResponseReturnValue(response, Date.class);
		
		Assert.assertEquals(returnValue, returnValue2);
	}
	
	private void compareDateParameters(Object[] parameters1, Object[] parameters2) {
		Assert.assertEquals(parameters1.length, parameters2.length);
		
		for (int i=0; i<parameters1.length; i++) {
			Date originalParameter = (Date) parameters1[i];
			Date newParameter = (Date) parameters2[i];
			// Date.equals compares millisecond instants, so a value that keeps the day but loses
			// time or precision fails here.
			Assert.assertEquals(originalParameter, newParameter);
		}
	}
	
	private Object[] constructNullParameter() {
		return new Object[1];
	}
	
	private Object[] constructDateParameter() {
		// The deprecated constructor counts the year from 1900 and the month from zero, so (100,
		// 10, 28) is 28 November 2000 at local midnight.
		Object[] result = new Object[] {new Date(100, 10, 28)};
		return result;
	}
	
	private Object constructDateReturnValue() {
		return new Date(100, 10, 28);
	}
	private Object[] constructTwoDateParameters() {
		// getInstance starts from the current moment in the default time zone, and set(year,
		// month, day) leaves hours, minutes, seconds and milliseconds unchanged, so both dates
		// carry the current time of day.
		Calendar calendar = Calendar.getInstance();
		// The month index is zero-based, so 12 is one past December; under the calendar's default
		// lenient handling this becomes 1 January 2001.
		calendar.set(2000, 12, 1);
		Object date1 = calendar.getTime();
		// Setting all three fields again replaces the earlier date, and month index 1 is February,
		// so this gives 10 February 2003 with the same time of day.
		calendar.set(2003, 1, 10);
		Object date2 = calendar.getTime();
		
		return new Object[] {date1, date2};
	}
	
	private Class[] constructDateParameterType() {
		return new Class[] {Date.class};
	}
	
	private Class[] constructTwoDateParameterTypes() {
		return new Class[] {Date.class, Date.class};
	}
}
