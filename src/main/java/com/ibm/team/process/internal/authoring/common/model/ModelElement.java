package com.ibm.team.process.internal.authoring.common.model;

import java.util.List;

/**
 * Abstract view of an XML node with its source offsets. Text nodes report '#pcdata' as name and
 * namespace. The end offset of a text node is inclusive, so a 3-character node starting at 10 ends
 * at 12.
 */
public abstract class ModelElement  {

    /**
     * @return the namespace of an element, or '#pcdata' for text nodes
     */
    public abstract String getNamespaceURI();

    /**
     * @return the name of an element, or '#pcdata' for text nodes
     */
    public abstract String getName();

    /**
     * @return the start offset of the first character (open tag) that pertains to this element or if this
     * is a text node, its first character
     */
    public abstract int getStartOffset();

    /**
     * @return the offset of the closing angle character for the start tag of an element
     */
    public abstract int getStartTagEndOffset();

    /**
     * @return the end offset of an element, or the offset of the last character of text for a text node (i.e., inclusive)
     */
    public abstract int getEndOffset();

    /**
     * @return the parent element or <code>null</code> if no parent exists
     */
    public abstract ModelElement getParentElement();

    /**
     * @return a non-<code>null</code> list of child elements of this element
     */
    public abstract List<?> getChildElements();

    /**
     * @param name
     *
     * @return a non-<code>null</code> attribute string in XML escaped format.
     * e.g. <img src=&quot;this.gif&quot;/> will return string "this.gif", rather than
     * the embedded string "&quot;this.gif&quot;"
     */
    public abstract String getAttribute(String name);
}
