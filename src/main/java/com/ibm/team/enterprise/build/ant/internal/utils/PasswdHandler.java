package com.ibm.team.enterprise.build.ant.internal.utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a password file: an XML properties file (as written by
 * {@link java.util.Properties#storeToXML}) whose <code>password</code> entry
 * holds the encrypted password. After parsing, {@link #getPasswd()} returns the
 * text of that entry.
 */
public class PasswdHandler extends DefaultHandler {

	private static final String ENTRY = "entry"; //$NON-NLS-1$
	private static final String KEY = "key"; //$NON-NLS-1$
	private static final String PASSWORD = "password"; //$NON-NLS-1$

	private StringBuilder current = null;
	private String passwd = null;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		String name = localName != null && localName.length() > 0 ? localName : qName;
		if (ENTRY.equals(name) && PASSWORD.equals(attributes.getValue(KEY))) {
			current = new StringBuilder();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (current != null) {
			current.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (current != null) {
			passwd = current.toString();
			current = null;
		}
	}

	/**
	 * @return the text of the password entry, or <code>null</code> when the file has none
	 */
	public String getPasswd() {
		return passwd;
	}
}
