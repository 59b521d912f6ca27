package com.ibm.team.workitem.web.util.async;

import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.util.JSArrays;

/**
 * Simulate the sequential execution of a bunch of functions some of them are synchronous (will complete inmediately upon return)
 * and some others are asynchronous (will complete at some point in the future)
 * 
 */
public class SyncRunner<U> extends DojoObject implements IAsyncCall<U>, IAsyncCallback<Object> {

	/**
	 * Signature of a synchronous function that returns no result
	 */
	public interface VoidCall extends IJSFunction {
		void invoke(CallArguments args) throws Exception;
	}

	public interface SyncCall<T> extends IJSFunction {
		T invoke(CallArguments args) throws Exception;
	}

	private IJSFunction[] _functions = JSArrays.<IJSFunction> create();

	private CallArguments _result = new CallArguments();

	public <T> SyncRunner<U> runAsync(IAsyncCall<T> asyncCall) {
		// Null calls are skipped, so chaining still works.
		if (asyncCall == null) {
			return this;
		}
		_markFunction(asyncCall, true);
		JSArrays.push(_functions, asyncCall, new IJSFunction[0]);
		return this;
	}

	// Queues a synchronous function that produces no result.
	public <T> SyncRunner<U> runVoid(VoidCall voidCall) {
		if (voidCall == null) {
			return this;
		}
		_markFunction(voidCall, false);
		JSArrays.push(_functions, voidCall, new IJSFunction[0]);
		return this;
	}

	public <T> SyncRunner<U> runSync(SyncCall<T> syncCall) {
		if (syncCall == null) {
			return this;
		}
		_markFunction(syncCall, false);
		JSArrays.push(_functions, syncCall, new IJSFunction[0]);
		return this;
	}

	/**
	 * Execute all the functions. Functions can be either synchronous or asynchronous
	 */
	public void execute(IAsyncCallback<U> finalCallback) {
		if (_functions.length == 0) {
			throw new RuntimeException("Sync runner needs at least 1 function to run");
		}
		next(null);
		// terminate runs as soon as next(null) returns, so it reports whatever result or error
		// _result holds at that moment.
		terminate(finalCallback);
	}

	@Override
	public void next(Object stepResult) {
		// Setting the result and clearing the error hands this step's outcome to the next
		// function.
		_result.setResult(stepResult);
		_result.setError(null);
		invokeNext();
	}

	private void invokeNext() {
		// shift consumes the queue, so once every function has run, calling execute again throws.
		IJSFunction firstFunc = JSArrays.shift(_functions);
		if (firstFunc != null) {
			try {
				if (_isAsync(firstFunc)) {
					IAsyncCall<Object> asyncCall = (IAsyncCall<Object>) firstFunc;
					asyncCall.invoke(_result, this);
				} else {
					// VoidCall steps are also marked non-async, so they take this SyncCall path as
					// well.
					SyncCall<Object> syncCall = (SyncCall<Object>) firstFunc;
					Object syncResult = syncCall.invoke(_result);
					// Each synchronous step recurses through next, so a long run of sync steps
					// deepens the stack.
					next(syncResult);
				}
			} catch (Exception ex) {
				fail(ex);
			}
		} else if (_functions.length == 0) {
			// do nothing
			return;
		} else {
			throw new JavaScriptException("firstFunc is null but _functions.length is not 0. something is wrong...");
		}
	}

	@Override
	public void fail(Exception ex) {
		// Clearing the result means the next step sees only the error in its arguments. Unless
		// setTerminate was called, later steps still run.
		_result.setError(ex);
		_result.setResult(null);
		if (_result.isTerminate()) {
			// setTerminate was called. We stop here.
			return;
		}
		invokeNext();
	}

	private void terminate(IAsyncCallback<U> finalCallback) {
		if (_result.getError() != null) {
			if (finalCallback != null) {
				finalCallback.fail(_result.getError());
			} else {
				Exception finalEx = _result.getError();
				Console.error("SyncRunner: terminated without final callback: " + finalEx);
			}
		} else if (finalCallback != null) {
			finalCallback.next((U) _result.getResult());
		} else {
			Object result = _result.getResult();
			Console.error("SyncRunner: terminated without final callback: " + result);
		}
	}

	// -------------------------------------------------------------------
	// Utility / Misc
	// -------------------------------------------------------------------
	private void _markFunction(IJSFunction func, boolean async) {
		// The flag lives on the function object itself, and _isAsync reads it back. Functions must
		// be queued through the run methods.
		Properties.setProperty(func, "async", async);
	}

	private boolean _isAsync(IJSFunction func) {
		Object asyncObject = Properties.getProperty(func, "async");
		boolean result = (Boolean) asyncObject;
		return result;
	}

	/**
	 * A sync runner can be itself invoked as async functiono by another async runner.
	 */
	@Override
	public void invoke(CallArguments args, IAsyncCallback<U> stepNext) throws Exception {
		execute(stepNext);
	}

}
