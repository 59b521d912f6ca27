/*
 * Parses an XML document with SAX and turns its text into Lucene properties with boosts. Each
 * namespace is handled the first time it appears on an element or attribute: its field
 * descriptions from the indexing config are grafted into an XmlForest as paths and registered as
 * properties. startElement matches the element against the forest relative to its parent's
 * matches, and pushes those matches and a fresh text buffer. endElement pops both and appends the
 * buffered text to every matched name, while the default rule decides what also goes into
 * "content". extractFrom runs one parse and copies the collected text into the property list.
 */
package com.ibm.team.jrs.service.internal.indexing;

import com.ibm.team.jfs.app.xml.PooledXmlReader;
import com.ibm.team.jfs.app.xml.util.EmptyEntityResolver;
import com.ibm.team.jfs.app.xml.xtree.XmlForest;
import com.ibm.team.jfs.app.xml.xtree.XmlPath;
import com.ibm.team.jfs.app.xml.xtree.XmlPathNode;
import com.ibm.team.jfs.app.xml.xtree.XmlTreeNode;
import com.ibm.team.jrs.internal.FieldDescription;
import com.ibm.team.jrs.service.internal.lucene.ILuceneIndexingConfig;
import com.ibm.team.jrs.service.internal.lucene.ILuceneIndexingConfig.DefaultTextIndexing;
import com.ibm.team.jrs.service.internal.lucene.LuceneProperty;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlTextExtractor extends DefaultHandler {
	private static final String SPACE = " ";

	private ILuceneIndexingConfig config = null;
	private String contentType = null;
	private DefaultTextIndexing defaultTextIndexing = null;
	
	/**
	 * Maps a property name to its collected text, where each appended piece is followed by a
	 * space.
	 */
	private Map<String,StringBuffer> propertyMap = new HashMap<String,StringBuffer>();
	/**
	 * Holds one buffer per open element, pushed in startElement and popped in endElement in step
	 * with matchStack.
	 */
	private Stack<StringBuffer> currentElementContent = new Stack<StringBuffer>();
	/**
	 * Namespaces already looked up, including null or empty ones, so each is looked up at most
	 * once per extractor.
	 */
	private Set<String> namespaces = new HashSet<String>();
	private List<LuceneProperty> properties = new ArrayList<LuceneProperty>();
	private XmlForest forest = new XmlForest();
	/**
	 * Each entry holds the forest nodes the open element matched, and is used as the context for
	 * matching its children and attributes.
	 */
	private Stack<List<XmlTreeNode>> matchStack = new Stack<List<XmlTreeNode>>();	
	private boolean laxAttributeParsing = false;
	
	public XmlTextExtractor(ILuceneIndexingConfig config, String contentType, boolean laxAttributeParsing){
		this.config = config;
		this.contentType = contentType;		
		// Elements is the rule used when no config is given.
		defaultTextIndexing = DefaultTextIndexing.Elements;
		this.laxAttributeParsing = laxAttributeParsing;		
		if (this.config != null) {
			defaultTextIndexing = this.config.getDefaultTextIndexingRuleForContentType(contentType);
		}
		
		// Every result starts with these two properties, "content" with boost 0 and "weighted"
		// with boost 50.
		properties.add(new LuceneProperty("content","",0.0F));
		properties.add(new LuceneProperty("weighted","",50.0F));
	}
	
	/**
	 * Two calls for key "content" with "a" and then "b" leave "a b " in the buffer.
	 */
	private void addContentToProperty(String key, String content){
		if (!propertyMap.containsKey(key)){
			propertyMap.put(key,new StringBuffer());
		}
		propertyMap.get(key).append(content);
		propertyMap.get(key).append(SPACE);
	}
	
	private void addNamespaceIndexes(String uri){
		if (config != null && (uri!=null && !uri.equals(""))){
			List<FieldDescription> fields = config.getTextIndex(uri, contentType);
			for (FieldDescription fieldDescription: fields) {
				XmlPath path = new XmlPath(fieldDescription.getMatch(), uri);
				if (path.size() == 0) {
					continue;
				}
				
				// The last step of the path names the indexed node, and an "@" prefix marks an
				// attribute, matching the "@"+localName nodes built in startElement.
				String nodeName = ((XmlPathNode) path.get(path.size()-1)).getNodeName();
				boolean isAttribute = nodeName.startsWith("@");
				// if we want to support matches with no namespace from the URL of the document then
				// reset the namespace for this attribute path to "*" meaning match only on the name and not on the namespace
				if (isAttribute && this.laxAttributeParsing) {
					((XmlPathNode) path.get(path.size()-1)).setNamespace("*");
				}
				
				// With a name set, the path's alternate name is that name, and the properties loop
				// below looks it up by that name.
				if (fieldDescription.isSetName() && fieldDescription.getName()!=null){
					path.setAlternateName(fieldDescription.getName());
				}
				// add indexes to forest
				forest.graft(path);
				// add properties
				boolean propertyFound = false;
				String propertyName = path.getAlternateName();
				for (LuceneProperty property : properties) {
					// look for property in list of properties
					if (property.getName().equals(propertyName)) {
						// found
						// assess boosters
						if (property.getBoost()<fieldDescription.getWeight()){
							property.setBoost((float)fieldDescription.getWeight());
						}
						// set found
						propertyFound = true;
						break;
					}
				}
				// no property for these indexes found, so create one
				if (!propertyFound) {
					// A new property takes the field's name, or else the last node name, which
					// keeps its "@" for attributes.
					if (fieldDescription.isSetName() && fieldDescription.getName()!=null){
						properties.add(new LuceneProperty(fieldDescription.getName(), "", (float)fieldDescription.getWeight()));
					}
					else{
						properties.add(new LuceneProperty(nodeName,"",(float)fieldDescription.getWeight()));
					}
				}
			}
		}
		namespaces.add(uri);
	}

	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {		
		List<XmlTreeNode> matches = null;
		XmlTreeNode current = new XmlTreeNode(localName, uri);		
		// create new document root if null
		if (forest.getDocumentRoot() == null) {
			forest.setDocumentRoot(current);
		}	
		// read configuration - this must be dynamic
		if(!namespaces.contains(uri)){
			addNamespaceIndexes(uri);
		}
		// on first pass use the forest as the container of the current matched nodes
		if (matchStack.size() == 0) {
			matches = forest.matches(null,current);					
		}
		// subsequent passes use the top of the stack as the container
		else {
			matches = forest.matches(matchStack.peek(),current);					
		}
		// The list is pushed even when empty, so endElement always pops the entry that belongs to
		// its element.
		matchStack.push(matches);
		
		// first index and match attributes
		for (int i=0; i<attributes.getLength(); i++) {
			// index for all
			if (defaultTextIndexing == DefaultTextIndexing.All) {				
				addContentToProperty("content",attributes.getValue(i));
			}
			
			// check for namespace
			if(!namespaces.contains(attributes.getURI(i))){
				addNamespaceIndexes(attributes.getURI(i));
			}

			// we need to do matching of attributes!
			XmlTreeNode attrCurrent = new XmlTreeNode("@"+attributes.getLocalName(i),attributes.getURI(i));
			
			// Attributes are matched within the element's own matches and finish at once, since
			// SAX gives them no end event.
			List<XmlTreeNode> attrMatches = forest.matches(matches,attrCurrent);
			for (XmlTreeNode xmlTreeNode : attrMatches) {
				if (xmlTreeNode.isMatch()) {
					for (String name : xmlTreeNode.getNames()) {
						this.addContentToProperty(name, attributes.getValue(i));
					}
				}
			}
		}
		currentElementContent.push(new StringBuffer());
	}
	
	
	@Override
	public void characters(char ch[], int start, int length) throws SAXException {
		// The text is copied out, because the parser may reuse ch and only the range start to
		// start+length is valid.
		char[] actual = new char[length];
		System.arraycopy(ch,start,actual,0,length);
		
		// index for all
		if (defaultTextIndexing != DefaultTextIndexing.None) {				
			// "content" gets the trimmed text, so whitespace-only text adds just a space.
			addContentToProperty("content",new String(actual).trim());
		}
		// Untrimmed text goes only into the innermost open element's buffer, so a parent's
		// collected text leaves out the text of its children.
		currentElementContent.peek().append(actual);
		currentElementContent.peek().append(SPACE);
	}
	
	
	@Override
	public void endElement(String uri, String localName, String qName) {		
		// The pops mirror the pushes in startElement, giving back this element's matches and text.
		List<XmlTreeNode> matches = matchStack.pop();
		String currentContent = currentElementContent.pop().toString();

		for (XmlTreeNode xmlTreeNode : matches) {
			if (xmlTreeNode.isMatch()) {
				for (String name : xmlTreeNode.getNames()) {
					this.addContentToProperty(name,currentContent);							
				}
			}
		}
	}
	
	/**
	 * Requires that parsing added some text to "content"; with none, the map has no entry for it.
	 */
	public String getContent() {
		return propertyMap.get("content").toString();
	}
	
	/**
	 * A new handler is made for each parse because it keeps state. Properties that got no text
	 * keep their empty content, and any exception is printed and gives null.
	 */
	public static List<LuceneProperty> extractFrom(InputSource content, String contentType, ILuceneIndexingConfig config, boolean laxAttributeParsing, XMLReader reader){
		try{
			ContentHandler handler = new XmlTextExtractor(config,contentType, laxAttributeParsing);
			reader.setContentHandler(handler);
			reader.parse(content);
			// Copies each property's collected text into the property of the same name.
			for(LuceneProperty property: ((XmlTextExtractor)handler).properties){
				if (((XmlTextExtractor)handler).propertyMap.containsKey(property.getName())){
					property.setContent(((XmlTextExtractor)handler).propertyMap.get(property.getName()).toString());
				}
			}
			return ((XmlTextExtractor)handler).properties;
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Borrows a reader from the pool and returns null if none can be had. The inner extractFrom
	 * catches its own exceptions, so the reader goes back to the pool after the parse.
	 */
	public static List<LuceneProperty> extractFrom(String content, String contentType, ILuceneIndexingConfig config, boolean laxAttributeParsing, PooledXmlReader pool){
		XMLReader reader = null;
		try {
			reader = pool.getReader();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (reader == null){
			return null;
		}
		List<LuceneProperty> ret = extractFrom(new InputSource(new StringReader(content)),contentType,config, laxAttributeParsing, reader);
		pool.returnReader(reader);
		return ret;
	}

	
	/**
	 * Same as the String version, but parses straight from the stream.
	 */
	public static List<LuceneProperty> extractFrom(InputStream content, String contentType, ILuceneIndexingConfig config, boolean laxAttributeParsing, PooledXmlReader pool){
		XMLReader reader = null;
		try {
			reader = pool.getReader();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (reader == null){
			return null;
		}
		List<LuceneProperty> ret = extractFrom(new InputSource(content),contentType,config, laxAttributeParsing, reader);
		pool.returnReader(reader);
		return ret;
	}
	
	public static PooledXmlReader createPooledXmlReader() {
		
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setValidating(true);
		
		PooledXmlReader pool = new PooledXmlReader(factory) {
			@Override
			protected XMLReader createNewReader() throws SAXException, ParserConfigurationException {
				// Each new reader gets a plain handler until extractFrom sets its own, plus an
				// entity resolver from EmptyEntityResolver. External entities, DTD URI resolution
				// and validation are all set off.
				XMLReader reader = super.createNewReader();
				DefaultHandler handler = new DefaultHandler();
				reader.setContentHandler(handler);
				reader.setEntityResolver(new EmptyEntityResolver());
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
				reader.setFeature("http://xml.org/sax/features/namespaces", true); //$NON-NLS-1$
				reader.setFeature("http://xml.org/sax/features/namespace-prefixes", false); //$NON-NLS-1$
				reader.setFeature("http://xml.org/sax/features/resolve-dtd-uris", false); //$NON-NLS-1$
				reader.setFeature("http://xml.org/sax/features/validation", false); //$NON-NLS-1$
				// Not every parser knows xmlns-uris, so an unknown feature is ignored.
				try {
					reader.setFeature("http://xml.org/sax/features/xmlns-uris", true); //$NON-NLS-1$
				} catch (SAXNotRecognizedException e) {
					// Ignore
				}
				return reader;
			}
		};
		return pool;
	}	
	
}
