/*
 * Holds a URI regular expression for a functor and tests request URIs against it with a full
 * match. The compiled Pattern is cached beside the string, while equality and hash code use only
 * the string, so descriptors with the same expression act as the same map key.
 */
package com.ibm.team.repository.service.rdf.api.services.impl;

import com.ibm.team.repository.service.rdf.api.services.IRestFunctorDescriptor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RestFunctorDescriptor implements IRestFunctorDescriptor {
	
	/**
	 * Matches any URI, so a descriptor built without arguments accepts every request.
	 */
	private static final String DEFAULT = ".*";

	public RestFunctorDescriptor() {
		setRestFunctorUri(DEFAULT);
	}

	public RestFunctorDescriptor(String restFunctorUri ) {		
		setRestFunctorUri(restFunctorUri);
	}

	

	private String restFunctorUri = DEFAULT;
	private Pattern pattern;

	/**
	 * @return the restFunctorUri
	 */
	public String getRestFunctorUri() {
		return restFunctorUri;
	}

	/**
	 * Set the URI to change on
	 * 
	 * @param restFunctorUri
	 *            the restFunctorUri to set
	 */
	public void setRestFunctorUri(String restFunctorUri) {
		this.restFunctorUri = restFunctorUri;
		// Compiling once per change keeps matching cheap; a malformed expression throws
		// PatternSyntaxException.
		pattern = Pattern.compile(restFunctorUri);
	}

	/**
	 * Whole-string match: "/graph/.*" accepts "/graph/1" but not "/x/graph/1".
	 */
	public boolean matchesUriPattern(String uriPattern) {
		if (pattern == null)
		{
			return true;
		}
		Matcher m = pattern.matcher(uriPattern);
		return m.matches();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((restFunctorUri == null) ? 0 : restFunctorUri.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RestFunctorDescriptor other = (RestFunctorDescriptor) obj;
		if (restFunctorUri == null) {
			if (other.restFunctorUri != null)
				return false;
		} else if (!restFunctorUri.equals(other.restFunctorUri))
			return false;
		return true;
	}


}
