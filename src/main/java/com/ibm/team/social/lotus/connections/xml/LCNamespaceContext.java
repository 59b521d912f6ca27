package com.ibm.team.social.lotus.connections.xml;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * Binds the prefixes that the XPath queries on the social server's Atom documents use:
 * <code>atom</code>, <code>app</code> (Atom publishing), <code>os</code> (OpenSearch),
 * <code>snx</code> (the server's extensions), <code>td</code> (its files extensions) and
 * <code>xhtml</code>.
 */
public class LCNamespaceContext implements NamespaceContext {

	public static final LCNamespaceContext Instance = new LCNamespaceContext();

	private final Map<String, String> fPrefixToUri = new HashMap<String, String>();

	public LCNamespaceContext() {
		fPrefixToUri.put("atom", "http://www.w3.org/2005/Atom"); //$NON-NLS-1$ //$NON-NLS-2$
		fPrefixToUri.put("app", "http://www.w3.org/2007/app"); //$NON-NLS-1$ //$NON-NLS-2$
		fPrefixToUri.put("os", "http://a9.com/-/spec/opensearch/1.1/"); //$NON-NLS-1$ //$NON-NLS-2$
		fPrefixToUri.put("snx", "http://www.ibm.com/xmlns/prod/sn"); //$NON-NLS-1$ //$NON-NLS-2$
		fPrefixToUri.put("td", "urn:ibm.com/td"); //$NON-NLS-1$ //$NON-NLS-2$
		fPrefixToUri.put("xhtml", "http://www.w3.org/1999/xhtml"); //$NON-NLS-1$ //$NON-NLS-2$
		fPrefixToUri.put(XMLConstants.XML_NS_PREFIX, XMLConstants.XML_NS_URI);
		fPrefixToUri.put(XMLConstants.XMLNS_ATTRIBUTE, XMLConstants.XMLNS_ATTRIBUTE_NS_URI);
	}

	public String getNamespaceURI(String prefix) {
		if (prefix == null) {
			throw new IllegalArgumentException();
		}
		String uri = fPrefixToUri.get(prefix);
		return uri != null ? uri : XMLConstants.NULL_NS_URI;
	}

	public String getPrefix(String namespaceURI) {
		if (namespaceURI == null) {
			throw new IllegalArgumentException();
		}
		for (Map.Entry<String, String> entry : fPrefixToUri.entrySet()) {
			if (entry.getValue().equals(namespaceURI)) {
				return entry.getKey();
			}
		}
		return null;
	}

	public Iterator<String> getPrefixes(String namespaceURI) {
		String prefix = getPrefix(namespaceURI);
		if (prefix == null) {
			return Collections.<String>emptyList().iterator();
		}
		return Collections.singletonList(prefix).iterator();
	}

}
