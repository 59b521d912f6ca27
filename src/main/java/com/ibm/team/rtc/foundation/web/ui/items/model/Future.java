/*
 * Holds the outcome of an asynchronous operation (a result via success or an error via error) and
 * runs callbacks registered with onSuccess and onError. Callbacks added before the outcome is
 * known are queued and run in registration order when it arrives. Callbacks added afterwards run
 * at once with the stored value. chain and adaptTo forward one future's outcome into another.
 */
package com.ibm.team.rtc.foundation.web.ui.items.model;

import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.NLS;

/**
 * A Future asynchronous result.
 */
public class Future<T> extends DojoObject {

	/**
	 * Builds an unnamed future, so toString shows null inside the angle brackets.
	 */
	public static <T> Future<T> defaultFuture() {
		return new Future<T>(new FutureParams());
	}
	
	public static <T> Future<T> namedFuture(String name) {
		FutureParams p = new FutureParams();
		p.name = name;
		return new Future<T>(p);
	}
	
	public static class FutureParams {
		public String name;
	}
	
	/**
	 * A generic typed callback for success and error.
	 */
	public interface ICallback<T> extends IJSFunction {
		/**
		 * Executes the callback
		 * 
		 * @param info The info parameter.  For a success this is the result or for a failure, it is the error.
		 */
		public void call(T info);
	}

	/**
	 * These are the pending callbacks. Both queues are replaced with empty arrays once a non-empty
	 * queue has been run.
	 */
	private ICallback<T>[] fOnSuccess = JSArrays.create();
	private ICallback<Object>[] fOnError = JSArrays.create();
	private T fResult;
	private boolean fHasResult = false;
	private Object fException;
	private boolean fHasException = false;
	protected final String fName;
	
	public Future(FutureParams p) {
		this.fName = p.name;
	}
	
	public void success(T info) {
		// The flag is set before the callbacks run, so any callback they add runs immediately
		// instead of being queued.
		assert !this.fHasResult;
		this.fHasResult = true;
		this.fResult = info;
		if (this.fOnSuccess.length != 0) {
			for (ICallback<T> s : this.fOnSuccess) {
				callSafe(s, this.fResult);
			}
			this.fOnSuccess = JSArrays.create();
			this.fOnError = JSArrays.create();
		}
	}
	
	public void error(Object ex) {
		assert !this.fHasException;
		this.fHasException = true;
		this.fException = ex;
		if (this.fOnError.length != 0) {
			for (ICallback<Object> f : this.fOnError) {
				callSafe(f, this.fException);
			}
			this.fOnSuccess = JSArrays.create();
			this.fOnError = JSArrays.create();
		}
	}
	
	public Future<T> onSuccess(ICallback<T> callback) {
		if (this.fHasResult) {
			callSafe(callback, this.fResult);
		} else {
			JSArrays.push(this.fOnSuccess, callback);
		}
		return this;
	}
	
	public Future<T> onError(ICallback<Object> callback) {
		if (this.fHasException) {
			callSafe(callback, this.fException);
		} else {
			JSArrays.push(this.fOnError, callback);
		}
		return this;
	}
	
	/**
	 * The adapter receives the success value, and only errors are forwarded to the target
	 * automatically.
	 */
	public <TO> void adaptTo(final Future<TO> to, final ICallback<T> adapter) {
		this.onSuccess(adapter)
			.onError(new ICallback<Object>() {
				public void call(Object error) {
					to.error(error);
				}
			});
	}
	
	public void chain(final Future<T> to) {
		this.onSuccess(new ICallback<T>() {
			public void call(T info) {
				to.success(info);
			}
		}).onError(new ICallback<Object>() {
			public void call(Object err) {
				to.error(err);
			}
		});
	}
	
	/**
	 * An exception thrown by a callback is logged to the console instead of propagating, so later
	 * callbacks in the same loop still run.
	 */
	private static <E> void callSafe(ICallback<E> callback, E info) {
		try {
			callback.call(info);
		} catch (Exception ex) {
			Console.error(ex);
		}
	}
	
	@Override
	public String toString() {
		return NLS.bind("<${0}>", fName != null ? fName : String.valueOf((Object) null), new Object[0]);
	}
	
}
