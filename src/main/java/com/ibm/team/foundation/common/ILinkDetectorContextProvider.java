package com.ibm.team.foundation.common;

/**
 * Gives the context against which the links detected in a text are resolved.
 */
public interface ILinkDetectorContextProvider {

	/**
	 * @return the reference of the context, or <code>null</code> if this provider has none
	 */
	URIReference getContext();
}
