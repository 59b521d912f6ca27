/*
 * A BindableList that ignores elements already present, so each element occurs at most once as
 * judged by indexOf. Single adds return early on a duplicate, bulk adds pass through _filterInput,
 * and modify turns a duplicating replacement into a removal.
 */
package com.ibm.team.rtc.foundation.web.model;

import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.ICollection;
import com.ibm.jdojox.util.IList;

public class BindableSet<E> extends BindableList<E> {

	@Overload
	public BindableSet() {
		this((IList<E>) JSConstants.VOID);
	}

	public BindableSet(ICollection<E> collection) {
		if (collection != null)
			addAll(collection);
	}

	@Override
	public IList<E> add(E object) {
		if (indexOf(object) != -1)
			return this;
		return super.add(object);
	}

	@Override
	public IList<E> addAt(int index, E object) {
		if (indexOf(object) != -1)
			return this;
		return super.addAt(index, object);
	}

	@Override
	public IList<E> addAll(ICollection<E> other) {
		return super.addAll(_filterInput(other));
	}

	@Override
	public IList<E> addAllAt(int index, ICollection<E> other) {
		return super.addAllAt(index, _filterInput(other));
	}

	@Override
	public E modify(int index, E object) {
		int indexOf = indexOf(object);
		// replacing an item by one already contained elsewhere only removes
		// the item at the given index
		if (indexOf == index || indexOf == -1) {
			return super.modify(index, object);
		} else {
			// Returns the removed element, not object: modify(0, c) on [a, b, c] leaves [b, c],
			// returns a and fires REMOVE.
			return removeAt(index);
		}
	}

	private IList<E> _filterInput(ICollection<E> other) {
		IList<E> filtered = new ArrayList<E>();
		for (E e : other) {
			// Drops elements already in the set as well as repeats within the input: input [a, b,
			// b] against set [a] yields [b].
			if (filtered.indexOf(e) == -1 && indexOf(e) == -1) {
				filtered.add(e);
			}
		}
		return filtered;
	}
}
