package com.ibm.team.enterprise.common.common;

/**
 * Abstracts methods to obtain the context identifier and "friendly" name used by service.
 */
public interface IEnterpriseService {

	/**
	 * Returns the context identifier used by the service and associated with its model definitions.
	 * 
	 * @return Context identifier associated with the service.
	 */
	public String getName();
	
	/**
	 * Gets a simple, displayable name for the service. While conforming to standard variable name 
	 * conventions is not required, this name should be an easy-to-parse, 1-2 word description of the service.
	 * <p>
	 * Example: <b>getSimpleName()</b> will return "{@code EnterpriseBuildRequest}" for
	 * a Service class named {@code EnterpriseBuildRequestService}.
	 */
	public String getSimpleName();
}
