/*
 * Answers XPath's namespace questions from a fixed map of prefix bindings, filled once in the
 * constructor, plus the two bindings the XML standard reserves. Lookups go both ways: prefix to
 * URI through the map, and URI to prefixes by scanning the map in insertion order.
 */
package net.galbenia.ajax.internal.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * A fixed set of prefix to namespace URI bindings, for XPath paths (see XmlExtractor).
 */
public class XmlNamespaceContext implements NamespaceContext {

	/**
	 * Insertion-ordered so that getPrefix returns the first prefix bound to a URI; a repeated
	 * prefix keeps only its last URI.
	 */
	private final Map<String, String> uriByPrefix = new LinkedHashMap<String, String>();

	/**
	 * One binding.
	 */
	public XmlNamespaceContext(String prefix, String namespaceURI) {
		this(new String[] { prefix, namespaceURI });
	}

	/**
	 * Bindings given as pairs: prefix, namespace URI, prefix, namespace URI, ...
	 */
	public XmlNamespaceContext(String[] prefixesAndURIs) {
		// An odd count means the last prefix has no URI, so the array is rejected rather than read
		// past its end.
		if (prefixesAndURIs.length % 2 != 0) {
			throw new IllegalArgumentException("prefix without a namespace URI"); //$NON-NLS-1$
		}
		for (int i = 0; i < prefixesAndURIs.length; i += 2) {
			uriByPrefix.put(prefixesAndURIs[i], prefixesAndURIs[i + 1]);
		}
	}

	public String getNamespaceURI(String prefix) {
		if (prefix == null) {
			throw new IllegalArgumentException();
		}
		// User bindings are checked before the reserved xml and xmlns prefixes, so a map entry for
		// either of them wins.
		String uri = uriByPrefix.get(prefix);
		if (uri != null) {
			return uri;
		}
		if (XMLConstants.XML_NS_PREFIX.equals(prefix)) {
			return XMLConstants.XML_NS_URI;
		}
		if (XMLConstants.XMLNS_ATTRIBUTE.equals(prefix)) {
			return XMLConstants.XMLNS_ATTRIBUTE_NS_URI;
		}
		// An unbound prefix gives the empty no-namespace URI, not null, as NamespaceContext
		// requires.
		return XMLConstants.NULL_NS_URI;
	}

	public String getPrefix(String namespaceURI) {
		Iterator<String> prefixes = getPrefixes(namespaceURI);
		return prefixes.hasNext() ? prefixes.next() : null;
	}

	public Iterator<String> getPrefixes(String namespaceURI) {
		if (namespaceURI == null) {
			throw new IllegalArgumentException();
		}
		if (XMLConstants.XML_NS_URI.equals(namespaceURI)) {
			return Collections.singletonList(XMLConstants.XML_NS_PREFIX).iterator();
		}
		if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(namespaceURI)) {
			return Collections.singletonList(XMLConstants.XMLNS_ATTRIBUTE).iterator();
		}
		List<String> prefixes = new ArrayList<String>();
		for (Map.Entry<String, String> entry : uriByPrefix.entrySet()) {
			if (entry.getValue().equals(namespaceURI)) {
				prefixes.add(entry.getKey());
			}
		}
		return Collections.unmodifiableList(prefixes).iterator();
	}
}
