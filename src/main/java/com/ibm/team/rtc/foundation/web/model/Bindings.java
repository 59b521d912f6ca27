/*
 * Static helpers that keep a sink, an adapter's output or a handler in step with an ISource. Each
 * one pushes the current value once immediately, then again whenever source.onChanged fires, and
 * returns the IDestroyable that addListener gives for that listener.
 */
package com.ibm.team.rtc.foundation.web.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.IDestroyable;

public class Bindings extends DojoObject {

	public static interface IHandler<T> extends IJSFunction {
		public void handle(T t);
	}

	public static interface IAdapter<T1, T2> extends IJSFunction {
		public T2 adapt(T1 t);
	}

	public static <T> IDestroyable bind(final ISource<T> source, final ISink<T> sink) {
		// The sink receives the current value at once instead of waiting for the first change
		// event.
		sink.setValue(source.getValue());
		return source.onChanged().addListener(new CallBacks.ICallback<Void>() {
			@Override
			public void invokeCallback(Void arg) {
				sink.setValue(source.getValue());
			}
		});
	}

	public static <T1, T2> IDestroyable bindWithAdapter(final ISource<T1> source, final ISink<T2> sink,
			final IAdapter<T1, T2> adapter) {
		sink.setValue(adapter.adapt(source.getValue()));
		return source.onChanged().addListener(new CallBacks.ICallback<Void>() {
			@Override
			public void invokeCallback(Void arg) {
				// The adapter runs again on every change, converting T1 to T2 before the sink sees
				// the value.
				sink.setValue(adapter.adapt(source.getValue()));
			}
		});
	}

	public static <T> IDestroyable bindWithHandler(final ISource<T> source, final IHandler<T> handler) {
		handler.handle(source.getValue());
		return source.onChanged().addListener(new CallBacks.ICallback<Void>() {
			@Override
			public void invokeCallback(Void arg) {
				handler.handle(source.getValue());
			}
		});
	}
}
