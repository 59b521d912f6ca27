/*
 * Abstract REST guard that admits requests only while a named JVM system property is true.
 * Subclasses pass the property name to the constructor, and a denial is a 403 that names the
 * property.
 */
package com.ibm.team.repository.service.rest;

import com.ibm.juno.server.RestException;
import com.ibm.juno.server.RestGuard;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.RestResponse;
import com.ibm.team.repository.service.Messages;

public abstract class SystemPropertyEnabledGuard extends RestGuard {

	private final String systemProperty;

	protected SystemPropertyEnabledGuard(final String systemProperty) {
		this.systemProperty = systemProperty;
	}

	@Override
	public boolean guard(RestRequest req, RestResponse res) throws RestException {
		if (!isRequestAllowed(req)) {
			throw new RestException(403, messages.getClientString("SystemPropertyEnabledGuard.accessDenied", systemProperty));
		}
		return true;
	}

	/**
	 * Boolean.getBoolean is true only when the property exists and equals "true", ignoring case;
	 * unset or any other value denies.
	 */
	public boolean isRequestAllowed(RestRequest req) {
		return Boolean.getBoolean(systemProperty);
	}

	private static final String NLS_accessDenied = "SystemPropertyEnabledGuard.accessDenied";
	private static Messages messages = Messages.getMessages(SystemPropertyEnabledGuard.class);
}
