/*
 * Helpers that emit Atom-namespace elements for subclasses of this streaming processor: a name
 * element holding an author string, and an empty link element. Both call the superclass
 * startElement and endElement directly, so overrides of those methods in subclasses are skipped
 * and the generated elements are not matched or rewritten again.
 */
package com.ibm.team.jrs.internal.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public abstract class AtomWriter extends StreamingXmlProcessor {

    /**
     * Writes nothing when author is null; otherwise emits a name element in the Atom namespace
     * with the string as its character data.
     */
    protected void processAuthorName(String author) throws SAXException {
        if (author != null) {
            Attributes attr = new AttributesImpl();
            super.startElement(DefaultNamespaceContext.ATOM_NAMESPACE_URI, "name", "name", attr);
            this.characters(author);
            super.endElement(DefaultNamespaceContext.ATOM_NAMESPACE_URI, "name", "name");
            
            author = null;
        }
    }

    /**
     * rel and href are always added, and type only when it is non-null; the element is closed at
     * once, so it has no content.
     */
    protected void outputLink(String relName, String href, String type) throws SAXException {
        AttributesImpl attributes = new AttributesImpl();
        attributes.addAttribute(DefaultNamespaceContext.ATOM_NAMESPACE_URI, "rel", "", "ENTITY", relName);
        attributes.addAttribute(DefaultNamespaceContext.ATOM_NAMESPACE_URI, "href", "", "ENTITY", href);
        if (type != null) {
            attributes.addAttribute(DefaultNamespaceContext.ATOM_NAMESPACE_URI, "type", "", "ENTITY", type);
        }
        super.startElement(DefaultNamespaceContext.ATOM_NAMESPACE_URI, "link", "link", attributes);   
        super.endElement(DefaultNamespaceContext.ATOM_NAMESPACE_URI, "link", "link");
    }
    
}
