package com.ibm.team.apt.api.client.internal;

import com.ibm.jdojo.lang.IJSFunction;

/**
 * Single-method handler typed by the result R of the deferred operation.
 */
public interface IDeferredHandler<R> extends IJSFunction
{
	/**
	 * Handles the result of a deferred operation.
	 * @param result the result
	 */
	public void handle(R result);
}
