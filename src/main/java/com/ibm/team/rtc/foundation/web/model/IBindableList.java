/*
 * Declares a list that reports its changes as ChangeEvent objects and adds range removal, in-place
 * modification and a read-only view.
 */
package com.ibm.team.rtc.foundation.web.model;

import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.web.EventSource;

public interface IBindableList<E> extends IList<E> {
	void removeAllAt(int index, int count);
	
	E modify(int index, E object);

	IBindableList<E> unmodifiable();

	EventSource<ChangeEvent<E>> onListChanged();

	enum ChangeType {

		@Inline("'insert'")
		INSERT,

		@Inline("'remove'")
		REMOVE,

		@Inline("'modify'")
		MODIFY

	}

	/**
	 * Describes one change: its type, a start index and a count. The REMOVE events built here also
	 * carry the removed elements, and each native setter returns the event so calls can be
	 * chained.
	 */
	class ChangeEvent<T> {
		public ChangeType type;
		public int index;
		public int count;
		public T elements[];

		public native ChangeEvent<T> type(ChangeType type);

		public native ChangeEvent<T> index(int index);

		public native ChangeEvent<T> count(int count);

		public native ChangeEvent<T> elements(T[] elements);
	}
}
