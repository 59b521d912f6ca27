/*
 * Keeps one bindable list in step with another. The binder fills the sink with an adapted copy of
 * the source, then replays each later INSERT, REMOVE or MODIFY event of the source on the sink. It
 * returns the listener handle.
 */
package com.ibm.team.rtc.foundation.web.model;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.ICollection;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.IDestroyable;

public class ListBindings extends DojoObject {

	public static <T> IDestroyable bind(final IBindableList<T> source, final IBindableList<T> sink) {
		return bindWithAdapter(source, sink, new Bindings.IAdapter<T, T>() {
			public T adapt(T t) {
				return t;
			}
		});
	}

	public static <T1, T2> IDestroyable bindWithAdapter(final IBindableList<T1> source, final IBindableList<T2> sink,
		final Bindings.IAdapter<T1, T2> adapter) {
		// Binding a list to itself skips the copy, because clearing the sink would also empty the
		// source.
		if (!source.equals(sink)) {
			// The sink is cleared first, so it ends up holding exactly the adapted source entries
			// in source order.
			sink.clear();
			sink.addAll(new ArrayList<T2>(dojo.map(source.toArray(), new dojo.Mapper<T1, T2>() {
				public T2 map(T1 element, int index, T1 array[]) {
					return adapter.adapt(element);
				}
			})));
		}

		// The returned handle comes from addListener on the source, so destroying it ends the
		// syncing.
		return source.onListChanged().addListener(new CallBacks.ICallback<IBindableList.ChangeEvent<T1>>() {

			public void invokeCallback(IBindableList.ChangeEvent<T1> callbackArg) {

				if (source.equals(sink)) {
					return;
				}

				switch (callbackArg.type) {
				case INSERT:
					ICollection<T2> addedList = new ArrayList<T2>();
					for (int i = 0; i < callbackArg.count; i++) {
						// Inserted entries are read back from the source by position, so this path
						// does not depend on the event carrying its elements.
						addedList.add(adapter.adapt(source.at(callbackArg.index + i)));
					}
					sink.addAllAt(callbackArg.index, addedList);
					break;
				case REMOVE:
					// A removal is replayed by position and count alone, which relies on the sink
					// keeping the same order as the source.
					sink.removeAllAt(callbackArg.index, callbackArg.count);
					break;
				case MODIFY:
					sink.modify(callbackArg.index, adapter.adapt(source.at(callbackArg.index)));
				}
			}
		});
	}

	public static <T> IDestroyable bindWithHandler(final IBindableList<T> source, final Bindings.IHandler<IBindableList.ChangeEvent<T>> handler) {

		// The handler first gets one INSERT event covering the whole current source, so it builds
		// its initial state the same way it handles later events.
		handler.handle(new IBindableList.ChangeEvent<T>().type(IBindableList.ChangeType.INSERT).index(0).count(source.size()).elements(source.toArray()));

		return source.onListChanged().addListener(new CallBacks.ICallback<IBindableList.ChangeEvent<T>>() {
			public void invokeCallback(IBindableList.ChangeEvent<T> callbackArg) {
				handler.handle(callbackArg);
			}
		});
	}
}
