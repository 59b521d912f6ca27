/*
 * Builds the jtp nls element: entry children go to one shared static EntryBuilder, and every other
 * child is left to the inherited basic-element handling.
 */
package com.ibm.team.process.internal.authoring.common.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class NlsElementBuilder extends BasicElementBuilder {

    private static final EntryBuilder entryBuilder = new EntryBuilder();
    
    @Override
    public boolean handlesElement(String uri, String localName, String name) {
        if (localName.equals("nls") && "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/".equals(uri)) //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        return false;
    }

    @Override
    public AbstractElementBuilder childStart(String uri, String localName, String name, Attributes attributes, BuildContext context) throws SAXParseException  {
        // The entry check runs first, so an element that EntryBuilder accepts never reaches the
        // superclass dispatch.
        if (entryBuilder.handlesElement(uri, localName, name))
            return entryBuilder;
        return super.childStart(uri, localName, name, attributes, context);
    }
}
