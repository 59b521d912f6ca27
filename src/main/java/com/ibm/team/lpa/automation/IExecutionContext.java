/*
 * Defines a store of attributes, keyed by string id, that tasks use while they run.
 */
package com.ibm.team.lpa.automation;

public interface IExecutionContext {
	public Object getAttribute(String id);
	public Object removeAttribute(String id);
	public void setAttribute(String id, Object value);
}
