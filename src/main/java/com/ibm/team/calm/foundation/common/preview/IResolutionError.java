package com.ibm.team.calm.foundation.common.preview;

import com.ibm.team.calm.foundation.common.internal.preview.ResolutionError;

/**
 * Represents an error that occurred while trying to resolve a resource
 * reference to a preview.
 */
public interface IResolutionError {
	
	/**
	 * Resolution failed for some unspecified reason.
	 */
	@Deprecated
	public static IResolutionError GENERAL = new ResolutionError(false);
	
	/**
	 * Resolution failed due to an authentication error.
	 */
	@Deprecated
	public static IResolutionError AUTHENTICATION = new ResolutionError(true);

	/**
	 * Indicates whether this error was caused by an authentication problem.
	 * @return <code>true</code> if this error indicates that an authentication
	 * problem occurred while resolving the reference to a preview
	 */
	boolean isAuthenticationError();

	/**
	 * Returns the error code for this resource resolution error.
	 * @return an integer identifying the error
	 */
	int getErrorCode();

	/**
	 * Returns the error message associated with this resolution error.
	 * @return a string containing an error message
	 */
	String getErrorMessage();

}
