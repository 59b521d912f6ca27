package com.ibm.team.repository.common.internal.marshal.impl;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.MarshallingExceptionReasonCode;
import com.ibm.team.repository.common.internal.marshal.util.MarshallerUtil;
import com.ibm.team.repository.common.internal.marshal.util.XMLConstructionUtil;
import com.ibm.team.repository.common.internal.marshal.util.XMLNamespaceUtil;
import com.ibm.team.repository.common.internal.util.ComponentConfigurationRegistry;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.internal.util.IComponentElementDescriptor;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.transport.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.eclipse.emf.ecore.xmi.XMLParserPool;
import org.eclipse.emf.ecore.xmi.impl.XMLParserPoolImpl;

/**
 * 
 * Marshaller used to render EObjects to XML. EObjects are the core
 * runtime data structure used by the EMF framework.
 * 
 */
public class EObjectMarshaller extends AbstractEObjectMarshaller {

	/**
	 * Version UID for this class, which implements java.io.Serializable
	 */
	private static final long serialVersionUID = 1022760887174062824L;

	/***
	 * <p>
	 * A marshaller option that indicates how EAttribute values should be
	 * marshalled.
	 * <p>
	 * If this option is set to Boolean.FALSE, all EAttributes are marshalled
	 * as XML attributes of the enclosing element.
	 * 
	 */
	public static final String OPTION_USE_XML_ELEMENT_TO_REPRESENT_ATTRIBUTE = "USE_XML_ELEMENT_TO_REPRESENT_ATTRIBUTE";

	/**
	 * UTF-8 encoding is used by default to encode XML.
	 * 
	 */
	public static final String UTF8_ENCODING = HttpUtil.CharsetEncoding.UTF8.toString();

	/**
	 * Internal chunk size to use when reading from stream during de-marshalling
	 */
	protected static final int DEMARSHAL_CHUNK_SIZE = 2048;

	/**
	 * EClass reference. Used as constant throughout class
	 */
	protected static final EClass ECLASS_TYPE = EcorePackage.eINSTANCE.getEClass();

	/**
	 * EDataType reference. Used as constant throughout class
	 */
	protected static final EClass EDATA_TYPE = EcorePackage.eINSTANCE.getEDataType();

	/**
	 * EEnum reference . Used as constant throughout class
	 */
	protected static final EClass EENUM_TYPE = EcorePackage.eINSTANCE.getEEnum();

	/**
	 * Specifies whether EAttributes may be marshalled as XML elements. If
	 * false, all EAttributes are marshalled as XML attributes.
	 * <p>
	 * This variable is initialized in the constructor from the
	 * OPTION_USE_XML_ELEMENT_TO_REPRESENT_ATTRIBUTE option.
	 * 
	 */
	protected boolean useXmlElementToRepresentAttribute = true;

	/**
	 * This parser pool is static, so every marshaller instance shares it.
	 */
	protected static final XMLParserPool xmlParserPool = new XMLParserPoolImpl(); 

	/**
	 * This single map is filled once in the static block below. The same instance is put into
	 * every loading options map.
	 */
	private static final Map parserFeatures = new HashMap(11);
	
	static {
	    // disable validation and DTD processing
		parserFeatures.put("http://xml.org/sax/features/validation", Boolean.FALSE); 
		parserFeatures.put("http://apache.org/xml/features/validation/schema", Boolean.FALSE); 
		// With this feature set, the parser rejects any document that contains a DOCTYPE
		// declaration, rather than processing it.
		parserFeatures.put("http://apache.org/xml/features/disallow-doctype-decl",  Boolean.TRUE); 
		parserFeatures.put("http://apache.org/xml/features/nonvalidating/load-dtd-grammar",  Boolean.FALSE); 
		parserFeatures.put("http://apache.org/xml/features/nonvalidating/load-external-dtd",  Boolean.FALSE);
	}
	
	/**
	 * Standard EMF resource options for loading XML
	 */
	private static Map getXmlLoadingOptions(Charset charset) {
	    // A null charset falls back to UTF-8. Otherwise the charset's canonical name is used as
	    // the encoding.
	    Map result = new HashMap();
        result.put("USE_PARSER_POOL", xmlParserPool);
        if (charset == null)
        	result.put("ENCODING", UTF8_ENCODING);
        else
        	result.put("ENCODING", charset.name());
        result.put("PARSER_FEATURES", parserFeatures); 

        return result;
	}
	
	/**
	 * Create a marshaller for EObject
	 */
	public EObjectMarshaller() {
		super(EObject.class, MarshallerType.EOBJECT_LITERAL);
	}

	/**
	 * Create a marshaller of a given EObject type
	 */
	public EObjectMarshaller(Class clazz, MarshallerType marshallerType) {
		super(clazz, marshallerType);
	}

	/**
	 * Create a marshaller for EObject using the supplied options
	 */
	public EObjectMarshaller(Map options) {
		super(EObject.class, MarshallerType.EOBJECT_LITERAL, options);

		// Only an explicit Boolean.FALSE turns the option off. A missing key or any other value
		// keeps XML elements enabled. The options map must not be null, because get is called on
		// it.
		if (Boolean.FALSE.equals(options.get(OPTION_USE_XML_ELEMENT_TO_REPRESENT_ATTRIBUTE)))
			useXmlElementToRepresentAttribute = false;
	}

	/**
	 * Create a marshaller of a given EObject type using the supplied options
	 */
	public EObjectMarshaller(Class clazz, MarshallerType marshallerType, Map options) {
		super(clazz, marshallerType, options);

		// Only an explicit Boolean.FALSE turns the option off. A missing key or any other value
		// keeps XML elements enabled. The options map must not be null, because get is called on
		// it.
		if (Boolean.FALSE.equals(options.get(OPTION_USE_XML_ELEMENT_TO_REPRESENT_ATTRIBUTE)))
			useXmlElementToRepresentAttribute = false;
	}

	/**
	 * Marshalling an EObject requires an outputstream and the EObject being
	 * marshalled.
	 */
	@Override
	@Deprecated
	public void marshalObjectToOutputStream(Object object, OutputStream outputStream) throws MarshallingException {
		marshalObjectToOutputStream(object, outputStream, HttpUtil.CharsetEncoding.UTF8.toCharset());
	}

	/**
	 * Marshalling an EObject requires an outputstream and the EObject being
	 * marshalled.
	 */
	@Override
	public void marshalObjectToOutputStream(Object object, OutputStream outputStream, Charset charset)
			throws MarshallingException {
		marshalObjectToOutputStream(object, outputStream, charset, null);
	}

	/**
	 * Marshalling an EObject requires an outputstream and the EObject being
	 * marshalled.
	 */
	@Override
	public void marshalObjectToOutputStream(Object object, OutputStream outputStream, Charset charset,
			Map<String, String> clientConfig) throws MarshallingException {
		// A null charset is treated as UTF-8, both for encoding and in the XML header.
		if (charset == null)
			charset = HttpUtil.CharsetEncoding.UTF8.toCharset();
		try {
			Writer writer = XMLConstructionUtil.createWriter(outputStream, charset);
			marshalObjectToOutputStreamUsingWriter(object, writer, charset, clientConfig);
			// The writer is flushed but not closed, so the output stream stays open for the
			// caller.
			writer.flush();
		} catch (java.io.UnsupportedEncodingException e) {
			throw new MarshallingException(e);
		} catch (IOException e) {
			throw new MarshallingException(e);
		}
	}

	/**
	 * Marshalling an EObject requires an outputstream and the EObject being
	 * marshalled. The EObject is rendered as XML. A recursive
	 * pass using the Writer is performed to marshall the object to XML.
	 * @param clientConfig Map from all the component configuration names to
	 *            client's specific component configuration version.
	 */
	protected void marshalObjectToOutputStreamUsingWriter(Object object, Writer writer, Charset charset,
			Map<String, String> clientConfig) throws MarshallingException {
		// first, cast the parameter to an EObject
		EObject eObject = (EObject) object;
		// retrieve the EClass definition of the object
		EClass eClass = eObject.eClass();
		// determine the package of the definition
		EPackage ePackage = eClass.getEPackage();
		// retrieve the element name, which is the root element of the XML
		// document
		String qualifiedClassName = getQualifiedEClassName(eClass, ePackage.getNsPrefix());
		// set XML header:
		// e.g., <?xml version="1.0" encoding="UTF-8"?>
		writeXMLHeader(writer, charset);
		// this object is at the top, so it receives a depth of zero
		marshalContainedObjectToOutputStreamUsingWriter(eObject, qualifiedClassName, writer, null, null, clientConfig, 0);
	}

	/**
	 * Writes the standard XML header
	 * 
	 */
	protected void writeXMLHeader(Writer writer, Charset charset) throws MarshallingException {
		XMLConstructionUtil.writeXMLHeader(writer, charset);
		// The newline after the header keeps the root element on its own line.
		XMLConstructionUtil.writeNewLineCharacter(writer);
	}

	/**
	 * Marshalling an EObject requires a Writer. A recursive descent algorithm
	 * is implemented to marshall the object structure
	 */
	protected void marshalContainedObjectToOutputStreamUsingWriter(EObject eObject, String elementName, Writer writer,
			String containingReferenceType, Map nsURIToNsPrefixMap, Map<String, String> clientConfig, int depth)
			throws MarshallingException {
		// this method is called only for contained EObjects, which either
		// represent the top-level element of the XML document, or appear as
		// child elements
		// the containingReferenceType is the type (i.e. xsi:type=<TYPE>) of the
		// containing reference
		// the reference type is optionally appended as an xsi:type="QUALIFIED-TYPE"
		// attribute to the
		// returned XML for the object. It is only emitted if
		// saveTypeInformation is true, or it differs
		// from the element type in the XML document
		EClass eClass = eObject.eClass();
		XMLConstructionUtil.writeElementName(writer, elementName);
		// if depth is zero, this object is at the top, so we marshall the
		// namespace information
		if (depth == 0) {
			// The namespace declarations are written only on the root element. The reverse map
			// built here is passed down to every nested call, which never rebuilds it.
			Map nsPrefixToNsURIMap = XMLNamespaceUtil.getReferencedNamespaces(eObject);
			XMLConstructionUtil.writeNamespaceInformation(writer, nsPrefixToNsURIMap);
			// create reverse mapping.
			nsURIToNsPrefixMap = XMLNamespaceUtil.constructNsURIToNsPrefixMap(nsPrefixToNsURIMap);
		}
		// add type information if save type is required, or if the type differs
		// from the referencing type
		addTypeAttribute(eObject, containingReferenceType, writer, nsURIToNsPrefixMap, depth);
		// eAttributes are serialized as xml attributes
		serializeEAttributesAsXMLAttributes(eObject, eClass, writer, clientConfig);
		// These writes must come before the start tag is closed, because they emit attributes. An
		// empty list is written here as an empty attribute, since marshalMultiValuedReference
		// writes nothing for empty lists. Without this, an empty list could not be told apart from
		// an absent one.
		marshalEmptyMultiValuedReferencesAsAttributes(eObject, eClass, writer, clientConfig);
		// After the start tag is closed, only child content may follow: first EAttributes written
		// as elements, then references, each one level deeper.
		XMLConstructionUtil.writeEndElementTag(writer);
		serializeEAttributesAsXMLElements(eObject, eClass, writer, clientConfig, depth  + 1);
		// references are marshalled
		marshalReferences(eObject, eClass, writer, nsURIToNsPrefixMap, clientConfig, depth  + 1);
		XMLConstructionUtil.writeEndElementName(writer, elementName, depth);
	}

	/**
	 * Writes the xsi:type attribute for nested elements when required.
	 */
	protected void addTypeAttribute(EObject eObject, String containingReferenceType, Writer writer,
			Map<String, String> nsUriToNsPrefix, int depth) throws MarshallingException {
		// Add xsi:type for anything nested at depth 1 or more
		if (depth > 0) {
			// this is a nested element; if the element type is different than
			// the reference definition, or
			// if save type is specified, then add the type attribute
			String eObjectReferenceType = getQualifiedEClassName(eObject, nsUriToNsPrefix);
			// The root element never gets xsi:type, because its element name is already the
			// qualified class name. A nested element gets one only when saveTypeInformation is set
			// or its class differs from the reference's declared type.
			if (saveTypeInformation || !eObjectReferenceType.equals(containingReferenceType)) {
				XMLConstructionUtil.writeAttribute(writer, "xsi:type", eObjectReferenceType);
			}
		}
	}

	/**
	 * Marshalling EAttributes to XML attributes
	 */
	protected void serializeEAttributesAsXMLAttributes(EObject eObject, EClass eClass, Writer writer,
			Map<String, String> clientConfig) throws MarshallingException {
		// for attributes, direct serialization is performed
		for (Iterator i = eClass.getEAllAttributes().iterator(); i.hasNext();) {
			// attribute is the definition of the attribute, obtained from ECORE
			EAttribute attribute = (EAttribute) i.next();
			if (shouldBeMarshalled(eObject, attribute, clientConfig) && shouldMarshalAsXMLAttribute(attribute)) {
				serializeEAttributeAsXMLAtribute(eObject, attribute, writer);
			}
		}
	}

	/**
	 * Packages the EAttribute as an XML attribute within the current tag
	 * 
	 */
	protected void serializeEAttributeAsXMLAtribute(EObject eObject, EAttribute attribute, Writer writer)
			throws MarshallingException {
		// the marshalledValue is a string representation of the value object
		// captured by the EAttribute
		String marshalledValue = serializeEAttributeValue(eObject, attribute);
		if (marshalledValue != null) {
			// the marshalledValue is packaged as an XML attribute within the
			// current tag
			XMLConstructionUtil.writeAttribute(writer, attribute.getName(), marshalledValue);
		}
	}

	/**
	 * Test to determine whether the EAttribute is an XML attribute, rather than
	 * an XML element
	 */
	@Override
	protected boolean shouldMarshalAsXMLAttribute(EAttribute attribute) {
		// When the option is off, every EAttribute becomes an XML attribute, so
		// serializeEAttributesAsXMLElements writes nothing.
		if (!useXmlElementToRepresentAttribute) {
			return true;
		}
		return super.shouldMarshalAsXMLAttribute(attribute);
	}
	
	/**
	 * Empty multi-valued references are marshalled as attributes so they get 
	 * properly represented as lists on the other end
	 */
	protected void marshalEmptyMultiValuedReferencesAsAttributes(EObject eObject, EClass eClass, Writer writer, Map<String, String> clientConfig)
			throws MarshallingException {
		for (Iterator i = eClass.getEAllReferences().iterator(); i.hasNext();) {
			// here again, reference is the definition of the reference,
			// obtained from ECORE
			EReference reference = (EReference) i.next();
			if (shouldBeMarshalled(eObject, reference, clientConfig) && isEmptyListReference(eObject, reference)) {
				XMLConstructionUtil.writeEmptyAttribute(reference.getName(), writer);
			}
		}
	}

	private boolean isEmptyListReference(EObject eObject, EReference reference) {
		if (!reference.isMany())
			return false;
		
		// A null list counts as not empty, so no empty attribute is written for it.
		List objectValues = (List) eObject.eGet(reference);
		if (objectValues != null && objectValues.size() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Marshalling EAttributes to XML elements
	 */
	protected void serializeEAttributesAsXMLElements(EObject eObject, EClass eClass, Writer writer, Map<String, String> clientConfig, int depth)
			throws MarshallingException {
		for (Iterator i = eClass.getEAllAttributes().iterator(); i.hasNext();) {
			// here again, attribute is the definition of the attribute,
			// obtained from ECORE
			EAttribute attribute = (EAttribute) i.next();
			if (shouldBeMarshalled(eObject, attribute, clientConfig) && !shouldMarshalAsXMLAttribute(attribute)) {
				// attributes with a many multiplicity require iteration over a
				// collection of attributes, which are individually rendered as
				// XML elements as opposed to XML attributes
				if (attribute.isMany()) {
					serializeManyValuedEAttributesAsXMLElements(eObject, attribute, writer, depth);
				} else {
					String serializedValue = serializeEAttributeValue(eObject, attribute);
					serializeAsXMLElement(writer, attribute, serializedValue, depth);
				}
			}
		}
	}

	private void serializeAsXMLElement(Writer writer, EAttribute attribute, String serializedValue, int depth) throws MarshallingException {
		// if the object value is a null for this attribute, it is rendered
		// as a tag with no contents
		if (serializedValue == null) {
			// if the serializedValue is a null, an XML tag that
			// represents the attribute is written, but has no inner
			// contents
			marshalNullElement(attribute.getName(), writer, depth);
		} else {
			XMLConstructionUtil.writeElement(writer, attribute.getName(), serializedValue, depth);
		}
	}

	/**
	 * Marshalling many valued EAttributes to XML elements
	 */
	protected void serializeManyValuedEAttributesAsXMLElements(EObject eObject, EAttribute attribute, Writer writer, int depth)
			throws MarshallingException {
		// attributes with a many multiplicity require iteration over a
		// collection of attributes, which are individually rendered as XML
		// elements as opposed to XML attributes
		Object objectValue = eObject.eGet(attribute);
		// if the object value is a null for this attribute, it is rendered
		// as a tag with no contents
		if (objectValue == null) {
			// if the serializedValue is a null, an XML tag that
			// represents the attribute is written, but has no inner
			// contents
			marshalNullElement(attribute.getName(), writer, depth);
		} else {
			Class valueClass = attribute.getEType().getInstanceClass();
			Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(valueClass);
			// A non-null value that is not a List produces no output.
			if (objectValue instanceof List) {
				// when an EAttribute has many multiplicity, returning the value
				// as a list, it should be rendered as an array of serialized
				// XML
				// each individual value is obtained through the iterators
				List objectValueList = (List) objectValue;
				for (Iterator elemValues = objectValueList.iterator(); elemValues.hasNext();) {
					Object attributeValue = elemValues.next();
					String attributeValueAsString = null;
					// feature map entries are skipped
					if (valueClass != FeatureMap.Entry.class) {
						if (attributeValue != null) {
							attributeValueAsString = marshaller.marshalObjectToString(attributeValue);
						}
						serializeAsXMLElement(writer, attribute, attributeValueAsString, depth);
					}
				}
			}
		}
	}

	/**
	 * Marshalling reference values to XML elements. Multiple reference types
	 * are considered.
	 */
	protected void marshalReferences(EObject eObject, EClass eClass, Writer writer, Map nsUriToNsPrefixMap,
			Map<String, String> clientConfig, int depth) throws MarshallingException {
		for (Iterator i = eClass.getEAllReferences().iterator(); i.hasNext();) {
			// again, reference is the definition, retrieved from ECORE
			EReference reference = (EReference) i.next();
			if (shouldBeMarshalled(eObject, reference, clientConfig)) {
				if (reference.isMany()) {
					marshalMultiValuedReference(eObject, reference, writer, nsUriToNsPrefixMap, clientConfig, depth);
				} else {
					marshalSingleValuedReference(eObject, reference, writer, nsUriToNsPrefixMap, clientConfig, depth);
				}
			}
		}
	}

	/**
	 * Determines whether the feature should be marshalled, taking into account
	 * whether it existed in the client's version of the owning component.
	 */
	protected boolean shouldBeMarshalled(EObject object, EStructuralFeature structuralFeature, Map<String, String> clientConfig) {
		if (!shouldBeMarshalled(object, structuralFeature))
			return false;
		final String nsURI = structuralFeature.getEContainingClass().getEPackage().getNsURI();
		final IComponentElementDescriptor desc = getComponentDescriptor(nsURI);
		// This returns null when there is no client config or no descriptor, when the component
		// has no configuration attribute, when either version is unknown, or when both versions
		// match. In all those cases the feature is marshalled as on the server. A non-null result
		// guarantees that desc is non-null.
		final String clientVersion = getClientVersionForComponentIfDifferent(desc, clientConfig);
		if (clientVersion == null)
			return true;
        // Features added after the client's component version are left out, so an older client
        // receives only the features it knows.
        return desc.getModelElementDescriptor(nsURI).attributeExistedInVersion(structuralFeature.getEContainingClass().getInstanceClassName(),
				structuralFeature.getName(), clientVersion);
	}

	protected IComponentElementDescriptor getComponentDescriptor(final String nsURI) {
		IComponentElementDescriptor desc;
		// The model namespace URI is checked first, then the DTO namespace URI. A URI that matches
		// neither gives null, and the feature is then never filtered by version.
		if (ComponentRegistry.INSTANCE.isValidComponent(nsURI)) {
			//Use the normal schema
			desc = ComponentRegistry.INSTANCE.getComponentDescriptorForModelUri(nsURI);
		} else if (ComponentRegistry.INSTANCE.getComponentDescriptorForDtoModelUri(nsURI) != null) {
			//Use the DTO schema
			desc = ComponentRegistry.INSTANCE.getComponentDescriptorForDtoModelUri(nsURI);
		} else {
			desc = null;
		}
		return desc;
	}

	protected String getClientVersionForComponentIfDifferent(final IComponentElementDescriptor desc, Map<String, String> clientConfig) {
		if(clientConfig == null) {
			return null;
		}
		if (desc == null) {
			return null;
		}
		String componentId = desc.getComponentConfigurationAttribute();
		if (componentId == null) {
			return null;
		}
		// get server's version for this component
		String serverVersion = (String) ComponentConfigurationRegistry.INSTANCE.getComponentConfigurationsVersionMap().get(componentId);
		// get client's version for this component
		String clientVersion = clientConfig.get(componentId);
		// Returning null means no version filtering. A client running the same version as the
		// server is handled like a client that sent no config.
		if (serverVersion != null && clientVersion != null) {
			if ( clientVersion.equals(serverVersion) )
				return null;
			return clientVersion;
		}
		return null;
	}

	/**
	 * Marshalling reference values to XML elements using single values.
	 * Multiple reference types are considered.
	 */
	protected void marshalSingleValuedReference(EObject eObject, EReference reference, Writer writer,
			Map nsUriToNsPrefixMap, Map<String, String> clientConfig, int depth) throws MarshallingException {

		// References to EClass, EDataType or EEnum are written as hrefs, and the remaining
		// branches are skipped.
		if (!marshalEClassifiersUsingHREFs(eObject, reference, writer, depth)) {
			Object objectValue = eObject.eGet(reference);
			if (objectValue == null) {
				marshalNullElement(reference.getName(), writer, depth);
			} else if (MarshallerUtil.shouldConsiderAsContainment(reference)) {
				marshalContainedReference(reference, objectValue, writer, nsUriToNsPrefixMap, clientConfig, depth);
			} else if (objectValue instanceof ItemHandle) {
				marshalItemHandleAssociationReference(reference, (ItemHandle) objectValue, writer, nsUriToNsPrefixMap, depth);
			}
		}
	}

	/**
	 * Determine if the intrinsic ECORE types need to be rendered specially.
	 * References to EDataType, EClass and EEnum are described as hreferences.
	 * Other URI reference styles can be supported by subclass overrides.
	 */
	protected boolean marshalEClassifiersUsingHREFs(EObject eObject, EReference reference, Writer writer, int depth)
			throws MarshallingException {
		boolean useHrefs;
		if (reference.getEReferenceType().equals(EDATA_TYPE) || reference.getEReferenceType().equals(ECLASS_TYPE)
				|| reference.getEReferenceType().equals(EENUM_TYPE)) {
			useHrefs = true;
		} else {
			useHrefs = false;
		}
		if (useHrefs) {
			String hrefURI = createHREFs(eObject, reference);
			// once the URL is formed, it is written as a data type element
			XMLConstructionUtil.writeDataType(writer, reference.getName(), hrefURI, depth);
		}
		// true if the reference was written here
		return useHrefs;
	}

	/**
	 * Marshalling a reference to an item handle.
	 */
	protected void marshalItemHandleAssociationReference(EReference reference, ItemHandle itemHandle, Writer writer,
			Map nsUriToNsPrefixMap, int depth) throws MarshallingException {
		// item references are not degrees of containment.
		XMLConstructionUtil.writeNewLineWithTabCharacters(writer, depth);

		// the item id denoting the referenced object
		UUID itemId = itemHandle.getItemId();
		// the state id of the referenced object
		UUID stateId = itemHandle.getStateId();
		String qualifiedNameOfInstance = getQualifiedEClassName(ItemUtil.getHandleEClass((ItemType) itemHandle.getItemType()), nsUriToNsPrefixMap);
		// check if the instance class has the same name as the reference.
		// If it does, we don't need to specify a type.
		final String qualifiedNameOfReferenceType = getQualifiedEClassName(ItemUtil.getTargetClassIfFacade(reference),
				nsUriToNsPrefixMap);
		if (saveTypeInformation) {
			XMLConstructionUtil.writeReference(writer,
					reference.getName(),
					itemId != null ? itemId.getUuidValue() : null,
					stateId != null ? stateId.getUuidValue() : null,
					qualifiedNameOfInstance);
		} else {
			// The type is written only when the handle's class differs from the reference's target
			// class. Null item or state ids are passed on as null.
			XMLConstructionUtil.writeReference(writer,
					reference.getName(),
					itemId != null ? itemId.getUuidValue() : null,
					stateId != null ? stateId.getUuidValue() : null,
					qualifiedNameOfInstance.equals(qualifiedNameOfReferenceType) ? null : qualifiedNameOfInstance);
		}
	}

	private void marshalContainedReference(EReference reference, Object objectValue, Writer writer,
			Map nsUriToNsPrefixMap, Map<String, String> clientConfig, int depth) throws MarshallingException {
		final String referenceTypeName = getQualifiedEClassName(ItemUtil.getTargetClassIfFacade(reference),
				nsUriToNsPrefixMap);
		XMLConstructionUtil.writeNewLineWithTabCharacters(writer, depth);
		EObject eObject = (EObject) objectValue;
		marshalContainedObjectToOutputStreamUsingWriter(eObject, getReferenceName(eObject, reference), writer,
				referenceTypeName, nsUriToNsPrefixMap, clientConfig, depth);
	}

	/**
	 * Marshall multi-valued references.
	 */
	protected void marshalMultiValuedReference(EObject eObject, EReference reference, Writer writer,
			Map nsUriToNsPrefixMap, Map<String, String> clientConfig, int depth) throws MarshallingException {
		// retrieve the list of objects referenced by this reference definition
		List objectValues = (List) eObject.eGet(reference);
		// marshalling empty lists has no purpose
		if (objectValues == null || objectValues.size() == 0) {
			// An empty list was already written as an empty attribute on the start tag, so nothing
			// more is needed here.
			return;
		}
		// if the reference is a containment, the referenced object is enclosed
		// in an embedded sub-element.
		// XML requires the value objects to be embedded with
		// matching end tags
		if (MarshallerUtil.shouldConsiderAsContainment(reference)) {
			// retrieve the qualified name of the reference type
			String referenceTypeName = getQualifiedEClassName(ItemUtil.getTargetClassIfFacade(reference),
					nsUriToNsPrefixMap);
			// this reference has many referenced elements
			// their collection is iterated through
			for (Iterator elemValues = objectValues.iterator(); elemValues.hasNext();) {
				EObject objectValue = (EObject) elemValues.next();
				XMLConstructionUtil.writeNewLineWithTabCharacters(writer, depth);
				// the elements within the container are still just declared
				// with their respective types
				// semantically, the tag ends where the containment relationship
				// logically ends
				marshalContainedObjectToOutputStreamUsingWriter(objectValue,
						getReferenceName(objectValue, reference), writer,
						referenceTypeName, nsUriToNsPrefixMap, clientConfig, depth);
			}
		} else {
			XMLConstructionUtil.writeNewLineCharacter(writer);
			// this reference has many referenced elements
			// their collection is iterated through
			for (Iterator elemValues = objectValues.iterator(); elemValues.hasNext();) {
				// each elemValue is an object value for the element to be
				// rendered.
				Object objectValue = elemValues.next();
				// Null entries and entries that are not ItemHandles are skipped in non-containment
				// lists.
				if (objectValue != null && objectValue instanceof ItemHandle) {
					marshalItemHandleAssociationReference(reference, (ItemHandle) objectValue, writer,
							nsUriToNsPrefixMap, depth);
				}
			}
			XMLConstructionUtil.writeNewLineCharacter(writer);
		}
	}

	/**
	 * Null elements are simply formatted as XML tags without content.
	 * 
	 */
	private void marshalNullElement(String elementName, Writer writer, int depth) throws MarshallingException {
		XMLConstructionUtil.writeNewLineWithTabCharacters(writer, depth);
		XMLConstructionUtil.writeNullElement(writer, elementName);
	}

	/**
	 * Marshals the object to an XML string encoded as UTF-8.
	 */
	@Override
	public String marshalObjectToString(Object object) throws MarshallingException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		marshalObjectToOutputStream(object, byteArrayOutputStream);
		try {
			// The overload called above always writes UTF-8, so decoding with UTF-8 here matches.
			// Every Java platform supports UTF-8, so the fallback below is never reached in
			// practice.
			return byteArrayOutputStream.toString(EObjectMarshaller.UTF8_ENCODING);
		} catch (java.io.UnsupportedEncodingException e) {
			return byteArrayOutputStream.toString();
		}
	}

	/**
	 * The API that accepts an InputStream which is used to de-marshal EObject
	 * instances.
	 */
	@Override
	public Object demarshalInputStreamToObject(InputStream inputStream) throws MarshallingException {
		// copy all data out of the input stream to a local data structure.
		List<byte[]> readChunks = new ArrayList<byte[]>();
		// For an empty stream this stays 0. One chunk is still added, and the copy below moves 0
		// bytes into a zero-length document.
		int totalBytesRead = 0;
		try {
			// A single InputStream.read() may return fewer bytes than
			// requested, so each chunk is filled by an inner loop.
			int lastRead = 0;
			int bytesRead = 0;
			while (lastRead != -1) {
				byte[] chunk = new byte[DEMARSHAL_CHUNK_SIZE];
				bytesRead = 0;
				// A single read may return fewer bytes than asked for, so this loop keeps filling
				// the same chunk until it is full or the stream ends. That keeps every chunk but
				// the last full, which the copy loop below relies on.
				while (bytesRead < DEMARSHAL_CHUNK_SIZE) {
					lastRead = inputStream.read(chunk, bytesRead, DEMARSHAL_CHUNK_SIZE - bytesRead);
					// A -1 here also ends the outer loop, because the outer loop tests lastRead.
					// The partly filled chunk is still added, and its byte count goes into
					// totalBytesRead.
					if (lastRead == -1)
						break;
					bytesRead = bytesRead + lastRead;
				}
				readChunks.add(chunk);
				totalBytesRead += bytesRead;
			}
		} catch (java.io.IOException e) {
			throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL, e.getMessage(), e);
		}
		// create the array holding the whole document
		byte[] document = new byte[totalBytesRead];
		int remainingBytes = totalBytesRead;
		for (int i = 0; i < readChunks.size(); i++) {
			System
					.arraycopy(readChunks.get(i), 0, document, i * DEMARSHAL_CHUNK_SIZE,
							remainingBytes > DEMARSHAL_CHUNK_SIZE ? DEMARSHAL_CHUNK_SIZE : remainingBytes);
			remainingBytes -= DEMARSHAL_CHUNK_SIZE;
		}
		return internalFastDemarshal(document);
	}

	@Override
	public Object demarshalInputStreamToObject(InputStream inputStream, Charset charset) throws MarshallingException {
		
		/*
		 * Without a charset, and for UTF-8 or US-ASCII content, the raw bytes are demarshalled directly.
		 */
		if (charset == null 
				|| charset.equals(HttpUtil.CharsetEncoding.UTF8.toCharset()) 
				|| charset.equals(Charset.forName("US-ASCII")))
				
			return demarshalInputStreamToObject(inputStream);
		
		
		// Convert the InputStream to a String and re-encode it as UTF-8.
		
		InputStreamReader reader = new InputStreamReader(inputStream, charset);
		char[] chunk = new char[DEMARSHAL_CHUNK_SIZE];
		
		StringBuilder buffer = new StringBuilder(DEMARSHAL_CHUNK_SIZE);
		
		try {
			int charsRead = 0;
			while (charsRead != -1) {
				// Only the charsRead characters returned by this call are appended. The rest of
				// chunk may still hold characters from an earlier read.
				charsRead = reader.read(chunk, 0, DEMARSHAL_CHUNK_SIZE);
				if (charsRead != -1)
					buffer.append(chunk, 0, charsRead);
			}
		} catch (java.io.IOException e) {
			throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL, 
										   e.getMessage(), e);
		}
		try {
			byte[] document = buffer.toString().getBytes(UTF8_ENCODING);
			return internalFastDemarshal(document);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL, 
										   e.getMessage(), e);
		}
	}

	
	protected Object internalFastDemarshal(byte[] bytes) throws MarshallingException {
		// A new demarshaller is created for each call, so no parsing state carries over between
		// calls.
		FastWebDemarshaller demarshaller = new FastWebDemarshaller(bytes);
		return demarshaller.demarshal();
	}
}
