/*
 * Wraps a URI string, storing it without the static prefix when one is set and the string starts
 * with it; toString puts the prefix back, and equality and hashing use only the stored part.
 * setPrefix must run before instances are built, because earlier objects keep the full string and
 * then differ from later ones for the same URI.
 */
package com.ibm.team.vvc.shared.common.util;

public class VvcUri {
	private String id;
	
	private boolean shortened = false;
	
	private static String prefix = null;
	
	public static void setPrefix(String vvcUriPrefix) {
		assert prefix == null;
		prefix = vvcUriPrefix;
	}
	
	public static VvcUri of(String uri) {
		if (uri == null)
			return null;
		return new VvcUri(uri);
	}
	
	public VvcUri(String uri) {
		if (prefix == null || !uri.startsWith(prefix))
			id = uri;
		else {
			id = uri.substring(prefix.length());
			shortened = true;
		}
	}
	
	@Override
	public final String toString() {
		return shortened
				? new StringBuilder(prefix).append(id).toString()
				: id;
	}
		
	public final String getShortString() {
		return id;
	}
	
	@Override
	public boolean equals(Object obj) {
		return (!(obj instanceof VvcUri)) ? false : id.equals(((VvcUri)obj).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

}
