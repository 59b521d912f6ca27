/*
 * Declares one hook that takes an Integer-returning callable and returns a callable to run in its
 * place.
 */
package com.ibm.team.apt.api.client;

import com.ibm.team.apt.api.client.internal.IExecutionEnvironment;

public interface IViewModelUpdateWrapper {
	
    public IExecutionEnvironment.ICallable<Integer> wrap(IExecutionEnvironment.ICallable<Integer> callable);

}
