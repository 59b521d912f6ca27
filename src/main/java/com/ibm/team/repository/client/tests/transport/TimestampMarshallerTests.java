/*
 * Checks that timestamps survive conversion to text and back with the same millisecond instant.
 * One path uses a SimpleDateFormat whose zone changes between writing and reading; the others use
 * the timestamp marshaller from MarshalFactory. The service tests push Timestamp arguments and
 * return values through the web-services marshaller into an in-memory byte buffer, read them back,
 * and compare getTime values, so nanoseconds below a millisecond are not checked. Shared helpers
 * build the arguments, run one round trip and compare the results, with null on both sides
 * accepted as a match.
 */
package com.ibm.team.repository.client.tests.transport;

import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.TimestampMarshaller;
import com.ibm.team.repository.common.internal.marshal.impl.WebServicesMarshaller;
import com.ibm.team.repository.common.transport.internal.services.DataArgType;
import com.ibm.team.repository.common.transport.internal.services.Request;
import com.ibm.team.repository.common.transport.internal.services.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import junit.framework.Assert;
import junit.framework.TestCase;

/**
 * Useful test when testing timestamp marshalling between server and client which are in different timezones
 *
 */
public class TimestampMarshallerTests extends TestCase {

    public void testTimezoneChanges() throws Exception {
        // The trailing Z pattern letter writes the zone offset, such as -0700, so the text fixes
        // its instant no matter which zone later parses it.
        SimpleDateFormat simpleDateFormatWithTimezone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SSSZ");

        // construct a timestamp
        Calendar calendar = Calendar.getInstance();
        // Month is zero-based, so 9 is October; set leaves the millisecond field from getInstance
        // as it was, and the SSS field carries those milliseconds into the text so they still
        // compare equal.
        calendar.set(2006, 9, 2, 15, 25, 45);
        Timestamp timestamp = new Timestamp(calendar.getTimeInMillis());

        // marshall the timestamp to a string
        String marshalledTimestampString = simpleDateFormatWithTimezone.format(timestamp);

        // simulate a change of timezone by changing simple date format
        simpleDateFormatWithTimezone.setTimeZone(TimeZone.getTimeZone("America/Phoenix"));

        // demarshall the timestamp
        Date demarshalledDate = simpleDateFormatWithTimezone.parse(marshalledTimestampString);
        // Parsing uses the offset written in the text, not the formatter's Phoenix zone, so the
        // parsed instant should equal the original; going through a Calendar keeps the same
        // millisecond value.
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(demarshalledDate);
        Timestamp demarshalledTimestamp = new Timestamp(calendar2.getTimeInMillis());

        Assert.assertEquals(demarshalledTimestamp.getTime(), timestamp.getTime());
    }

    /**
     * Timestamp.toString writes local time as yyyy-mm-dd hh:mm:ss.fffffffff with no zone, so this
     * expects the marshaller to read that form as local time and return the same instant.
     */
    public void _testTimezoneFormats() throws Exception {
        TimestampMarshaller timestampMarshaller = (TimestampMarshaller) MarshalFactory.eINSTANCE
                .getMarshaller(DataArgType.TIMESTAMP_LITERAL);

        // construct a timestamp
        Calendar calendar = Calendar.getInstance();
        calendar.set(2006, 9, 2, 15, 25, 45);
        Timestamp timestamp = new Timestamp(calendar.getTimeInMillis());

        // marshall the timestamp to a string
        String marshalledTimestampString = timestamp.toString();

        // demarshall the timestamp
        Timestamp demarshalledTimestamp = (Timestamp) timestampMarshaller
                .demarshalObjectFromString(marshalledTimestampString);

        Assert.assertEquals(demarshalledTimestamp.getTime(), timestamp.getTime());
    }

    public void testRFC3339TimezoneFormat() throws Exception {
        TimestampMarshaller timestampMarshaller = (TimestampMarshaller) MarshalFactory.eINSTANCE
            .getMarshaller(DataArgType.TIMESTAMP_LITERAL);
        // The round trip must reproduce the input string exactly, so for this value the marshaller
        // has to write UTC with a trailing Z and three fraction digits rather than a local offset.
        Timestamp time1 = (Timestamp) timestampMarshaller.demarshalObjectFromString("2008-03-04T11:33:22.015Z");
        String timeStr2 = timestampMarshaller.marshalObjectToString(time1);
        assertEquals("2008-03-04T11:33:22.015Z", timeStr2);
    }
    
    /**
     * The argument array holds one null element, so the marshaller must carry a null Timestamp
     * argument and give back null in the same slot.
     */
    public void testServiceRequestWithNullTimestampParameter() throws MarshallingException {
        testServiceRequestWithTimestampParameters(constructNullParameter(), constructTimestampParameterType());
    }
    
    public void testServiceRequestWithSingleTimestampParameter() throws MarshallingException {
        testServiceRequestWithTimestampParameters(constructTimestampParameter(), constructTimestampParameterType());
    }

    public void testServiceRequestWithTwoTimestampParameters() throws MarshallingException {
        testServiceRequestWithTimestampParameters(constructTwoTimestampParameters(), constructTwoTimestampParameterTypes());
    }
    
    /**
     * Passing null as the return value checks that a null Timestamp comes back as null.
     */
    public void testServiceResponseWithNullTimestampReturnValue() throws MarshallingException {
        testServiceResponseWithTimestampParameters(null);
    }

    public void testServiceResponseWithSingleTimestampReturnValue() throws MarshallingException {
        testServiceResponseWithTimestampParameters(constructTimestampReturnValue());
    }

    /**
     * Runs one request round trip: marshal into a memory buffer, parse the bytes back, check the
     * method and interface names, then decode the parameters with the same type array so each slot
     * is read as a Timestamp.
     */
    private void testServiceRequestWithTimestampParameters(Object[] parameters, Class[] parameterTypes) throws MarshallingException {
        String methodName = "method1";
        String interfaceName = "com.ibm.test.interface1";
        
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE
            .getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
        
        // The whole request is written before anything is read, because the input stream is built
        // from a copy of the buffer's bytes taken at this point.
        webServicesMarshaller.marshalServiceRequest(methodName, interfaceName, parameterTypes, parameters, 0, byteArrayOutputStream);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        Request request = webServicesMarshaller.demarshalInputStreamToServiceRequest(byteArrayInputStream);
        
        Assert.assertNotNull("Request must not be null", request);
        Assert.assertEquals(methodName, request.getMethod());
        Assert.assertEquals(interfaceName, request.getInterface());
        
        Object[] parameters2 = webServicesMarshaller.getRequestParameters(request, parameterTypes);
        Assert.assertNotNull("Parameter must not be null", parameters2);
        
        compareTimestampParameters(parameters, parameters2);
    }

    private void testServiceResponseWithTimestampParameters(Object returnValue) throws MarshallingException {
        String methodName = "method1";
        String interfaceName = "com.ibm.test.interface1";
        
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE
            .getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
        
        // Timestamp.class is the declared return type both when writing and when decoding the
        // return value.
        webServicesMarshaller.marshalServiceResponse(methodName, interfaceName, Timestamp.class, returnValue , 0 , byteArrayOutputStream);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        Response response = webServicesMarshaller.demarshalInputStreamToServiceResponse(byteArrayInputStream);
        
        Assert.assertNotNull("Response must not be null", response);
        Assert.assertEquals(methodName, response.getMethod());
        Assert.assertEquals(interfaceName, response.getInterface());
        
        Object returnValue2 = webServicesMarshaller.getResponseReturnValue(response, Timestamp.class);

        // Both null counts as a match; fail throws, so the casts below run only when both values
        // are present.
        if ((returnValue == null) && (returnValue2 == null)) {
            return;
        }
        if (returnValue == null) {
            fail("returnValue was null but returnValue2 was not");
        }
        if (returnValue2 == null) {
            fail("returnValue2 was null but returnValue was not");
        }
        Assert.assertEquals(((Timestamp) returnValue).getTime(), ((Timestamp) returnValue2).getTime());
    }

    /**
     * Matching is by position, and the lengths must agree first so the loop cannot index past the
     * shorter array.
     */
    private void compareTimestampParameters(Object[] parameters1, Object[] parameters2) {
        Assert.assertEquals(parameters1.length, parameters2.length);
        for (int i = 0; i < parameters1.length; i++) {
            Timestamp originalParameter = (Timestamp) parameters1[i];
            Timestamp newParameter = (Timestamp) parameters2[i];

            if (originalParameter == null && newParameter == null) {
                continue;
            }
            if (originalParameter == null) {
                fail("originalParameter was null but newParameter was not");
            }
            if (newParameter == null) {
                fail("newParameter was null but originalParameter was not");
            }

            // getTime holds whole milliseconds only, so the 100000 nanoseconds (0.1 ms) set by the
            // helpers adds nothing and is not compared.
            Assert.assertEquals(originalParameter.getTime(), newParameter.getTime());

        }
    }
    
    private Object[] constructNullParameter() {
        // default parameter is null
        return new Object[1];
    }

    private Object[] constructTimestampParameter() {
        // The deprecated constructor adds 1900 to the year and treats the month as zero-based and
        // lenient, so year 100 and month 12 give 20 January 2001, 22:59:23 in the default zone.
        return new Object[] { new Timestamp(100, 12, 20, 22, 59, 23, 100000) };
    }

    private Object constructTimestampReturnValue() {
        // Same instant as the single-parameter case, used here as a response return value.
        return new Timestamp(100, 12, 20, 22, 59, 23, 100000);
    }

    private Object[] constructTwoTimestampParameters() {
		// The second value, year 101 and month 11, is 20 December 2001 at 21:05:23, so the two
		// slots differ and a swap would be caught.
		return new Object[] { new Timestamp(100, 12, 20, 22, 59, 23, 100000),
				new Timestamp(101, 11, 20, 21, 5, 23, 100000) };
	}
    
	/**
	 * One declared Timestamp type, paired with the one-element argument arrays and used both to
	 * marshal and to decode.
	 */
	private Class[] constructTimestampParameterType() {
        return new Class[] { Timestamp.class };
    }

    private Class[] constructTwoTimestampParameterTypes() {
		return new Class[] { Timestamp.class, Timestamp.class };
	}

}
