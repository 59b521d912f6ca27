/*
 * Matches entry elements in the namespace it checks and builds them as BasicElement nodes.
 */
package com.ibm.team.process.internal.authoring.common.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class EntryBuilder extends BasicElementBuilder {
	public boolean handlesElement(String uri, String localName, String name) {
		if (localName.equals("entry") && "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/".equals(uri)) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		} else {
			return false;
		}
	}

	public AbstractElementBuilder childStart(String uri, String localName, String name,
			Attributes attributes, BuildContext context) throws SAXParseException {
		// Only description and identifier children in the dc terms namespace are accepted, each
		// built by the shared PropertyElementBuilder. Any other child reaches the inherited
		// childStart, which throws a ModelParsingException.
		if ((localName.equals("description") || localName.equals("identifier")) //$NON-NLS-1$ //$NON-NLS-2$
				&& "http://purl.org/dc/terms/".equals(uri)) { //$NON-NLS-1$
			return PropertyElementBuilder.INSTANCE;
		} else {
			return super.childStart(uri, localName, name, attributes, context);
		}
	}
}
