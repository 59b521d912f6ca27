/*
 * Reads a text index specification document through XPath queries, with the jrsi prefix bound to
 * its namespace. It exposes the defaultText element and the fields element with its field
 * children. Unlike plain DOM getAttribute, the getAttribute helper here returns null for an absent
 * attribute, so callers can tell a missing attribute from an empty one.
 */
package com.ibm.team.jrs.internal.xml;

import com.ibm.team.jfs.app.xml.util.XmlDocument;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TextIndexerSpecificationXml {
	
	public static String XPATH_PREFIX = "jrsi";
	private XmlDocument doc;
	
	public class Field {
		protected Element element;
		
		public Field(Element element) {
			this.element = element;
		}
	
		public String getMatch() {
			String temp = element.getAttribute("match");
			return temp;
		}
		
		public String getName() {
			String temp = element.getAttribute("name");
			return temp == null ? "" : temp;
		}
		
		/**
		 * An absent or empty weight gives 0. Otherwise the text is parsed, so 2.5 gives 2.5f, and
		 * a non-numeric value throws NumberFormatException.
		 */
		public float getWeight() {
			String weightStr = element.getAttribute("weight");
			if (weightStr == null || (weightStr.equals(""))) {
				return 0f;
			}
			return Float.valueOf(weightStr);
		}
		
	}
	
	public class DefaultText {
		protected Element element;
		
		public DefaultText(Element element) {
			this.element = element;
		}
		
		/**
		 * Splits a comma list and trims each entry, so "a, b" gives a and b; returns null when the
		 * attribute is absent.
		 */
		public String[] getForTypes() {
			String typesList = getAttribute(element, "forTypes");
			if (typesList == null) return null;
			String[] ret = typesList.split(",");
			for (int i=0; i<ret.length; i++) {
				ret[i] = ret[i].trim();
			}
			return ret;
		}
		
		public String getIndex() {
			return getAttribute(element, "index");
		}
	}

	public class Fields {
		
		protected Element element;
		protected List<Field> fields;
		
		public Fields(Element element) {
			this.element = element;
		}
		
		public String getNamespace() {
			return getAttribute(element, "namespace");
		}
		
		/**
		 * Same split as DefaultText, but an absent attribute gives an empty array, so callers can
		 * loop without a null check.
		 */
		public String[] getForTypes() {
			String typesList = getAttribute(element, "forTypes");
			if (typesList == null) return new String[0];
			String[] ret = typesList.split(",");
			for (int i=0; i<ret.length; i++) {
				ret[i] = ret[i].trim();
			}
			return ret;
		}
		
		public List<Field> getFields() {
			// Builds the list on the first call and returns the same cached list afterwards; only
			// direct field children are included.
			if (fields == null) {
				NodeList nodes = doc.query(element, "./jrsi:field");
				fields = new ArrayList<Field>(nodes.getLength());
				for (int i = 0; i < nodes.getLength(); i++) {
					fields.add(new Field((Element)nodes.item(i)));
				}
			}
			return fields;
		}
		
	}
	
	public TextIndexerSpecificationXml(Document doc) {
		this.doc = new XmlDocument(doc);
		XmlDocument.NamespaceMap namespaceMap = new XmlDocument.NamespaceMap(XPATH_PREFIX , "http://galbenia.net/xmlns/indexing/v0.6");
		this.doc.setContext(namespaceMap);
	}

	/**
	 * Null when the spec has no defaultText element.
	 */
	public DefaultText getDefaultText() {
		Element element = getElement("/jrsi:textIndexSpecification/jrsi:defaultText");
		if (element != null) {
			return new DefaultText(element);
		}
		return null;
	}

	
	/**
	 * Distinguishes an absent attribute, returned as null, from one that is present but empty.
	 */
	public String getAttribute(Element e, String name) {
		if (e.hasAttribute(name)) {
			return e.getAttribute(name);
		} else {
			return null;
		}
	}
	
	public Fields getFields() {
		Element element = getElement("/jrsi:textIndexSpecification/jrsi:fields");
		if (element != null) {
			return new Fields(element);
		}
		return null;
	}
		
	/**
	 * Returns the first match, or null when nothing matches.
	 */
	public Element getElement(String xpath) {
		NodeList nodes = doc.query(xpath);
		if (nodes.getLength() > 0) {
			return (Element)nodes.item(0);
		} else {
			return null;
		}
	}
	
	public NodeList getElements(String xpath) {
		return doc.query(xpath);
	}
	
	
}
