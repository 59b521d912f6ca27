/*
 * An element that keeps its text content as one string, filled in by PropertyElementBuilder as
 * character data arrives, and writes itself back as a start tag, the text and an end tag.
 */
package com.ibm.team.process.internal.authoring.jfs.model;

import org.xml.sax.Attributes;

public class PropertyElement extends BasicElement {

	private String textContent;

	protected PropertyElement(AbstractElement parent, String namespaceURI,
			String name, Attributes attributes) {
		super(parent, namespaceURI, name, attributes);
	}

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	/**
	 * Writes only the element name and text; attributes and child elements are left out, and
	 * prefix is written only when appendPrefix is true.
	 */
	protected void toXML(String prefix, String lineDelimiter, String idAttribute, StringBuilder sb, boolean appendPrefix) {
		if (appendPrefix)
			sb.append(prefix);
		sb.append('<')
			.append(getName())
			.append('>')
			.append(getTextContent())
			.append("</") //$NON-NLS-1$
			.append(getName())
			.append(">\n"); //$NON-NLS-1$
	}

}
