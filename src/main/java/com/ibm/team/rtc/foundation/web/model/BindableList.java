/*
 * Wraps an IList so that every mutation fires a ChangeEvent on onListChanged giving its type
 * (INSERT, REMOVE or MODIFY), start index, count and affected elements, which lets listeners
 * replay the change without rescanning. Reads delegate straight to the backing list. Iteration
 * goes through an unmodifiable iterator, so no element can be removed without an event.
 * unmodifiable() hands out one cached read-only view that shares the same event source, so
 * observers of the view see every change made through the original.
 */
package com.ibm.team.rtc.foundation.web.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.Collections;
import com.ibm.jdojox.util.ICollection;
import com.ibm.jdojox.util.IIterator;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.web.EventSource;

public class BindableList<E> extends DojoObject implements IBindableList<E> {

	private EventSource<ChangeEvent<E>> _onListChanged = new EventSource<ChangeEvent<E>>();
	private final IList<E> _value;
	/**
	 * Read-only view that stays null until unmodifiable() is first called.
	 */
	private IBindableList<E> _unmodifiable;

	/**
	 * Read-only facade: queries and onListChanged pass through to the wrapped list, and every
	 * mutator throws UnsupportedOperationException without touching it.
	 */
	private static class UnmodifiableBindableList<E> extends DojoObject implements IBindableList<E> {

		private final IBindableList<E> _list;

		public UnmodifiableBindableList(IBindableList<E> list) {
			_list = list;
		}

		@Override
		public E at(int index) {
			return _list.at(index);
		}

		@Override
		public int indexOf(Object object) {
			return _list.indexOf(object);
		}

		@Override
		public boolean contains(Object object) {
			return _list.contains(object);
		}

		@Override
		public boolean containsAll(ICollection<?> other) {
			return _list.containsAll(other);
		}

		@Override
		public boolean isEmpty() {
			return _list.isEmpty();
		}

		@Override
		public int size() {
			return _list.size();
		}

		@Override
		public E[] toArray() {
			return _list.toArray();
		}

		@Override
		public IIterator<E> iterator() {
			return Collections.unmodifiableIterator(_list.iterator());
		}

		@Override
		public EventSource<ChangeEvent<E>> onListChanged() {
			return _list.onListChanged();
		}

		@Override
		public IBindableList<E> unmodifiable() {
			return this;
		}

		@Override
		public boolean equals(Object o) {
			return _list.equals(o);
		}

		@Override
		public IList<E> addAt(int index, E object) {
			throw new com.ibm.jdojox.util.UnsupportedOperationException("Unmodifiable bindable list");
		}

		@Override
		public IList<E> addAllAt(int index, ICollection<E> other) {
			throw new com.ibm.jdojox.util.UnsupportedOperationException("Unmodifiable bindable list");
		}

		@Override
		public E removeAt(int index) {
			throw new com.ibm.jdojox.util.UnsupportedOperationException("Unmodifiable bindable list");
		}

		@Override
		public IList<E> add(E object) {
			throw new com.ibm.jdojox.util.UnsupportedOperationException("Unmodifiable bindable list");
		}

		@Override
		public IList<E> addAll(ICollection<E> other) {
			throw new com.ibm.jdojox.util.UnsupportedOperationException("Unmodifiable bindable list");
		}

		@Override
		public IList<E> clear() {
			throw new com.ibm.jdojox.util.UnsupportedOperationException("Unmodifiable bindable list");
		}

		@Override
		public IList<E> remove(E object) {
			throw new com.ibm.jdojox.util.UnsupportedOperationException("Unmodifiable bindable list");
		}

		@Override
		public IList<E> removeAll(ICollection<?> other) {
			throw new com.ibm.jdojox.util.UnsupportedOperationException("Unmodifiable bindable list");
		}

		@Override
		public void removeAllAt(int index, int count) {
			throw new com.ibm.jdojox.util.UnsupportedOperationException("Unmodifiable bindable list");
		}

		@Override
		public E modify(int index, E object) {
			throw new com.ibm.jdojox.util.UnsupportedOperationException("Unmodifiable bindable list");
		}
	}

	@Overload
	public BindableList() {
		this((IList<E>) JSConstants.VOID);
	}

	public BindableList(ICollection<E> collection) {
		// A null collection yields an empty backing list; otherwise the list is built from the
		// collection's toArray().
		this._value = new ArrayList<E>(collection != null ? collection.toArray() : JSArrays.create());
	}

	@Override
	public IList<E> add(E object) {
		// The size is read before the insert, so the event index is where the element lands:
		// adding x to [a, b] reports INSERT index 2 count 1 elements [x].
		int index = size();
		_value.add(object);
		E[] added = JSArrays.create();
		JSArrays.push(added, object);
		_onListChanged.fire(new ChangeEvent<E>().type(ChangeType.INSERT).index(index).count(1).elements(added));
		return this;
	}

	@Override
	public IList<E> addAt(int index, E object) {
		_value.addAt(index, object);
		E[] added = JSArrays.create();
		JSArrays.push(added, object);
		_onListChanged.fire(new ChangeEvent<E>().type(ChangeType.INSERT).index(index).count(1).elements(added));
		return this;
	}

	@Override
	public IList<E> addAllAt(int index, ICollection<E> other) {
		_value.addAllAt(index, other);
		_onListChanged.fire(new ChangeEvent<E>().type(ChangeType.INSERT).index(index).count(other.size()).elements(other.toArray()));
		return this;
	}

	@Override
	public IList<E> addAll(ICollection<E> other) {
		// As in add, the old size is the start index: appending [c, d] to [a, b] fires INSERT
		// index 2 count 2.
		int index = size();
		_value.addAll(other);
		_onListChanged.fire(new ChangeEvent<E>().type(ChangeType.INSERT).index(index).count(other.size()).elements(other.toArray()));
		return this;
	}

	@Override
	public IList<E> remove(E object) {
		// The index is looked up before removal so the event can report it; an absent element
		// changes nothing and fires no event.
		int index = indexOf(object);
		if (index > -1) {
			_value.remove(object);
			E[] removed = JSArrays.create();
			JSArrays.push(removed, object);
			_onListChanged.fire(new ChangeEvent<E>().type(ChangeType.REMOVE).index(index).count(1).elements(removed));
		}
		return this;
	}

	@Override
	public E removeAt(int index) {
		E object = _value.removeAt(index);
		E[] removed = JSArrays.create();
		JSArrays.push(removed, object);
		_onListChanged.fire(new ChangeEvent<E>().type(ChangeType.REMOVE).index(index).count(1).elements(removed));
		return object;
	}

	@Override
	public void removeAllAt(int index, int count) {
		E[] removed = JSArrays.create();
		// Removes from the highest index down so that lower indexes stay valid, and splices each
		// element to the front so removed keeps list order. For example, removeAllAt(1, 2) on [a,
		// b, c, d] takes c and then b, leaves [a, d] and fires REMOVE index 1 count 2 elements [b,
		// c].
		for (int i = (index + count) - 1; i >= index; i--) {
			JSArrays.splice(removed, 0, 0, _value.removeAt(i));
		}
		_onListChanged.fire(new ChangeEvent<E>().type(ChangeType.REMOVE).index(index).count(count).elements(removed));
	}

	@Override
	public IList<E> clear() {
		// An empty list fires nothing; otherwise the elements are captured with toArray before the
		// clear so the event can carry them.
		if (!isEmpty()) {
			int size = size();
			E[] cleared = toArray();
			_value.clear();
			_onListChanged.fire(new ChangeEvent<E>().type(ChangeType.REMOVE).index(0).count(size).elements(cleared));
		}
		return this;
	}

	@Override
	public E modify(int index, E object) {
		// Removes the old element and inserts the new one at the same index; the MODIFY event
		// carries the replaced element rather than the new one, and the new object is returned.
		E[] modified = JSArrays.create();
		JSArrays.push(modified, _value.removeAt(index));
		_value.addAt(index, object);
		_onListChanged.fire(new ChangeEvent<E>().type(ChangeType.MODIFY).index(index).count(1).elements(modified));
		return object;
	}

	@Override
	public IIterator<E> iterator() {
		return Collections.unmodifiableIterator(_value.iterator());
	}

	@Override
	public EventSource<ChangeEvent<E>> onListChanged() {
		return _onListChanged;
	}

	@Override
	public E at(int index) {
		return _value.at(index);
	}

	@Override
	public int indexOf(Object object) {
		return _value.indexOf(object);
	}

	@Override
	public boolean contains(Object object) {
		return _value.contains(object);
	}

	@Override
	public boolean containsAll(ICollection<?> other) {
		return _value.containsAll(other);
	}

	@Override
	public boolean isEmpty() {
		return _value.isEmpty();
	}

	@Override
	public int size() {
		return _value.size();
	}

	@Override
	public E[] toArray() {
		return _value.toArray();
	}

	@Override
	public IList<E> removeAll(ICollection<?> other) {
		// Always throws JavaScriptException; removal has to go through remove, removeAt,
		// removeAllAt or clear.
		throw new JavaScriptException("Unsupported operation removeAll on a bindable list");
	}

	@Override
	public boolean equals(Object o) {
		// Compares the backing list against o, not this wrapper.
		return _value.equals(o);
	}

	@Override
	public IBindableList<E> unmodifiable() {
		// Created once and reused, so repeated calls return the same view.
		if (_unmodifiable == null)
			_unmodifiable = new UnmodifiableBindableList<E>(this);
		return _unmodifiable;
	}
}
