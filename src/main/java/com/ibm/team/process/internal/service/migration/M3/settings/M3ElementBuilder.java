/*
 * Generic builder for everything inside a configuration point: it accepts any element, turns each
 * into an M3ProcessConfigurationElement and returns itself for every child, so a subtree of any
 * depth is built without knowing its element names. Text content is gathered into the current
 * element's character data.
 */
package com.ibm.team.process.internal.service.migration.M3.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class M3ElementBuilder extends AbstractElementBuilder {

	/* (non-Javadoc)
	* @see com.ibm.team.process.internal.common.model.AbstractBuilder#handlesElement(java.lang.String, java.lang.String, java.lang.String)
	*/
	public boolean handlesElement(String uri, String localName, String qName) {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.common.model.AbstractElementBuilder#createElement(com.ibm.team.process.internal.common.model.AbstractElement, java.lang.String, java.lang.String, org.xml.sax.Attributes, com.ibm.team.process.internal.common.model.BuildContext)
	 */
	protected AbstractElement createElement(AbstractElement parent, String uri, String localName, Attributes attributes,
			BuildContext context) {
		return new M3ProcessConfigurationElement(parent, uri, localName, attributes, context);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.common.model.AbstractElementBuilder#childStart(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes, com.ibm.team.process.internal.common.model.BuildContext)
	 */
	public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes,
			BuildContext context) throws SAXParseException {
		// Returning this keeps the same builder for grandchildren and below.
		return this;
	}

	public void characters(char[] buf, int start, int count, BuildContext context) throws SAXParseException {
		// The target comes from the BuildContext, so text attaches to whatever element the parser
		// is currently inside.
		AbstractElement currentElement = context.getCurrentModelElement();
		if (currentElement instanceof M3ProcessConfigurationElement) {
			M3ProcessConfigurationElement configElement = (M3ProcessConfigurationElement) currentElement;
			// SAX may split one text node over several characters calls, so each chunk is trimmed
			// and appended: chunks "  abc " then "def" store "abc" and then "abcdef", and a
			// whitespace-only chunk changes nothing.
			String data = new String(buf, start, count).trim();
			if (data.length() > 0) {
				String characterData = configElement.getCharacterData();
				if (characterData == null) {
					characterData = data;
				} else {
					characterData += data;
				}
				configElement.setCharacterData(characterData);
			}
		} else {
			super.characters(buf, start, count, context);
		}
	}
}
