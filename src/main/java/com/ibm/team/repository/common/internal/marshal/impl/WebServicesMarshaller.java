package com.ibm.team.repository.common.internal.marshal.impl;

import com.ibm.team.repository.common.BacklevelClientException;
import com.ibm.team.repository.common.BacklevelClientRuntimeException;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.MarshallingExceptionReasonCode;
import com.ibm.team.repository.common.internal.marshal.util.MarshallerUtil;
import com.ibm.team.repository.common.internal.util.IComponentElementDescriptor;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.serialize.internal.nls.Messages;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.internal.services.DataArg;
import com.ibm.team.repository.common.transport.internal.services.DataArgType;
import com.ibm.team.repository.common.transport.internal.services.Request;
import com.ibm.team.repository.common.transport.internal.services.Response;
import com.ibm.team.repository.common.transport.internal.services.ServicesFactory;
import com.ibm.team.repository.common.util.NLS;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.Array;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.miberel.schemas.soap.envelope.Body;
import org.miberel.schemas.soap.envelope.Envelope;
import org.miberel.schemas.soap.envelope.EnvelopeFactory;
import org.miberel.schemas.soap.envelope.Fault;

public class WebServicesMarshaller extends EObjectMarshaller {
    
	private static final Class ITEM_CLASS = IItem.class;
	private static final Class ITEM_HANDLE_CLASS = IItemHandle.class;

	public static final WebServicesMarshaller INSTANCE = new WebServicesMarshaller();
	
	public static final String WEB_SERVICVES_MARSHALLER_REGISTRATION_NAME = "Web Services"; //$NON-NLS-1$
	
	public static final int MARSHAL_AS_XML = 0;
	public static final int MARSHAL_AS_JSON = 1;
	
    /**
     * This exception indicates that a MarshallingException has occurred while handling some other exception. 
     */
    private static final String EXCEPTION_WHILE_MARSHALING_EXCEPTION_MSG = "WebServicesMarshaller.ExceptionWhileMarshalingException"; //$NON-NLS-1$
    
    private static final String TYPE_UNKNOWN_TO_CLIENT_MSG = "WebServicesMarshaller.TypeUnknownToClient";
	
	/**
	 * This exception indicates that a MarshallingException has occurred while marshaling a data argument, return value, or an exception.
	 */
	private static class OlderClientMarshallingException extends MarshallingException {
	    
	    /**
         * Indicates this exception was created because a type is 
         * unknown to the client
         */
	    private static final int OLDER_CLIENT_MARSHALLING_EXCEPTION_REASON = 1001;
	    /**
	     * Reason code 1001 marks the internal older-client failure, so it can be told apart from
	     * other marshaling errors.
	     */
	    private static final MarshallingExceptionReasonCode INTERNAL_REASON_CODE = new MarshallingExceptionReasonCode(OLDER_CLIENT_MARSHALLING_EXCEPTION_REASON, "Internal to WebServicesMarshaller");
	    
	    private String unknownClassName;
	    private String requiredClientVersion;

	    /**
	     * Constructs an exception with the current client's required client version
	     * @param msg
	     */
	    public OlderClientMarshallingException(String msg, String unknownClassName, String requiredClientVersion) {
	        super(INTERNAL_REASON_CODE, msg);
	        this.unknownClassName = unknownClassName;
	        this.requiredClientVersion = requiredClientVersion;
	    }
	    
	    public String getUnknownClassName() {
	        return unknownClassName;
	    }
	    
	    public String getRequiredClientVersion() {
	        return requiredClientVersion;
	    }
	}
	
	
	/**
	 * Private constructor; the single instance is INSTANCE.
	 */
	private WebServicesMarshaller() {
		super();
		
		setSupportedType(WebServicesMarshaller.class);
		setMarshallerType(MarshallerType.WEB_SERVICES_LITERAL);
	}
	
	@Override
	public String getRegistrationName() {
		return WEB_SERVICVES_MARSHALLER_REGISTRATION_NAME;
	}
	
	@Override
	public boolean canMarshal(Class type) {
		// Only the exact class registered in the constructor is accepted, not subclasses.
		if (type == supportedType)
			return true;
		
		return false;
	}
	
	/**
	 * Overridden to write nothing, so the envelope is written without this marshaller's XML
	 * header.
	 */
	protected void writeXMLHeader(OutputStream outputStream) {
	    // NOP
	}
		
	public Request demarshalInputStreamToServiceRequest(InputStream inputStream) throws MarshallingException
	{
	    return demarshalInputStreamToServiceRequest(inputStream, HttpUtil.CharsetEncoding.UTF8.toCharset());
	}
	
	public Request demarshalInputStreamToServiceRequest(final InputStream inputStream, Charset charset)
			throws MarshallingException {
		// The charset is checked before anything is read from the stream.
		if (charset == null) {
			throw new IllegalArgumentException("charset must not be null");
		}
		
		// The demarshaled root is cast to Envelope. A null root gives a null result.
		final Envelope envelope = (Envelope) demarshalInputStreamToObject(inputStream, charset);
		if (envelope != null) {
			return envelope.getBody().getRequest();
		} else {
		    return null;
		}
	}
	
	/**
	 * Demarshals a UTF-8 encoded inputStream to response
	 * 
	 * @param inputStream
	 * @return Response
	 */
	public Response demarshalInputStreamToServiceResponse(InputStream inputStream) throws MarshallingException
	{
	    return demarshalInputStreamToServiceResponse(inputStream, HttpUtil.CharsetEncoding.UTF8.toCharset());
	}
	
	public Response demarshalInputStreamToServiceResponse(final InputStream inputStream, Charset charset)
			throws MarshallingException {
		if (charset == null) {
			throw new IllegalArgumentException("charset must not be null");
		}
		
		final Envelope envelope = (Envelope) demarshalInputStreamToObject(inputStream, charset);
		if (envelope != null) {
			return envelope.getBody().getResponse();
		} else {
		    return null;
		}
	}

	/**
	 * This method associates a list of objects to their types, creates a {@link Request} wrapping them, and writes the request to an outputStream.
	 * @param methodName the name of the method being called.
	 * @param interfaceName the name of the interface for this method.
	 * @param marshalType VALID_VALUES = [0] - Web Services 
	 *					  VALID_VALUES = [1] - JSON
	 * @param outputStream to which to write the marshaled version of the service request.
	 * @throws MarshallingException
	 */
	@Deprecated
	public Envelope marshalServiceRequest(String methodName, String interfaceName, Class[] types, Object[] objects, int marshalType, OutputStream outputStream)
	    throws MarshallingException
	{
	    return marshalServiceRequest(methodName, interfaceName, types, objects, marshalType, outputStream, HttpUtil.CharsetEncoding.UTF8.toCharset());
	}
	
	/**
	 * This method associates a list of objects to their types, creates a {@link Request} wrapping them, and writes the request to an outputStream.
	 * @param methodName the name of the method being called.
	 * @param interfaceName the name of the interface for this method.
	 * @param marshalType VALID_VALUES = [0] - Web Services 
	 *					  VALID_VALUES = [1] - JSON
	 * @param outputStream to which to write the marshaled version of the service request.
	 * @throws MarshallingException
	 */
	public Envelope marshalServiceRequest(String methodName,
			                              String interfaceName,
			                              Class[] types,
			                              Object[] objects,
			                              int marshalType,
			                              OutputStream outputStream,
			                              Charset charset) throws MarshallingException {
		// Types and objects are paired by index, so their lengths must match.
		if (types.length != objects.length)
			throw new IllegalArgumentException("types and objects are not the same length");
		
		// write request message
		Request request = ServicesFactory.eINSTANCE.createRequest();
		if (methodName != null)
			request.setMethod(methodName);
		if (interfaceName != null)
			request.setInterface(interfaceName);
		request.setMethod(methodName);
		
		for (int i = 0; i < types.length; i++) {
			Object object = objects[i];
			// Handleizing happens before the marshaller lookup, and the lookup uses the declared
			// type, not the runtime class of the value.
			object = handleizeIfRequired(object, types[i]);
			final Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(types[i]);
			final DataArg dataArg;
			
			if (marshaller == null) {
				// Types without a registered marshaller fall back to the EObject marshaller.
				dataArg = MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.EOBJECT_LITERAL).marshalObjectToDataArg(object);
			} else {
				dataArg = marshaller.marshalObjectToDataArg(object);
			}
			
			request.getParameters().add(dataArg);
		}
		
		Envelope envelope = EnvelopeFactory.eINSTANCE.createEnvelope();
		Body body = EnvelopeFactory.eINSTANCE.createBody();
		body.setRequest(request);
		envelope.setBody(body);

		// Writing goes through the overload with no client config.
		marshalObjectToOutputStream(envelope, outputStream, marshalType, charset);
    	
    	return envelope;
	}
	
	@Override
	protected void marshalSingleValuedReference(EObject object, EReference reference, Writer writer, Map nsUriToNsPrefixMap, Map<String, String> clientConfig, int nestingLevel) throws MarshallingException {
	    final EObject objectToMarshal = (EObject) object.eGet(reference);
	    // The check runs before the superclass writes the reference, so an unknown type fails
	    // before any of that reference is written.
	    checkForTypeUnknownToClient(objectToMarshal, clientConfig);
	    super.marshalSingleValuedReference(object, reference, writer, nsUriToNsPrefixMap, clientConfig, nestingLevel);
	}
	
	@Override
    protected void marshalMultiValuedReference(EObject object, EReference reference, Writer writer, Map nsUriToNsPrefixMap, Map<String, String> clientConfig, int nestingLevel) throws MarshallingException {
        final List<EObject> objectsToMarshal = (List<EObject>)object.eGet(reference);
        if (objectsToMarshal != null) {
            for (EObject objectToMarshal : objectsToMarshal) {
                // Every element is checked before any is written, so one unknown type fails the
                // whole list.
                checkForTypeUnknownToClient(objectToMarshal, clientConfig);
            }
        }
        super.marshalMultiValuedReference(object, reference, writer, nsUriToNsPrefixMap, clientConfig, nestingLevel);
    }
	
    /**
     * A null reference value passes unchecked. A non-null value fails when its EClass needs a
     * newer client than the one in clientConfig.
     */
    private void checkForTypeUnknownToClient(final EObject objectToMarshal, Map<String, String> clientConfig) throws MarshallingException {
        if (objectToMarshal != null) {
            final String requiredVersion = requiredClientUpgradeVersion(objectToMarshal.eClass(), clientConfig);
            if (requiredVersion != null) {
                final String msgPattern = Messages.getClientString(TYPE_UNKNOWN_TO_CLIENT_MSG);
                // The message pattern is bound with one argument, the required client version.
                final String msg = NLS.bind(msgPattern, requiredVersion);
                // The exception carries the EClass name and the required version. The response
                // path reads both to build a BacklevelClient exception.
                throw new OlderClientMarshallingException(msg, objectToMarshal.eClass().getName(), requiredVersion);
            }
        }
    }
	
    private String requiredClientUpgradeVersion(EClass eClass, Map<String, String> clientConfig) {
        final String nsURI = eClass.getEPackage().getNsURI();
        final IComponentElementDescriptor desc = getComponentDescriptor(nsURI);
        final String clientVersion = getClientVersionForComponentIfDifferent(desc, clientConfig);
        // A null client version means there is nothing to compare, so the type is treated as
        // known.
        if (clientVersion == null) {
            return null; // not interested in this case
        }
        // The descriptor is looked up by the package namespace URI, and the type is checked by its
        // instance class name.
        return desc.getModelElementDescriptor(nsURI).requiredClientUpgradeVersion(eClass.getInstanceClassName(), clientVersion);
    }

    /**
     * This method will populate the extra data of the specified Fault with
     * special data such as processReportData.
     * 
     * @param fault   the Fault to update
     * @param throwable   the exception to get the data from
     */
	private void populateExtraDataInfo(Fault fault, Throwable throwable) {
		// The two checks are independent, so one throwable can add both a processReportData entry
		// and an exceptionData entry.
		if (throwable instanceof PermissionDeniedException) {
			PermissionDeniedException pde = (PermissionDeniedException) throwable;
			Object processReportData = pde.getProcessReportData();
			if (processReportData != null) {
				if (processReportData instanceof EObject) {
					// Only EObject payloads are copied into the fault's extra data. Other payload
					// types are dropped.
					fault.getExtraData().put("processReportData", (EObject)processReportData);
				}
			}
		}
		if (throwable instanceof TeamRepositoryException) {
			TeamRepositoryException tre = (TeamRepositoryException) throwable;
			Object exceptionData = tre.getData();
			if (exceptionData != null) {
				if (exceptionData instanceof EObject) {
					fault.getExtraData().put("exceptionData", (EObject)exceptionData);
				}
			}
		}
	}

	/**
	 * This method associates a list of objects to their types, creates a {@link Response} wrapping them, and writes the request to an outputStream.
	 * @param methodName the name of the method being called.
	 * @param interfaceName the name of the interface for this method.
	 * @param dataType
	 * @param object
	 * @param marshalType VALID_VALUES = [0] - Web Services 
	 *					  VALID_VALUES = [1] - JSON
	 * @param outputStream to which to write the marshaled version of the service response.
	 * @throws MarshallingException 
	 */
	@Deprecated
	public Envelope marshalServiceResponse(String methodName, String interfaceName, Class dataType, Object object, int marshalType, OutputStream outputStream) throws MarshallingException
	{
	    return marshalServiceResponse(methodName, interfaceName, dataType, object, marshalType, outputStream, HttpUtil.CharsetEncoding.UTF8.toCharset());
	}
	
	public Envelope marshalServiceResponse(String methodName,
										   String interfaceName,
										   Class dataType,
										   Object object,
										   int marshalType,
			                               OutputStream outputStream,
			                               Charset charset)
		throws MarshallingException
	{
	    return marshalServiceResponse(methodName, interfaceName, dataType, object, marshalType, outputStream, charset, null, false);
	}
	
	/**
	 * This method associates a list of objects to their types, creates a {@link Response} wrapping them, and writes the request to an outputStream.
	 * @param methodName the name of the method being called.
	 * @param interfaceName the name of the interface for this method.
	 * @param dataType
	 * @param object
	 * @param marshalType VALID_VALUES = [0] - Web Services 
	 *					  VALID_VALUES = [1] - JSON
	 * @param outputStream to which to write the marshaled version of the service response. 
	 * @param clientConfig The configuration of the client that the response is being sent to
	 * @throws MarshallingException 
	 */
	public Envelope marshalServiceResponse(String methodName,
			                               String interfaceName,
			                               Class dataType,
			                               Object object,
			                               int marshalType,
			                               OutputStream outputStream,
			                               Charset charset,
			                               Map<String, String> clientConfig,
			                               boolean canThrowTRE)
			     throws MarshallingException {
		// write response message
		DataArg dataArg;
		Response response = ServicesFactory.eINSTANCE.createResponse();
		if (methodName != null)
			response.setMethod(methodName);
		if (interfaceName != null)
			response.setInterface(interfaceName);
		// A null return value is sent as a NULL data arg. getReturnValue maps that back to null.
		if (object != null) {
			Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(dataType);
			if (marshaller == null) {
				dataArg = MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.EOBJECT_LITERAL).marshalObjectToDataArg(object);
			} else {
				dataArg = marshaller.marshalObjectToDataArg(object);
			}
			response.setReturnValue(dataArg);
		} else {
			dataArg = ServicesFactory.eINSTANCE.createNullDataArg();
			dataArg.setType(DataArgType.NULL_LITERAL);
			response.setReturnValue(dataArg);
		}
		Body body = EnvelopeFactory.eINSTANCE.createBody();
		body.setResponse(response);
		Envelope envelope = EnvelopeFactory.eINSTANCE.createEnvelope();
		envelope.setBody(body);
		
	    try {
	        marshalObjectToOutputStream(envelope, outputStream, marshalType, charset, clientConfig);
	        return envelope;
	    } catch(OlderClientMarshallingException omce) {
	        Throwable newException;
	        if (canThrowTRE) {
	            newException = new BacklevelClientException(omce.getMessage(), 
	                                        omce.getUnknownClassName(), 
	                                        omce.getRequiredClientVersion());
	        } else {
	            newException = new BacklevelClientRuntimeException(omce.getMessage(), 
                                        omce.getUnknownClassName(), 
                                        omce.getRequiredClientVersion());
	        }
	        // The fault goes to the same stream. Whatever the failed attempt had written there is
	        // not undone by this method.
	        return marshalFaultServiceResponse(methodName, interfaceName, newException, marshalType, outputStream, charset, clientConfig);
	    }
	}
		
	public Envelope marshalFaultServiceResponse(String methodName, String interfaceName, Throwable throwable, int marshalType, OutputStream outputStream, Charset charset) {
	    return marshalFaultServiceResponse(methodName, interfaceName, throwable, marshalType, outputStream, charset, null);
	}
	
	/**
	 * Marshal a JAX WS compliant Fault message to the underlying OutputStream
	 * 
	 * @param methodName the name of the method being called
	 * @param interfaceName the name of interface for method
	 * @param throwable exception thrown while processing request
	 * @param marshalType VALID_VALUES = [0] - Web Services 
	 *					  VALID_VALUES = [1] - JSON
	 * @param outputStream to which to write marshaled version of throwable
	 * @param clientConfig The configuration of the client that the response is being sent to
	 * @return envelope which was marshaled
	 */
	public Envelope marshalFaultServiceResponse(String methodName,
												String interfaceName,
												Throwable throwable,
												int marshalType,
												OutputStream outputStream,
												Charset charset,
												Map<String, String> clientConfig)  {
		// write response message
		Response response = ServicesFactory.eINSTANCE.createResponse();
		if (methodName != null) {
			response.setMethod(methodName);
		}
		if (interfaceName != null) {
			response.setInterface(interfaceName);
		}
		
	    Fault fault = EnvelopeFactory.eINSTANCE.createFault();
		// The throwable is carried as an encoded string in the fault string, with the method and
		// interface names alongside in the response.
		fault.setFaultstring(MarshallerUtil.encodeExceptions(throwable));
		populateExtraDataInfo(fault, throwable);
		
		Body body = EnvelopeFactory.eINSTANCE.createBody();
		body.setResponse(response);
		body.setFault(fault);
		
		Envelope envelope = EnvelopeFactory.eINSTANCE.createEnvelope();
		envelope.setBody(body);
		
		try {
		    marshalObjectToOutputStream(envelope, outputStream, marshalType, charset, clientConfig);
		} catch (OlderClientMarshallingException omce) {
		    // Returns the envelope whose marshaling just failed, without writing another fault.
		    // This ends the recursion below when the backlevel exception type itself is what the
		    // client cannot read. The match is a substring test on the class name, so any class
		    // whose name contains either string also stops here.
		    final String unknownClassName = omce.getUnknownClassName();
		    // Make sure that this isn't an infinite loop by checking for reentrancy through the client exceptions
		    if (unknownClassName.contains("BacklevelClientException") /* TODO make sure it is in the right package */ ||
		            unknownClassName.contains("BacklevelClientRuntimeException") /* TODO make sure it is in the right package */) {
		        // Return the envelope since when demarshaling, we will reenter here and this is the only
		        // case that we can really do anything about it here.
		        return envelope;
		    }
		    // Send back a fault indicating that this response can't be marshaled to the client
		    final Throwable newException;
		    final String msgPattern = Messages.getClientString(EXCEPTION_WHILE_MARSHALING_EXCEPTION_MSG);
		    // The message is bound with two arguments: the original exception's message and the
		    // marshaling failure's message.
		    final String msg = NLS.bind(msgPattern, throwable.getMessage(), omce.getMessage());
		    // The replacement stays checked only when the original was a TeamRepositoryException,
		    // so the client sees the same kind of exception it would have seen.
		    if (throwable instanceof TeamRepositoryException) {
		        newException = new BacklevelClientException(msg, unknownClassName, omce.getRequiredClientVersion());
		    } else {
		        newException = new BacklevelClientRuntimeException(msg, unknownClassName, omce.getRequiredClientVersion());
		    }
		    // Recursion with the replacement exception. It ends when that fault marshals, or when
		    // the unknown class name matches the check above.
		    return marshalFaultServiceResponse(methodName, interfaceName, newException, marshalType, outputStream, charset, clientConfig);
		} catch (MarshallingException notExpected) {
		    // not expected; ignored
		}
		return envelope;
	}
	
	private void marshalObjectToOutputStream(Envelope envelope, OutputStream outputStream, int marshalType, Charset charset)
	    throws MarshallingException {
	    marshalObjectToOutputStream(envelope, outputStream, marshalType, charset, null);
	}
	
	private void marshalObjectToOutputStream(Envelope envelope, OutputStream outputStream, int marshalType, Charset charset, Map<String, String> clientVersionMap)
	    throws MarshallingException {
		switch (marshalType) {
		case MARSHAL_AS_XML:
			marshalObjectToOutputStream(envelope, outputStream, charset, clientVersionMap);
			break;
		case MARSHAL_AS_JSON:
			// The client version map is not passed to the JSON marshaller, so the older-client
			// checks in this class do not take part on this path.
			EObjectJSONMarshaller eObjectJSONMarshaller = (EObjectJSONMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.JSON_LITERAL);
			eObjectJSONMarshaller.marshalObjectToOutputStream(envelope, outputStream, charset);
			break;
		default:
			// Only 0 (XML) and 1 (JSON) are accepted.
			throw new IllegalArgumentException("Unexpected value for marshalType: "+marshalType);
		}
		
	}
	
	/**
	 * Assumes that the passed type[] and objects[] are as defined in the wsdl for the input message
	 * @param request
	 * @param types
	 * @return Object[] An array of instances corresponding to the parameters of the method
	 */
	public Object[] getRequestParameters(Request request, Class[] types)
	{
		List dataArgParameters = request.getParameters();
		Object[] parameters = getMethodParameters(dataArgParameters, types);
		
		return parameters;
	}
	
	/**
	 * Assumes that the passed type and object is as defined in the wsdl for the output message
	 * @param response
	 * @param type
	 * @return Object The instance corresponding to the output message
	 */
	public Object getResponseReturnValue(Response response, Class type)
	{
		final Object result;
		
		DataArg dataArg = response.getReturnValue();
		result = getReturnValue(dataArg, type);
		
		return result;
	}
	
	/**
	 * This method demarshals a given JSON input stream into an object and returns it. 
	 * 
	 * @param inputStream - input stream to demarshal from
	 * @param type - data type of object to be returned
	 * @param marshalType VALID_VALUES = [1] - JSON
	 * @return object for type
	 * @throws MarshallingException
	 */
	public Object demarshalInputStreamToReturnValue(InputStream inputStream, Charset charset, Class type, int marshalType) throws MarshallingException {

		switch (marshalType) {
		case MARSHAL_AS_JSON:
			EObjectJSONMarshaller eObjectJSONMarshaller = (EObjectJSONMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.JSON_LITERAL);
			Object ret = eObjectJSONMarshaller.demarshalInputStreamToObject(inputStream, charset);
			
			// The instanceof test also rejects a null result.
			if (!(ret instanceof Envelope))
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL, "Missing envelope");
			
			Envelope envelope = (Envelope)ret;
			Body body = envelope.getBody();
			if (body == null)
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL, "Missing envelope body");
			
			Response response = body.getResponse();
			if (response == null)
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL, "Missing body response");
			
			return getResponseReturnValue(response, type);
		default:
			// This method handles JSON only; the XML path demarshals through the service request
			// and response methods.
			throw new IllegalArgumentException("Only know how to handle JSON");
		}
		
	}
	
	private Object[] getMethodParameters(List dataArgParameters, Class[] parameterTypes) 
	{
		Object[] parameters = new Object[parameterTypes.length];
		
		// The loop runs over the received arguments. Missing trailing parameters stay null, and
		// the request must not carry more arguments than there are types.
		for (int i = 0; i < dataArgParameters.size(); i++) {
			DataArg dataArg = (DataArg) dataArgParameters.get(i);
			parameters[i] = getMethodParameter(dataArg, parameterTypes[i]);
		}
		
		return parameters;
	}
	
	private Object getMethodParameter(DataArg dataArg, Class parameterType) {
		
		// handle nulls
		if (dataArg.getType().equals(DataArgType.NULL_LITERAL))
			return null;
		
		final Object result;
		Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(parameterType);
		
		// all instances of EObject that do not have a specific marshaller
		if (marshaller == null) {
			result = MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.EOBJECT_LITERAL).demarshalDataArgToObject(dataArg, parameterType);
		} else {
			result = marshaller.demarshalDataArgToObject(dataArg, parameterType);
		}
		
		return result;
	}
	
	private Object getReturnValue(DataArg dataArg, Class parameterType) {
		
		if (dataArg.getType().equals(DataArgType.NULL_LITERAL))
			return null;
		
		final Object rc;
		Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(parameterType);
		
		// all instances of EObject that do not have a specific marshaller
		if (marshaller == null) {
			rc = MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.EOBJECT_LITERAL).demarshalDataArgToObject(dataArg, parameterType);
		} else {
			rc = marshaller.demarshalDataArgToObject(dataArg, parameterType);
		}
		
		return rc;
	}

	/**
	 * A full-state handle is replaced by a new handle without that state before it is sent. Items,
	 * handles without full state and all other types pass through unchanged.
	 */
	private Object handleizeIfRequired( Object parameter, Class parameterType ) {
		// null is OK, declare victory now...
		if ( parameter == null ) {
			return null;
		}
		// filter out arrays we will do a special check to see if we need to handleize
		// if there are modifications.
		if ( parameterType.isArray() ) {
			return handleizeArrayIfRequired( parameter, parameterType );
		}
		// If the parameter Type is assignable to an IItemHandle then investigate further
		if ( ITEM_HANDLE_CLASS.isAssignableFrom( parameterType ) ) {
			// make sure it isn't an IItem type
			if ( ITEM_CLASS.isAssignableFrom( parameterType ) ) {
				return parameter;
			}
            // The cast assumes every IItemHandle parameter is an ItemHandle instance. Any other
            // implementation fails with ClassCastException.
            final ItemHandle itemHandle = (ItemHandle) parameter;
			// verify that we are in fact handling extra stuff in memory
			if ( ! itemHandle.hasFullState() ) {
				return parameter;
			}
			
			// create the return object which is a new handle with no class info
			return ItemUtil.newItemHandle( itemHandle, true );
			
		}
		return parameter;
	}
	
	/**
	 * Works on the component type. An array of IItem or of non-handle types is returned as is.
	 */
	private Object handleizeArrayIfRequired( Object parameter, Class parameterType ) {
		parameterType = parameterType.getComponentType();
		if ( ! ITEM_HANDLE_CLASS.isAssignableFrom( parameterType ) ) {
			return parameter;
		}
		// make sure it isn't an IItem type
		if ( ITEM_CLASS.isAssignableFrom( parameterType ) ) {
			return parameter;
		}

		final int length = Array.getLength( parameter );
		// empty array is OOOOKKKKKK
		if ( length == 0 ) {
			return parameter;
		}
		
		// A new array is built, so the caller's array is never modified. For example, with three
		// handles of which only the second has full state, the result holds the same first and
		// third references and a new second handle.
		final Object result = Array.newInstance( parameterType, length );
		for ( int i = 0; i < length; i++ ) {
			// get the object out and make sure it is not an IState
			Object object = Array.get( parameter, i );
			// Elements go through the single-value path. Nested arrays recurse, and null elements
			// stay null.
			object = handleizeIfRequired( object, parameterType );
			// set the object into the array and move along...
			Array.set( result, i, object );
		}
		
		return result;
	}
}
