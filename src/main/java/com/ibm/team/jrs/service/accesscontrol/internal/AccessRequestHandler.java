/*
 * Builds an AccessRequest from a streamed XACML 2.0 request by driving a small state machine from
 * SAX callbacks. startElement checks the namespace and element order and moves currentNode down
 * one level: Request, then a Subject, Resource or Action section, then Attribute, then
 * AttributeValue. Anything out of place throws IllegalStateException. characters gathers text only
 * inside AttributeValue, and endElement steps back up one level, storing the value into the
 * pending attribute and handing it to the request when its section closes.
 */
package com.ibm.team.jrs.service.accesscontrol.internal;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX {@link org.xml.sax.ContentHandler} for processing streaming XACML 2.0
 * request documents.  This handler generates an {@link AccessRequest}. 
 */
public class AccessRequestHandler extends DefaultHandler {
	private static final String XACML_NAMESPACE = "urn:oasis:names:tc:xacml:2.0:context:schema:cd:04";
	/**
	 * Constant names match the XACML element local names, so name() is compared against localName;
	 * _Start means no Request element is open.
	 */
	private static enum CurrentStateElement {
		_Start, Request, Subject, Resource, Action, Attribute, AttributeValue;
	}
	/**
	 * Innermost recognised element; endElement decides what is closing from this alone and ignores
	 * the tag names it is passed.
	 */
	private CurrentStateElement	currentNode = CurrentStateElement._Start;
	/**
	 * Section (Subject, Resource or Action) holding the current Attribute, so closing an Attribute
	 * returns to it; stays null until the first section opens.
	 */
	private CurrentStateElement	currentlyInNode = null;
	private AccessRequest request = null;
	/**
	 * Each Attribute start replaces this, so when a section closes only the last Attribute read in
	 * it is added to the request.
	 */
	private AccessRequestAttribute lastAttribute = null;
	/**
	 * Fresh buffer per AttributeValue, because a parser may deliver the text over several
	 * characters calls.
	 */
	private StringBuffer attributeValue = null;
	
	/**
	 * Construct a {@link AccessRequestHandler} for the given {@link AccessRequest} 
	 * @param request The {@link AccessRequest} to load
	 */
	public AccessRequestHandler(AccessRequest request) {
		this.request = request;
	}
	
	/** 
	 * Return the current {@link AccessRequest}
	 * @return The current {@link AccessRequest}
	 */
	public AccessRequest getRequest() { return request; }
	
	/**
	 * Copies AttributeId, DataType and Issuer onto lastAttribute, which must already be set;
	 * unqualified attributes (empty URI) are accepted alongside XACML-qualified ones and all
	 * others are ignored, so AttributeId="a" Issuer="b" sets id and issuer and leaves the data
	 * type as it was.
	 */
	private void processAttribute(Attributes attributes) {
	    for (int index = 0; index < attributes.getLength(); index++) {
	    	if (attributes.getURI(index).equals(XACML_NAMESPACE) || attributes.getURI(index).equals("")) {
	    		if (attributes.getLocalName(index).equals("AttributeId"))
	    			lastAttribute.setId(attributes.getValue(index));
	    		else if (attributes.getLocalName(index).equals("DataType"))
	    			lastAttribute.setDataType(attributes.getValue(index));
	    		else if (attributes.getLocalName(index).equals("Issuer"))
	    			lastAttribute.setIssuer(attributes.getValue(index));
	    	}
	    }
	    if (lastAttribute.getId() == null)
	    	throw new IllegalStateException("Missing attribute: AttributeId");
	}
	
	/**
	 * {@inheritDoc}
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		// Every element must carry the XACML namespace, so a parser that does not report
		// namespaces fails on the root; the message is empty while no Request is open.
		if (!uri.equals(XACML_NAMESPACE))
			throw new IllegalStateException(currentNode == CurrentStateElement._Start ? "" : "Unexpected namespace: " + uri);
		
		boolean gotUnexpectedElement = false;

		switch (currentNode) {
			case _Start:
				if (localName.equals(CurrentStateElement.Request.name())) {
					// Replaces whatever request the constructor received, so the result must be
					// read through getRequest after parsing.
					request = new AccessRequest();
					currentNode = CurrentStateElement.Request;
				}
				else
					gotUnexpectedElement = true;
				break;
			case Request:
				if (localName.equals(CurrentStateElement.Subject.name())) {
					currentNode = CurrentStateElement.Subject;
					currentlyInNode = CurrentStateElement.Subject;
				}
				else if (localName.equals(CurrentStateElement.Resource.name())) {
					currentNode = CurrentStateElement.Resource;
					currentlyInNode = CurrentStateElement.Resource;
				}
				else if (localName.equals(CurrentStateElement.Action.name())) {
					currentNode = CurrentStateElement.Action;
					currentlyInNode = CurrentStateElement.Action;
				}
				else
					gotUnexpectedElement = true;
				break;
			case Subject:
				if (localName.equals(CurrentStateElement.Attribute.name())) {
					lastAttribute = new AccessRequestAttribute();		
					processAttribute(attributes);
					currentNode = CurrentStateElement.Attribute;
				}
				else
					gotUnexpectedElement = true;
				break;
			case Resource:
				if (localName.equals(CurrentStateElement.Attribute.name())) {
					lastAttribute = new AccessRequestAttribute();		
					processAttribute(attributes);
					currentNode = CurrentStateElement.Attribute;
				}
				else
					gotUnexpectedElement = true;
				break;
			case Action:
				if (localName.equals(CurrentStateElement.Attribute.name())) {
					lastAttribute = new AccessRequestAttribute();		
					processAttribute(attributes);
					currentNode = CurrentStateElement.Attribute;
				}
				else
					gotUnexpectedElement = true;
				break;
				
			case Attribute:
				if (localName.equals(CurrentStateElement.AttributeValue.name())) {
					attributeValue = new StringBuffer();
					currentNode = CurrentStateElement.AttributeValue;
				}
				else
					gotUnexpectedElement = true;
				break;
			default:
				break;
		}
		
		// currentNode has not advanced when this flag is set, so a wrong root element gives an
		// empty message while later ones name the element.
		if (gotUnexpectedElement)
			throw new IllegalStateException(currentNode == CurrentStateElement._Start ? "" : 
				"Unexpected element name: " + localName);
	}

	/**
	 * {@inheritDoc}
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(final char[] ch, final int start, final int length)
			throws SAXException {
        // Text outside AttributeValue, such as whitespace between elements, is dropped.
        if (currentNode == CurrentStateElement.AttributeValue) {
        	char[] actual = new char[length];
        	System.arraycopy(ch, start, actual, 0, length);
        	attributeValue.append(new String(actual));
        }
	}
	
	/**
	 * {@inheritDoc}
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String name) {
		switch (currentNode) {
			case Request:
				currentNode = CurrentStateElement._Start;
				break;
			case Subject:
				request.addSubject(lastAttribute);
				currentNode = CurrentStateElement.Request;
				break;
			case Resource:
				request.addResource(lastAttribute);
				currentNode = CurrentStateElement.Request;
				break;
			case Action:
				request.addAction(lastAttribute);
				currentNode = CurrentStateElement.Request;
				break;
			case Attribute:
				currentNode = currentlyInNode;
				break;
			case AttributeValue:
				// A later AttributeValue in the same Attribute overwrites this, so the last one
				// wins.
				lastAttribute.setValue(attributeValue.toString());
				currentNode = CurrentStateElement.Attribute;
				break;
			default:
				break;
		}
	}
}
