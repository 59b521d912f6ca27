/*
 * Builder that accepts every element and takes no action on it. Its start, end and childEnd
 * methods are empty, and childStart returns this same instance, so a whole subtree passes through
 * one idle builder.
 */
package com.ibm.team.process.internal.authoring.common.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class NoElementBuilder extends AbstractElementBuilder {

    @Override
    public boolean handlesElement(String uri, String localName,
            String qName) {
        return true;
    }

    @Override
    public void start(String uri, String localName, String qName,
            Attributes attributes, BuildContext context) {
    }

    @Override
    public void end(String uri, String localName, BuildContext context) {
    }

    @Override
    public AbstractElementBuilder childStart(String uri, String localName,
            String qName, Attributes attributes, BuildContext context)
            throws SAXParseException {
        // Returning this keeps every descendant, at any depth, inside the same idle builder.
        return this;
    }

    @Override
    public void childEnd(String uri, String localNameName, String qName,
            BuildContext parsingContext) {
    }

}
