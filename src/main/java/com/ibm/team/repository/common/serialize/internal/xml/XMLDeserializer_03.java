/*
 * Turns a DOM element tree into EMF objects. Each element's namespace URI is looked up as a
 * registered EPackage and its local name as an EClass, then an instance is created and its
 * features are filled from child elements. A feature element either has its text converted through
 * an EEnum literal or a primitive handler, or, when it holds an element, is read as a serializer
 * null, a serializer list, or a nested object. Objects and lists can therefore nest to any depth.
 */
package com.ibm.team.repository.common.serialize.internal.xml;

import com.ibm.team.repository.common.serialize.IPrimitiveHandler;
import com.ibm.team.repository.common.serialize.IPrimitiveRegistry;
import com.ibm.team.repository.common.serialize.SerializeException;
import com.ibm.team.repository.common.serialize.internal.nls.Messages;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLDeserializer_03 {

	private static final IPrimitiveRegistry PrimitiveReg = IPrimitiveRegistry.INSTANCE;
	
	public static final String STRING_SER_URI = "http://www.ibm.com/team/1.0.0/Serializer/0.3";

	public static final String STRING_LIST_TAG = "list";
	
	public static final String STRING_ITEM_TAG = "item";
	
	public static final String STRING_NULL_TAG = "null";
	
	
	public XMLDeserializer_03() {
	}

	public EObject deserializeEObject(Node item) throws SerializeException {
		// Skips text, comments and other non-element nodes, so a first child can be passed in
		// directly; running out of siblings means no element was present.
		while((item != null) && (item.getNodeType() != Node.ELEMENT_NODE )) 
			item = item.getNextSibling();

		if (item == null) {
			throw new SerializeException(Messages.getServerString("XMLDeserializer_03.ErrorMissingElement"));
		}
		
		Element element = (Element) item;
		String nsURI = element.getNamespaceURI();
		String name = element.getLocalName();
		EPackage ePackage = EPackage.Registry.INSTANCE.getEPackage(nsURI);
		if (ePackage == null) 
			throw new SerializeException(NLS.bind(Messages.getServerString("XMLDeserializer_03.ErrorMissingPackage"), nsURI)); //$NON-NLS-1$
		EClassifier eClassifier = ePackage.getEClassifier(name);
		if (eClassifier == null) 
			throw new SerializeException(NLS.bind(Messages.getServerString("XMLDeserializer_03.ErrorMissingClass"), name)); //$NON-NLS-1$
		if (! (eClassifier instanceof EClass)) 
			throw new SerializeException(NLS.bind(Messages.getServerString("XMLDeserializer_03.ErrorWrongClass"), name)); //$NON-NLS-1$
		EClass eClass = (EClass) eClassifier;

		EObject result = ePackage.getEFactoryInstance().create(eClass);
		item = element.getFirstChild();
		while (item != null) {
			if (item.getNodeType() != Node.ELEMENT_NODE)
				item = item.getNextSibling();
			else {
				element = (Element) item;
				name = element.getLocalName();
				// Child elements are matched to features by local name; unknown or transient
				// features are skipped without error.
				EStructuralFeature sf = eClass.getEStructuralFeature(name);
				if ((sf == null) || sf.isTransient())
					item = item.getNextSibling();
				else {
					EClassifier valueClassifier = sf.getEType();
					Object value = deserializeFeatureValue(element, valueClassifier);
					if (! sf.isMany()) 
						result.eSet(sf, value);
					else {
						if (! (value instanceof List))
							throw new SerializeException(NLS.bind(Messages.getServerString("XMLDeserializer_03.ErrorMissingList"), value == null ? String.valueOf((Object)null) : value.getClass().getName())); //$NON-NLS-1$
						List list = (List) result.eGet(sf);
						list.addAll((List)value);
					}
					item = item.getNextSibling();
				}
			}
		}
		 return result;
	}

	private Object deserializeFeatureValue(Element item, EClassifier eClassifier) throws SerializeException {
		StringBuffer sb = new StringBuffer();
	    Node child = item.getFirstChild();
	    // Text and CDATA pieces are concatenated. The first child element ends the scan and its
	    // value is returned, dropping any text gathered before it and any siblings after it.
	    while (child != null) {
	    	switch(child.getNodeType()) {
	    	case Node.COMMENT_NODE:
				break;
	    	case Node.CDATA_SECTION_NODE:
	    	case Node.TEXT_NODE:
				sb.append(child.getNodeValue());
				break;
			case Node.ELEMENT_NODE:
				Element element = (Element) child;
				return deserializeFeatureValueFromElement(element, eClassifier);
			default:
				throw new SerializeException(NLS.bind(Messages.getServerString("XMLDeserializer_03.ErrorUnexpectedElementNode"), Short.valueOf(child.getNodeType()), child.getNodeValue())); //$NON-NLS-1$
	    	}
	    	child = child.getNextSibling();
	    }
	    String string = sb.toString();
	    // Enum features are matched by literal name; every other type needs a handler registered
	    // for its Java instance class.
	    if (eClassifier instanceof EEnum) {
	    	EEnum eEnum = (EEnum) eClassifier;
	    	return eEnum.getEEnumLiteral(string).getInstance();
	    }
	    IPrimitiveHandler primHandler = PrimitiveReg.getHandler(eClassifier.getInstanceClass());
	    if (primHandler == null)
	    	throw new SerializeException(NLS.bind(Messages.getServerString("XMLDeserializer_03.ErrorMissingHandler"), eClassifier.getInstanceClass().getName())); //$NON-NLS-1$
	    return primHandler.stringToObject(string); 
	}

	private Object deserializeFeatureValueFromElement(Element item, EClassifier eClassifier) throws SerializeException {
	    // Only the null and list tags in the serializer namespace are special; any other element,
	    // including other tags in that namespace, is read as a modelled object.
	    if(STRING_SER_URI.equals(item.getNamespaceURI())){
	    	if (STRING_NULL_TAG.equals(item.getLocalName())){
	    		return null;
	    	} else if (STRING_LIST_TAG.equals(item.getLocalName())){
	    		return deserializeList(item, eClassifier);
	    	} 
	    }
		return deserializeEObject(item);
	}
	
	private List deserializeList(Element item, EClassifier eClassifier) throws SerializeException {
		List result = new ArrayList();
		Node child = item.getFirstChild();
		while (child != null) {
			// Non-element children such as whitespace are skipped. Each element must be a
			// serializer item, read with the list's element type, so an item may hold text, null,
			// a nested list or an object.
			if (Node.ELEMENT_NODE == child.getNodeType()){
				item = (Element) child;
				String nsURI = item.getNamespaceURI();
				String name = item.getLocalName();
				if ( !STRING_SER_URI.equals(nsURI) || !STRING_ITEM_TAG.equals(name) )
					throw new SerializeException(NLS.bind(Messages.getServerString("XMLDeserializer_03.ErrorUnexpectedElementURI"), nsURI, name)); //$NON-NLS-1$
				Object value = deserializeFeatureValue(item, eClassifier);
				result.add(value);
			}
			child = child.getNextSibling();
		}
		return result;
	}
}
