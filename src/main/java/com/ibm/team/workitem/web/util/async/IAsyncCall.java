package com.ibm.team.workitem.web.util.async;

import com.ibm.jdojo.lang.IJSFunction;

/**
 * A step that finishes by calling next or fail on the callback, possibly later. A synchronous
 * throw is also treated as failure.
 */
public interface IAsyncCall<T> extends IJSFunction {
	
	/**
	 * 
	 * @param args
	 *            call arguments holding the result of the previous step
	 * @param nextCallback
	 *            continuation callback to invoke with the result of the current method
	 * @throws Exception throw exception on synchronous failure
	 */
	void invoke(CallArguments args, IAsyncCallback<T> nextCallback) throws Exception;

}
