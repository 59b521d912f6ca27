/*
 * Wraps a URI string that must not be null and compares instances by the text they hold.
 */
package com.ibm.team.process.internal.authoring.jfs.util;

public class URIString {
	private String uri;
	
	public URIString(String uri) {
		if (uri == null) {
			throw new IllegalArgumentException(Messages.getServerString("URIString.0"));
		}
		this.uri = uri;
	}
	
	public String getUri() {
		return uri;
	}
	
	public boolean equals(Object o) {
		// Object.equals is identity, so the same instance matches without comparing strings.
		if (super.equals(o)) {
			return true;
		}
		if (o instanceof URIString) {
			return uri.equals(((URIString) o).getUri());
		}
		return false;
	}
}
