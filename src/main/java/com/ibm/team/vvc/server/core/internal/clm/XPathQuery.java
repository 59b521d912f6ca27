package com.ibm.team.vvc.server.core.internal.clm;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;

/**
 * A helper class for querying XML nodes using XPath. It allows referencing CALM schema elements using human readable, prefixed node references without
 * prior knowledge of their prefixed form.
 * 
 * @see Namespaces
 * @see CALMDocument#getNodes(String, NamespaceContext)
 */
public class XPathQuery {
	private static final String EMPTY_XPATH = ""; //$NON-NLS-1$
	private StringBuilder fPath;
	private NamespaceContext fContext;

	/**
	 * Starts as an empty path that uses the default namespace context.
	 */
	public XPathQuery() {
		this(EMPTY_XPATH);
	}

	public XPathQuery(CharSequence path) {
		this.fPath = new StringBuilder(path);
		this.fContext = Namespaces.createDefaultContext();
	}

	/**
	 * Every later prefix lookup uses this context instead of the default one.
	 */
	public XPathQuery(CharSequence path, NamespaceContext namespaceContext) {
		this.fPath = new StringBuilder(path);
		this.fContext = namespaceContext;
	}

	public XPathQuery(QName ref) {
		this(EMPTY_XPATH);
		addRef(ref);
	}

	/**
	 * Appends a qualified node reference to this XPathQuery.
	 * 
	 * @param nsURI
	 *          the namespace (i.e. the value of xmlns:* ) of the XML node reference
	 * @param name
	 *          the local name of the reference
	 * @return this XPathQuery
	 */
	public XPathQuery addRef(String nsURI, String name) {
		// No separator is inserted, so callers must add '/' or '@' first. With prefix "oslc_cm"
		// and name "collref", this appends "oslc_cm:collref". A namespace not bound in the context
		// gives a null prefix, which StringBuilder appends as "null".
		String prefix = this.fContext.getPrefix(nsURI);
		this.fPath.append(prefix).append(':').append(name);
		return this;
	}

	/**
	 * Appends a QName to this XPathQuery.
	 * 
	 * @param ref
	 *          a reference to an XML node
	 * @return this XPathQuery
	 */
	public XPathQuery addRef(QName ref) {
		// Follows the same rule as addRef(String, String). The prefix is looked up from the
		// QName's namespace, and any prefix the QName carries is ignored.
		String prefix = this.fContext.getPrefix(ref.getNamespaceURI());
		this.fPath.append(prefix).append(':').append(ref.getLocalPart());
		return this;
	}

	/**
	 * Appends a string to this XPathQuery.
	 * 
	 * @param string
	 *          a String
	 * @return this XPathQuery
	 */
	public XPathQuery add(String string) {
		this.fPath.append(string);
		return this;
	}

	/**
	 * Appends a character to this XPathQuery.
	 * 
	 * @param string
	 *          a character (e.g. path separator '/' or attribute indicator '@');
	 * @return this XPathQuery
	 */
	public XPathQuery add(char string) {
		this.fPath.append(string);
		return this;
	}

	public String getXPath() {
		return this.fPath.toString();
	}

	public NamespaceContext getNamespaceContext() {
		return this.fContext;
	}
}
