package com.ibm.team.interop.service.managers.clearquest.common;

import java.util.List;

/**
 * Holds an operation's name and its positional parameters; map handling comes from
 * InteropDocument.
 */
public class InteropOperationCommon extends InteropDocument {

	/**
	 * Null until setOperationName is called.
	 */
	private String operationName;

	/**
	 * Null until setParameters is called; the list is kept as given, not copied.
	 */
	private List<?> parameters;

	/**
	 * @return the operationName
	 */
	public String getOperationName() {
		return operationName;
	}

	/**
	 * @param opName the operationName to set
	 */
	public void setOperationName(final String opName) {
		this.operationName = opName;
	}

	/**
	 * @return the parameters
	 */
	public List<?> getParameters() {
		return parameters;
	}

	/**
	 * @param parameters the parameters to set
	 */
	public void setParameters(final List<?> parameters) {
		this.parameters = parameters;
	}

}
