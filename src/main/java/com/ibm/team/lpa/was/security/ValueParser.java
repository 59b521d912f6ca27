/*
 * Parses an XML reader during construction and keeps the trimmed text of the element whose
 * qualified name matches valueName, which getValue then returns. startElement starts a fresh text
 * buffer, characters appends to it, and endElement captures it on a name match and then clears it.
 * When the name occurs more than once the last occurrence wins: two itemId elements "a" and " b "
 * give "b".
 */
package com.ibm.team.lpa.was.security;

import java.io.IOException;
import java.io.Reader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ValueParser extends DefaultHandler
{
	protected SAXParser saxParser = null;
	private String valueName = null;
	private String value = null;
	protected StringBuffer chars = null;
	
	public ValueParser(String valueName, Reader r) throws SAXException, IOException
	{
		super();
		this.valueName = valueName;
		try
		{
			// Parse input stream without resolving external entities
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParser = factory.newSAXParser();
			InputSource inputSource = new InputSource(r);
			saxParser.parse(inputSource, this);
		}
		catch (ParserConfigurationException e)
		{
			// A parser that cannot be configured is only printed, leaving value null; an
			// unrecognized feature instead throws SAXException out of setFeature.
			e.printStackTrace();
		}
	}
	
	public String getValue()
	{
		return value;
	}

	public void startElement(String namespaceURI, String localName, String elementName, Attributes attrs)
			throws SAXException
	{
		chars = new StringBuffer();
	}

	public void characters(char[] ch, int start, int length) throws SAXException
	{
		for (int i = 0; i < length; i++)
		{
			if (chars != null)
			{
				chars.append(ch[start + i]);
			}
		}
	}

	public void endElement(String namespaceURI, String localName, String elementName) throws SAXException
	{
		// elementName is the qualified name, which is filled in even when the factory is not
		// namespace-aware, unlike localName.
		if (elementName.equals(valueName))
		{
			value = chars.toString().trim();
		}
		// Clearing here means text after a child element's end is not collected for its parent.
		chars = null;
	}
}
