package com.ibm.team.process.service;

import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.process.internal.common.util.XMLUtil;
import com.ibm.team.repository.common.json.JSONObject;

import java.io.IOException;
import java.io.StringReader;

import org.eclipse.core.runtime.CoreException;

/**
 * Base of the converters between the XML of a process specification's elements (preconditions,
 * configuration data) and their JSON form: reads and writes both texts and creates the root
 * element of each kind of XML content.
 */
public abstract class AbstractXMLConverter {

	/**
	 * Tag of the root element of an operation behaviour's precondition.
	 */
	protected static final String PRECONDITION_ELEMENT = "precondition"; //$NON-NLS-1$

	/**
	 * Tag of the root element of a configuration data.
	 */
	protected static final String CONFIGURATION_DATA_ELEMENT = "configuration-data"; //$NON-NLS-1$

	/**
	 * Reads XML text into a memento of its root element.
	 *
	 * @throws CoreException if the text is no well-formed XML
	 */
	protected XMLMemento asXMLMemento(String xmlData) throws CoreException {
		return XMLMemento.createReadRoot(new StringReader(xmlData));
	}

	/**
	 * Writes the document of the memento as XML text without an XML declaration, as the
	 * elements of a process specification are written.
	 */
	protected String asXMLString(XMLMemento memento) {
		return XMLUtil.asXMLString(memento, "\n"); //$NON-NLS-1$
	}

	/**
	 * Reads JSON text that holds an object.
	 *
	 * @throws IOException if the text is no JSON object
	 */
	protected JSONObject asJSONObject(String jsonData) throws IOException {
		return JSONObject.parse(new StringReader(jsonData));
	}

	/**
	 * Writes the object as compact JSON text.
	 */
	protected String asJSONString(JSONObject jsonObject) {
		return jsonObject.toString(false);
	}

	/**
	 * @return a new document whose root element is a precondition
	 */
	protected XMLMemento createPreconditionRootXMLMemento() {
		return XMLMemento.createWriteRoot(PRECONDITION_ELEMENT);
	}

	/**
	 * @return a new document whose root element is a configuration data
	 */
	protected XMLMemento createConfigurationDataRootXMLMemento() {
		return XMLMemento.createWriteRoot(CONFIGURATION_DATA_ELEMENT);
	}
}
