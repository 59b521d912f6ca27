/*
 * TeamRepositoryException subtype whose five constructors each forward their arguments unchanged
 * to the matching superclass constructor, taking different mixes of origin object, message and
 * cause; it adds no state beyond its serial version ID.
 */
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.TeamRepositoryException;

public class TokensNotGrantedException extends TeamRepositoryException {

	private static final long serialVersionUID = 4966594877301206070L;

	public TokensNotGrantedException(String message) {
		super(message);
	}

	public TokensNotGrantedException(String message, Throwable cause) {
		super(message, cause);
	}

	public TokensNotGrantedException(Object origin,String message) {
		super(origin,message);
	}

	public TokensNotGrantedException(Throwable cause) {
		super(cause);
	}

	public TokensNotGrantedException(Object origin,String message, Throwable cause) {
		super(origin,message, cause);
	}

}
