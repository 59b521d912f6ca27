package com.ibm.rdm.fronting.server.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * A namespace context for XPath expressions, holding the prefixes that are added to it.
 */
public class SimpleNamespaceContext implements NamespaceContext {

	private final Map<String, String> namespaces = new LinkedHashMap<String, String>();

	/**
	 * Binds the prefix to the namespace, in place of any namespace it was bound to.
	 * 
	 * @return this context
	 */
	public SimpleNamespaceContext add(String prefix, String namespaceURI) {
		namespaces.put(prefix, namespaceURI);
		return this;
	}

	public String getNamespaceURI(String prefix) {
		if (prefix == null) {
			throw new IllegalArgumentException();
		}
		if (XMLConstants.XML_NS_PREFIX.equals(prefix)) {
			return XMLConstants.XML_NS_URI;
		}
		if (XMLConstants.XMLNS_ATTRIBUTE.equals(prefix)) {
			return XMLConstants.XMLNS_ATTRIBUTE_NS_URI;
		}
		String namespaceURI = namespaces.get(prefix);
		return namespaceURI == null ? XMLConstants.NULL_NS_URI : namespaceURI;
	}

	public String getPrefix(String namespaceURI) {
		Iterator<String> prefixes = getPrefixes(namespaceURI);
		return prefixes.hasNext() ? prefixes.next() : null;
	}

	public Iterator<String> getPrefixes(String namespaceURI) {
		if (namespaceURI == null) {
			throw new IllegalArgumentException();
		}
		List<String> prefixes = new ArrayList<String>();
		for (Map.Entry<String, String> entry : namespaces.entrySet()) {
			if (namespaceURI.equals(entry.getValue())) {
				prefixes.add(entry.getKey());
			}
		}
		return prefixes.iterator();
	}
}
