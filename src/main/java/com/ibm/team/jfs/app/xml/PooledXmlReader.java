package com.ibm.team.jfs.app.xml;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * A pool of SAX readers made by one parser factory, so that parsing threads reuse readers
 * instead of creating one per document. A reader that is borrowed is returned once its parse
 * is done and is then kept for the next borrower, with the features and handlers it was made
 * with.
 */
public class PooledXmlReader {

	private final SAXParserFactory factory;
	private final Deque<XMLReader> idle = new ArrayDeque<XMLReader>();

	/**
	 * @param factory the factory the readers are made with
	 */
	public PooledXmlReader(SAXParserFactory factory) {
		this.factory = factory;
	}

	/**
	 * @return an idle reader of the pool, or a new one when none is idle
	 */
	public XMLReader getReader() throws SAXException, ParserConfigurationException {
		synchronized (idle) {
			XMLReader reader = idle.pollFirst();
			if (reader != null) {
				return reader;
			}
		}
		return createNewReader();
	}

	/**
	 * Gives back a reader taken with {@link #getReader()}, for reuse.
	 */
	public void returnReader(XMLReader reader) {
		if (reader == null) {
			return;
		}
		synchronized (idle) {
			idle.addFirst(reader);
		}
	}

	/**
	 * Makes a reader for the pool; subclasses may set it up further, such as with features or
	 * an entity resolver.
	 */
	protected XMLReader createNewReader() throws SAXException, ParserConfigurationException {
		synchronized (factory) {
			return factory.newSAXParser().getXMLReader();
		}
	}
}
