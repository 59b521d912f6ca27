package com.ibm.team.lpa.common;

/**
 * Wraps a result so that it can be set through a final variable from inside an anonymous inner class
 * (such as in a callback to an authenticating client).
 */
public class ResultContainer<T> {

	/**
	 * Plain field with no synchronization; null is an allowed value.
	 */
	private T result;

	public ResultContainer(T initVal) {
		result = initVal;
	}

	public T getResult() {
		return result;
	}
	public void setResult(T result) {
		this.result = result;
	}
}
