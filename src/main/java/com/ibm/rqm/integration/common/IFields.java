package com.ibm.rqm.integration.common;

/**
 * The fields of a resource that a request asks for.
 */
public interface IFields {

	/**
	 * @return whether the field of that name is asked for
	 */
	boolean select(String field);
}
