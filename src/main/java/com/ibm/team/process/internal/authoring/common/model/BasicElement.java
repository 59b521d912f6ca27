/*
 * Generic element whose toXML writes its name and every cached attribute. It self-closes when it
 * has no children, and otherwise nests each child one tab deeper between its start and end tags.
 */
package com.ibm.team.process.internal.authoring.common.model;

import org.xml.sax.Attributes;

public class BasicElement extends AbstractElement {

    protected BasicElement(AbstractElement parent, String namespaceURI, String name, Attributes attributes) {
        super(parent, namespaceURI, name, attributes);
    }

    public String toXML(String prefix, String lineDelimiter) {
        StringBuilder sb = new StringBuilder();
        toXML(prefix, lineDelimiter, null, sb, true);
        return sb.toString();
    }

    public void toXML(String prefix, String lineDelimiter, StringBuilder sb) {
        super.toXML(prefix, lineDelimiter, sb, true);
    }

    protected void toXML(String prefix, String lineDelimiter, String idAttribute, StringBuilder sb,
            boolean appendPrefix) {
        if (appendPrefix) {
            sb.append(prefix);
        }
        sb.append('<').append(getName());
        boolean parentIsModel = getParentElement() instanceof AbstractModel;
        if (idAttribute != null) {
            sb.append(' ').append(idAttribute).append("=\"").append(getAttribute(idAttribute)).append('"'); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Attribute order follows the HashMap key set, so it need not match the order in the
        // source document.
        String[] attributeNames = getAttributeNames();
        for (String name : attributeNames) {
            sb.append(' ').append(name).append("=\"").append(getAttribute(name)).append('"'); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // For example, an element named link with attribute rel="next" and no children yields the
        // prefix, then <link rel="next"/> and a newline.
        if (getChildElements().isEmpty()) {
            sb.append("/>\n"); //$NON-NLS-1$
        } else {
            sb.append(">\n"); //$NON-NLS-1$
            // childrenToXML adds one tab to the prefix, so the closing tag below lines up with the
            // opening tag.
            childrenToXML(prefix, lineDelimiter, sb);
            sb.append(prefix).append("</").append(getName()).append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

}
