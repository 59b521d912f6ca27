package com.ibm.team.foundation.common.internal.util;

import com.ibm.team.foundation.common.text.XMLString;

/**
 * Builds XML text from pieces that are XML already and pieces of plain text, which are
 * escaped as {@link XMLString#createFromPlainText(String)} does.
 */
public class XMLBuilder {

	private final StringBuilder fBuffer = new StringBuilder();

	/**
	 * Appends text that is XML already.
	 */
	public XMLBuilder xml(String xml) {
		fBuffer.append(xml);
		return this;
	}

	/**
	 * Appends plain text, escaping it.
	 */
	public XMLBuilder plain(String text) {
		if (text != null) {
			fBuffer.append(XMLString.createFromPlainText(text).getXMLText());
		}
		return this;
	}

	/**
	 * Appends the XML form of the given text.
	 */
	public XMLBuilder append(XMLString text) {
		if (text != null) {
			fBuffer.append(text.getXMLText());
		}
		return this;
	}

	public XMLString getXMLString() {
		return XMLString.createFromXMLText(fBuffer.toString());
	}

	/**
	 * @return the XML text built so far
	 */
	@Override
	public String toString() {
		return fBuffer.toString();
	}
}
