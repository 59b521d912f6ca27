package com.ibm.team.rtc.foundation.api.common;

import com.ibm.jdojo.lang.IJSFunction;

/**
 * Local definitions of callbacks.
 */
public abstract class CallBacks {

	/**
	 * A simple typed callback interface
	 * @param <T> The type of the callback argument 
	 */
	public static interface ICallback<T> extends IJSFunction {
		/**
		 * Each interface declares exactly one method, so an implementation supplies a single
		 * function body.
		 */
		void invokeCallback(T t);
	}
	
	/**
	 * A specialized {@link ICallback} with no arguments.
	 */
	public static interface INoArgsCallback extends IJSFunction {
		/**
		 * This is not a subtype of ICallback, so it cannot be passed where an ICallback is
		 * expected.
		 */
		void invokeCallback();
	}
	
	
	/**
	 * A two-argument callback interface.
	 * @param <T> The type of the first argument of the callback 
	 * @param <R> The type of the second argument of the callback
	 */
	public static interface ITwoArgsCallback<T,R> extends IJSFunction {
		void invokeCallback(T arg1, R arg2);
	}

	/**
	 * A callback interface that represents a no-arg function which returns
	 * a value. 
	 * @param <T> The type of the returned value.  
	 */
	public static interface ValueCallback<T> extends IJSFunction {
		/**
		 * @return the value provided by the callback
		 */
		T getValue();
	}

}
