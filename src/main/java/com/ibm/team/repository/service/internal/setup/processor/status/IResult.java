package com.ibm.team.repository.service.internal.setup.processor.status;

import com.ibm.team.repository.service.internal.setup.json.binding.JPathLocation;

/**
 * The IResult interface is used to represent the results returned from a scriptable setup wizard.
 */
public interface IResult extends IStatus
{
	/**
	 * These are the JSON field names the getters below are bound to through JPathLocation.
	 * Changing a value changes which field of a result is read.
	 */
	public static final String INTERFACE_NAME = "interfaceName";
	public static final String STACK_TRACE = "stackTrace";
	public static final String IMPLEMENTATION_CLASS_NAME = "implementationClassName";
	/**
	 * NAME identifies the property a result belongs to. ValidationResult.getResultsByProperty
	 * groups results by it and rejects a result that has none.
	 */
	public static final String NAME = "name";
	public static final String E_QUALIFIED_CLASS_NAME = "_eQualifiedClassName";

	/**
	 * Returns the name of the interface that generated the result. Could be null.
	 * 
	 * @return the interface's name
	 */
	@JPathLocation(path=INTERFACE_NAME)
	String getInterfaceName();

	/**
	 * Returns the name of the implementation that generated the result. Could be null.
	 * 
	 * @return the implementation's name
	 */
	@JPathLocation(path=IMPLEMENTATION_CLASS_NAME)
	String getImplementationClassName();

	/**
	 * Returns the stacktrace. Could be null.
	 * 
	 * @return the stack trace
	 */
	@JPathLocation(path=STACK_TRACE)
	String getStacktrace();

	/**
	 * Returns the name of the property that generated the result. Could be null.
	 * 
	 * @return the name of the property
	 */
	@JPathLocation(path=NAME)
	String getName();

	/**
	 * Returns the equalified class name. Could be null.
	 * 
	 * @return the equalified class name
	 */
	@JPathLocation(path=E_QUALIFIED_CLASS_NAME)
	String getEQualifiedClassName();
}
