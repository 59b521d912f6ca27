package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Computes the values of a function for a batch of inputs at once, typically with one remote
 * call. It runs in the background.
 * 
 * @param <R> input type
 * @param <C> value type
 */
public interface IFunctionEvaluator<R, C> {

	/**
	 * @param inputs
	 *            the inputs to compute the values of
	 * @param monitor
	 *            the progress monitor
	 * @return the value of each input; an input left out has no value
	 * @throws OperationFailedException
	 *             if the values could not be computed
	 */
	public Map<R, C> evaluate(Collection<R> inputs, IProgressMonitor monitor) throws OperationFailedException;
}
