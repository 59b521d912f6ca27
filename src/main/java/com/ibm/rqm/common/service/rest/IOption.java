package com.ibm.rqm.common.service.rest;

/**
 * A stored option (a named preference of a project area or a user). Callers read its value.
 */
public interface IOption {

	/**
	 * @return the value of the option, as stored (callers read JSON or plain text from it)
	 */
	public String getValue();
}
