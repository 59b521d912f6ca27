/*
 * Work that runs under a progress monitor and returns a T or throws an E.
 */
package com.ibm.team.apt.api.common.planning;

import com.ibm.jdojo.lang.IJSFunction;

public interface IProgressRunnable<T,E extends Exception> extends IJSFunction {
	
	public T run(IProgressMonitor progressMonitor) throws E;
}
