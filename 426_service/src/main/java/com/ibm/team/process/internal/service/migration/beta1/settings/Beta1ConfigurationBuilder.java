/*
 * Builder that claims any element whose local name is listed in Beta1ProcessConfiguration.ELEMENTS
 * and builds a Beta1ProcessConfiguration for it. Every nested child goes to one shared
 * Beta1ElementBuilder.
 */
package com.ibm.team.process.internal.service.migration.beta1.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class Beta1ConfigurationBuilder extends AbstractElementBuilder {

	private final static Beta1ElementBuilder fgBuilder = new Beta1ElementBuilder();
	
	/**
	 * Unlike the other builders here, this one ignores the namespace URI and checks the local name
	 * only.
	 */
	public boolean handlesElement(String uri, String localName, String qName) {
		return isHandledElement(localName);
	}

	private boolean isHandledElement(String localName) {
		// A linear, case-sensitive scan. equals is called on each array entry, so localName itself
		// is never dereferenced.
		for (int i=0; i<Beta1ProcessConfiguration.ELEMENTS.length; i++) {
			if (Beta1ProcessConfiguration.ELEMENTS[i].equals(localName))
				return true;
		}
		return false;
	}

	protected AbstractElement createElement(AbstractElement current, String uri, String localName, Attributes attributes, BuildContext context) {
		return new Beta1ProcessConfiguration(current, uri, localName, attributes, context);
	}

	/**
	 * The shared generic builder is returned for every child, whatever its name.
	 */
	public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes, BuildContext context) throws SAXParseException {
		return fgBuilder;
	}

}
