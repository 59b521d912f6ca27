/*
 * Builds the presentations element in the jtp namespace and picks a builder for each presentation
 * child from its type attribute. A structure type goes to the shared GroupingElementBuilder, and a
 * description type goes to the shared DescriptionPresentationBuilder. A missing or unknown type
 * throws ModelParsingException, which ends the parse. Other children fall back to
 * BasicElementBuilder.
 */
package com.ibm.team.process.internal.authoring.jfs.model;

import org.eclipse.osgi.util.NLS;
import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class PresentationsBuilder extends BasicElementBuilder {

	private static final GroupingElementBuilder groupingElementBuilder = new GroupingElementBuilder();
	private static final DescriptionPresentationBuilder descriptionPresentationBuilder = new DescriptionPresentationBuilder();
	
	public boolean handlesElement(String uri, String localName, String name) {
		if (localName.equals("presentations") &&
			"http://galbenia.net/xmlns/prod/jazz/jtp/0.6/".equals(uri)) {
			return true;
		}
		return false;
	}

	@Override
	public AbstractElementBuilder childStart(String uri, String localName, String name, Attributes attributes, BuildContext context) throws SAXParseException {
		if ("presentation".equals(localName) &&
			"http://galbenia.net/xmlns/prod/jazz/jtp/0.6/".equals(uri)) {
			// Read by qualified name, so a prefixed attribute such as x:type does not match.
			String type = attributes.getValue("type"); //$NON-NLS-1$
			if (type == null) throw new ModelParsingException(Messages.getServerString("PresentationsBuilder.0"), context); //$NON-NLS-1$
			// Surrounding whitespace is ignored, so type=" structure " still selects grouping, but
			// case is not, so Structure goes to the error below.
			if ("structure".equals(type = type.trim())) { //$NON-NLS-1$
				// The returned builder then builds the presentation element itself and judges its
				// children.
				return groupingElementBuilder;
			} else if ("description".equals(type)) { //$NON-NLS-1$
				return descriptionPresentationBuilder;
			} else {
			throw new ModelParsingException(NLS.bind(Messages.getServerString("PresentationsBuilder.1"), type), context); //$NON-NLS-1$
			}
		}
		return super.childStart(uri, localName, name, attributes, context);
	}
}
