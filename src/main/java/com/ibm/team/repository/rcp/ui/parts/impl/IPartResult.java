package com.ibm.team.repository.rcp.ui.parts.impl;

/**
 * Receives the result a part gives when it is done.
 */
public interface IPartResult<T> {
	public void setResult(T result);
}
