/*
 * Converts between XML process content and JSON by walking a fixed tree of XMLElementDetails that
 * a subclass supplies, with getRootXmlMemento giving the empty XML root for the JSON-to-XML
 * direction. Each direction has a pair of mutually recursive methods: the element method copies
 * the listed attributes, then hands the element's children list to the children method, which
 * looks up each child kind by name and recurses into the element method. Only names present in the
 * details tree are carried over; anything else in either format is dropped. Singleton kinds map to
 * one JSON object, others to a JSON array.
 */
package com.ibm.team.rtc.common.service.process;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;

/*******************************************************************************
 * Helper for converters between JSON formatted team-process-data and XML-based
 * team-process-content.
 */
@SuppressWarnings("restriction")
public abstract class AbstractXMLConverter extends com.ibm.team.process.service.AbstractXMLConverter {

	
	/**
	 * Describes one XML element kind for both directions: its tag, which attributes to copy as
	 * string properties, whether it maps to a single JSON object or to a JSON array, and the kinds
	 * nested under it.
	 */
	protected static class XMLElementDetails {
		public String elementName;
		public String[] attributeNames;
		public boolean isSingleton;
		public XMLElementDetails[] children;
		public XMLElementDetails(String elementName, boolean isSingleton, String[] attributeNames, XMLElementDetails[] children) {
			this.elementName = elementName;
			this.isSingleton = isSingleton;
			this.attributeNames = attributeNames;
			this.children = children;
		}
		public XMLElementDetails(String elementName, boolean isSingleton, String[] attributeNames) {
			// Leaf form: an empty children array, which both children converters skip just as they
			// skip null.
			this(elementName, isSingleton, attributeNames, new XMLElementDetails[0]);
		}
	}

	/***************************************************************************
	 * Converts from XML to JSON for any sort of XML-format, using the details
	 * from getChildrenForRootElement().
	 * 
	 * Note: This consumes XML and produces JSON in a specific manner. It
	 * doesn't attempt to understand ordering of children though, and you can't
	 * use the same tags for attribute and child nodes.
	 */
	public String convertFromXml(String xmlData) throws TeamRepositoryException {
		// Null or blank input is returned as is rather than parsed, so null gives null and a
		// whitespace string comes back unchanged.
		if ((xmlData == null) || (xmlData.trim().length() == 0)) {
			return xmlData;
		}

		try {
			final JSONObject rootJsonObject = new JSONObject();
			final XMLMemento rootXmlMemento = asXMLMemento(xmlData);

			// The parsed document element acts as the parent; its own attributes are never read,
			// only the child kinds listed for the root.
			convertChildrenFromXmlToJson(rootXmlMemento, rootJsonObject,
			        getChildrenForRootElement());

			return asJSONString(rootJsonObject);
		} catch (CoreException e) {
			throw new TeamRepositoryException(e);
		}
	}

	private void convertElementFromXmlToJson(IMemento memento,
			JSONObject jsonObject, XMLElementDetails elementDetails) {
		if ((memento == null) || (jsonObject == null)) {
			return;
		}

		// Attributes missing on the element are skipped, so the JSON object only has keys that
		// were present, all with string values.
		if ((elementDetails.attributeNames != null)
				&& (elementDetails.attributeNames.length > 0)) {
			for (final String attributeName : elementDetails.attributeNames) {
				final String attributeValue = memento.getString(attributeName);
				if (attributeValue != null) {
					jsonObject.put(attributeName, attributeValue);
				}
			}
		}

		convertChildrenFromXmlToJson(memento, jsonObject, elementDetails.children);
	}

	private void convertChildrenFromXmlToJson(IMemento parentMemento,
			JSONObject parentJsonObject, XMLElementDetails[] childElementDetails) {
		if ((childElementDetails == null) || (childElementDetails.length == 0)) {
			return;
		}

		for (final XMLElementDetails childElementDetail : childElementDetails) {
			// Children are gathered per detail by tag, so XML order is lost: <a/><b/><a/> gives
			// key a with two entries and key b, in detail order.
			final IMemento[] childElementMementos = parentMemento
					.getChildren(childElementDetail.elementName);

			// No matching children means no key at all, not an empty array or object.
			if ((childElementMementos != null)
					&& (childElementMementos.length > 0)) {

				// Only the first matching element is read for a singleton; further ones with that
				// tag are ignored.
				if (childElementDetail.isSingleton) {
					final JSONObject jsonObject = new JSONObject();
					convertElementFromXmlToJson(childElementMementos[0],
							jsonObject, childElementDetail);
					parentJsonObject.put(childElementDetail.elementName,
							jsonObject);
				} else {
					final JSONArray jsonArray = new JSONArray();
					for (final IMemento childMemento : childElementMementos) {
						final JSONObject jsonObject = new JSONObject();
						convertElementFromXmlToJson(childMemento, jsonObject,
								childElementDetail);
						jsonArray.add(jsonObject);
					}
					parentJsonObject.put(childElementDetail.elementName,
							jsonArray);
				}
			}
		}
	}

	
	/***************************************************************************
	 * Converts from JSON to XML for any sort of XML-format, using the details
	 * from getChildrenForRootElement().
	 * 
	 *  Note: This consumes JSON and produces XML in a specific manner. It
	 * doesn't attempt to understand ordering of children though, and you can't
	 * use the same tags for attribute and child nodes.
	 */
	public String convertToXml(String convertedData) throws TeamRepositoryException {
		// Same blank-input pass-through as convertFromXml.
		if ((convertedData == null) || (convertedData.trim().length() == 0)) {
			return convertedData;
		}

		try {
			final JSONObject rootJsonObject = asJSONObject(convertedData);
			// The document element's tag comes from the subclass, not from the JSON.
			final XMLMemento rootXmlMemento = getRootXmlMemento();

			convertChildrenFromJsonToXml(rootJsonObject, rootXmlMemento,
			        getChildrenForRootElement());

			return asXMLString(rootXmlMemento);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}

	
	private void convertElementFromJsonToXml(JSONObject jsonObject, IMemento memento,
			XMLElementDetails elementDetails) {
		if ((jsonObject == null) || (memento == null)) {
			return;
		}

		if ((elementDetails.attributeNames != null)
				&& (elementDetails.attributeNames.length > 0)) {
			for (final String attributeName : elementDetails.attributeNames) {
				final Object attributeValue = jsonObject.get(attributeName);
				if (attributeValue != null) {
					// Attribute values must be JSON strings; the cast admits no other type.
					memento.putString(attributeName, (String) attributeValue);
				}
			}
		}

		convertChildrenFromJsonToXml(jsonObject, memento,
		        elementDetails.children);
	}

	private void convertChildrenFromJsonToXml(JSONObject parentJsonObject,
			IMemento parentMemento, XMLElementDetails[] childElementDetails) {
		if ((childElementDetails == null) || (childElementDetails.length == 0)) {
			return;
		}

		for (final XMLElementDetails childElementDetail : childElementDetails) {
			final Object attributeValue = parentJsonObject.get(childElementDetail.elementName);

			// Values that are neither object nor array, such as a plain string, produce no
			// element.
			if (attributeValue != null) {

				// A JSON object yields exactly one child element whether or not the kind is a
				// singleton.
				if (attributeValue instanceof JSONObject) {
					final JSONObject childJsonObject = (JSONObject) attributeValue;
					final IMemento childMemento = parentMemento
							.createChild(childElementDetail.elementName);
					convertElementFromJsonToXml(childJsonObject,
							childMemento, childElementDetail);

				} else if (attributeValue instanceof JSONArray) {
					final JSONArray childJsonArray = (JSONArray) attributeValue;

					// A singleton given as an array takes only its first entry, so the array must
					// be non-empty and hold JSON objects.
					if (childElementDetail.isSingleton) {
						final IMemento childMemento = parentMemento
								.createChild(childElementDetail.elementName);
						convertElementFromJsonToXml(
								(JSONObject) childJsonArray.get(0),
								childMemento, childElementDetail);
					} else {
						final int jsonArraySize = childJsonArray.size();
						// Each entry becomes its own sibling element with the same tag, in array
						// order.
						for (int i = 0; i < jsonArraySize; ++i) {
							final JSONObject childJsonObject = (JSONObject) childJsonArray
									.get(i);
							final IMemento childMemento = parentMemento
									.createChild(childElementDetail.elementName);
							convertElementFromJsonToXml(childJsonObject,
									childMemento, childElementDetail);
						}

					}
				}
			}
		}
	}

	/**
	 * Top-level element kinds under the document element; the whole mapping for a format hangs off
	 * this tree.
	 */
	protected abstract XMLElementDetails[] getChildrenForRootElement();
	
	/**
	 * convertToXml adds children straight to the memento returned here, so a memento handed back
	 * again would still hold earlier children.
	 */
	protected abstract XMLMemento getRootXmlMemento();

}
