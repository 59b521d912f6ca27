/*
 * Base validator that uses a regular expression to decide which request URIs it applies to;
 * subclasses supply validate. Two validators are equal when their classes and pattern strings
 * match, so hash-based sets keep only one of each.
 */
package com.ibm.team.repository.service.rdf.api.services.impl;

import com.ibm.team.repository.service.rdf.api.services.IRestValidator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fill out the extension point were validation is needed.
 */
public abstract class AbstractRestValidator implements IRestValidator {
	
	/**
	 * @param restFunctorUri
	 */
	public AbstractRestValidator(String restFunctorUri) {
		super();
		setRestFunctorUri(restFunctorUri);
	}
	
	/**
	 * Matches any URI, including the empty string.
	 */
	private static final String DEFAULT = ".*";
	
	public AbstractRestValidator(){
		setRestFunctorUri(DEFAULT);
	}

	/**
	 * Uses Matcher.matches, so the whole URI must fit. For example, "/rdf" accepts "/rdf" but not
	 * "/rdf/graph".
	 */
	public boolean matchesUriPattern(String uriPattern) {
		if (pattern == null)
		{
			return true;
		}
		Matcher m = pattern.matcher(uriPattern);
		return m.matches();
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
		// Recompiles on every change so the string and the compiled pattern agree. A malformed
		// expression throws PatternSyntaxException, and by then the string field has already been
		// assigned.
		pattern = Pattern.compile(restFunctorUri);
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
		AbstractRestValidator other = (AbstractRestValidator) obj;
		if (restFunctorUri == null) {
			if (other.restFunctorUri != null)
				return false;
		} else if (!restFunctorUri.equals(other.restFunctorUri))
			return false;
		return true;
	}
	
	
	
	

}
