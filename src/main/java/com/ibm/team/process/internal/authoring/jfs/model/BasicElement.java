/*
 * Writes an element and its subtree as indented XML text, one tag per line, including every stored
 * attribute, and uses a self-closing tag when the element has no children.
 */
package com.ibm.team.process.internal.authoring.jfs.model;

import org.xml.sax.Attributes;

/**
 * A basic implementation of {@link AbstractElement}.
 * 
 */
public class BasicElement extends AbstractElement {
	
	protected BasicElement(AbstractElement parent, String namespaceURI, String name, Attributes attributes) {
		super(parent, namespaceURI, name, attributes);
	}
	
	public String toXML(String prefix, String lineDelimiter)
	{
		StringBuilder sb = new StringBuilder();
		toXML(prefix, lineDelimiter, null, sb, true);
		return sb.toString();
	}
	
	public void toXML(String prefix, String lineDelimiter, StringBuilder sb)
	{
		// The four-argument super method passes a null id attribute back into this class's
		// five-argument override.
		super.toXML(prefix, lineDelimiter, sb, true);
	}
	
	protected void toXML(String prefix, String lineDelimiter, String idAttributeName, StringBuilder sb, boolean addPrefix)
	{
		if (addPrefix)
			sb.append(prefix);
			// This append runs whether or not addPrefix is set; only the prefix append depends on
			// it.
			sb.append('<').append(getName());

		boolean isModelChild = getParentElement() instanceof AbstractModel;

		if (idAttributeName != null)
			sb.append(' ').append(idAttributeName).append("=\"").append(getAttribute(idAttributeName)).append('\"'); //$NON-NLS-1$
		
		String[] attributeNames = getAttributeNames();
		// Attribute order follows the key set of the attribute map, so it is not fixed from one
		// run to the next.
		for (String name : attributeNames) {
			sb.append(' ').append(name).append("=\"").append(getAttribute(name)).append('\"'); //$NON-NLS-1$
		}
		
		// For example, an element "a" with x="1" and no children gives the line <a x="1"/>.
		if (getChildElements().isEmpty()) {
			sb.append("/>\n"); //$NON-NLS-1$
		} else {
			sb.append(">\n"); //$NON-NLS-1$
	
			// childrenToXML adds one tab to the prefix, so each level of nesting is indented one
			// tab deeper.
			childrenToXML(prefix, lineDelimiter, sb);
			
			sb.append(prefix).append("</").append(getName()).append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
