/*
 * Builds an Atom entry element as a ResultEntryElement. Inside an entry, Atom link children become
 * basic elements and Atom content goes to a shared ContentElementBuilder. Every other child, in
 * any namespace, is handed to BasicElementBuilder.noElementBuilder.
 */
package com.ibm.team.process.internal.authoring.common.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class ResultEntryBuilder extends AbstractElementBuilder {

    private static final ContentElementBuilder contentElementBuilder = new ContentElementBuilder();
    
    @Override
    public boolean handlesElement(String uri, String localName, String name) {
        if (IQueryResult.XMLNS_ATOM.equals(uri) && localName.equals(IQueryResult.ENTRY))
            return true;
        return false;
    }

    @Override
    protected AbstractElement createElement(AbstractElement current, String uri,
            String localName, Attributes attributes) {
        return new ResultEntryElement(current, uri, localName, attributes);
    }

    @Override
    public AbstractElementBuilder childStart(String uri, String localName, String name, Attributes attributes, BuildContext context) throws SAXParseException  {
        // Unlike the jtp builders, there is no superclass fallback here; only the two Atom names
        // get a real builder.
        if (IQueryResult.XMLNS_ATOM.equals(uri)) {
            if (localName.equals(IQueryResult.LINK))
                return BasicElementBuilder.INSTANCE;
            if (localName.equals(IQueryResult.CONTENT))
                return contentElementBuilder;
        }
        return BasicElementBuilder.noElementBuilder;
    }

}
