package com.ibm.team.rtc.foundation.web.text;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojox.util.IEqualable;

/**
 * Immutable String-like type which is to be mapped to a XML Schema xs:string type. As the actual XML Schema String type
 * does not resemble a regular Java String we need to make a distinction between both types in Java. As white space is relevant
 * from a textual perspective, we introduce XMLString as a container class for XML String values. 
 */
public final class XMLString extends DojoObject implements IEqualable {
	
	@Overload
	public static XMLString createFromPlainText(String plainText) {
		return createFromPlainText(plainText, (HTMLOutputHandler)JSConstants.VOID);
	}
	
	public static XMLString createFromPlainText(String plainText, HTMLOutputHandler customHandler) {
		// Without a handler, the non-canonical "<br/>" form is used.
		HTMLOutputHandler handler = customHandler != null ? customHandler : new HTMLOutputHandler( false );
		// Clears any text left from an earlier use of a reused handler.
		handler.beginDocument();
        handler.text(plainText);
		return new XMLString(handler.getHTML());
	}
	
	public static XMLString createFromXMLText(String xmlText) {
		// The text is stored as is, with no escaping.
		return new XMLString(xmlText);
	}
	
	public static final XMLString EMPTY = createFromXMLText("");

	// Not using canonical representation
	private final String _xmlString;
	
	private XMLString(String xmlString) {
		_xmlString = xmlString;
	}

	/**
	 * @return XML text representation
	 */
	public String getXMLText() {
		return _xmlString;
	}

	/**
	 * @return	length of underlying XML string
	 */
	public int length() {
		// Counts markup characters, so an escaped "<" adds 4 ("&lt;").
		return _xmlString.length();
	}
	/**
	 * Returns a concatenated XMLString of this string and the passed <code>other</code>.
	 * 
	 * @param other string to be concatenated to the right side of this string
	 * @return concatenated string
	 */
	
	public XMLString concat(XMLString other) {
		// Both sides are joined as XML text without escaping. other must not be null.
		return createFromXMLText(getXMLText() + other.getXMLText());
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (obj == null)
			return false;

		if (! (obj instanceof XMLString))
			return false;		
		
		if (_xmlString == ((XMLString)obj)._xmlString)
			return true;

		return false;
	}
}
