/*
 * Holds the subject, resource and action attributes of an XACML access request in three lists.
 * parse builds an instance by running a SAX parser whose AccessRequestHandler fills it as elements
 * arrive. validate then checks the lists against fixed rules and throws IllegalArgumentException
 * at the first breach. parse does not call validate, so callers run it themselves.
 */
package com.ibm.team.jrs.service.accesscontrol.internal;

import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.xml.util.EmptyEntityResolver;
import com.ibm.team.jrs.service.accesscontrol.AccessRequestOperation;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.XMLReader;

/**
 * This class represents an access request object. A request has subject,
 * resource and action attributes, corresponding to a user performing an
 * operation on a resource in a particular context.
 */
public class AccessRequest {
	/**
	 * validate compares these ids and data type URIs with String.equals, so case and spelling must
	 * match exactly; actions must use the string type, and subjects and resources the URI type.
	 */
	public static final String XACML_SUBJECT_ID = "urn:oasis:names:tc:xacml:1.0:subject:subject-id";
	public static final String XACML_RESOURCE_ID = "urn:oasis:names:tc:xacml:1.0:resource:resource-id";
	public static final String JAZZ_TEAMAREA_ID = "http://galbenia.net/xmlns/accesscontrol/v0.6/process-area-id";
	public static final String XACML_ACTION_ID = "urn:oasis:names:tc:xacml:1.0:action:action-id";
	
	public static final String XACML_STRING_TYPE = "http://www.w3.org/2001/XMLSchema#string";
	public static final String XACML_URI_TYPE = "http://www.w3.org/2001/XMLSchema#anyURI";

	/**
	 * Each list starts empty and keeps attributes in the order they were added, duplicates
	 * included.
	 */
	private List<AccessRequestAttribute> subjects = new ArrayList<AccessRequestAttribute>();
	private List<AccessRequestAttribute> resources = new ArrayList<AccessRequestAttribute>();
	private List<AccessRequestAttribute> actions = new ArrayList<AccessRequestAttribute>();

	/**
	 * Getters return the field itself, so changes made through the returned list change this
	 * request.
	 */
	public List<AccessRequestAttribute> getSubjects() {
		return subjects;
	}
	/**
	 * Setters replace the whole list; a null list would make later add calls and validate throw
	 * NullPointerException.
	 */
	public void setSubjects(List<AccessRequestAttribute> subjects) {
		this.subjects = subjects;
	}
	public void addSubject(AccessRequestAttribute sub) { subjects.add(sub); }
	
	public List<AccessRequestAttribute> getResources() {
		return resources;
	}
	public void setResources(List<AccessRequestAttribute> resources) {
		this.resources = resources;
	}
	public void addResource(AccessRequestAttribute res) { resources.add(res); }
	
	public List<AccessRequestAttribute> getActions() {
		return actions;
	}
	public void setActions(List<AccessRequestAttribute> actions) {
		this.actions = actions;
	}
	public void addAction(AccessRequestAttribute act) { actions.add(act); }

	/**
	 * Parse the input XML into an access request object.
	 * 
	 * @param xacml The input XACML request string
	 * @throws HttpBadRequestException
	 */
	public static AccessRequest parse(String xacml) throws IllegalStateException, HttpBadRequestException
	{
		// The request object is created before any parser setup, so a normal return never yields
		// null.
		AccessRequest response = null;
		try {
			// Wire together a parser that directs SAX events to the AccessRequestHandler
			response = new AccessRequest();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			spf.setValidating(true);
			SAXParser saxParser = spf.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			ContentHandler handler = new AccessRequestHandler(response);
			xmlReader.setContentHandler(handler);
			// The empty entity resolver and the two external-entity features keep the reader from
			// fetching external entities while parsing.
			xmlReader.setEntityResolver(new EmptyEntityResolver());
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/namespaces", true);
			xmlReader.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
			xmlReader.setFeature("http://xml.org/sax/features/resolve-dtd-uris", false);
			xmlReader.setFeature("http://xml.org/sax/features/validation", false);
			// Not every SAX implementation recognizes the xmlns-uris feature, so that error is
			// dropped and parsing continues.
			try {
				xmlReader.setFeature("http://xml.org/sax/features/xmlns-uris", true);
			}
			catch (SAXNotRecognizedException ex) {
				// ignore
			}
			// SAX events drive the handler, which fills a request; the result is then taken from
			// its getRequest.
			xmlReader.parse(new InputSource(new StringReader(xacml)));
			response = ((AccessRequestHandler)handler).getRequest();
		}
		catch (IllegalStateException e) {
			// Only an IllegalStateException with an empty message becomes an HTTP bad request; any
			// other message is rethrown unchanged.
			if (e.getMessage().equals("")) {
				throw new HttpBadRequestException("Invalid request XML");
			}
			throw e;
		}
		catch (Exception e) {
			// Other exceptions, such as SAX parse errors, are printed and swallowed, so the
			// request created before parsing is returned, empty or partly filled.
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Verify that the received XML makes sense in the context of the business rules that govern
	 * a valid access request.
	 * 
	 * @throws IllegalArgumentException Thrown when a bad XML gets passed to the AccessRequestHandler.
	 */
	public void validate() throws IllegalArgumentException
	{
		// An empty subject list counts as found. Example: no subjects passes this step, but a
		// single subject with another id fails the check below.
		boolean found = (subjects.size() == 0);
		for (Iterator<AccessRequestAttribute> ix = subjects.iterator(); ix.hasNext(); ) {
			AccessRequestAttribute next = ix.next();
			if (next.getId().equals(XACML_SUBJECT_ID)) {
				// Every subject-id attribute, not only the first, needs a /jazz/users/ value and
				// the URI type; subjects with other ids go unchecked.
				if (!next.getValue().startsWith("/jazz/users/")) {
					throw new IllegalArgumentException("Subject URI must start with /jazz/users/ (found "+next.getValue()+")");
				}
				if (!next.getDataType().equals(XACML_URI_TYPE)) {
					throw new IllegalArgumentException("Subject data type must be "+XACML_URI_TYPE+" (found "+next.getDataType()+")");
				}
				found = true;
			}
		}
		
		if (!found)
		throw new IllegalArgumentException("Did not find required attribute with id='"+XACML_SUBJECT_ID+"'.");
		
		// Unlike subjects, resources and actions must be non-empty.
		if (resources.size() == 0) {
			throw new IllegalArgumentException("Expecting 1 or more resources.");
		}

		found = false;
		for (Iterator<AccessRequestAttribute> ix = resources.iterator(); ix.hasNext(); ) {
			AccessRequestAttribute next = ix.next();
			if (next.getId().equals(XACML_RESOURCE_ID)) {
				if (!next.getValue().startsWith("/jazz/resources/")) {
					throw new IllegalArgumentException("Resource URI must start with /jazz/resources/ (found "+next.getValue()+")");
				}
				if (!next.getDataType().equals(XACML_URI_TYPE)) {
					throw new IllegalArgumentException("Resource data type must be "+XACML_URI_TYPE+" (found "+next.getDataType()+")");
				}
				found = true;
			}
			// A process-area attribute also sets found, so a list holding only that attribute,
			// with a /jazz/projects/ value and the URI type, passes.
			if (next.getId().equals(JAZZ_TEAMAREA_ID)) {
				if (!next.getValue().startsWith("/jazz/projects/")) {
					throw new IllegalArgumentException("Resource URI must start with /jazz/projects/ (found "+next.getValue()+")");
				}
				if (!next.getDataType().equals(XACML_URI_TYPE)) {
					throw new IllegalArgumentException("Resource data type must be "+XACML_URI_TYPE+" (found "+next.getDataType()+")");
				}
				found = true;
			}
		}
		if (!found) {
			throw new IllegalArgumentException("Did not find required attribute with id='"+XACML_RESOURCE_ID+"'.");
		}
	
		if (actions.size() == 0) {
			throw new IllegalArgumentException("Expecting 1 or more actions.");
		}

		found = false;
		for (Iterator<AccessRequestAttribute> ix = actions.iterator(); ix.hasNext(); ) {
			AccessRequestAttribute next = ix.next();
			if (next.getId().equals(XACML_ACTION_ID)) {
				if (!next.getDataType().equals(XACML_STRING_TYPE)) {
					throw new IllegalArgumentException("Action data type must be "+XACML_STRING_TYPE+" (found "+next.getDataType()+")");
				}
				try {
					// valueOf is case-sensitive and throws on unknown or null names: READ_RESOURCE
					// passes, while read_resource or DELETE is rejected.
					AccessRequestOperation.valueOf(next.getValue());
				} catch (Exception ex) {
					throw new IllegalArgumentException("Invalid value for action-id (found "+next.getValue()+")");
				}
				found = true;
			}
		}
		if (!found) {
			throw new IllegalArgumentException("Did not find required attribute with id='"+XACML_ACTION_ID+"'.");
		}
	}
	
	
	/**
	 * Render the access request object to XML. Currently always returns an empty string.
	 * 
	 * @return An XML string representing the access request object.
	 */
	public String toXml() {
		return "";
	}
}
