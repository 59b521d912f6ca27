/*
 * Root builder for a jtp-namespace document whose root tag name is supplied by the caller.
 * Children are dispatched in a fixed order: presentations and fields sections go to shared static
 * builders. Any other element that carries an rdf:resource attribute is built as a basic element,
 * and every remaining element becomes a property element that collects its text.
 */
package com.ibm.team.process.internal.authoring.common.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class ModelBuilder extends BasicElementBuilder {
    private static final PresentationsBuilder presentationsBuilder = new PresentationsBuilder();
    private static final FieldsBuilder fieldsBuilder = new FieldsBuilder();
    
    private String rootTag;

    
    public ModelBuilder(String rootTag) {
        this.rootTag = rootTag;
    }
    
    @Override
    public boolean handlesElement(String uri, String localName, String name) {
        if (localName.equals(rootTag) && "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/".equals(uri)) //$NON-NLS-1$
            return true;
        return false;
    }

    @Override
    public AbstractElementBuilder childStart(String uri, String localName,
            String name, Attributes attributes, BuildContext context)
            throws SAXParseException {

        if (presentationsBuilder.handlesElement(uri, localName, name))
            return presentationsBuilder;
        
        if (fieldsBuilder.handlesElement(uri, localName, name))
            return fieldsBuilder;
        
        // Only the attribute's presence is checked here, so even an empty rdf:resource value
        // selects the basic builder.
        if (attributes.getValue("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource") != null) //$NON-NLS-1$ //$NON-NLS-2$
            return BasicElementBuilder.INSTANCE;
        
        return PropertyElementBuilder.INSTANCE;
    }
    
}
