package com.ibm.es.nuvo.util;

/**
 * Builds an XML document as text, tag by tag. Text and attribute values are escaped; element
 * names are written as given, so a start element may carry its attributes in its name. A null
 * text or attribute value writes nothing.
 */
public class XMLTagger {

	private final StringBuilder xml = new StringBuilder();

	/**
	 * Opens a processing instruction with the given content: "<?" followed by the content.
	 */
	public void startPI(String content) {
		xml.append("<?").append(content); //$NON-NLS-1$
	}

	/**
	 * Closes the processing instruction opened by startPI.
	 */
	public void endPI() {
		xml.append("?>"); //$NON-NLS-1$
	}

	/**
	 * Writes a whole start tag: "<name>".
	 */
	public void startElement(String name) {
		xml.append('<').append(name).append('>');
	}

	/**
	 * Writes the start of a start tag, "<name", to be followed by writeAttr calls and closeTag.
	 */
	public void openStartElement(String name) {
		xml.append('<').append(name);
	}

	/**
	 * Writes an attribute into the start tag opened by openStartElement: name="value".
	 */
	public void writeAttr(String name, String value) {
		if (value == null) {
			return;
		}
		xml.append(' ').append(name).append("=\""); //$NON-NLS-1$
		escape(value);
		xml.append('"');
	}

	/**
	 * Ends the start tag opened by openStartElement.
	 */
	public void closeTag() {
		xml.append('>');
	}

	/**
	 * Writes an end tag: "</name>".
	 */
	public void endElement(String name) {
		xml.append("</").append(name).append('>'); //$NON-NLS-1$
	}

	public void writeText(String text) {
		if (text != null) {
			escape(text);
		}
	}

	/**
	 * The document written so far.
	 */
	public String getXML() {
		return xml.toString();
	}

	private void escape(String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<':
				xml.append("&lt;"); //$NON-NLS-1$
				break;
			case '>':
				xml.append("&gt;"); //$NON-NLS-1$
				break;
			case '&':
				xml.append("&amp;"); //$NON-NLS-1$
				break;
			case '"':
				xml.append("&quot;"); //$NON-NLS-1$
				break;
			default:
				xml.append(c);
			}
		}
	}
}
