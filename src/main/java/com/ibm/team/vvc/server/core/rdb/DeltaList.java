/*
 * Wraps a list and, on the first change made through one of its overridden mutators, snapshots the
 * current contents, so later calls can report which elements were added and removed. Each of those
 * mutators, and remove on the returned iterator, calls onModify before delegating. Until such a
 * change happens, both delta methods return empty lists.
 */
package com.ibm.team.vvc.server.core.rdb;

import com.google.common.collect.ForwardingIterator;
import com.google.common.collect.ForwardingList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * @param <T>
 *            list object type
 * 
 * @see ForwardingList
 * 
 *      A list implementation that wraps the given list and keeps track of changes so that the difference is extracted
 *      later.
 * 
 */
public class DeltaList<T> extends ForwardingList<T> {

	private final List<T> delegate;
	/**
	 * Null until the first change, then copied once and never refreshed, so deltas are always
	 * measured against the contents before the first change.
	 */
	private List<T> originalList;

	public DeltaList(List<T> delegate) {
		this.delegate = delegate;
	}

	@Override
	protected List<T> delegate() {
		return this.delegate;
	}

	/**
	 * Membership is tested with equals through contains, not by counts: an original [a, a] and a
	 * current [a] report no removal.
	 */
	public List<T> getRemovals() {
		List<T> res = new LinkedList<T>();
		if (originalList == null)
			return res;
		for (T s : originalList) {
			if (!delegate.contains(s)) {
				res.add(s);
			}
		}
		return res;
	}

	/**
	 * For example, an original [a, b] and a current [b, c] give additions [c] and removals [a].
	 */
	public List<T> getAdditions() {
		List<T> res = new LinkedList<T>();
		if (originalList == null)
			return res;
		for (T s : delegate) {
			if (!originalList.contains(s)) {
				res.add(s);
			}
		}
		return res;
	}

	/**
	 * Only the snapshot creation is synchronized; operations on the wrapped list are not.
	 */
	private synchronized void onModify() {
		if (originalList == null) {
			originalList = new ArrayList<T>(delegate);
		}
	}

	@Override
	public boolean add(T element) {
		onModify();
		return super.add(element);
	}

	@Override
	public boolean addAll(Collection<? extends T> collection) {
		onModify();
		return super.addAll(collection);
	}

	@Override
	public void add(int index, T element) {
		onModify();
		super.add(index, element);
	}

	@Override
	public boolean addAll(int index, Collection<? extends T> elements) {
		onModify();
		return super.addAll(index, elements);
	}

	@Override
	public boolean remove(Object object) {
		// The snapshot is taken even when nothing changes, for example when removing an absent
		// element.
		onModify();
		return super.remove(object);
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		onModify();
		return super.removeAll(collection);
	}

	@Override
	public T remove(int index) {
		onModify();
		return super.remove(index);
	}

	@Override
	public void clear() {
		onModify();
		super.clear();
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		onModify();
		return super.retainAll(collection);
	}

	@Override
	public T set(int index, T element) {
		onModify();
		return super.set(index, element);
	}

	@Override
	public Iterator<T> iterator() {
		final Iterator<T> iter = super.iterator();
		return new ForwardingIterator<T>() {
			@Override
			protected Iterator<T> delegate() {
				return iter;
			}

			@Override
			public void remove() {
				// The snapshot is taken before the removal, so the removed element is still in it
				// and is reported by getRemovals.
				onModify();
				super.remove();
			}
		};
	}
}
