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
 * TestCases to test the marshalling and demarshalling of a service request that
 * contains parameters of type Short
 * 
 */
public class ShortMarshallerTests extends TestCase {
    /**
     * Creates an instance of this test.
     */
    public ShortMarshallerTests() {
    }

    /**
     * Test marshalling and demarshalling of a service request that has a null
     * short as parameter.
     * 
     * @throws MarshallingException Any exception thrown by the marshaller
     */
    public void testServiceRequestWithNullShortParameter() throws MarshallingException {
        // The declared type is primitive short but the value is null. compareShortParameters then
        // requires the demarshalled element to be null as well, not 0.
        testServiceRequestWithShortParameters(constructNullParameter(),
                constructShortParameterType());
    }

    /**
     * Test marshalling and demarshalling of a service request with that has a
     * short as parameter.
     * 
     * @throws MarshallingException any exception thrown by the marshaller
     */
    public void testServiceRequestWithSingleShortParameter() throws MarshallingException {
        testServiceRequestWithShortParameters(constructShortParameter(),
                constructShortParameterType());
    }

    /**
     * Test marshalling and demarshalling of a service request with that has two
     * shorts as parameters.
     * 
     * @throws MarshallingException any exception thrown by the marshaller
     */
    public void testServiceRequestWithTwoShortParameters() throws MarshallingException {
        testServiceRequestWithShortParameters(constructTwoShortParameters(),
                constructTwoShortParameterTypes());
    }

    /**
     * Test marshalling and demarshalling of a response with a null short as
     * return value
     * 
     * @throws MarshallingException any exception thrown by the marshaller
     */
    public void testServiceResponseWithNullShortReturnValue() throws MarshallingException {
        // A null return value with a declared short return type; assertEquals requires null to
        // come back.
        testServiceResponseWithShortParameters(null);
    }

    /**
     * Test marshalling and demarshalling of a response with a short as return
     * value
     * 
     * @throws MarshallingException any exception thrown by the marshaller
     */
    public void testServiceResponseWithSingleShortReturnValue() throws MarshallingException {
        testServiceResponseWithShortParameters(constructShortReturnValue());
    }

    /**
     * Marshal the parameters and then demarshall the resulting service request.
     * Test to insure that the returned parameters match the original values.
     * 
     * @param parameters An array of short parameters
     * @param parameterTypes An array of class types
     * @throws MarshallingException any exception thrown by the marshaller
     */
    private void testServiceRequestWithShortParameters(final Object[] parameters,
            final Class[] parameterTypes) throws MarshallingException {
        final String methodName = "method1";
        final String interfaceName = "com.ibm.test.interface1";

        // Marshal the service request
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The cast throws ClassCastException if the factory returns any other marshaller for this
        // type.
        final WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE
                .getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
        webServicesMarshaller.marshalServiceRequest(methodName, interfaceName, parameterTypes,
                parameters, 0, byteArrayOutputStream);

        // Demarshall the service request
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                byteArrayOutputStream.toByteArray());
        final Request request = webServicesMarshaller
                .demarshalInputStreamToServiceRequest(byteArrayInputStream);
        Assert.assertNotNull("Request must not be null", request);

        // Verify the demarshalled service request
        Assert.assertEquals(methodName, request.getMethod());
        Assert.assertEquals(interfaceName, request.getInterface());

        // Get the parameters from the request
        final Object[] parameters2 = webServicesMarshaller.getRequestParameters(request,
                parameterTypes);
        Assert.assertNotNull("Parameter must not be null", parameters2);

        // Verify the parameters
        compareShortParameters(parameters, parameters2);
    }

    /**
     * Marshal the return value and then demarshal the resulting service
     * response. Test that the value returned matches the starting value.
     * 
     * @param returnValue Value to be returned as a Short
     * @throws com.ibm.team.repository.common.internal.marshal.MarshallingException
     *             any exception thrown by the marshaller
     */
    private void testServiceResponseWithShortParameters(final Object returnValue)
            throws MarshallingException {
        final String methodName = "method1";
        final String interfaceName = "com.ibm.test.interface1";

        // Marshall the service response
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final WebServicesMarshaller webServicesMarshaller = (WebServicesMarshaller) MarshalFactory.eINSTANCE
                .getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
        // The return type is primitive short.class while the value is a Short object or null.
        webServicesMarshaller.marshalServiceResponse(methodName, interfaceName, short.class,
                returnValue, 0, byteArrayOutputStream);

        // Demarshall the service response
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                byteArrayOutputStream.toByteArray());
        final Response response = webServicesMarshaller
                .demarshalInputStreamToServiceResponse(byteArrayInputStream);
        Assert.assertNotNull("Response must not be null", response);

        // Verify the demarshalled service response
        Assert.assertEquals(methodName, response.getMethod());
        Assert.assertEquals(interfaceName, response.getInterface());

        // Get the return value from the response
        final Object returnValue2 = webServicesMarshaller.getResponseReturnValue(response,
                short.class);
        // Short.equals is true only for another Short, so an Integer 32767 coming back fails here.
        Assert.assertEquals(returnValue, returnValue2);
    }

    /**
     * Compare the parameters
     * 
     * @param parameters1 Object array of parameters
     * @param parameters2 Object array of parameters
     */
    private void compareShortParameters(final Object[] parameters1, final Object[] parameters2) {
        // Checked first so the loop below cannot index past the end of parameters2.
        Assert.assertEquals(parameters1.length, parameters2.length);

        for (int i = 0; i < parameters1.length; i++) {
            // The casts throw ClassCastException if another boxed type, such as Integer, comes
            // back. A null casts without error.
            final Short originalParameter = (Short) parameters1[i];
            final Short newParameter = (Short) parameters2[i];

            Assert.assertEquals(originalParameter, newParameter);
        }
    }

    /**
     * Constructs a null short object
     * 
     * @return Object[] containing a null Short element
     */
    private Object[] constructNullParameter() {
        return new Object[] { null };
    }

    /**
     * Constructs a single short object
     * 
     * @return Object[] containing one Short element
     */
    private Object[] constructShortParameter() {
        // Short.MAX_VALUE is 32767, the upper bound of the type.
        return new Object[] { new Short(Short.MAX_VALUE) };
    }

    /**
     * Constructs a single short return value
     * 
     * @return Object for a Short return value
     */
    private Object constructShortReturnValue() {
        return new Short(Short.MAX_VALUE);
    }

    /**
     * Constructs 2 short parameters
     * 
     * @return Object[] containing 2 Short elements
     */
    private Object[] constructTwoShortParameters() {
        // 32767 and -32768, both ends of the range. Each is compared at its own index, so order
        // matters.
        return new Object[] { new Short(Short.MAX_VALUE), new Short(Short.MIN_VALUE) };
    }

    /**
     * Constructs a Short parameter
     * 
     * @return Class[] containing 1 Short element
     */
    private Class[] constructShortParameterType() {
        // Primitive short.class rather than Short.class, so the marshaller must box and unbox the
        // values.
        return new Class[] { short.class };
    }

    /**
     * Constructs a Short parameter with 2 elements
     * 
     * @return Class[] containing 2 Short elements
     */
    private Class[] constructTwoShortParameterTypes() {
        // One type per value, in the same order as constructTwoShortParameters.
        return new Class[] { short.class, short.class };
    }
}
