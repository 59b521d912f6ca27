package com.ibm.team.repository.common.serialize.internal;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.serialize.IPrimitiveHandler;
import com.ibm.team.repository.common.serialize.IPrimitiveRegistry;
import com.ibm.team.repository.common.serialize.IURISerializer;
import com.ibm.team.repository.common.serialize.MessagePlaceholder;
import com.ibm.team.repository.common.serialize.SerializeException;
import com.ibm.team.repository.common.serialize.StackUtil;
import com.ibm.team.repository.common.serialize.internal.nls.Messages;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Serializes objects into JSON
 */
public class JSONSerializer extends AbstractSerializer {

	/**
	 * Key for the JSON serialization of the URI attribute for an object
	 */
	public static final	String	KEY_URI			= "uri";
	/**
	 * Key for the JSON serialization of the ETag attribute for an object
	 */
	public static final	String	KEY_ETAG		= "etag";
	/**
	 * Key for the JSON serialization of the Item id attribute for an object
	 */
	public static final	String	KEY_ITEMID	= "itemId";
	/**
	 * Key for the JSON serialization of the State id attribute for an object
	 */
	public static final	String	KEY_STATEID	= "stateId";
	/**
	 * Key for the JSON serialization of the TeamRepository type of an object
	 */
	public static final	String	KEY_TYPE		= "com.ibm.team.repository.typeName";
	/**
	 * Key for the exception class name
	 */
	public static final String  ERROR_CLASSNAME_KEY = "errorClass";
	/**
	 * Key for the application defined error code
	 */
	public static final String  ERROR_CODE_KEY = "errorCode";
	/**
	 * Key for the exception data
	 */
	public static final String ERROR_DATA = "errorData";
	/**
	 * Key for the additional serializable data of an exception
	 */
	public static final String ERROR_ALLDATA = "errorAllData";
	public static final String ERROR_DATA_PROCESS = "processData";
	/**
	 * Key for the JSON serialization of the EPackage attribute for an object
	 */
	public static final	String	KEY_EPACKAGE		= "-hint-epackage-1";
	/**
	 * Key for the JSON serialization of the EClass attribute for an object
	 */
	public static final	String	KEY_ECLASS			= "-hint-eclass-1";
	/**
	 * Key for the exception message string
	 */
	public static final String  ERROR_MSG_KEY = "errorMessage";
	/**
	 * Key for the exception stack trace string array
	 */
	public static final String  ERROR_TRACE_KEY = "errorTrace";
	/**
	 * Key for the exception stack trace object array
	 */
	public static final String  ERROR_TRACE_MARSHALL_KEY = "errorTraceMarshall";
	/**
	 * Key for a stack trace line class name value
	 */
	public static final String  ERROR_TRACE_CLASSNAME = "errorTraceClassName";
	/**
	 * Key for a stack trace line method name value
	 */
	public static final String  ERROR_TRACE_METHODNAME = "errorTraceMethodName";
	/**
	 * Key for a stack trace line file name value
	 */
	public static final String  ERROR_TRACE_FILENAME = "errorTraceFileName";
	/**
	 * Key for a stack trace line number value
	 */
	public static final String  ERROR_TRACE_LINENUM = "errorTraceLineNumber";
	/**
	 * Key for a nested error
	 */
	public static final String  NESTED_ERROR_KEY = "nestedError";
	
	/**
	 * Per-call serialization flags. Each top-level call creates a fresh context. include_etype is
	 * only switched on for exception extra data, so ordinary item payloads never carry the
	 * EPackage/EClass hints.
	 */
	private static class SerializationContext {
		/** include the EPackage/EClass hints in the serialized stream */
		boolean	include_etype	= false;
	}

	/**
	 * Message to be logged if an exception is converted to an error placeholder for serialization
	 */
	public static final String NLS_EXCEPTION_PLACEHOLDER_LOGGED_MESSAGE = "JSONSerializer.ExceptionPlaceholderLoggedMessage";
	
	/**
	 * Message to be returned to the application client if an exception is converted to an error placeholder for serialization
	 */
	public static final String NLS_EXCEPTION_PLACEHOLDER_USER_MESSAGE = "JSONSerializer.ExceptionPlaceholderUserMessage";

	private static final Log LOG = LogFactory.getLog(JSONSerializer.class);
	
	/**
	 * Constructor
	 * 
	 * @param mediaType
	 *            The serializer payload's MediaType
	 * @param repoUri
	 *            The team server repository URI
	 * @param format the JSON should be formatted
	 * @param _uriService The {@link IURISerializer} for serializing URIs
	 */
	public JSONSerializer(HttpUtil.MediaType mediaType, String repoUri, boolean format, IURISerializer _uriService) {
		super(mediaType, repoUri, format, _uriService);
	}

	// doc in superclass
	@Override
	public void serialize(IItem item, Writer writer) throws TeamRepositoryException, IOException {
		if (item == null) {
			throw new IllegalArgumentException("item must not be null");
		}
		if (writer == null) {
			throw new IllegalArgumentException("writer must not be null");
		}
		EObject eObject = (EObject) item.getAdapter(EObject.class);
		JSONObject obj = null;
		try {
			// The item's own runtime class is passed as the expected type. The decision whether to
			// reduce the object to a handle is then made against that class.
			obj = toJSONObject(eObject, item.getClass(), new SerializationContext());
		} catch (SerializeException e) {
			String msg = NLS.bind(Messages.getServerString("JSONSerializer.ErrorSerializingItem"), e.getMessage(), new Object[0]); //$NON-NLS-1$
			throw new TeamRepositoryException(msg, e);
		}
		// Nothing is written until the whole object tree has been built. A SerializeException
		// therefore never leaves partial JSON in the writer.
		obj.serialize(writer, format());
	}
	
	// doc in superclass
	@Override
	public void serialize(IVirtual item, Writer writer) throws TeamRepositoryException, IOException {
		if (item == null) {
			throw new IllegalArgumentException("item must not be null");
		}
		if (writer == null) {
			throw new IllegalArgumentException("writer must not be null");
		}
		EObject eObject = (EObject) item.getAdapter(EObject.class);
		JSONObject obj = null;
		try {
			obj = toJSONObject(eObject, item.getClass(), new SerializationContext());
		} catch (SerializeException e) {
			String msg = NLS.bind(Messages.getServerString("JSONSerializer.ErrorSerializingItem"), e.getMessage(), new Object[0]); //$NON-NLS-1$
			throw new TeamRepositoryException(msg, e);
		}
		obj.serialize(writer, format());
	}
	
	// doc in superclass
	@Override
	public void serialize(List<IItem> items, Writer writer) throws TeamRepositoryException, IOException {
		if (items == null) {
			throw new IllegalArgumentException("item must not be null");
		}
		if (writer == null) {
			throw new IllegalArgumentException("writer must not be null");
		}
		JSONArray members = null;
		try {
			// Every element is serialized against IItem, whatever its runtime class.
			members = internalSerializeList(items, IItem.class, new SerializationContext());
		} catch (SerializeException e) {
			String msg = NLS.bind(Messages.getServerString("JSONSerializer.ErrorSerializingItem"), e.getMessage(), new Object[0]); //$NON-NLS-1$
			throw new TeamRepositoryException(msg, e);
		}
		members.serialize(writer, format());
	}

	// doc in superclass
	@Override
	public void serializeVirtuals(List<IVirtual> items, Writer writer) throws TeamRepositoryException, IOException {
		if (items == null) {
			throw new IllegalArgumentException("item must not be null");
		}
		if (writer == null) {
			throw new IllegalArgumentException("writer must not be null");
		}
		JSONArray members = null;
		try {
			members = internalSerializeList(items, IVirtual.class, new SerializationContext());
		} catch (SerializeException e) {
			String msg = NLS.bind(Messages.getServerString("JSONSerializer.ErrorSerializingItem"), e.getMessage(), new Object[0]); //$NON-NLS-1$
			throw new TeamRepositoryException(msg, e);
		}
		members.serialize(writer, format());
	}
	
	
	// doc in superclass
	@Override
	public void serializeList(List items, Writer writer) throws TeamRepositoryException, IOException {
		if (items == null) {
			throw new IllegalArgumentException("item must not be null");
		}
		if (writer == null) {
			throw new IllegalArgumentException("writer must not be null");
		}
		JSONArray members = null;
		try {
			// A null expected type makes each EObject element fall back to its own runtime class
			// in serializeObject.
			members = internalSerializeList(items, null, new SerializationContext());
		} catch (SerializeException e) {
			String msg = NLS.bind(Messages.getServerString("JSONSerializer.ErrorSerializingItem"), e.getMessage(), new Object[0]); //$NON-NLS-1$
			throw new TeamRepositoryException(msg, e);
		}
		members.serialize(writer, format());
	}

	// doc in superclass
	@Override
	public void serialize(EObject obj, Writer writer) throws TeamRepositoryException, IOException {
		if (obj == null) {
			throw new IllegalArgumentException("item must not be null");
		}
		if (writer == null) {
			throw new IllegalArgumentException("writer must not be null");
		}
		JSONObject jobj = null;
		try {
			jobj = toJSONObject(obj, obj.getClass(), new SerializationContext());
		} catch (SerializeException e) {
			String msg = NLS.bind(Messages.getServerString("JSONSerializer.ErrorSerializingObject"), e.getMessage(), new Object[0]); //$NON-NLS-1$
			throw new TeamRepositoryException(msg, e);
		}
		jobj.serialize(writer, format());
	}
	
	/**
	 * Returns null for a null object. Morphing happens before the EClass is read, so the type
	 * hints and feature loop describe the handle rather than the full item.
	 */
	private JSONObject toJSONObject(EObject eObject, Class expectedType, SerializationContext ctx) throws SerializeException {
		if (eObject == null) {
			return null;
		}
		JSONObject jsonObject = new JSONObject();
		boolean itemsToHandles = shouldMorphItemToHandle(eObject, expectedType);
		if (itemsToHandles) {
			eObject = morphItemToHandle(eObject);
		}
		
		EClass eClass = eObject.eClass();
		if (ctx.include_etype) {
			// set ePackage and eClass hints here
			jsonObject.put(KEY_EPACKAGE, eClass.getEPackage().getNsURI());
			jsonObject.put(KEY_ECLASS, eClass.getName());
		}
		boolean isItemHandle = eObject instanceof IItemHandle;
		boolean isVirtual = eObject instanceof IVirtual;
		boolean isContent = eObject instanceof IContent;
		// Handles get uri, itemId and type name. When a state id is present, both etag and stateId
		// are set from it.
		if (isItemHandle) {
			IItemHandle handle = (IItemHandle) eObject;
			// set handle's relative URI here, for all constructs of ItemHandle
			Location loc = null;
			try {
				loc = Location.location(_uriSerializer.getUri(handle));
			} catch (TeamRepositoryException e) {
				throw new SerializeException(e.getMessage(), e);
			}
			jsonObject.put(KEY_URI, loc.toRelativeUri().toString());
			// also add item ID and StateID
			jsonObject.put(KEY_ITEMID, handle.getItemId().getUuidValue());
			// also stick in TeamRepository type information
			jsonObject.put(KEY_TYPE, ItemUtil.typeToName(handle.getItemType()));
			// also handle ETag and StateID here for hidden item handles
			if (handle.getStateId() != null) {
				jsonObject.put(KEY_ETAG, handle.getStateId().getUuidValue());
				jsonObject.put(KEY_STATEID, handle.getStateId().getUuidValue());
			}
			// A handle without full state stops here. Only the identity keys above (plus any
			// hints) are emitted, and none of its features are serialized.
			IItem item = handle.getFullState();
			if (item == null) {
				return jsonObject;
			}
			// For a working copy, etag is overwritten with the predecessor's state id, while
			// stateId keeps the handle's own value. If the predecessor is null, the etag from the
			// state id stays. The casts rely on IAuditable items being Auditable and ISimpleItem
			// items being SimpleItem.
			if (item.isWorkingCopy()) {
				if (item instanceof IAuditable) {
					Auditable audit = (Auditable) item;
					if (audit.getWorkingCopyPredecessor() != null) {
						jsonObject.put(KEY_ETAG, audit.getWorkingCopyPredecessor().getUuidValue());
					}
				} else if (item instanceof ISimpleItem) {
					SimpleItem simple = (SimpleItem) item;
					if (simple.getPredecessor() != null) {
						jsonObject.put(KEY_ETAG, simple.getPredecessor().getUuidValue());
					}
				}
			}
		} else if (isVirtual) {
			IVirtual virtual = (IVirtual) eObject;
			// need to add virtual type to the output so clients can identify
			jsonObject.put(KEY_TYPE, ItemUtil.typeToName(virtual.getVirtualType()));
			// May put a null uri when neither the virtual nor the URI serializer supplies a
			// location.
			jsonObject.put(KEY_URI, getVirtualLocation(virtual));
			jsonObject.put(KEY_ETAG, virtual.getEtag());
		} else if (isContent) {
			IContent content = (IContent) eObject;
			Location loc = Location.contentLocation(content, null);
			jsonObject.put(KEY_URI, loc.toRelativeUri().toString());
		}
		
		// Unset features are skipped. Transient features are dropped only for handles.
		// itemId/stateId attributes are always skipped here, because they are already emitted
		// under KEY_ITEMID/KEY_STATEID.
		List<EStructuralFeature> features = eClass.getEAllStructuralFeatures();
		for (EStructuralFeature feature : features) {
			if (!eObject.eIsSet(feature)) {
				// only serialize attributes that are set (or derived) -- this makes sure we skip references that are not initialized. 
				continue;
			}
			if (!ItemUtil.isPersistent(eClass, feature) && isItemHandle) {
				// do not serialize transient attributes in an item handle, as we don't want item state to be sent
				continue;
			}
			if (isItemId(feature)) {
				continue;
			}
			Object value = eObject.eGet(feature);
			String key = feature.getName();
			// The feature's declared type becomes the expected type for nested values. For a
			// many-valued feature this is the element type, which lists and arrays pass down
			// unchanged.
			Class valueExpectedType = feature.getEType().getInstanceClass();
			Object serializedValue = serializeObject(value, valueExpectedType, ctx);
			jsonObject.put(key, serializedValue);
		}
		return jsonObject;
	}
	/**
	 * The order of checks fixes the JSON shape: EObject, List, array, registered primitive,
	 * Enumerator literal. Anything else throws. A null value becomes JSON null.
	 */
	private Object serializeObject(Object value, Class expectedType, SerializationContext ctx)
	throws SerializeException {
		if (value == null) {
			return null;
		}
		Class valueClass = value.getClass();
		if (value instanceof EObject) {
			Class type = expectedType;
			EObject eValue = (EObject) value;
			// A null expected type, as from serializeList, falls back to the value's own class.
			if (type == null) {
				type = eValue.getClass();
			}
			return toJSONObject(eValue, type, ctx);
		}
		
		// now process the collections: List, Set, Array
		if (value instanceof List) {
			return internalSerializeList((List) value, expectedType, ctx);
		}
		if (valueClass.isArray()) {
			return serializeArray(value, expectedType, ctx);
		}
		
		// and process the primitives
		if (PrimitiveReg.isPrimitive(valueClass)) {
			return serializePrimitive(value, valueClass);
		}
		
		if (value instanceof Enumerator) {
			return ((Enumerator) value).getLiteral();
		}
		
		throw new SerializeException(NLS.bind(Messages.getServerString("JSONSerializer.ErrorSerializingValue"), value, new Object[0])); //$NON-NLS-1$
	}
	/**
	 * Boolean, String and Number values stay native JSON values. Every other primitive goes
	 * through its registry handler and becomes a string, and a missing handler is an error.
	 */
	private Object serializePrimitive(Object value, Class valueClass)
	throws SerializeException {
		if (value == null) {
			return null;
		}
		if (valueClass == Boolean.class) {
			return value;
		}
		if (valueClass == String.class) {
			return value;
		}
		if (Number.class.isAssignableFrom(valueClass)) {
			return value;
		}
		IPrimitiveHandler primHandler = IPrimitiveRegistry.INSTANCE.getHandler(valueClass);
		if (primHandler == null) {
			throw new SerializeException(NLS.bind(Messages.getServerString("JSONSerializer.MissingPrimitiveHandler"), valueClass.getName(), new Object[0])); //$NON-NLS-1$
		}
		return primHandler.objectToString(value);
	}
	private JSONArray internalSerializeList(List list, Class expectedType, SerializationContext ctx)
	throws SerializeException {
		JSONArray result = new JSONArray(list.size());
		for (Object element : list) {
			Object serializedElement = serializeObject(element, expectedType, ctx);
			result.add(serializedElement);
		}
		return result;
	}
	private JSONArray serializeArray(Object array, Class expectedType, SerializationContext ctx)
	throws SerializeException {
		int length = Array.getLength(array);
		JSONArray result = new JSONArray(length);
		for (int i = 0; i < length; i++) {
			Object element = Array.get(array, i);
			Object serializedElement = serializeObject(element, expectedType, ctx);
			result.add(serializedElement);
		}
		return result;
	}
	/**
	 * True only for the ItemHandle itemId and stateId attributes. Reference features short-circuit
	 * to false.
	 */
	private boolean isItemId(EStructuralFeature feature) {
		if (!(feature instanceof EAttribute)) {
			return false;
		}
		if (feature.equals(RepositoryPackage.eINSTANCE.getItemHandle_ItemId())
			|| feature.equals(RepositoryPackage.eINSTANCE.getItemHandle_StateId())) {
			return true;
		}
		return false;
	}

	// doc in superclass
	@Override
	public void serializeException(Throwable exception, Integer errorCode, Writer writer) throws TeamRepositoryException, IOException {
		if (exception == null) {
			throw new IllegalArgumentException("exception must not be null");
		}
		if (writer == null) {
			throw new IllegalArgumentException("writer must not be null");
		}
		
		// Placeholder mode logs the exception and sends a message with a correlation UUID, without
		// the trace. Otherwise the full error with both trace forms is sent.
		if (StackUtil.shouldAvoidSerializingExceptions()) {
			this.serializeExceptionPlaceholder(exception, writer, errorCode);
		} else {
			JSONObject obj = new JSONObject();
			formatErrorObj(obj, exception, errorCode);
			if (exception instanceof TeamRepositoryException) {
				if (((TeamRepositoryException) exception).getData() instanceof EObject) {
					EObject data = (EObject) ((TeamRepositoryException) exception).getData();
					try {
						// A failure while serializing the data is swallowed, so the error response
						// is still written, just without errorData. This path adds no type hints,
						// unlike errorAllData.
						obj.put(ERROR_DATA, toJSONObject(data, data.getClass(), new SerializationContext()));
					} catch (SerializeException se) {
						// ignore it
					}
				}
			}
			obj.serialize(writer, format());
		}
		
	}
	
	private void serializeExceptionPlaceholder(Throwable exception, Writer writer, Integer errorCode) throws IOException {
		if (exception == null) {
			throw new IllegalArgumentException("exception must not be null");
		}
		if (writer == null) {
			throw new IllegalArgumentException("writer must not be null");
		}
		JSONObject obj = convertToJSON(exception);
		// Unlike the full form, errorCode is only put when non-null.
		if (errorCode != null) {
			obj.put(ERROR_CODE_KEY, errorCode);
		}
		obj.serialize(writer, format());
	}
	
	/**
	 * Gets the JSON object for an decomposing the exception.
	 * 
	 * @param exception exception to decompose, must not be null
	 * 
	 * @return JSON object for the exception, will not be null.  The basic exception information will be in the
	 *         object.  If any additional exceptions are nested within the exception, this will add json within 
	 *         "nestedError" tag.
	 */
	public final JSONObject convertToJSON(Throwable exception) {
		// Generate a UUID as a "token" for linking up client communication with server logging
		UUID identifyingUUID = UUID.randomUUID();
		// do not log if it is an exception that came from placeholder, as it has already been logged
		if (!(exception instanceof MessagePlaceholder)) {
			// Log both the exception and identifying UUID
			Object param = identifyingUUID;
			String logPattern = Messages.getServerString(NLS_EXCEPTION_PLACEHOLDER_LOGGED_MESSAGE); 
			String logMessage = NLS.bind(logPattern, param, new Object[0]);
			LOG.error(logMessage, exception);
		}
		// Build the message to send back to the application client, replacing { 0 } with the UUID from above
		Object param = identifyingUUID;
		String userPattern = Messages.getClientString(NLS_EXCEPTION_PLACEHOLDER_USER_MESSAGE); 
		String userMessage = NLS.bind(userPattern, param, new Object[] { exception.getMessage() });
		// Build the transport-specific "dummy" Throwable
		JSONObject obj = new JSONObject();
		obj.put(ERROR_MSG_KEY, userMessage);
		// getCanonicalName is null for anonymous and local classes, so this key can hold null.
		obj.put(ERROR_CLASSNAME_KEY, exception.getClass().getCanonicalName());
		
		// now add causal nested errors
		JSONObject parent = obj;
		// The cause chain is walked iteratively, and each cause is nested under the previous one's
		// nestedError. Nested entries carry only class, message and extra data; no trace is sent
		// in placeholder mode.
		Throwable place = exception.getCause();
		while (place != null) {
			JSONObject nestedObj = new JSONObject();
			parent.put(NESTED_ERROR_KEY, nestedObj);
			nestedObj.put(ERROR_CLASSNAME_KEY, place.getClass().getCanonicalName());
			nestedObj.put(ERROR_MSG_KEY, place.getMessage());
			serializeTeamRepositoryExceptionExtraData(nestedObj, place);
			parent = nestedObj;
			place = place.getCause();
		}
		serializeTeamRepositoryExceptionExtraData(obj, exception);

		return obj;
	}
	
	
	private void formatErrorObj(JSONObject obj, Throwable ex, Integer errorCode) {
		if (obj == null) {
			throw new IllegalArgumentException("obj must not be null");
		}
		if (ex == null) {
			throw new IllegalArgumentException("ex must not be null");
		}
		// Each frame is recorded twice: as its toString line and as a structured object. The file
		// name may be null, and the line number is negative when unavailable.
		StackTraceElement[] stackTraceElems = ex.getStackTrace();
		JSONArray stackTrace = new JSONArray();
		JSONArray formattedStackTrace = new JSONArray();
		for (StackTraceElement elem : stackTraceElems) {
			stackTrace.add(elem.toString());
			JSONObject traceObj = new JSONObject();
			traceObj.put(ERROR_TRACE_CLASSNAME, elem.getClassName());
			traceObj.put(ERROR_TRACE_METHODNAME, elem.getMethodName());
			traceObj.put(ERROR_TRACE_FILENAME, elem.getFileName());
			traceObj.put(ERROR_TRACE_LINENUM, elem.getLineNumber());
			formattedStackTrace.add(traceObj);
		}
		obj.put(ERROR_CLASSNAME_KEY, ex.getClass().getCanonicalName());
		// Put even when errorCode is null. Nested causes are always formatted with a null code.
		obj.put(ERROR_CODE_KEY, errorCode);
		obj.put(ERROR_MSG_KEY, ex.getMessage());
		obj.put(ERROR_TRACE_KEY, stackTrace);
		obj.put(ERROR_TRACE_MARSHALL_KEY, formattedStackTrace);
		Throwable source = ex.getCause();
		if (source != null) {
			JSONObject nestedObj = new JSONObject();
			obj.put(NESTED_ERROR_KEY, nestedObj);
			// Recursion mirrors the cause chain, one nestedError level per cause.
			formatErrorObj(nestedObj, source, null);
		}
		serializeTeamRepositoryExceptionExtraData(obj, ex);
	}
	
	/**
	 * Only EObject entries of the serializable data are kept, serialized with type hints so a
	 * reader can rebuild their types. Other values and entries that fail to serialize are dropped.
	 * errorAllData is omitted when nothing survives.
	 */
	private void serializeTeamRepositoryExceptionExtraData(JSONObject obj, Throwable ex) {
		if (ex instanceof TeamRepositoryException) {
			TeamRepositoryException tre = (TeamRepositoryException) ex;
			JSONObject extraData = new JSONObject();
			SerializationContext ctx = new SerializationContext();
			ctx.include_etype = true;
			for (Map.Entry<String, ?> entry : tre.getSerializableData().entrySet()) {
				if (entry.getValue() instanceof EObject) {
					try {
						EObject value = (EObject) entry.getValue();
						Class eClass = null;
						if (value != null) {
							eClass = value.getClass();
						}
						extraData.put(entry.getKey(), toJSONObject(value, eClass, ctx));
					} catch (SerializeException e) {
						// ignore
					}
				}
			}
			if (extraData.size() > 0) {
				obj.put(ERROR_ALLDATA, extraData);
			}
		}
	}
	
	private String getVirtualLocation(IVirtual virtual) throws SerializeException {
		// only get the server URI if the location in the virtual is null.
		String uriString = virtual.getLocation();
		if (uriString == null) {
			try {
				URI uri = _uriSerializer.getUri(virtual);
				if (uri != null) {
					uriString = uri.toString();
				}
			} catch (IllegalArgumentException ex) {}
		}
		return uriString;
	}
	
}
