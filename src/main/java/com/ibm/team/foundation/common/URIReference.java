package com.ibm.team.foundation.common;

import java.net.URI;

/**
 * A reference to a resource by its URI, with a name and details to show for it and,
 * optionally, the type of the resource it points to.
 */
public class URIReference {

	private final String fName;
	private final String fDetails;
	private final String fType;
	private final URI fURI;

	public URIReference(String name, String details, URI uri) {
		this(name, details, null, uri);
	}

	public URIReference(String name, String details, String type, URI uri) {
		fName = name;
		fDetails = details;
		fType = type;
		fURI = uri;
	}

	public String getName() {
		return fName;
	}

	public String getDetails() {
		return fDetails;
	}

	/**
	 * @return the type of the resource referred to, or <code>null</code> if unknown
	 */
	public String getType() {
		return fType;
	}

	public URI getURI() {
		return fURI;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof URIReference)) {
			return false;
		}
		URIReference other = (URIReference) obj;
		return fURI == null ? other.fURI == null : fURI.equals(other.fURI);
	}

	@Override
	public int hashCode() {
		return fURI == null ? 0 : fURI.hashCode();
	}

	@Override
	public String toString() {
		return fName + " <" + fURI + ">"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
