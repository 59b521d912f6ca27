/*
 * Parses, queries and serializes XML through XmlUtil, turning each checked failure into a
 * ProcessAuthoringException that carries the cause and its message. XPath queries that use the
 * atom prefix need atomNamespaceContext passed as their namespace context. Text escaping and
 * unescaping handle the five predefined XML entities plus the numeric apostrophe form on input.
 * All members are static, and the compiled patterns and namespace context are only read after
 * class initialization.
 */
package com.ibm.team.process.internal.authoring.app.util;

import com.ibm.team.jfs.app.xml.util.IterableNodeList;

import java.io.IOException;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLHelper {

	/**
	 * Resolves only the atom prefix and its namespace URI in both directions; every other prefix
	 * or URI yields null.
	 */
	private static class AtomNamespaceContext implements NamespaceContext {

		/**
		 * The two maps are filled in pairs so getNamespaceURI and getPrefix stay mutual lookups;
		 * the constructor is the only writer.
		 */
		private Map<String, String> prefixToNsURIMap = new HashMap<String, String>();

		private Map<String, String> nsURIToPrefixMap = new HashMap<String, String>();

		AtomNamespaceContext() {
			prefixToNsURIMap.put("atom", "http://www.w3.org/2005/Atom"); //$NON-NLS-1$ //$NON-NLS-2$
			nsURIToPrefixMap.put("http://www.w3.org/2005/Atom", "atom"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/* (non-Javadoc)
		 * @see javax.xml.namespace.NamespaceContext#getNamespaceURI(java.lang.String)
		 */
		public String getNamespaceURI(String prefix) {
			return prefixToNsURIMap.get(prefix);
		}

		/* (non-Javadoc)
		 * @see javax.xml.namespace.NamespaceContext#getPrefix(java.lang.String)
		 */
		public String getPrefix(String namespaceURI) {
			return nsURIToPrefixMap.get(namespaceURI);
		}

		/* (non-Javadoc)
		 * @see javax.xml.namespace.NamespaceContext#getPrefixes(java.lang.String)
		 */
		public Iterator<?> getPrefixes(String namespaceURI) {
			// Gives a one-element iterator for the atom URI and null, not an empty iterator, for
			// any other URI.
			String value = getPrefix(namespaceURI);
			if (value != null) {
				return Collections.singleton(value).iterator();
			}
			return null;
		}

	}

	/**
	 * One instance shared by all callers; its maps are never changed after construction, so it
	 * carries no per-call state.
	 */
	public static final NamespaceContext atomNamespaceContext = new AtomNamespaceContext();

	/**
	 * Each of the five caught types is wrapped the same way, so callers see only
	 * ProcessAuthoringException, whose message is the cause's message or "Internal error" when the
	 * cause has none.
	 */
	public static Document constructDocument(String xmlDocument) throws ProcessAuthoringException {
		try {
			return XmlUtil.constructDocument(xmlDocument);
		} catch (IllegalArgumentException e) {
			throw new ProcessAuthoringException(e);
		} catch (DOMException e) {
			throw new ProcessAuthoringException(e);
		} catch (ParserConfigurationException e) {
			throw new ProcessAuthoringException(e);
		} catch (SAXException e) {
			throw new ProcessAuthoringException(e);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		}
	}

	/**
	 * Any exception from the XPath evaluation is wrapped; a null NodeList from XmlUtil is passed
	 * on as null rather than an empty IterableNodeList, so callers must check for null before
	 * iterating.
	 */
	public static IterableNodeList query(Node node, String query, NamespaceContext nsContext) throws ProcessAuthoringException {
		NodeList results = null;
		try {
			results = XmlUtil.query(node, query, nsContext);		
		} catch (Exception e) {
			throw new ProcessAuthoringException(e);
		}
		if (results != null) 
			return new IterableNodeList(results);
		return null;
	}

	
	private static final String LT_ENTITY = "&lt;"; //$NON-NLS-1$
    private static final String GT_ENTITY = "&gt;"; //$NON-NLS-1$
    private static final String QUOT_ENTITY = "&quot;"; //$NON-NLS-1$
    private static final String APOS_ENTITY = "&apos;"; //$NON-NLS-1$
    private static final String CODED_APOS_ENTITY = "&#039;"; //$NON-NLS-1$
    private static final String AMP_ENTITY = "&amp;"; //$NON-NLS-1$

    /**
     * The entity strings contain no regex metacharacters, so these patterns match them literally.
     */
    private static Pattern PATTERN_LT_ENTITY = Pattern.compile(LT_ENTITY);
    private static Pattern PATTERN_GT_ENTITY = Pattern.compile(GT_ENTITY);
    private static Pattern PATTERN_QUOT_ENTITY = Pattern.compile(QUOT_ENTITY);
    private static Pattern PATTERN_APOS_ENTITY = Pattern.compile(APOS_ENTITY);
    private static Pattern PATTERN_CODED_APOS_ENTITY = Pattern.compile(CODED_APOS_ENTITY);
    private static Pattern PATTERN_AMP_ENTITY = Pattern.compile(AMP_ENTITY);

	/**
	 * Converts a string of text into escaped XML.
	 */
	public static String escapeXML(final String unescapedText)
	{
		// Null and empty input are returned unchanged, so a null never becomes an empty string.
		if (unescapedText == null || unescapedText.length() == 0) {
			return unescapedText;
		}
		
		// Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;; every other character is copied
		// as is.
		final StringBuilder builder = new StringBuilder();
		final StringCharacterIterator it = new StringCharacterIterator(unescapedText);
		// The iterator starts at the first character and next() returns DONE after the last one,
		// which ends the loop.
		char character = it.current();

		while (character != CharacterIterator.DONE ) {
			if (character == '<') {
				builder.append(LT_ENTITY);
			} else if (character == '>') {
				builder.append(GT_ENTITY);
			} else if (character == '\"') {
				builder.append(QUOT_ENTITY);
			} else if (character == '\'') {
				// Apostrophes are written as &apos;, never as the numeric form.
				builder.append(APOS_ENTITY);
			} else if (character == '&') {
				builder.append(AMP_ENTITY);
			} else {
				builder.append(character);
			}
			character = it.next();
		}
		return builder.toString();
	}

	/**
	 * Converts an XML string of text into its unescaped form.
	 */
	public static String unescapeXML(String escapedXML)
	{
		// Null passes through as null; for example, &lt;a&gt; x &amp; y ends as <a> x & y.
		if (escapedXML == null)
			return null;

		// Both &apos; and &#039; decode to an apostrophe.
		escapedXML = PATTERN_AMP_ENTITY.matcher(escapedXML).replaceAll("&");
		escapedXML = PATTERN_APOS_ENTITY.matcher(escapedXML).replaceAll("'");
		escapedXML = PATTERN_CODED_APOS_ENTITY.matcher(escapedXML).replaceAll("'");
		escapedXML = PATTERN_GT_ENTITY.matcher(escapedXML).replaceAll(">");
		escapedXML = PATTERN_LT_ENTITY.matcher(escapedXML).replaceAll("<");
		escapedXML = PATTERN_QUOT_ENTITY.matcher(escapedXML).replaceAll("\"");

		return escapedXML;
	}

	/**
	 * Converts a DOM node into XML text
	 * @param node any node from a parsed DOM tree
	 * @return XML string
	 */
	public static String toXML(Node node) throws ProcessAuthoringException {
		try {
			// Only IOException from serialization is wrapped; unchecked exceptions from
			// XmlUtil.toXML pass through unchanged.
			return XmlUtil.toXML(node);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		} 
	}
	
	}
