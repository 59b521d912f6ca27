/*
 * Catch-all builder that accepts every element and wraps each one in a
 * Beta1ProcessConfigurationElement. It returns itself for every child, so whole subtrees are built
 * the same way. It also gathers trimmed text content onto the current element.
 */
package com.ibm.team.process.internal.service.migration.beta1.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class Beta1ElementBuilder extends AbstractElementBuilder {

	public boolean handlesElement(String uri, String localName, String qName) {
		return true;
	}

	protected AbstractElement createElement(AbstractElement parent, String uri, String localName, Attributes attributes, BuildContext context) {
		return new Beta1ProcessConfigurationElement(parent, uri, localName, attributes, context);
	}

	public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes, BuildContext context) throws SAXParseException {
		// Returning this instance, rather than a new builder, lets one builder handle nesting of
		// any depth.
		return this;
	}

	public void characters(char[] buf, int start, int count, BuildContext context) throws SAXParseException {
		AbstractElement currentElement = context.getCurrentModelElement();
		if (currentElement instanceof Beta1ProcessConfigurationElement) {
			Beta1ProcessConfigurationElement configElement = (Beta1ProcessConfigurationElement) currentElement;
			// Each chunk is trimmed before it is appended, and chunks that are blank after
			// trimming are dropped. SAX may split text across calls, so "a b" delivered as "a "
			// and "b" is stored as "ab", losing the space.
			String data = new String(buf, start, count).trim();
			if (data.length() > 0) {
				String characterData = configElement.getCharacterData();
				// The first non-empty chunk starts the text, and later chunks are concatenated
				// with no separator.
				if (characterData == null) {
					characterData = data;
				} else {
					characterData = characterData + data;
				}
				configElement.setCharacterData(characterData);
			}
		} else {
			// Text that arrives while the current element is of some other type is passed to the
			// inherited handler.
			super.characters(buf, start, count, context);
		}
	}

}
