/*
 * Converts EMF EObjects to and from a JSON tree. Marshalling starts at marshalObjectToJSON, which
 * turns a collection into an array and an EObject into an object: it adds the qualified class name
 * key, then each attribute and reference that passes the inherited filters, keyed by feature name.
 * Contained objects are marshalled recursively, while item handle associations shrink to small id
 * objects. Demarshalling parses a reader into an object or array, resolves each object's EPackage
 * and EClass from the class name key, creates an instance through the package factory and sets one
 * feature per remaining key, recursing for references.
 */
package com.ibm.team.repository.common.internal.marshal.impl;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.MarshallingExceptionReasonCode;
import com.ibm.team.repository.common.internal.marshal.util.MarshallerUtil;
import com.ibm.team.repository.common.internal.marshal.util.NumberHelper;
import com.ibm.team.repository.common.internal.marshal.util.XMLConstructionUtil;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.serialize.internal.nls.Messages;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.util.FeatureMap;

/**
 * Marshaller for JSON representation of EObjects.
 */
public class EObjectJSONMarshaller extends AbstractEObjectMarshaller {

	/**
	 * Key holding the value that demarshalling splits at its last colon into a namespace URI and a
	 * type name; it is written on every marshalled object and on every item handle reference.
	 */
	public static final String QUALIFIED_CLASS_NAME = "_eQualifiedClassName";
	/**
	 * Keys for the UUID strings inside an item handle reference; each is written only when the
	 * handle's id is non-null.
	 */
	public static final String ITEM_ID = "itemId";
	public static final String STATE_ID = "stateId";
	
	public EObjectJSONMarshaller() {
		super(EObjectJSONMarshaller.class, MarshallerType.JSON_LITERAL);
	}

	@Override
	@Deprecated
	public void marshalObjectToOutputStream(Object o, OutputStream os) throws MarshallingException {
		// The deprecated overload always writes UTF-8.
		marshalObjectToOutputStream(o, os, HttpUtil.CharsetEncoding.UTF8.toCharset());
	}

	@Override
	public void marshalObjectToOutputStream(Object object, OutputStream os, Charset charset)
			throws MarshallingException {
		// A null charset falls back to UTF-8, so the writer is always created with an explicit
		// encoding.
		if (charset == null) {
			charset = HttpUtil.CharsetEncoding.UTF8.toCharset();
		}

		Writer w = null;
		try {
			// An encoding the writer cannot use surfaces as a MarshallingException rather than an
			// IOException.
			w = XMLConstructionUtil.createWriter(os, charset);
		} catch (UnsupportedEncodingException e) {
			throw new MarshallingException(e);
		}

		marshalObject(object, w);
	}

	/**
	 * Writes the JSON tree to the writer and flushes it, but never closes it, so the caller's
	 * stream stays open; IO failures are wrapped as MarshallingException.
	 */
	private void marshalObject(Object object, Writer w) throws MarshallingException {
		try {
			Object result = marshalObjectToJSON(object);

			// marshalObjectToJSON returns only a JSONObject or a JSONArray, so these two branches
			// cover every result.
			if (result instanceof JSONObject) {
				((JSONObject) result).serialize(w);
			} else if (result instanceof JSONArray) {
				((JSONArray) result).serialize(w);
			}
			// The flush pushes any characters still held by the writer out to the underlying
			// stream before returning.
			w.flush();
		} catch (IOException e) {
			throw new MarshallingException(e);
		}
	}

	public Object marshalObjectToJSON(Object object) throws MarshallingException {
		// A collection becomes a JSON array; anything else is cast to EObject, so any other type
		// fails with ClassCastException.
		if (object instanceof Collection<?>) {
			return marshalObjectCollection((Collection<?>) object);
		} else {
			EObject eObject = (EObject) object;
			JSONObject jsonObject = new JSONObject();

			EClass eClass = eObject.eClass();
			EPackage ePackage = eClass.getEPackage();
			// The class name is built from the package namespace URI, which is what
			// convertJSONToEObject later uses to find the package in the registry.
			String qualifiedClassName = getQualifiedEClassName(eClass, ePackage.getNsURI());
			addAttributeToJSONObject(jsonObject, QUALIFIED_CLASS_NAME, qualifiedClassName);
			// Only item handle subtypes also receive the repository type name key; demarshalling
			// skips that key because it maps to no feature.
			if (RepositoryPackage.eINSTANCE.getItemHandle().isSuperTypeOf(eClass)) {
				addAttributeToJSONObject(jsonObject, "com.ibm.team.repository.typeName", ItemUtil.typeToName(ItemUtil.itemTypeFor(eClass)));				
			}
			// Attributes are written before references, and both go into the same object keyed by
			// feature name.
			marshalAttributes(eObject, eClass, jsonObject);
			marshalReferences(eObject, eClass, jsonObject);			

			return jsonObject;
		}
	}

	/**
	 * The expectation here is that if we're marshalling a collection the members can be marshalled into JSON.
	 * 
	 * @param objectCollection
	 *            The collection to be marshalled
	 * @return a JSON node rooted at an array node which contains the members of the collection as array elements
	 * @throws MarshallingException
	 */
	@SuppressWarnings("rawtypes")
	private Object marshalObjectCollection(Collection objectCollection) throws MarshallingException {
		// Elements keep the collection's iteration order; the first non-EObject member aborts the
		// whole call with an exception, so no partial array is returned.
		JSONArray jsonArray = new JSONArray();
		
		for (Object o : objectCollection) {
			if (o instanceof EObject) {
				Object child = marshalObjectToJSON(o);
				jsonArray.add(child);
			} else {
				String message = constructEObjectMarshallingOnlySupportedMessage(o);
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL, message);
			}
		}
		return jsonArray;
	}

	private String constructEObjectMarshallingOnlySupportedMessage(Object o) {
		String message = MessageFormat
				.format("Only EObjects are supported as collection members.  Member is of type \"{0}\"", o.getClass());
		return message;
	}

	/**
	 * Marshals all the attributes of an EObject using the EAllAttributes query on the EClass
	 * 
	 * @param eObject
	 * @param eClass
	 * @param jsonObject
	 * @throws MarshallingException
	 */
	@SuppressWarnings("unchecked")
	protected void marshalAttributes(EObject eObject, EClass eClass, JSONObject jsonObject)
			throws MarshallingException {
		// getEAllAttributes includes inherited attributes; the inherited shouldBeMarshalled check
		// decides which of them are written.
		EList<EAttribute> eClassAttributes = eClass.getEAllAttributes();

		for (EAttribute eClassAttribute : eClassAttributes) {
			if (shouldBeMarshalled(eObject, eClassAttribute)) {
				marshalAttribute(eObject, eClassAttribute, jsonObject);
			}
		}
	}

	/**
	 * Does a lookup with the MarshalFactory and marshals the attribute if there is a marshaller registered for the
	 * EAttribute type. If there isn't then if the eAttributeTypeName is Object then we default to extracting the
	 * string value through the factory.
	 * 
	 * @param eObject
	 * @param attribute
	 * @param jsonObject
	 * @throws MarshallingException
	 */
	protected void marshalAttribute(EObject eObject, EAttribute attribute, JSONObject jsonObject)
			throws MarshallingException {
		// Many-valued attributes become arrays; a single value is converted first, and a null
		// value is still written as a key with null.
		if (attribute.isMany()) {
			marshalManyValuedAttribute(eObject, attribute, jsonObject);
		} else {
			Object attributeValue = serializeEAttributeValue2(eObject, attribute);
			addAttributeToJSONObject(jsonObject, attribute.getName(), attributeValue);
		}
	}
	
	@SuppressWarnings("rawtypes")
	protected Object serializeEAttributeValue2(EObject eObject, EAttribute attribute)
			throws MarshallingException {
		// A null value returns null at once, so no marshaller lookup is needed for it.
		Object objectValue = eObject.eGet(attribute);
		if (objectValue == null) {
			return null;
		}
		Object attributeValue = null;
		Class<?> attributeInstanceClass = attribute.getEType().getInstanceClass();
		// A data type with no Java instance class is converted to its string form through the
		// owning package factory.
		if (attributeInstanceClass == null) {
			attributeValue = getStringValueUsingFactory(eObject, attribute, objectValue);
		} else {
			// A marshaller registered for the instance class wins; failing that, only a type named
			// Object falls back to the factory string form, and every other type throws
			// CANNOT_MARSHAL_LITERAL.
			Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(attributeInstanceClass);
			if (marshaller != null) {
				attributeValue = marshaller.marshalAttributeValue(objectValue);
			} else if (attribute.getEType().getName().equals(Object.class.getSimpleName())) {
				attributeValue = getStringValueUsingFactory(eObject, attribute, objectValue);
			} else {
				final String message = createCannotMarshalAttributeMessage(eObject, attribute);
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_MARSHAL_LITERAL, message);
			}
		}
		return attributeValue;
	}

	@SuppressWarnings("rawtypes")
	private void marshalManyValuedAttribute(EObject eObject, EAttribute attribute, JSONObject jsonObject) throws MarshallingException {
		// A null list is written as a null key.
		Object objectValue = eObject.eGet(attribute);
		if (objectValue == null) {
			addAttributeToJSONObject(jsonObject, attribute.getName(), null);
			return;
		}
		Class<?> attrClass = attribute.getEType().getInstanceClass();
		// The marshaller is looked up once for the whole list and reused for every element.
		Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(attrClass);
		if (objectValue instanceof List) {
			List<?> objectList = (List<?>) objectValue;
			JSONArray jsonArray = new JSONArray();
			for (Object attributeValue : objectList) {
				// For FeatureMap.Entry attributes every element is skipped, so the key is written
				// with an empty array.
				if (attrClass == FeatureMap.Entry.class) {
					continue;
				}
				Object value = null;
				// Null elements stay as null array entries, so positions match the source list.
				if (attributeValue != null) {
					value = marshaller.marshalAttributeValue(attributeValue);
				}
				jsonArray.add(value);
			}
			// If the value is not a List, nothing is written and the key is absent from the
			// output.
			addAttributeToJSONObject(jsonObject, attribute.getName(), jsonArray);
		}
	}

	@SuppressWarnings("unchecked")
	protected void marshalReferences(EObject eObject, EClass eClass, JSONObject jsonObject) throws MarshallingException {
		// getEAllReferences includes inherited references; MarshallerUtil decides both whether
		// each is written and whether it is handled as containment.
		EList<EReference> eClassReferences = eClass.getEAllReferences();

		for (EReference eReference : eClassReferences) {
			if (MarshallerUtil.shouldBeMarshalled(eObject, eReference)) {

				if (MarshallerUtil.shouldConsiderAsContainment(eReference)) {
					marshalContainmentReferences(eObject, eReference, jsonObject);
				} else {
					marshalAssociationReferences(eObject, eReference, jsonObject);
				}
			}
		}
	}

	private void marshalAssociationReferences(EObject eObject, EReference eReference, JSONObject jsonObject)
			throws MarshallingException {
		if (eReference.isMany()) {
			marshalMultiValuedAssociationReferences(eObject, eReference, jsonObject);
		} else {
			marshalSingleValuedAssociationReference(eObject, eReference, jsonObject);
		}
	}

    private void marshalSingleValuedAssociationReference(EObject eObject, EReference eReference,
            JSONObject jsonObject) throws MarshallingException {
        // Classifier-typed references are fully handled as HREF strings; only the other references
        // reach the value checks below.
        if (!marshalEClassifiersUsingHREFs(eObject, eReference, jsonObject)) {
            Object objectValue = eObject.eGet(eReference);
            if (objectValue == null) {
                addAttributeToJSONObject(jsonObject, eReference.getName(), null);
                return;
            }
            // Only ItemHandle values are written; any other non-null value leaves the key absent.
            if (objectValue instanceof ItemHandle) {
                JSONObject referenceJSONObject = marshalItemHandleAssociationReference((ItemHandle) objectValue);
                addAttributeToJSONObject(jsonObject, eReference.getName(), referenceJSONObject);
            }
        }
    }

	/**
	 * Marshal references to EClassifiers (ie EDataType, EEnum, EClass) using the HREF attribute
	 * @param eObject
	 * @param eReference
	 * @param jsonObject
	 * @return <code>true</code> if the reference was marshalled by this method and no futher processing is required on
	 *         the reference, <code>false</code> otherwise.
	 * @throws MarshallingException
	 */
    private boolean marshalEClassifiersUsingHREFs(EObject eObject, EReference eReference, JSONObject jsonObject)
            throws MarshallingException {
		// Type equality is exact rather than a supertype test, which is why EEnum is listed even
		// though it is a kind of EDataType.
		if (eReference.getEReferenceType().equals(EcorePackage.eINSTANCE.getEDataType())
				|| eReference.getEReferenceType().equals(EcorePackage.eINSTANCE.getEClass())
				|| eReference.getEReferenceType().equals(EcorePackage.eINSTANCE.getEEnum())) {
			String hrefURI = createHREFs(eObject, eReference);
			addAttributeToJSONObject(jsonObject, eReference.getName(), hrefURI);
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private void marshalMultiValuedAssociationReferences(EObject eObject, EReference eReference, JSONObject jsonObject) throws MarshallingException {
		// A null list is written as a null key.
		List<EObject> objectValues = (List<EObject>) eObject.eGet(eReference);
		if (objectValues == null) {
			addAttributeToJSONObject(jsonObject, eReference.getName(), null);
			return;
		}
		JSONArray jsonArray = new JSONArray();
		for (Object objectValue : objectValues) {
			// Only ItemHandle elements are added; nulls and other objects are dropped, so the
			// array can be shorter than the source list.
			if (objectValue != null && objectValue instanceof ItemHandle) {
				JSONObject referenceJSONObject = marshalItemHandleAssociationReference((ItemHandle) objectValue);
				jsonArray.add(referenceJSONObject);
			}
		}
		addAttributeToJSONObject(jsonObject, eReference.getName(), jsonArray);
	}

	/**
	 * Builds the stand-alone reference form of a handle: class name, repository type name, then
	 * itemId and stateId as UUID strings when present. It never recurses into the item, so
	 * association cycles cannot loop.
	 */
	protected JSONObject marshalItemHandleAssociationReference(ItemHandle handle) throws MarshallingException
	{
		JSONObject referenceJSONObject = new JSONObject();
		UUID id = handle.getItemId();
		UUID stateId = handle.getStateId();
		String qualifiedClassName = getQualifiedEClassName((EObject) handle);
		addAttributeToJSONObject(referenceJSONObject, QUALIFIED_CLASS_NAME, qualifiedClassName);
		addAttributeToJSONObject(referenceJSONObject, "com.ibm.team.repository.typeName", ItemUtil.typeToName(handle.getItemType()));

		if (id != null) {
			addAttributeToJSONObject(referenceJSONObject, ITEM_ID, id.getUuidValue());
		}
		if (stateId != null) {
			addAttributeToJSONObject(referenceJSONObject, STATE_ID, stateId.getUuidValue());
		}

		return referenceJSONObject;
	}
	
	private void marshalContainmentReferences(EObject eObject, EReference eReference, JSONObject jsonObject)
			throws MarshallingException {
		if (eReference.isMany()) {
			marshalMultiValuedContainmentReferences(eObject, eReference, jsonObject);
		} else {
			marshalSingleValuedContainmentReference(eObject, eReference, jsonObject);
		}
	}

	private void marshalSingleValuedContainmentReference(EObject eObject, EReference eReference, JSONObject jsonObject)
			throws MarshallingException {
		// A null value is written under the name getReferenceName gives for a null object.
		Object objectValue = eObject.eGet(eReference);
		if (objectValue == null) {
			addAttributeToJSONObject(jsonObject, getReferenceName(null, eReference), null);
			return;
		}
		// Unlike the association path, the classifier HREF check runs only after the null check,
		// so a null classifier reference is written as null here.
		if (marshalEClassifiersUsingHREFs(eObject, eReference, jsonObject)) {
			return;
		}

		// The contained object is marshalled in full, and its key comes from getReferenceName with
		// the contained object, so the key can depend on the value.
		Object containedJSONObject = marshalObjectToJSON(objectValue);
		addAttributeToJSONObject(jsonObject, getReferenceName((EObject) objectValue, eReference), containedJSONObject);
	}

	@SuppressWarnings("unchecked")
	private void marshalMultiValuedContainmentReferences(EObject eObject, EReference eReference, JSONObject jsonObject)
			throws MarshallingException {
		// A null list is written as a null key; otherwise every element is marshalled recursively
		// in list order.
		List<EObject> objectValues = (List<EObject>) eObject.eGet(eReference);
		if (objectValues == null) {
			addAttributeToJSONObject(jsonObject, eReference.getName(), null);
			return;
		}
		JSONArray jsonArray = new JSONArray();
		for (EObject objectValue : objectValues) {
			Object containedObject = marshalObjectToJSON(objectValue);
			jsonArray.add(containedObject);
		}
		addAttributeToJSONObject(jsonObject, eReference.getName(), jsonArray);
	}

	@Override
	public String marshalObjectToString(Object object) throws MarshallingException {
		// Builds the same tree as stream marshalling but returns its toString form; collections
		// still come back as a JSON array string.
		return marshalObjectToJSON(object).toString();
	}

	@Override
	public Object demarshalInputStreamToObject(InputStream is) throws MarshallingException {
		// With no charset, InputStreamReader uses the platform default charset.
		InputStreamReader r = createInputStreamReader(is, null);
		return demarshalInputStream(r);
	}

	@Override
	public Object demarshalInputStreamToObject(InputStream is, Charset charset) throws MarshallingException {
		InputStreamReader r = createInputStreamReader(is, charset);
		return demarshalInputStream(r);
	}

	private Object demarshalInputStream(InputStreamReader r) throws MarshallingException {
		Object obj = null;
		try {
			// parseAny accepts either a top-level object or a top-level array.
			obj = JSONObject.parseAny(r);
		} catch (IOException e) {
			// Parse failures become CANNOT_DEMARSHAL_LITERAL with the parser's message and the
			// original exception as cause.
			String msg = NLS.bind(Messages.getServerString("EObjectJSONMarshaller.ParseError"), "JSON Object",
					new Object[] { e.getMessage() });
			throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL, msg, e);
		}
		
		if (obj instanceof JSONObject) {
			return objToItem((JSONObject) obj);
		} else if (obj instanceof JSONArray) {
			return objsToItem((JSONArray) obj); // each element of the array is expected to be a JSON object
		} else {
			// Any other parse result is rejected with its class in the message.
			String msg = NLS.bind(Messages.getServerString("EObjectJSONMarshaller.UnsupportedTypeInStream"), "JSON Object",
					new Object[] { obj.getClass() });
			throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL, msg);
    }
	}

	private Collection<EObject> objsToItem(JSONArray objs) throws MarshallingException {
		// Items are returned in array order, and any element that is not a JSON object aborts the
		// whole conversion.
		ArrayList<EObject> retVal = new ArrayList<EObject>(objs.size());

    for (Object obj : objs) {
      if (obj instanceof JSONObject) {
				retVal.add(objToItem((JSONObject) obj));
			} else {
        String msg = NLS.bind(Messages.getServerString("EObjectJSONMarshaller.UnsupportedTypeInArray"), "JSON object",
            new Object[] { "JSON array", obj.getClass() });
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL, msg);
			}
    }

		return retVal;
    }

	/**
	 * Convert the JSON representation of an EObject into an instance of that EObject
	 * 
	 * @param obj
	 *            The JSON object node rooting a JSON representation of an EObject
	 * @return an instance of the EObject represented by the JSON Object
	 * @throws MarshallingException
	 */
	private EObject objToItem(JSONObject obj) throws MarshallingException {
		// A null node is a caller error and throws IllegalArgumentException, not
		// MarshallingException.
		if (obj == null)
			throw new IllegalArgumentException("Object must not be null");

		return convertJSONToEObject(obj);
		}

	/**
	 * Create an EObject from the specified JSON Object node, and pull in the EObject's attributes and references.
	 * 
	 * @param obj
	 *            The JSON Object to be converted into an EObject
	 * @return the EObject filled from the JSON Object
	 */
	private EObject convertJSONToEObject(JSONObject obj) throws MarshallingException {
		// The class name key is required on every object node, because it alone selects the
		// package and the class to instantiate.
		String qualifiedClassName = (String) obj.get(QUALIFIED_CLASS_NAME);
		String namespaceURI = getNamespaceURI(qualifiedClassName);
		String typeName = getTypeName(qualifiedClassName);
		// The package is looked up in the global EMF registry, so an unregistered namespace fails
		// with the missing package message.
		EPackage ePackage = EPackage.Registry.INSTANCE.getEPackage(namespaceURI);

		if (ePackage == null) {
			throw new MarshallingException(
          MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL,
          NLS.bind(Messages.getServerString("JSONDeserializer_03.ErrorMissingPackage"), namespaceURI, new Object[0]));
		}
		EClass eClass = (EClass) ePackage.getEClassifier(typeName);
		EObject eObject = ePackage.getEFactoryInstance().create(eClass);

		// The name-to-feature map is rebuilt for each object, because nested objects can be of
		// different classes.
		Map<String, EStructuralFeature> attributeMappings = generateAttributeMappings(eObject);

		for (Object keyObject : obj.keySet()) {
			String key = (String) keyObject;
			// The two type keys are metadata, not features, so they are skipped.
			if (key.equals("com.ibm.team.repository.typeName") || key.equals(QUALIFIED_CLASS_NAME))
				continue;
			// Every other key must match a feature name; an unknown key yields a null feature, and
			// fillEObjectFromJSON throws IllegalArgumentException.
			fillEObjectFromJSON(eObject, attributeMappings.get(key), obj.get(key));
		}

		return eObject;
	}

	/**
	 * Maps each feature, inherited ones included, to the key getReferenceName derives for it. If
	 * two features produce the same key, the later one in getEAllStructuralFeatures replaces the
	 * earlier in the HashMap.
	 */
	private Map<String, EStructuralFeature> generateAttributeMappings(EObject object) {
		Map<String, EStructuralFeature> result = new HashMap<String, EStructuralFeature>();

		for (EStructuralFeature f : object.eClass().getEAllStructuralFeatures())
			result.put(getReferenceName(object, f), f);

		return result;
	}

	private String getNamespaceURI(final String qualifiedClassName) {
		// lastIndexOf keeps colons inside the namespace: "urn:a:Widget" gives namespace "urn:a".
		// With no colon the index is -1, and substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		int index = qualifiedClassName.lastIndexOf(":");
		return qualifiedClassName.substring(0, index);
	}

	private String getTypeName(final String qualifiedClassName) {
		// Uses the same last colon: "urn:a:Widget" gives "Widget". With no colon, index + 1 is 0,
		// so the whole string is returned.
		int index = qualifiedClassName.lastIndexOf(":");
		return qualifiedClassName.substring(index + 1);
	}

	/**
	 * For the specified EObject and its feature (or aspect) fill in the attribute values with values from the JSON
	 * object
	 * 
	 * @param eObject
	 *            The EObject whose attributes will be updated
	 * @param feature
	 *            The attribute or reference of the EObject which will be set
	 * @param attrValue
	 *            The JSON object which is the source of the new value
	 * @throws MarshallingException
	 *             an exception will be thrown if the attribute is of an unsupported type
	 */
	private void fillEObjectFromJSON(EObject eObject, EStructuralFeature feature, Object attrValue)
			throws MarshallingException {

		// A null feature here means the JSON key named no feature of the class.
		if (feature == null)
			throw new IllegalArgumentException("Attribute name must not be null");

		// if it's an immutable field get out of here straight away
		if (isImmutableFeature(feature))
			return;

		// A JSON null clears the feature whether it is single- or many-valued.
		if (attrValue == null) {
			eObject.eSet(feature, null);
			return;
		}
		
		if (feature instanceof EAttribute) {
			// if it's multi-valued iterate over the values
			if (feature.isMany()) {
				// Many-valued attributes must arrive as a JSON array; each element is coerced to
				// the attribute's numeric type where needed, and the whole list is set at once.
				final JSONArray jArray = (JSONArray) attrValue;
				ArrayList<Object> list = new ArrayList<Object>(jArray.size());
				for (int i = 0; i < jArray.size(); i++) {
					Object obj = determineValue(feature, jArray.get(i));

					list.add(obj);
				}

				eObject.eSet(feature, list);
				return;
		    }

			// single values are converted from their string form by the data type's factory
			EDataType dataType = ((EAttribute) feature).getEAttributeType();
			EFactory eFactory = dataType.getEPackage().getEFactoryInstance();
			Object obj = eFactory.createFromString(dataType, attrValue.toString());
			eObject.eSet(feature, obj);
		} else if (feature instanceof EReference) {
			if (feature.isMany()) {
				// Each array element must be a JSON object and is rebuilt as a new EObject, item
				// handle references included, so references never resolve to existing instances.
				final JSONArray jArray = (JSONArray) attrValue;
				ArrayList<EObject> list = new ArrayList<EObject>(jArray.size());
				for (int i = 0; i < jArray.size(); i++) {
					JSONObject obj = (JSONObject) jArray.get(i);
					EObject ref = convertJSONToEObject(obj);
					list.add(ref);
				}
				eObject.eSet(feature, list);
				return;
			}
			EObject ref = convertJSONToEObject((JSONObject) attrValue);
			eObject.eSet(feature, ref);
		} else {
			// A feature that is neither an attribute nor a reference cannot be set and is reported
			// by name.
			String msg = NLS.bind(Messages.getServerString("EObjectJSONMarshaller.UnexpectedFeatureType"),
					feature.getName(), new Object[0]);
			throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL, msg);
	    }
	  }

  /**
   * Parsed JSON numbers may not match the attribute's Java type, so a value that is not assignable
   * is converted through NumberHelper. A primitive target such as int.class is never assignable
   * from a boxed Integer, so primitive targets always go through NumberHelper. Mismatches with
   * non-numeric targets return the value unchanged.
   */
  private Object determineValue(EStructuralFeature feature, Object value) {
    Class<?> targetClass = feature.getEType().getInstanceClass();
    Class<? extends Object> sourceClass = value.getClass();
    if (!targetClass.isAssignableFrom(sourceClass)) {
      if (targetClass.equals(int.class) || targetClass.equals(Integer.class)) {
        value = NumberHelper.getInteger(value);
      } else if (targetClass.equals(long.class) || targetClass.equals(Long.class)) {
        value = NumberHelper.getLong(value);
      } else if (targetClass.equals(short.class) || targetClass.equals(Short.class)) {
        value = NumberHelper.getShort(value);
      } else if (targetClass.equals(float.class) || targetClass.equals(Float.class)) {
        value = NumberHelper.getFloat(value);
	    } else if (targetClass.equals(double.class) || targetClass.equals(Double.class)) {
        value = NumberHelper.getDouble(value);
      } else if (targetClass.equals(byte.class) || targetClass.equals(Byte.class)) {
        value = NumberHelper.getByte(value);
	    }
    }
    return value;
	}

	private boolean isImmutableFeature(EStructuralFeature feature) {
		// Only the item handle immutable flag counts, compared by feature identity; it is never
		// set from JSON and keeps whatever value the factory gave it.
		return feature.equals(RepositoryPackage.eINSTANCE.getItemHandle_Immutable());
	}

	private InputStreamReader createInputStreamReader(InputStream is, Charset charset) {
		// A null stream is rejected before any reader is built.
		if (is == null) {
			throw new IllegalArgumentException("inputStream must not be null");
		}

		InputStreamReader r = null;
		if (charset != null) {
			r = new InputStreamReader(is, charset);
		} else {
			r = new InputStreamReader(is);
		}
		return r;
	}

	/**
	 * For producing the mapping of attribute names and their values in the Java Objects managed by EMF
	 * Null attribute values are allowed
	 * 
	 * @param jsonObject
	 * @param key
	 * @param value
	 * @throws MarshallingException 
	 */
	private void addAttributeToJSONObject(JSONObject jsonObject, String key, Object value) throws MarshallingException {
		// Every write to the JSON output in this class goes through this method, null values
		// included.
		jsonObject.put(key, value);
	}
}
