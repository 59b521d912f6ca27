/*
 * Builds the configuration point elements, such as operation or event, found under an
 * initialization element. An element is accepted when its local name is in
 * M3ProcessConfiguration.ELEMENTS, becomes an M3ProcessConfiguration, and every child below it is
 * passed to one shared M3ElementBuilder, which turns the whole subtree into generic configuration
 * elements.
 */
package com.ibm.team.process.internal.service.migration.M3.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * A builder for process configurations such as operations, events and configuration data
 */
public class M3ConfigurationBuilder extends AbstractElementBuilder {
	/**
	 * One static instance serves every configuration subtree; M3ElementBuilder declares no fields
	 * and keeps text on the current model element taken from the BuildContext.
	 */
	private final static M3ElementBuilder fgBuilder = new M3ElementBuilder();
	
	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.common.model.AbstractBuilder#handlesElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public boolean handlesElement(String uri, String localName, String qName) {
		// Only the local name is checked, so unlike the other M3 builders the namespace URI and
		// qualified name play no part.
		return isHandledElement(localName);
	}
	
	/**
	 * Linear scan over the five names: "static-operation" matches the last entry and returns true,
	 * while "role" matches none.
	 */
	private boolean isHandledElement(String localName) {
		for (int i = 0; i < M3ProcessConfiguration.ELEMENTS.length; i++) {
			if (M3ProcessConfiguration.ELEMENTS[i].equals(localName)) {
				return true;
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.common.model.AbstractElementBuilder#createElement(com.ibm.team.process.internal.common.model.AbstractElement, java.lang.String, java.lang.String, org.xml.sax.Attributes, com.ibm.team.process.internal.common.model.BuildContext)
	 */
	protected AbstractElement createElement(AbstractElement current, String uri, String localName,
			Attributes attributes, BuildContext context) {
		return new M3ProcessConfiguration(current, uri, localName, attributes, context);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.common.model.AbstractElementBuilder#childStart(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes, com.ibm.team.process.internal.common.model.BuildContext)
	 */
	public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes,
			BuildContext context) throws SAXParseException {
		return fgBuilder;
	}
}
