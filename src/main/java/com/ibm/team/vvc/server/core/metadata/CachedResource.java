/*
 * Common base for cached metadata identified by a URI. Equality and hash use the URI alone, but
 * equals also requires the same runtime class, so a Dim and a ConfSpace with one URI differ.
 */
package com.ibm.team.vvc.server.core.metadata;

import com.ibm.team.vvc.shared.common.util.VvcUri;

public class CachedResource {
	private final VvcUri uri;

	CachedResource(String uri) {
		this.uri = new VvcUri(uri);
	}

	public String getUri() {
		return uri.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj.getClass() == this.getClass()) {
			CachedResource res = (CachedResource) obj;
			if (res.uri.equals(uri))
				return true;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return uri.hashCode();
	}
	
	@Override
	public String toString() {
		return new StringBuilder().append(getClass().getSimpleName()).append(": ").append(uri).toString();
	}
}
