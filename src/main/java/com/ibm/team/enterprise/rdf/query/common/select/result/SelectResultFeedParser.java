/*
 * Turns an XML feed of SPARQL select results into SelectResult objects with a SAX reader, and
 * records the feed's paging values. parse resets the result list and paging fields, then streams
 * the input through the inner tag handler, which writes into those outer fields as elements close.
 * Each entry becomes one SelectResult carrying its title and bindings. The paging getters report
 * only the most recent parse.
 */
package com.ibm.team.enterprise.rdf.query.common.select.result;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * This class will parse the xml results of a SPARQL Query. The Handler inside
 * the class handles the Tags we care about and will ignore any others.
 * 
 * 
 */
public class SelectResultFeedParser extends DefaultHandler {
	/**
	 * Built once in the constructor and reused by every parse; this object answers its DTD, entity
	 * and error callbacks.
	 */
	private XMLReader fParser;

	/**
	 * A new list is assigned on each parse, so a list returned earlier is not extended later.
	 */
	private List<SelectResult> fResults;
	
	//paging information
	private int totalResults;
	private int startIndex;
	private int itemsPerPage;
	private String nextPagingLink;

	/**
	 * Creates a new instance of this parser.
	 * 
	 * @throws Exception
	 */
	public SelectResultFeedParser() throws Exception {
		// create new parser
		fParser = XMLReaderFactory.createXMLReader();

		fParser.setContentHandler(new SelectResultTagHandler());
		fParser.setDTDHandler(this);
		fParser.setEntityResolver(this);
		fParser.setErrorHandler(this);
	}

	/**
	 * External entities and DTDs are never fetched; they resolve to empty content.
	 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId)
			throws IOException, SAXException {
		return new InputSource(new StringReader(""));
	}

	public List<SelectResult> parse(InputStream inputStream) throws Exception {
		totalResults = 0;
		startIndex = 0;
		// -1 means no itemsPerPage value was read, unlike the 0 defaults of the other counts.
		itemsPerPage = -1;
		nextPagingLink = null;
		fResults = new ArrayList<SelectResult>();
		
		fParser.parse(new InputSource(inputStream));
		return fResults;
	}

	/**
	 * Tracks open elements with flags and gathers text in chars, since SAX may split one element's
	 * text over several characters calls; elements match by local name only.
	 */
	private class SelectResultTagHandler implements ContentHandler {
		SelectResult selectResult;
		/**
		 * Empty means no binding is open; otherwise text is collected and this name keys the
		 * Binding built at the end tag.
		 */
		String bindingName = "";
		StringBuilder chars;
		boolean inEntry = false;
		boolean inTitle = false;
		boolean inTotalResults = false;
		boolean inStartIndex = false;
		boolean inItemsPerPage = false;
		boolean inNextPagingLink = false;
		String tempNextPagingLink = "";

		public void startDocument() throws SAXException {
		}

		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			if (localName.equals("entry")) {
				inEntry = true;
				selectResult = new SelectResult();
			} else if (localName.equals("title")) {
				inTitle = true;
				chars = new StringBuilder();
			} else if (localName.equals("binding")) {
				// For example <binding name="x">foo</binding> yields Binding("x", "foo") at its
				// end tag.
				bindingName = atts.getValue("name");
				chars = new StringBuilder();
			} else if (localName.equals("totalResults")) {
				inTotalResults = true;
				chars = new StringBuilder();
			} else if (localName.equals("startIndex")) {
				inStartIndex = true;
				chars = new StringBuilder();
			} else if (localName.equals("itemsPerPage")){
				inItemsPerPage = true;
				chars = new StringBuilder();
			} else if (localName.equals("link")) {
				// Only a link with rel="next" counts; its href is held until the link closes, and
				// the last such link wins.
				String relationship = atts.getValue("rel");
				if ("next".equals(relationship)) {
					inNextPagingLink = true;
					tempNextPagingLink = atts.getValue("href");
				}
			}
		}

		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {

			// The result is added at the entry's end tag, after its title and bindings are
			// attached.
			if (localName.equals("entry")) {
				fResults.add(selectResult);
				inEntry = false;
			} else if (localName.equals("title") && inEntry) {
				selectResult.setTitle(chars.toString());
				inTitle = false;
			} else if (localName.equals("binding")) {
				selectResult.add(new Binding(bindingName, chars.toString()));
				bindingName = "";
			} else if (localName.equals("totalResults") && inTotalResults) {
				// Non-integer text falls back to the default: "25" gives 25, while " 25 " or "abc"
				// gives 0.
				totalResults = parseInt(chars.toString(), 0);
				inTotalResults = false;
			} else if (localName.equals("startIndex") && inStartIndex) {
				startIndex = parseInt(chars.toString(), 0);
				inStartIndex = false;
			} else if (localName.equals("itemsPerPage") && inItemsPerPage) {
				itemsPerPage = parseInt(chars.toString(), -1);
				inItemsPerPage = false;
			} else if (localName.equals("link") && inNextPagingLink) {
				nextPagingLink = tempNextPagingLink;
				tempNextPagingLink= "";
				inNextPagingLink = false;
			}
		}

		public void endDocument() throws SAXException {
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Text inside link or any other untracked element is dropped.
			if (bindingName.length() > 0 || inTitle || inTotalResults || inStartIndex || inItemsPerPage)
				chars.append(new String(ch, start, length));
		}

		public void endPrefixMapping(String prefix) throws SAXException {
		}

		public void ignorableWhitespace(char[] ch, int start, int length)
				throws SAXException {
		}

		public void processingInstruction(String target, String data)
				throws SAXException {
		}

		public void setDocumentLocator(Locator locator) {
		}

		public void skippedEntity(String name) throws SAXException {
		}

		public void startPrefixMapping(String prefix, String uri)
				throws SAXException {
		}

	}

	public int getTotalResults() {
		return totalResults;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getItemsPerPage() {
		return itemsPerPage;
	}

	public String getNextPagingLink() {
		return nextPagingLink;
	}
	
	/**
	 * Returns d when s is not a valid decimal int, including values beyond int range.
	 */
	private int parseInt(String s, int d) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return d;
		}
	}
}
