package com.ibm.rdm.fronting.server.common.diff;

/**
 * A property of a resource whose value was set, changed or cleared.
 */
public interface IRDFPropertyValueChange extends IRDFChange {

	/**
	 * @return the URI of the resource whose property changed
	 */
	String getResourceUri();

	/**
	 * @return the value before the change (a literal's text or a resource's URI), or
	 *         <code>null</code> when the property had no value
	 */
	String getFrom();

	/**
	 * @return the value after the change (a literal's text or a resource's URI), or
	 *         <code>null</code> when the property has no value any more
	 */
	String getTo();
}
