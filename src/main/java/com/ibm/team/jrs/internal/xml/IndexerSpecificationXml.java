/*
 * Reads an index specification document through XPath queries, with the jrsi prefix bound to its
 * namespace. getRules returns an Index for each index child of the root and a SecondaryResource
 * for each secondaryResource child. The inner classes are non-static, so they query through the
 * outer doc and read attributes straight from their element. DOM getAttribute returns an empty
 * string for an absent attribute, so these getters give an empty string rather than null.
 */
package com.ibm.team.jrs.internal.xml;

import com.ibm.team.jfs.app.xml.util.XmlDocument;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Helper class to deal with the xml specification of the attributes to index
 *
 */
public class IndexerSpecificationXml {

	private XmlDocument doc;
	
	public class Property {
		protected Element element;
		
		public Property(Element element) {
			this.element = element;
		}
		
		public String getPredicate() {
			return element.getAttribute("predicate");
		}
		
		public String getObject() {
			return element.getAttribute("object");
		}

		public String getObjectType() {
			return element.getAttribute("objectType");
		}
		
		public String localName() {
			return element.getLocalName();
		}
	}

	public class Index extends Property {

		public Index(Element element) {
			super(element);
		}

		/**
		 * @return the value of the element attribute
		 */
		public String getElement() {
			return element.getAttribute("element");
		}
		
		
		public List<Property> getProperties() {
			// The relative query returns only direct property children of this element.
			NodeList nodes = doc.query(element, "./jrsi:property");
			ArrayList<Property> ret = new ArrayList<Property>(nodes.getLength());
			for (int i = 0; i < nodes.getLength(); i++) {
				ret.add(new Property((Element)nodes.item(i)));
			}
			return ret;
		}
		
		public String getXPath() {
			// Delegates to XmlDocument to build an XPath locating this element.
			return doc.xpathForNode(element);
		}
		
	}
	
	/**
	 * Adds nested index children to the attributes and properties it inherits from Index.
	 */
	public class SecondaryResource extends Index {

		public SecondaryResource(Element element) {
			super(element);
		}
		
		public List<Index> getIndexes() {
			NodeList nodes = doc.query(element, "./jrsi:index");
			ArrayList<Index> ret = new ArrayList<Index>(nodes.getLength());
			for (int i = 0; i < nodes.getLength(); i++) {
				ret.add(new Index((Element)nodes.item(i)));
			}
			return ret;
		}
		
	}

	public IndexerSpecificationXml(Document doc) {
		this.doc = new XmlDocument(doc);
		XmlDocument.NamespaceMap namespaceMap = new XmlDocument.NamespaceMap("jrsi" , "http://galbenia.net/xmlns/indexing/v0.6");
		this.doc.setContext(namespaceMap);
	}

	public String getNamespace() {
		Element spec = getElement("/jrsi:indexSpecification");
		return spec.getAttribute("namespace");
	}

	public String getOnlyForType() {
		Element spec = getElement("/jrsi:indexSpecification");
		return spec.getAttribute("onlyForType");		
	}

	public List<Index> getRules() {
		NodeList nodes = doc.query("/jrsi:indexSpecification/jrsi:index | /jrsi:indexSpecification/jrsi:secondaryResource");
		ArrayList<Index> ret = new ArrayList<Index>();
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element)nodes.item(i);
			// The union query yields only the two element kinds, so anything not named index is a
			// secondaryResource.
			if (e.getLocalName().equals("index")) {
				ret.add(new Index(e));
			} else {
				ret.add(new SecondaryResource(e));
			}
		}
		return ret;
	}
	
	/**
	 * Returns the first node matched, or null when nothing matches.
	 */
	private Element getElement(String xpath) {
		NodeList nodes = doc.query(xpath);
		if (nodes.getLength() > 0) {
			return (Element)nodes.item(0);
		} else {
			return null;
		}
	}

}
