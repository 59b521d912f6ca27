/*
 * Handles a fields container in the namespace it checks, building it as a BasicElement.
 */
package com.ibm.team.process.internal.authoring.common.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class FieldsBuilder extends BasicElementBuilder {
	private final static FieldBuilder fieldBuilder = new FieldBuilder();

	public boolean handlesElement(String uri, String localName, String name) {
		if ("fields".equals(localName) && "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/".equals(uri)) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		} else {
			return false;
		}
	}

	public AbstractElementBuilder childStart(String uri, String localName, String name,
			Attributes attributes, BuildContext context) throws SAXParseException {
		// Each child must be a field accepted by the one shared FieldBuilder. Anything else
		// reaches the inherited childStart and throws a ModelParsingException.
		if (fieldBuilder.handlesElement(uri, localName, name)) {
			return fieldBuilder;
		} else {
			return super.childStart(uri, localName, name, attributes, context);
		}
	}

}
