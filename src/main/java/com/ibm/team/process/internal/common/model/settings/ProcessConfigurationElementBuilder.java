package com.ibm.team.process.internal.common.model.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * Builds any tag, and everything inside it, as {@link ProcessConfigurationElement}s. The text of an
 * element is kept trimmed; text of white space only is dropped.
 */
public class ProcessConfigurationElementBuilder extends AbstractElementBuilder {

	public boolean handlesElement(String uri, String localName, String qName) {
		return true;
	}

	protected AbstractElement createElement(AbstractElement parent, String uri, String localName, Attributes attributes, BuildContext context) {
		return new ProcessConfigurationElement(parent, uri, localName, attributes, context);
	}

	public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes, BuildContext context) throws SAXParseException {
		return this;
	}

	public void characters(char[] buf, int start, int count, BuildContext context) throws SAXParseException {
		// SAX may hand one text over in several pieces: they are joined, and trimmed at the end
		AbstractElement current = context.getCurrentModelElement();
		String text = new String(buf, start, count);
		String characterData = current.getCharacterData();
		current.setCharacterData(characterData == null ? text : characterData + text);
	}

	public void end(String uri, String localName, BuildContext context) {
		AbstractElement current = context.getCurrentModelElement();
		String characterData = current.getCharacterData();
		if (characterData != null) {
			characterData = characterData.trim();
			current.setCharacterData(characterData.length() > 0 ? characterData : null);
		}
		super.end(uri, localName, context);
	}
}
