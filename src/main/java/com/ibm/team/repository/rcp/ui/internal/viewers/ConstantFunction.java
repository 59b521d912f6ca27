package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.common.IRemoteFunction;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A remote function whose result is known already: it gives the value it was created with,
 * without any remote call.
 * 
 * @param <T> result type
 */
public class ConstantFunction<T> implements IRemoteFunction<T> {

	private final T value;

	/**
	 * @param value
	 *            the result of the function, may be null
	 */
	public ConstantFunction(T value) {
		this.value = value;
	}

	public T compute(IProgressMonitor monitor) {
		return value;
	}
}
