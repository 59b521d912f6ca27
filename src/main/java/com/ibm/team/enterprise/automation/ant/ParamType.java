package com.ibm.team.enterprise.automation.ant;

/**
 * A nested <code>param</code> element of the message format task: one value for a placeholder of
 * the message, in the order the params are nested.
 */
public class ParamType {

	private String value;

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * The message format task passes the param itself as the argument, so the placeholder shows
	 * this text: the value.
	 */
	@Override
	public String toString() {
		return value;
	}
}
