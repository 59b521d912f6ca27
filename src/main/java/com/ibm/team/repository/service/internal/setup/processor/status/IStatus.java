package com.ibm.team.repository.service.internal.setup.processor.status;

import com.ibm.team.repository.service.internal.setup.json.binding.JPathLocation;

/**
 * The IStatus interface represents a status result from a scriptable setup wizard.
 */
public interface IStatus
{

	/**
	 * These are the field names read by the bound getters, and they must match the response JSON.
	 */
	String MESSAGE = "message";
	String CODE = "code";
	String ID = "id";

	// the result codes
	public static final String ERROR = "ERROR";
	/**
	 * These are the values of the code field. Callers compare with equals, so the spelling and
	 * case must match exactly.
	 */
	public static final String WARNING = "WARNING";
	public static final String OK = "OK";

	/**
	 * Returns the message of the result. Could be null.
	 * 
	 * @return the message of the result
	 */
	@JPathLocation(path=MESSAGE)
	String getMessage();

	/**
	 * Returns the code of then result. Could be null.
	 * 
	 * @return the code of the result
	 */
	@JPathLocation(path=CODE)
	String getCode();

	/**
	 * Returns the id of the result. Could be null.
	 * 
	 * @return the id of the result
	 */
	@JPathLocation(path=ID)
	Long getId();
}
