/*
 * Holds one XML element: its name, its attributes in the order added, its ordered child contents,
 * and the namespaces used by it and its children. The namespace set starts with the element's own
 * namespace and grows as content is added. This lets a writer look at the root alone to find the
 * namespaces the tree needs. The getters return read-only views, so changes must go through
 * addAttribute and addContent.
 */
package com.ibm.team.rtc.service.internal.oslc.xmlutil;

import com.ibm.team.rtc.service.oslc.IOslcNamespace;
import com.ibm.team.rtc.service.oslc.util.Factories;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * An XML element
 */
final class DefaultXMLElement implements XMLElement {

    private final XMLName name;
    private final Collection<XMLAttribute> attributes = Factories.arrayList();
    private final List<XMLContent> contents = Factories.arrayList();
    private final Collection<IOslcNamespace> containedNamespaces = Factories.hashSet();

    /**
     * Create an XML element
     * @param name the name of the element (QName) (not {@code null})
     */
    public DefaultXMLElement(XMLName name) {
        this.name = name;
        // The set is seeded here, so even an element with no content reports its own namespace.
        this.containedNamespaces.add(name.getNamespace());
    }

    @Override
    public String toString() {
        return new StringBuilder("DefaultXMLElement [name=") //$NON-NLS-1$
            .append(name)
            .append("]") //$NON-NLS-1$
            .toString();
    }

    @Override
    public XMLName getElementName() {
        return name;
    }

    @Override
    public Collection<XMLAttribute> getAttributes() {
        return Collections.unmodifiableCollection(attributes);
    }

    @Override
    public void addAttribute(XMLAttribute attribute) {
        this.attributes.add(attribute);
    }

    @Override
    public List<XMLContent> getContents() {
        return Collections.unmodifiableList(this.contents);
    }

    @Override
    public void addContent(XMLContent content) {
        this.contents.add(content);
        // The child's namespaces are copied at this moment. Content added to that child later is
        // not seen here, so build each child fully before adding it.
        this.containedNamespaces.addAll(content.getNamespaces());
    }

    @Override
    public Collection<IOslcNamespace> getNamespaces() {
        return Collections.unmodifiableCollection(containedNamespaces);
    }
}
