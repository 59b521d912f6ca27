/*
 * Forwards SAX events to an XMLSerializer and gives subclasses hooks to change the document on its
 * way through. Subclasses graft paths into the forest, and handleStartElementMatches pushes the
 * matches of each open element on matchStack. A subclass may push path names on
 * currentContentAction; the next text event then calls processContentActions in place of writing
 * the original text. One of the reset methods must run before the events, since until then there
 * is no serializer to write to.
 */
package com.ibm.team.jrs.internal.xml;

import com.ibm.team.jfs.app.xml.xtree.XmlForest;
import com.ibm.team.jfs.app.xml.xtree.XmlPath;
import com.ibm.team.jfs.app.xml.xtree.XmlTreeNode;

import java.io.OutputStream;
import java.util.List;
import java.util.Stack;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public abstract class StreamingXmlProcessor implements ContentHandler {

	protected OutputFormat cachedOutputFormat;
	protected XMLSerializer cachedSerializer;
	protected XMLSerializer serializer;
	protected OutputStream outputStream;
	protected String encoding;
	
	/**
	 * Shared with subclasses: the forest holds the paths to watch, and each entry on matchStack is
	 * the match list of one open element.
	 */
	protected XmlForest forest = new XmlForest();
	protected Stack<List<XmlTreeNode>> matchStack = new Stack<List<XmlTreeNode>>();
	protected Stack<String> currentContentAction = new Stack<String>();


	/**
	 * Every path is placed in the Atom namespace, and its alternate name is the path string
	 * itself.
	 */
	protected static XmlPath xmlPath(String path) {
		XmlPath ret = new XmlPath(path, "http://www.w3.org/2005/Atom");
		ret.setAlternateName(path);
		return ret;
	}
	
	
	/**
	 * Elements with no open parent are matched from the forest's roots. The list is pushed even
	 * when empty, so each start has a list that endElement can pop.
	 */
	protected List<XmlTreeNode> handleStartElementMatches(String uri, String localName, String name, Attributes attributes) throws SAXException {
		List<XmlTreeNode> matches = null;

		XmlTreeNode current = new XmlTreeNode(localName, uri);
		// The first element seen becomes the document root
		if (forest.getDocumentRoot() == null) {
			forest.setDocumentRoot(current);
		}
		
		if (matchStack.size() == 0) {
			matches = forest.matches(null, current);
		} else {
			matches = forest.matches(matchStack.peek(), current);
		}
		matchStack.push(matches);
		return matches;
	}
	
	/**
	 * Keeps the output format unless the encoding changes, and reuses the cached serializer when
	 * its reset succeeds; otherwise a new serializer is built for the stream. Both stacks are
	 * cleared so nothing from an earlier document carries over.
	 */
	protected void reset(OutputStream outputStream, String characterEncoding) throws Exception {
		
		if (cachedOutputFormat == null || !cachedOutputFormat.getEncoding().equals(characterEncoding)) {
			cachedOutputFormat = new OutputFormat("XML", characterEncoding, true);
		}
		if (cachedSerializer == null) {
			cachedSerializer = new XMLSerializer(outputStream, cachedOutputFormat);
		} else if (!cachedSerializer.reset()) {
			cachedSerializer = new XMLSerializer(outputStream, cachedOutputFormat);
		} else {
			cachedSerializer.setOutputFormat(cachedOutputFormat);
			cachedSerializer.setOutputByteStream(outputStream);
		}
		this.outputStream = outputStream;
		this.serializer = cachedSerializer;
	
		matchStack.clear();
		currentContentAction.clear();

	}
	
	/**
	 * Writes through the given serializer and leaves the cached one alone; outputStream is set to
	 * null since the stream belongs to that serializer.
	 */
	protected void reset(XMLSerializer serializer) {
		this.outputStream = null;
		this.serializer = serializer;
		matchStack.clear();
		currentContentAction.clear();
	}


	@Override
	public void characters(char[] chars, int start, int length) throws SAXException {
		// While an action is pending, the incoming text is dropped and the subclass writes its own
		// value instead.
		if (!currentContentAction.isEmpty()) {
			processContentActions();
		} else {
			serializer.characters(chars, start, length);
		}
	}

	/**
	 * Writes a whole string as one characters event straight to the serializer, without the
	 * content-action check.
	 */
	protected void characters(String str) throws SAXException {
		char[] chars = str.toCharArray();
		serializer.characters(chars, 0, chars.length);		
	}
	
	/**
	 * Must empty currentContentAction, since characters only passes text through while the stack
	 * is empty.
	 */
	protected abstract void processContentActions() throws SAXException;
	
	/**
	 * The remaining handlers pass each event unchanged to the current serializer.
	 */
	@Override
	public void endDocument() throws SAXException {
		serializer.endDocument();
	}


	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		serializer.endElement(uri, localName, name);
	}

	
	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
		serializer.endPrefixMapping(prefix);
	}


	@Override
	public void ignorableWhitespace(char[] chars, int start, int length) throws SAXException {
		serializer.ignorableWhitespace(chars, start, length);
	}

	public void notationDecl(String name, String publicId, String systemId) throws SAXException {
		serializer.notationDecl(name, publicId, systemId);
	}


	@Override
	public void skippedEntity(String name) throws SAXException {
		serializer.skippedEntity(name);
	}


	@Override
	public void startDocument() throws SAXException {
		serializer.startDocument();
	}


	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		serializer.startElement(uri, localName, name, attributes);
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		serializer.startPrefixMapping(prefix, uri);
	}

	public void unparsedEntityDecl(String name, String publicId, String systemId, String notationName) throws SAXException {
		serializer.unparsedEntityDecl(name, publicId, systemId, notationName);
	}


	@Override
	public void processingInstruction(String target, String data) throws SAXException {
		serializer.processingInstruction(target, data);
	}
	
	@Override
	public void setDocumentLocator(Locator locator) {
		serializer.setDocumentLocator(locator);
	}

}
