package com.ibm.team.filesystem.client.internal.rest;

import com.ibm.team.repository.common.transport.IParameterWrapper;

/**
 * A request parameter that checks its own fields before the request runs. A nested parameter is
 * checked by its holder, which passes on its own path with the field name added, so that a failure
 * names the field in full (see {@link ParmValidation#getParameterName(Object[])}).
 */
public interface IValidatingParameterWrapper extends IParameterWrapper {

	/**
	 * Throws IllegalArgumentException when a field is missing or holds a value the request does not
	 * accept.
	 * 
	 * @param requestName the request the parameter was given to, named in the failure
	 * @param path where this parameter stands in the request: field names, array indexes and the
	 *            paths of the holders (nested Object arrays); empty for the request's own parameter
	 */
	public void validate(String requestName, Object... path);
}
