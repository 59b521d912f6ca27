/*
 * Reads an RDF indexing-rules document with a SAX parser and reports the indexer setting declared
 * for one property. getIndexValue installs this object as every handler and parses the whole
 * stream, while startElement, characters and endElement share flags that mark when the matching
 * property and then its indexer element are open. For example, an rdf:Property whose rdf:about
 * equals BUILD_PATH_QNAME and contains an indexer element with text "none" makes the call return
 * "none".
 */
package com.ibm.team.enterprise.buildmap.service.internal;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class IndexingRuleValueFinder extends DefaultHandler
{
	private XMLReader fParser;

	private StringBuilder chars;
	private boolean foundProperty;
	private boolean foundIndexValue;
	private String fullyQualifiedPropertyName;
	private String indexValue;

	private static final String RDF_URI = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"; //$NON-NLS-1$
	private static final String IDX_URI = "http://galbenia.net/xmlns/foundation/1.0/"; //$NON-NLS-1$
	private static final String ATTR_ABOUT = "about"; //$NON-NLS-1$
	private static final String ELEMENT_PROPERTY = "Property"; //$NON-NLS-1$
	private static final String ELEMENT_INDEXER = "indexer"; //$NON-NLS-1$

	public static final String BUILD_PATH_QNAME = "http://www.ibm.com/team/enterprise/build/buildmap/inputs/1.0/buildPath"; //$NON-NLS-1$	


	public String getIndexValue(InputStream inputStream, String fullyQualifiedPropertyName) throws SAXException, IOException {
		// "all" is the result when no matching indexer element is found during the parse.
		indexValue = "all"; //$NON-NLS-1$
		InputSource source = new InputSource(inputStream);
		source.setEncoding("UTF-8");
		this.fullyQualifiedPropertyName = fullyQualifiedPropertyName;
		fParser = XMLReaderFactory.createXMLReader();
		try {
			// Loading of external general and parameter entities is turned off; a parser that
			// rejects either feature throws, and parsing then goes on with its defaults.
			fParser.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			fParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		} catch (SAXNotRecognizedException | SAXNotSupportedException e) {
			// parser does not support these features; continue with its defaults
		}
		fParser.setContentHandler(this);
		fParser.setDTDHandler(this);
		fParser.setEntityResolver(this);
		fParser.setErrorHandler(this);
		fParser.parse(source);		
		return indexValue;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may deliver one text node in several chunks, so they are all appended.
		if (foundIndexValue) {
			chars.append(new String(ch, start, length));
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// The next end tag after the indexer opens stores its text; a later match in the same
		// document overwrites it.
		if (foundIndexValue) {
			indexValue = chars.toString();
			foundIndexValue = false;
			foundProperty = false;
			chars = null;
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Elements are matched by namespace URI and local name, so the prefix used in the document
		// does not matter.
		if (ELEMENT_PROPERTY.equals(localName) && RDF_URI.equals(uri)) {
			String aboutValue = attributes.getValue(RDF_URI, ATTR_ABOUT);
			if (aboutValue.equals(this.fullyQualifiedPropertyName)) {
				foundProperty = true;
			}
		} else if (ELEMENT_INDEXER.equals(localName) && IDX_URI.equals(uri) && foundProperty) {
				foundIndexValue = true;
				chars = new StringBuilder();
		}
	}
	



}
