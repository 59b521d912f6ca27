/*
 * Builds the jtp grouping element used for structure presentations. Inside a grouping, element and
 * practice children must carry a non-blank rdf:resource attribute and are built by the shared
 * basic builder. Nested groupings reuse this same builder, and any other child falls back to the
 * inherited child handling.
 */
package com.ibm.team.process.internal.authoring.common.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class GroupingElementBuilder  extends BasicElementBuilder {

    @Override
    public boolean handlesElement(String uri, String localName, String name) {
        if (localName.equals("grouping") && "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/".equals(uri)) //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        return false;
    }

    @Override
    public AbstractElementBuilder childStart(String uri, String localName,
            String name, Attributes attributes, BuildContext context)
            throws SAXParseException {
        if ((localName.equals("element") || localName.equals("practice")) && "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/".equals(uri)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            String resourceURI = attributes.getValue("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource"); //$NON-NLS-1$ //$NON-NLS-2$
            // A missing or whitespace-only rdf:resource stops parsing with a ModelParsingException
            // that carries the current location and model element.
            if (resourceURI == null || resourceURI.trim().length() == 0)
                throw new ModelParsingException(Messages.getServerString("GroupingElementBuilder_0"), context); //$NON-NLS-1$
            return BasicElementBuilder.INSTANCE;
        }
        
        // A grouping nested inside a grouping recurses into this same builder instance.
        if (handlesElement(uri, localName, name))
            return this;
        
        return super.childStart(uri, localName, name, attributes, context);
    }

}
