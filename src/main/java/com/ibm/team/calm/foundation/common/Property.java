/*
 * Names an RDF/XML property as a namespace URI plus a local name, with the URI form worked out
 * once at construction. Equality and hashing compare toString, which is the namespace and the name
 * joined with no separator.
 */
package com.ibm.team.calm.foundation.common;

import com.ibm.team.repository.common.transport.UriUtil;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.Assert;

public class Property {
	private final String fNamespaceURI;
	private final String fName;
	private final URI fUri;

	public Property(String name) {
		// An empty namespace makes an unqualified property whose toUri returns null.
		this("", name); //$NON-NLS-1$
	}

	public Property(String namespaceUri, String name) {
		Assert.isNotNull(namespaceUri);
		Assert.isNotNull(name);
		fNamespaceURI = namespaceUri;
		fName = name;
		// This must run after both fields are assigned, because toUri reads fNamespaceURI and
		// fName rather than its own parameters.
		fUri = toUri(namespaceUri, name);
	}

	/**
	 * @param nameSpace
	 *            namespace URI
	 * @param name
	 *            the property name
	 * @return full namespace URI + name encoded as appropriate, will be null if either parameter is empty
	 */
	private URI toUri(String nameSpace, String name) {
		if (nameSpace.length() > 0 && name.length() > 0) {
			try {
				// Only the local name is encoded. A URISyntaxException is swallowed and leaves the
				// URI null.
				return new URI(fNamespaceURI + UriUtil.encode(fName));
			} catch (URISyntaxException e) {
			}
		}
		return null;
	}

	public String getNamespaceURI() {
		return fNamespaceURI;
	}

	public String getName() {
		return fName;
	}

	public boolean isQualified() {
		if (fNamespaceURI.length() > 0)
			return true;
		else
			return false;
	}

	public boolean matches(String nsUri, String localName) {
		if (fNamespaceURI.equals(nsUri) && fName.equals(localName))
			return true;
		else
			return false;
	}

	public URI toUri() {
		return fUri;
	}

	@Override
	public String toString() {
		return fNamespaceURI + fName;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj.getClass() == getClass()) {
			return this.toString().equals(obj.toString());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
}
