package com.ibm.team.repository.service.internal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Where the server reports what a component has not adopted yet: a configuration property read
 * under its old key, a provided service interface with overloaded methods. Such warnings go to
 * their own log, so that they can be shown or hidden apart from the rest.
 */
public final class Adoptions {

	/**
	 * The log of the adoption warnings.
	 */
	public static final Log LOGGER = LogFactory.getLog(Adoptions.class);

	private Adoptions() {
		// static members only
	}
}
