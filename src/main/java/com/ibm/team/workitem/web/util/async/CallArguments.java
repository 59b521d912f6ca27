/*
 * Carries state between the steps of an asynchronous call chain: the previous step's result, a
 * key-value store that outlasts single steps, an error, and a flag that a step has asked the chain
 * to stop.
 */
package com.ibm.team.workitem.web.util.async;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;

public class CallArguments extends DojoObject {
	private JSMap<Object> _store;
	private Object _result;
	private Exception _exception;
	private boolean _terminate;

	public CallArguments() {
		_store = new JSMap<Object>();
		_result = null;
	}

	@SuppressWarnings("unchecked")
	public <T> T getStored(String storeKey) {
		return (T) _store.get(storeKey);
	}

	public void setStored(String storeKey, Object stored) {
		_store.put(storeKey, stored);
	}
	
	/**
	 * Package-private, so only code in this package sets the result that steps read with
	 * getResult.
	 */
	void setResult(Object result) {
		_result = result;
	}

	@SuppressWarnings("unchecked")
	public <T> T getResult() {
		return (T) _result;
	}

	/**
	 * Copies the current result into the store under the key and returns it, so a later step can
	 * still read it after the result is overwritten.
	 */
	@SuppressWarnings("unchecked")
	public <T> T storeResult(String key) {
		T lastResult = this.<T>getResult();
		setStored(key, lastResult);
		return lastResult;
	}

	public Exception getError() {
		return _exception;
	}
	
	public void rethrowIfError() throws Exception {
		if (_exception != null) {
			throw _exception;
		}
	}
	
	public void terminateIfError() throws Exception {
		if (_exception != null) {
			_terminate = true;
			throw _exception;
		}
	}
	
	public boolean isTerminate() {
		return _terminate;
	}

	public void setError(Exception exception) {
		_exception = exception;
	}
	
	@Override
	public String toString() {
		return new StringBuilder("RunnerResult [result=")
			.append(_result)
			.append(", exception=")
			.append(_exception)
			.append(", store=")
			.append(dojo.toJson(_store, true))
			.append("]")
			.toString();
	}

}
