/*
 * Builds the jtp presentations section and picks a builder for each presentation child from its
 * type attribute. A type of structure selects the grouping builder, and a type of description
 * selects the description presentation builder. Children that are not presentation elements fall
 * back to the inherited handling.
 */
package com.ibm.team.process.internal.authoring.common.model;

import org.eclipse.osgi.util.NLS;
import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class PresentationsBuilder extends BasicElementBuilder {
    
    private static final GroupingElementBuilder groupingElementBuilder = new GroupingElementBuilder();
    private static final DescriptionPresentationBuilder descriptionPresentationBuilder = new DescriptionPresentationBuilder();

    @Override
    public boolean handlesElement(String uri, String localName, String name) {
        if (localName.equals("presentations") && "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/".equals(uri)) //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        return false;
    }

    @Override
    public AbstractElementBuilder childStart(String uri, String localName,
            String name, Attributes attributes, BuildContext context)
            throws SAXParseException {

        if ("presentation".equals(localName) && "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/".equals(uri)) { //$NON-NLS-1$ //$NON-NLS-2$

            String type = attributes.getValue("type"); //$NON-NLS-1$
            // A presentation element without a type attribute is rejected with a
            // ModelParsingException.
            if (type == null)
                throw new ModelParsingException(Messages.getServerString("PresentationsBuilder.0"), context); //$NON-NLS-1$
            // Surrounding whitespace is ignored, so a type value of " structure " still selects
            // the grouping builder; the comparison stays case-sensitive.
            type = type.trim();

            if ("structure".equals(type)) //$NON-NLS-1$
                return groupingElementBuilder;

            if ("description".equals(type)) //$NON-NLS-1$
                return descriptionPresentationBuilder;

            // Any other type value, including an empty one, stops parsing with an error whose
            // message is bound to the trimmed type.
            throw new ModelParsingException(NLS.bind(Messages.getServerString("PresentationsBuilder.1"), type), context); //$NON-NLS-1$
        }

        return super.childStart(uri, localName, name, attributes, context);
    }

}
