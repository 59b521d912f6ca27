/*
 * Holds a list of callbacks and invokes each one with the value passed to fire. Removals requested
 * while fire is running, including from inside a callback, are queued in _pendingRemovals. Queued
 * callbacks are skipped for the rest of that dispatch, and the queue is applied once the outermost
 * fire finishes.
 */
package com.ibm.team.rtc.foundation.web;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.common.CallBacks;

/**
 * Generic purpose event source. Store a list of callbacks and replies to {@link #fire(Object)} by calling the callbacks. 
 * 
 * @param <T> type of the data passed to the callbacks.
 */
public class EventSource<T> extends DojoObject {

	private CallBacks.ICallback<T>[] _callbacks = JSArrays.<CallBacks.ICallback<T>> create();
	private CallBacks.ICallback<T>[] _pendingRemovals = null;

	public IDestroyable addListener(CallBacks.ICallback<T> callback) {
		if (JSArrays.indexOf(_callbacks, callback) == -1) {
			JSArrays.push(_callbacks, callback);
			// A callback that is already registered is rejected and null is returned; otherwise
			// the returned handle removes this callback when destroyed.
			return new Destroyable<T>(this, callback);
		}
		return null;
	}

	public void removeListener(CallBacks.ICallback<?> callback) {
		if (_pendingRemovals != null) {
			JSArrays.push(_pendingRemovals, (CallBacks.ICallback<T>) callback);
		} else {
			int i = JSArrays.indexOf(_callbacks, callback);
			if (i != -1)
				JSArrays.splice(_callbacks, i, 1);
		}
	}

	public void removeAllListeners() {
		if (_pendingRemovals != null) {
			for (CallBacks.ICallback<T> callback : _callbacks) {
				JSArrays.push(_pendingRemovals, callback);
			}
		} else {
			_callbacks = JSArrays.<CallBacks.ICallback<T>> create();
		}
	}

	public void fire(T data) {
		// A non-null tmp means this fire is nested inside another one, which owns the queue and
		// applies it.
		CallBacks.ICallback<T>[] tmp = _pendingRemovals;
		if (_pendingRemovals == null)
			_pendingRemovals = JSArrays.<CallBacks.ICallback<T>> create();
		try {
			for (CallBacks.ICallback<T> callback : _callbacks) {
				if (JSArrays.indexOf(_pendingRemovals, callback) == -1)
					callback.invokeCallback(data);
			}
		} finally {
			// The finally block applies queued removals even if a callback throws.
			// _pendingRemovals is reset to null first so that removeListener splices directly
			// instead of queueing again.
			if (tmp == null) {
				// first call
				tmp = _pendingRemovals;
				_pendingRemovals = null;
				for (CallBacks.ICallback<T> toRemove : tmp) {
					removeListener(toRemove);
				}
			}
		}
	}

	private static class Destroyable<T> extends DojoObject implements IDestroyable {

		private EventSource<T> _source;
		private CallBacks.ICallback<T> _callback;

		public Destroyable(EventSource<T> source, CallBacks.ICallback<T> callback) {
			super();
			_source = source;
			_callback = callback;
		}

		@Override
		public void destroy() {
			_source.removeListener(_callback);
		}
	}

}
