package com.ibm.team.vvc.server.core.internal.clm;

import org.eclipse.core.runtime.Assert;

/**
 * <pre>
 * Represents a Property, either simple or qualified.
 * 
 * To create a qualified Property,  
 *         new Property(&quot;http://example.com/Ontology/schema#&quot;, &quot;apples&quot;);
 * For simple properties use, 
 *         new Property(&quot;clientName&quot;); 
 * 
 * </pre>
 */
public class Property {
	/**
	 * An empty namespace, never null, marks a simple property; the constructor rejects null for
	 * either part.
	 */
	private final String fNamespaceURI;
	private final String fName;

	public Property(String name) {
		this("", name); //$NON-NLS-1$
	}

	public Property(String namespaceUri, String name) {
		Assert.isNotNull(namespaceUri);
		Assert.isNotNull(name);
		this.fNamespaceURI = namespaceUri;
		this.fName = name;
	}

	public String getNamespaceURI() {
		return this.fNamespaceURI;
	}

	public String getName() {
		return this.fName;
	}

	/**
	 * <pre>
	 * Determines whether this is a qualified property or not.
	 * </pre>
	 */
	public boolean isQualified() {
		// A property is qualified exactly when its namespace is non-empty, so new Property("x") is
		// simple.
		if (this.fNamespaceURI.length() > 0)
			return true;
		return false;
	}

	/**
	 * <pre>
	 * Determines if this property matches the namespace and local name.
	 * @param nsUri
	 *          The URI of the namespace.
	 * @param localName
	 *          the local name of the element
	 * </pre>
	 */
	public boolean matches(String nsUri, String localName) {
		// Both parts must match exactly and case-sensitively; a null argument never matches.
		if (this.fNamespaceURI.equals(nsUri) && this.fName.equals(localName))
			return true;
		return false;
	}

	public String toString() {
		return this.fNamespaceURI + this.fName;
	}

	public boolean equals(Object obj) {
		if ((obj == null) || (obj.getClass() != getClass()))
			return false;
		// Equality and hashCode both use the namespace and name joined into one string, so equal
		// objects always hash alike.
		return toString().equals(obj.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
