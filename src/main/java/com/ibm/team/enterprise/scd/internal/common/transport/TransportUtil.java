/*
 * Converts lists of TransportFile objects to and from an indented XML text, and turns them into
 * SCD property files and properties. Writing builds a DOM with one file element per transport file
 * and groups each file's properties into propertyNS elements by namespace. List values are nested
 * as child property elements, and the tree is then serialized. Reading walks the same structure
 * back, restoring each property's namespace and type from attributes, so numbers and booleans
 * survive the round trip. Conversion to SCD objects derives a file item handle from the item id at
 * the end of the metadata URI and maps each value type code to a factory call.
 */
package com.ibm.team.enterprise.scd.internal.common.transport;

import com.ibm.team.enterprise.scd.common.api.IScdProperty;
import com.ibm.team.enterprise.scd.common.api.IScdPropertyFile;
import com.ibm.team.enterprise.scd.common.api.IScdPropertyValue;
import com.ibm.team.enterprise.scd.internal.common.api.ScdPropertyFactory;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

@SuppressWarnings("restriction")
public class TransportUtil {
	
	// XML Property structure tags
	public static final String PROPERTIES_TAG = "properties"; //$NON-NLS-1$
	public static final String FILE_TAG = "file"; //$NON-NLS-1$
	public static final String RESOURCE_URI_TAG = "resourceURI"; //$NON-NLS-1$
	public static final String PROPERTY_NAMESPACE_TAG = "propertyNS"; //$NON-NLS-1$
	public static final String NAMESPACE_TAG = "ns"; //$NON-NLS-1$
	public static final String PROPERTY_TAG = "property"; //$NON-NLS-1$
	public static final String NAME_TAG = "name"; //$NON-NLS-1$
	public static final String USER_ADDED_TAG = "userAdded"; //$NON-NLS-1$
	public static final String TYPE_TAG = "type"; //$NON-NLS-1$
	/**
	 * Names written to the type attribute by getPropertyType and matched by
	 * createTransportProperty to choose how the text is parsed; number is the fallback for other
	 * Number subclasses and is read back as a Double.
	 */
	public static final String VALUE_TYPE_STRING = "string"; //$NON-NLS-1$
	public static final String VALUE_TYPE_BOOLEAN = "boolean"; //$NON-NLS-1$
	public static final String VALUE_TYPE_NUMBER = "number"; //$NON-NLS-1$
	public static final String VALUE_TYPE_INT = "int"; //$NON-NLS-1$
	public static final String VALUE_TYPE_LONG = "long"; //$NON-NLS-1$
	public static final String VALUE_TYPE_SHORT = "short"; //$NON-NLS-1$
	public static final String VALUE_TYPE_FLOAT = "float"; //$NON-NLS-1$
	public static final String VALUE_TYPE_DOUBLE = "double"; //$NON-NLS-1$
	public static final String VALUE_TYPE_LIST = "list"; //$NON-NLS-1$

	// Scd file property URI data
	public static final String FILE_SCD_BASE_URI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/"; //$NON-NLS-1$
	/**
	 * Marker after which getFileItemId takes the rest of the metadata URI as the file item id; it
	 * is 8 characters long.
	 */
	public static final String ITEM_ID_TAG = "_itemId="; //$NON-NLS-1$
	
	private static final String YES = "yes"; //$NON-NLS-1$
	/**
	 * Output key understood by Xalan-based transformers; with THREE it sets a three-space indent,
	 * and other transformers may ignore it.
	 */
	private static final String INDENT_AMOUNT = "{http://xml.apache.org/xalan}indent-amount"; //$NON-NLS-1$
	private static final String THREE = "3"; //$NON-NLS-1$

	// Default encoding for use in byte conversions
	private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$
	
	// Default buffer size for use in writing out the serialized XML
	private final static int DEFAULT_BUFFER_SIZE = 4096;

	/**
	 * Files are written in list order, and an empty list yields a document holding only an empty
	 * properties element. Any exception thrown while building or serializing is rethrown wrapped
	 * in TeamRepositoryException.
	 */
	public static String toXML(List<TransportFile> files) 
    	throws TeamRepositoryException {
		String xmlString = null;
		try {			
			// create empty XML document
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			Document document = documentBuilderFactory.newDocumentBuilder().newDocument();
			
			// add a top-level 'properties' element to the document
			Element properties = document.createElement(PROPERTIES_TAG);
			document.appendChild(properties);
			
			// add a 'file' element for each transport file
			for (TransportFile transportFile : files) {
				Element file = document.createElement(FILE_TAG);
				properties.appendChild(file);
				file.setAttribute(RESOURCE_URI_TAG, transportFile.getMetadataURI());
				
				// group the file's properties by namespace
				HashMap<String, List<TransportProperty>> namespaceMap = createNamespaceMap(transportFile);

				// iterate over subgroup by namespace and extract properties 
				Iterator<Map.Entry<String, List<TransportProperty>>> entries = namespaceMap.entrySet().iterator();				
				// HashMap iteration order is unspecified, so propertyNS elements may come out in
				// any order; within one namespace, properties keep their original order.
				while (entries.hasNext()) {
					Map.Entry<String, List<TransportProperty>> namespace =
						entries.next();
					Element propertyNS = document.createElement(PROPERTY_NAMESPACE_TAG);
					file.appendChild(propertyNS);
					propertyNS.setAttribute(NAMESPACE_TAG, namespace.getKey());
					List<TransportProperty> transportProperties = namespace.getValue();
					
					// add each property to the appropriate element
					for (TransportProperty transportProperty : transportProperties) {
						addPropertyElement(transportProperty, propertyNS, document);
					}
				}
			}
			// Serialization happens only once the whole tree is built, so a failure part way
			// through leaves no partial text.
			xmlString = getXmlString(document);
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
		return xmlString;
	}
	
	/**
	 * Appends one property element under parent; only the local name is stored, because the
	 * namespace is carried by the enclosing propertyNS element. A scalar value becomes a single
	 * text child, and a list value recurses, so nested properties appear as child property
	 * elements to any depth. An unknown type code leaves the element with attributes only.
	 */
	private static void addPropertyElement(TransportProperty transportProperty, Element parent, Document document) {
		Element property = document.createElement(PROPERTY_TAG);
		parent.appendChild(property);
		property.setAttribute(NAME_TAG, transportProperty.getLocalName());
		property.setAttribute(USER_ADDED_TAG, Boolean.toString(transportProperty.isUserAdded()));
		// The type name must agree with the case chosen below, so that createTransportProperty can
		// parse the text back into the same value class.
		property.setAttribute(TYPE_TAG, getPropertyType(transportProperty.getValue()));
		TransportPropertyValue value = transportProperty.getValue();
		Text text = null;
		// value types: 0 = string, 1 = boolean, 2 = number, 3 = list
		switch(value.getValueType()) {
		case 0:
			text = document.createTextNode(value.getStringValue());
			property.appendChild(text);
			break;
		case 1:
			text = document.createTextNode(value.getBooleanValue().toString());
			property.appendChild(text);
			break;
		case 2:
			// Number.toString gives "3" for Integer 3 and "3.0" for Double 3.0; the type attribute
			// is what tells them apart when reading.
			text = document.createTextNode(value.getNumberValue().toString());
			property.appendChild(text);
			break;
		case 3:
			List<TransportProperty> properties = value.getPropertyList();
			for (TransportProperty tProp : properties) {
				addPropertyElement(tProp, property, document);
			}
			break;
		}
	}

	/**
	 * Expects the layout written by toXML and creates one TransportFile per file element, in
	 * document order. Each file's propertyNS groups are flattened into its single property list,
	 * with the group's namespace copied onto every property. Parse errors, bad numbers and failed
	 * casts all surface as TeamRepositoryException.
	 */
	public static List<TransportFile> fromXML(String xml) throws TeamRepositoryException {
		ArrayList<TransportFile> fileList = new ArrayList<TransportFile>();
		try {
			ByteArrayInputStream inputStream = new ByteArrayInputStream(xml.getBytes(UTF_8));
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations to prevent external entity expansion
			documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			Document document = documentBuilderFactory.newDocumentBuilder().parse(inputStream);
			Element properties = document.getDocumentElement();
			// getElementsByTagName searches all descendants, not only direct children.
			NodeList files = properties.getElementsByTagName(FILE_TAG);
			for (int i = 0; i < files.getLength(); i++) {
				Element file = (Element)files.item(i);
				TransportFile tFile = new TransportFile(file.getAttribute(RESOURCE_URI_TAG));
				NodeList namespaces = file.getElementsByTagName(PROPERTY_NAMESPACE_TAG);
				for (int j = 0; j < namespaces.getLength(); j++) {
					Element namespaceElement = (Element)namespaces.item(j);
					String namespace = namespaceElement.getAttribute(NAMESPACE_TAG);
					NodeList children = namespaceElement.getChildNodes();
					// Only direct property children are taken here. Properties nested inside a
					// list are read by the recursion in createTransportProperty, so they are not
					// also added at top level.
					for (int k = 0; k < children.getLength(); k++) {
						Node node = children.item(k);
						if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(PROPERTY_TAG)) {
							Element property = (Element)node;
							tFile.getProperties().add(createTransportProperty(namespace, property));
						}
					}
				}
				fileList.add(tFile);
			}
		}
		catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
		return fileList;
	}
	
	/**
	 * Rebuilds one property, and recursively its list members, which inherit the namespace of the
	 * enclosing propertyNS element.
	 */
	private static TransportProperty createTransportProperty(String namespace, Element propertyElement) {
		String name = propertyElement.getAttribute(NAME_TAG);
		String userAddedString =  propertyElement.getAttribute(USER_ADDED_TAG);
		String type = propertyElement.getAttribute(TYPE_TAG);
		TransportPropertyValue value = null;
		NodeList nodes = propertyElement.getChildNodes();
		// Indentation between nested elements produces whitespace text nodes; the element check
		// skips them.
		if (type.equals(VALUE_TYPE_LIST)) {
			ArrayList<TransportProperty> properties = new ArrayList<TransportProperty>();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(PROPERTY_TAG)) {
					Element property = (Element)node;
					properties.add(createTransportProperty(namespace, property));
				}
			}
			value = new TransportPropertyValue(properties);
		}
		else {
			// Only the first child is examined, and it must be a text node; otherwise, or when the
			// type is none of those listed, value stays null. An element with no children yields
			// an empty string, which is how a "" value written by toXML comes back.
			Node node = nodes.item(0);
			if (node == null) {
				value = new TransportPropertyValue(""); //$NON-NLS-1$
			} else if (node.getNodeType() == Node.TEXT_NODE) {
				Text text = (Text)node;
				String valueString = text.getNodeValue();
				if (type.equals(VALUE_TYPE_BOOLEAN)) {
					value = new TransportPropertyValue(new Boolean(valueString));
				} else if (type.equals(VALUE_TYPE_STRING)) {
					value = new TransportPropertyValue(valueString);
				} else if (type.equals(VALUE_TYPE_INT)) {
					// The Integer, Short and Long constructors throw NumberFormatException on text
					// such as "3.0"; fromXML wraps it.
					value = new TransportPropertyValue(new Integer(valueString));
				} else if (type.equals(VALUE_TYPE_SHORT)) {
					value = new TransportPropertyValue(new Short(valueString));
				} else if (type.equals(VALUE_TYPE_LONG)) {
					value = new TransportPropertyValue(new Long(valueString));
				} else if (type.equals(VALUE_TYPE_FLOAT)) {
					value = new TransportPropertyValue(new Float(valueString));
				} else if (type.equals(VALUE_TYPE_DOUBLE)) {
					value = new TransportPropertyValue(new Double(valueString));
				} else if (type.equals(VALUE_TYPE_NUMBER)) {
					// Any number type is read back as a Double, so a value of another Number
					// subclass changes class on a round trip.
					value = new TransportPropertyValue(new Double(valueString));
				}
			}
		}
		// getAttribute returns an empty string for a missing attribute, and Boolean.valueOf turns
		// that, like any text other than true ignoring case, into false.
		boolean userAdded = false;
		if (userAddedString != null) {
			userAdded = Boolean.valueOf(userAddedString);
		}
		return new TransportProperty(namespace, name, value, userAdded);
	}
	
	/**
	 * Groups a file's properties by namespace, keeping encounter order within each group; a null
	 * namespace is a valid HashMap key and forms its own group.
	 */
	private static HashMap<String, List<TransportProperty>> createNamespaceMap(TransportFile transportFile) {
		HashMap<String, List<TransportProperty>> namespaceMap = new HashMap<String, List<TransportProperty>>();
		List<TransportProperty> properties = transportFile.getProperties();
		for (TransportProperty property : properties) {
			if (namespaceMap.containsKey(property.getNamespace())) {
				namespaceMap.get(property.getNamespace()).add(property);
			} else {
				ArrayList<TransportProperty> propertyList = new ArrayList<TransportProperty>();
				propertyList.add(property);
				namespaceMap.put(property.getNamespace(), propertyList);
			}
		}
		return namespaceMap;
	}
	
	/**
	 * Code 0 gives string, 1 boolean and 3 list; code 2 gives the concrete Number class, so for
	 * example Long 5 gives long. Codes outside 0–3 fall back to string.
	 */
	private static String getPropertyType(TransportPropertyValue value) {
		if (value.getValueType() == 0) {
			return VALUE_TYPE_STRING;
		} else if (value.getValueType() == 2) {
			Number number = value.getNumberValue();
			if (number instanceof Integer) {
				return VALUE_TYPE_INT;
			} else if (number instanceof Long) {
				return VALUE_TYPE_LONG;
			} else if (number instanceof Short) {
				return VALUE_TYPE_SHORT;
			} else if (number instanceof Float) {
				return VALUE_TYPE_FLOAT;
			} else if (number instanceof Double) {
				return VALUE_TYPE_DOUBLE;
			} else {
				return VALUE_TYPE_NUMBER;
			}
		} if (value.getValueType() == 1) {
			return VALUE_TYPE_BOOLEAN;
		} else if (value.getValueType() == 3) {
			return VALUE_TYPE_LIST;
		}

		return VALUE_TYPE_STRING;
	}
	
	/**
	 * Serializes the DOM with indentation into an in-memory buffer that starts at
	 * DEFAULT_BUFFER_SIZE and grows as needed. The transformer's default XML output encoding is
	 * UTF-8, matching the charset used to decode the bytes.
	 */
	private static String getXmlString(Document document) throws Exception {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(DEFAULT_BUFFER_SIZE);
        Result result = new StreamResult(outputStream);
        Source source = new DOMSource(document);
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, YES); 
        transformer.setOutputProperty(INDENT_AMOUNT, THREE);
	 	transformer.transform(source, result);
	 	return outputStream.toString(UTF_8); 
	}
	
	/**
	 * Returns one TransportFile per SCD file, in the same order; the TransportFile constructor
	 * does the conversion.
	 */
	public static List<TransportFile> fromScdPropertyFiles(List<IScdPropertyFile> scdFiles) {
		ArrayList<TransportFile> tFiles = new ArrayList<TransportFile>();
		for (IScdPropertyFile scdFile : scdFiles) {
			tFiles.add(new TransportFile(scdFile));
		}
		return tFiles;
	}

	/**
	 * Files whose conversion returns null, such as those whose metadata URI lacks the item id
	 * marker, are left out, so the result can be shorter than the input.
	 */
	public static List<IScdPropertyFile> toScdPropertyFiles(List<TransportFile> tFiles) {
		ArrayList<IScdPropertyFile> scdFiles = new ArrayList<IScdPropertyFile>();
		for (TransportFile tFile : tFiles) {
			IScdPropertyFile scdFile = toScdPropertyFile(tFile);
			if (scdFile != null) {
				scdFiles.add(scdFile);
			}
		}
		return scdFiles;
	}
	
	/**
	 * Returns null for a null input or for a URI without the marker. Otherwise it builds a file
	 * item handle from the item id and a property file from that handle, then attaches the
	 * converted properties.
	 */
	public static IScdPropertyFile toScdPropertyFile(TransportFile tFile) {
		if (tFile == null) {
			return null;
		}
		IScdPropertyFile scdFile = null;
		
		String fileItemId = getFileItemId(tFile.getMetadataURI());
		
		if (fileItemId != null) {
			IFileItemHandle file = (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(
					UUID.valueOf(fileItemId), 
					null);	
			if (file != null) {
				ScdPropertyFactory scdPropertyFactory = new ScdPropertyFactory();
				scdFile = scdPropertyFactory.createPropertyFile(file);
			}
		}
		if (scdFile != null) {
			scdFile.addProperties(toScdProperties(tFile.getProperties()));
		}
		
		return scdFile;	
	}
		
	/**
	 * Converts each property in order and recurses into list values; a value type code outside 0–3
	 * leaves the SCD value null.
	 */
	public static List<IScdProperty> toScdProperties(List<TransportProperty> tProps) {
		List<IScdProperty> scdProps = new ArrayList<IScdProperty>();
		ScdPropertyFactory scdPropertyFactory = new ScdPropertyFactory();
		for (TransportProperty tProp : tProps) {
			TransportPropertyValue tValue = tProp.getValue();
			IScdPropertyValue scdValue = null;
			if (tValue.getValueType() == 1) {
				scdValue = scdPropertyFactory.createPropertyValue(tProp.getValue().getBooleanValue());
			} else if ( tValue.getValueType() == 0) {
				scdValue = scdPropertyFactory.createPropertyValue(tProp.getValue().getStringValue());
			} else if (tValue.getValueType() == 2) {
				scdValue  = scdPropertyFactory.createPropertyValue(tProp.getValue().getNumberValue());
			} else if ( tValue.getValueType() == 3) {
				scdValue = scdPropertyFactory.createPropertyValue(toScdProperties(tProp.getValue().getPropertyList()));
			}
			// properties in the SCM namespace become SCM properties
			if ("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/".equals(tProp.getNamespace())) { //$NON-NLS-1$
				scdProps.add(new ScdScmProperty(tProp.getLocalName(), scdValue));
			} else {
			    // Outside the SCM namespace, user-added properties go through createProperty and
			    // the rest through createScanProperty; SCM-namespace properties ignore the flag.
			    if ( tProp.isUserAdded() ) {
				scdProps.add(scdPropertyFactory.createProperty(tProp.getNamespace(), 
						tProp.getLocalName(), 
						scdValue));
			    }
			    else {
				scdProps.add(scdPropertyFactory.createScanProperty(tProp.getNamespace(), 
						tProp.getLocalName(), 
						scdValue));
			    }
			}
		}
		return scdProps;
	}

	/**
	 * Takes the text after the last marker: for "a_itemId=b_itemId=C", lastIndexOf finds index 9,
	 * and substring(9 + 8) returns "C". It returns null when the marker is absent.
	 */
	public static String getFileItemId(String fileMetadataURI) {
		String itemId = null;
		int idx = fileMetadataURI.lastIndexOf(ITEM_ID_TAG);
		if (idx > -1) {
			itemId = fileMetadataURI.substring(idx + ITEM_ID_TAG.length());
		}
		return itemId;
	}

}
