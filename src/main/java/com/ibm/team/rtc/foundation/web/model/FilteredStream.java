/*
 * Presents a read-only, filtered view of another bindable list and turns the wrapped list's
 * inserts at index 0 and removals at its end into matching change events of its own. Reads go
 * through a FilteredIterator, which applies the filter while walking the wrapped list. That
 * iterator sits inside a CachingIterator, which counts the entries handed out. One such cursor is
 * kept in _cachedIterator, so calls to at with rising indexes carry on where the last call stopped
 * instead of rescanning. setFilter compares the old and new filtered sequences and fires a REMOVE
 * event and then an INSERT event. Every mutator throws.
 */
package com.ibm.team.rtc.foundation.web.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojox.util.ICollection;
import com.ibm.jdojox.util.IIterator;
import com.ibm.jdojox.util.IList;
import com.ibm.jdojox.util.JDojoX;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.EventSource;

import java.util.Iterator;

/**
 * IBindableList implementation which filters entries in a underlaying list.  
 * The wrapped list is assumed to only change at the end.  Only removals and inserts at the first index are
 * supported as changes which will fire events.  
 */
public class FilteredStream<E> extends Destroyable implements IBindableList<E> {

	/**
	 * The filter's results are not stored, so every pass over the wrapped list calls accept again
	 * on each entry it reaches.
	 */
	public static interface IFilter<E> extends IJSFunction {
		boolean accept(E element);
	}

	private IBindableList<E> _list;
	private IFilter<E> _filter;
	private final EventSource<ChangeEvent<E>> _onListChanged = new EventSource<ChangeEvent<E>>();

	/**
	 * Shared cursor for at, indexOf, size and toArray. Its index is the number of filtered entries
	 * already consumed, and it is replaced when a caller needs an earlier position or the filter
	 * changes.
	 */
	private CachingIterator<E> _cachedIterator;


	public FilteredStream(IBindableList<E> list, IFilter<E> filter) {
		_list = list;
		_filter = filter;

		// Routes each change of the wrapped list to a handler that works out how the filtered view
		// changed; the listener registration is handed to own.
		own(list.onListChanged().addListener(new CallBacks.ICallback<ChangeEvent<E>>() {
			public void invokeCallback(ChangeEvent<E> e) {
				switch (e.type) {
				case INSERT:
					_handleInsert(e.index, e.count);
					break;
				case REMOVE:
					_handleRemove(e.index, e.count, e.elements);
					break;
				case MODIFY:
					// An in-place modification could move an entry into or out of the filter,
					// which the head-insert and tail-remove model cannot express, so it is
					// rejected.
					throw new com.ibm.jdojox.util.UnsupportedOperationException("Modifications are not supported by the FilteredStream");
				}
			}
		}));
	}

	public EventSource<ChangeEvent<E>> onListChanged() {
		return _onListChanged;
	}

	public E at(int index) {
		// The loop consumes entries until the cursor has passed index. For example, at(2) on a
		// fresh cursor calls next at counts 0, 1 and 2 and returns the third entry, leaving the
		// count at 3; a later at(4) reuses this cursor and reads two more entries.
		CachingIterator<E> it = _getIterator(index);
		E result = null;
		while (it.index() <= index) {
			if (it.hasNext()) {
				result = it.next();
			} else {
				// Thrown when the filtered view ends before the requested position is reached.
				throw new com.ibm.jdojox.util.IllegalArgumentException("index " + index + " is out of bounds");
			}
		}
		return result;
	}

	public int indexOf(Object object) {
		// Scans from the start of the view, leaving the shared cursor just past the first match,
		// or at the end when nothing matches.
		CachingIterator<E> it = _getIterator(0);
		while (it.hasNext()) {
			if (JDojoX.isEqual(it.next(), object)) {
				return it.index();
			}
		}
		return -1;
	}

	public boolean contains(Object object) {
		if (indexOf(object) != -1) {
			return true;
		} else {
			return false;
		}
	}

	public boolean containsAll(ICollection<?> other) {
		for (Iterator iterator = other.iterator(); iterator.hasNext();) {
			if (!contains(iterator.next())) {
				return false;
			}
		}
		return true;
	}

	public boolean isEmpty() {
		// Uses a fresh iterator that stops at the first accepted entry, so it leaves the shared
		// cursor alone.
		return !iterator().hasNext();
	}

	public int size() {
		// Drains the cursor, so the count of consumed entries is the length of the filtered view.
		CachingIterator<E> it = _getIterator(0);
		while (it.hasNext()) {
			it.next();
		}
		return it.index();
	}

	public E[] toArray() {
		E[] result = JSArrays.create();
		CachingIterator<E> it = _getIterator(0);
		while (it.hasNext()) {
			JSArrays.push(result, it.next());
		}
		return result;
	}

	public IIterator<E> iterator() {
		return new FilteredIterator<E>(_list, _filter);
	}

	public IBindableList<E> unmodifiable() {
		// since we don't allow modifications, the FilteredStream is already
		// unmodifiable
		return this;
	}

	private CachingIterator<E> _getIterator(int index) {
		// The cursor is reused only when it has not yet passed index, because it cannot move
		// backwards.
		if (_cachedIterator == null || _cachedIterator.index() > index) {
			_cachedIterator = new CachingIterator<E>(iterator());
		}
		return _cachedIterator;
	}

	public FilteredStream<E> setFilter(IFilter<E> filter) {
		// newIt walks the wrapped list under the new filter and curIt walks it under the old one;
		// the two sequences are compared in four steps.
		IIterator<E> newIt = new FilteredIterator<E>(_list, filter);
		CachingIterator<E> curIt = _getIterator(0);
		int added = 0;
		// Step 1: if the old view is empty, every entry in the new view counts as added at the
		// front.
		while (newIt.hasNext() && !curIt.hasNext()) {
			newIt.next();
			added++;
		}
		E first = null;
		// Step 2: new entries before the old first entry count as added. If that entry never turns
		// up, first stays set and newIt is left exhausted.
		if (newIt.hasNext() && curIt.hasNext()) {
			first = curIt.next();
			while (newIt.hasNext()) {
				E next = newIt.next();
				if (JDojoX.isEqual(next, first)) {
					first = null;
					break;
				} else {
					added++;
				}
			}
		}

		// Step 3: after the added prefix, the two sequences must match pair by pair.
		while (newIt.hasNext() && curIt.hasNext()) {
			first = null;
			if (!JDojoX.isEqual(newIt.next(), curIt.next())) {
				// This throws before _filter is reassigned, so a rejected filter leaves the view
				// and its cache unchanged.
				throw new com.ibm.jdojox.util.IllegalArgumentException(
						"The filter caused a change in the content which was neither an addition in the beginning nor a removal in the end");
			}
		}

		E removed[] = JSArrays.create();
		// Step 4: old entries left once the new sequence runs out count as removed, including an
		// unmatched first from step 2.
		while (!newIt.hasNext() && (curIt.hasNext() || first != null)) {
			E next = (first != null ? first : curIt.next());
			first = null;
			JSArrays.push(removed, next);
		}

		// This is the old view's length, because steps 1 to 4 consume every old entry. Example:
		// old [b,c,d] and new [a,b,c] give added=1 and removed=[d], with size 3.
		int size = curIt.index();

		// this will always be after the newIt.hasNext() evaluation as the filter
		// should run once on every element
		_filter = filter;
		// The cached cursor was built under the old filter, so it is dropped.
		_cachedIterator = null;

		if (removed.length > 0) {
			// The removal index is given in old-view positions. In the example above, 3 − 1 = 2
			// removes d.
			_onListChanged.fire(new ChangeEvent<E>().index(size - removed.length).count(removed.length)
					.elements(removed).type(ChangeType.REMOVE));
		}

		if (added > 0) {
			// This fires after the REMOVE event, so the removal's index refers to the old view
			// before the front grows.
			_onListChanged.fire(new ChangeEvent<E>().index(0).count(added).type(ChangeType.INSERT));
		}

		return this;
	}

	@SuppressWarnings("unused")
	private void _handleInsert(int index, int count) {
		// Only inserts at index 0 of the wrapped list keep the view's existing positions valid.
		if (index != 0) {
			throw new com.ibm.jdojox.util.UnsupportedOperationException(
					"list insertions are only supported at index 0 of the list being filtered");
		}

		int added = 0;

		for (int i = 0; i < count; i++) {
			// The INSERT event carries no elements, so the new entries are read back from the
			// wrapped list. Example: three inserted entries of which two pass give INSERT at index
			// 0 with count 2.
			E e = _list.at(index + i);
			if (_filter.accept(e)) {
				added++;
			}
		}

		if (added > 0) {
			_onListChanged.fire(new ChangeEvent<E>().count(added).index(0).type(ChangeType.INSERT));
		}
	}

	@SuppressWarnings("unused")
	private void _handleRemove(int index, int count, E elements[]) {
		// Requires the removal to start at or beyond the wrapped list's current size, which holds
		// for a removal at the end once the list has already shrunk.
		if (index < _list.size()) {
			throw new com.ibm.jdojox.util.UnsupportedOperationException("list removals are only supported at the end of the list being filtered");
		}

		E removedElements[] = JSArrays.create();

		// The removed entries are gone from the wrapped list, so they are taken from the event and
		// filtered here.
		for (E e : elements) {
			if (_filter.accept(e)) {
				JSArrays.push(removedElements, e);
			}
		}

		if (removedElements.length > 0) {
			// The removal index is the view's current length, which places the dropped entries
			// right after the remaining ones.
			_onListChanged.fire(new ChangeEvent<E>().count(removedElements.length).elements(removedElements).index(size()).type(
					ChangeType.REMOVE));
		}
	}

	public IList<E> addAt(int index, E object) {
		// The view changes only through the wrapped list or setFilter, so every mutator throws.
		throw new com.ibm.jdojox.util.UnsupportedOperationException("Unmodifiable bindable list");
	}

	public IList<E> addAllAt(int index, ICollection<E> other) {
		throw new com.ibm.jdojox.util.UnsupportedOperationException("Unmodifiable bindable list");
	}

	public E removeAt(int index) {
		throw new com.ibm.jdojox.util.UnsupportedOperationException("Unmodifiable bindable list");
	}

	public IList<E> add(E object) {
		throw new com.ibm.jdojox.util.UnsupportedOperationException("Unmodifiable bindable list");
	}

	public IList<E> addAll(ICollection<E> other) {
		throw new com.ibm.jdojox.util.UnsupportedOperationException("Unmodifiable bindable list");
	}

	public IList<E> clear() {
		throw new com.ibm.jdojox.util.UnsupportedOperationException("Unmodifiable bindable list");
	}

	public IList<E> remove(E object) {
		throw new com.ibm.jdojox.util.UnsupportedOperationException("Unmodifiable bindable list");
	}

	public IList<E> removeAll(ICollection<?> other) {
		throw new com.ibm.jdojox.util.UnsupportedOperationException("Unmodifiable bindable list");
	}

	public void removeAllAt(int index, int count) {
		throw new com.ibm.jdojox.util.UnsupportedOperationException("Unmodifiable bindable list");
	}
	
	public E modify(int index, E object) {
		throw new com.ibm.jdojox.util.UnsupportedOperationException("Unmodifiable bindable list");
	}

	/**
	 * Wraps an iterator and counts the next calls made on it; hasNext does not change the count.
	 */
	private static class CachingIterator<E> extends DojoObject implements IIterator<E> {
		private IIterator<E> _it;
		private int _index;

		public CachingIterator(IIterator<E> it) {
			_it = it;
			_index = 0;
		}

		public boolean hasNext() {
			return _it.hasNext();
		}

		public E next() {
			_index++;
			return _it.next();
		}

		public void remove() {
			throw new com.ibm.jdojox.util.UnsupportedOperationException("Remove operation is not allowed on the CachingIterator");
		}

		private int index() {
			return _index;
		}
	}

	/**
	 * Look-ahead iterator over the entries the filter accepts. The next accepted entry is held in
	 * _next and flagged by _hasNext.
	 */
	private static class FilteredIterator<E> extends DojoObject implements IIterator<E> {
		private IFilter<E> _filter;
		private IIterator<E> _it;
		private boolean _hasNext = false;
		private E _next;

		public FilteredIterator(IBindableList<E> data, IFilter<E> filter) {
			_it = data.iterator();
			_filter = filter;
		}

		public boolean hasNext() {
			// The flag stops repeated hasNext calls from skipping entries, so each wrapped entry
			// is read and filtered once per iterator.
			while (!_hasNext && _it.hasNext()) {
				E e = _it.next();
				if (_filter.accept(e)) {
					_next = e;
					_hasNext = true;
				}
			}
			return _hasNext;
		}

		public E next() {
			if (hasNext()) {
				// Clearing the flag lets the next hasNext fetch a fresh entry.
				_hasNext = false;
				return _next;
			} else {
				throw new com.ibm.jdojox.util.IllegalStateException("There are no more elements in the list");
			}
		}

		public void remove() {
			throw new com.ibm.jdojox.util.UnsupportedOperationException("Remove operation is not allowed on the filtered stream");
		}
	}
}
