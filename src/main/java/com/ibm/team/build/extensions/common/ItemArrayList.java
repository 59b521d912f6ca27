/*
 * An ArrayList whose lookup and removal methods compare repository handles by item id instead of
 * equals. When the argument is an IItemHandle, the overridden methods scan for elements that are
 * also IItemHandles and report sameItemId, skipping null and non-handle elements. Two different
 * handle objects for the same item therefore count as equal: contains(h2) is true when the list
 * holds h1 and h1.sameItemId(h2) is true. For a null or non-handle argument, contains, indexOf,
 * lastIndexOf and remove fall back to ArrayList, get returns null, and removeAny returns false
 * without changing the list.
 */
package com.ibm.team.build.extensions.common;

import com.ibm.team.repository.common.IItemHandle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;

public class ItemArrayList<E> extends ArrayList<E> implements List<E>, Cloneable, Serializable, RandomAccess {

	private static final long			serialVersionUID			= -1053637049748256376L;

	public ItemArrayList() {
		super();
	}

	public ItemArrayList(Collection<? extends E> c) {
		super(c);
	}

	public boolean contains(Object o) {
		if ((o != null) && (o instanceof IItemHandle)) {
			@SuppressWarnings("unchecked")
			ArrayList<E> clone = (ArrayList<E>) ((ArrayList<E>) this).clone();
			Iterator<E> iter = clone.iterator();
			while (iter.hasNext()) {
				Object t = iter.next();
				if (t != null) {
					if (t instanceof IItemHandle) {
						if (((IItemHandle) t).sameItemId((IItemHandle) o)) {
							return true;
						}
					}
				}
			}
			return false;
		}
		else {
			return super.contains(o);
		}
	}

	@SuppressWarnings("unchecked")
	public E get(IItemHandle t) {
		if ((t != null)) {
			ArrayList<E> clone = (ArrayList<E>) ((ArrayList<E>) this).clone();
			Iterator<E> iter = clone.iterator();
			while (iter.hasNext()) {
				Object e = iter.next();
				if (e != null) {
					if (e instanceof IItemHandle) {
						if (((IItemHandle) e).sameItemId(t)) {
							return (E) e;
						}
					}
				}
			}
			return null;
		}
		else {
			return null;
		}
	}

	public int indexOf(Object o) {
		if ((o != null) && (o instanceof IItemHandle)) {
			// The index comes from a toArray snapshot, so i is the element's position at the time
			// of the call. lastIndexOf scans the same kind of snapshot from the end.
			Object[] a = super.toArray();
			for (int i = 0; i < a.length; i++) {
				Object t = a[i];
				if (t != null) {
					if (t instanceof IItemHandle) {
						if (((IItemHandle) t).sameItemId((IItemHandle) o)) {
							return i;
						}
					}
				}
			}
			return -1;
		}
		else {
			return super.indexOf(o);
		}
	}

	public int lastIndexOf(Object o) {
		if ((o != null) && (o instanceof IItemHandle)) {
			Object[] a = super.toArray();
			for (int i = a.length - 1; i >= 0; i--) {
				Object t = a[i];
				if (t != null) {
					if (t instanceof IItemHandle) {
						if (((IItemHandle) t).sameItemId((IItemHandle) o)) {
							return i;
						}
					}
				}
			}
			return -1;
		}
		else {
			return super.lastIndexOf(o);
		}
	}

	public boolean remove(Object o) {
		if ((o != null) && (o instanceof IItemHandle)) {
			Object[] a = super.toArray();
			for (int i = 0; i < a.length; i++) {
				Object t = a[i];
				if (t != null) {
					if (t instanceof IItemHandle) {
						if (((IItemHandle) t).sameItemId((IItemHandle) o)) {
							// super.remove(Object) removes the first element that equals t; it
							// does not remove by position i.
							super.remove(t);
							return true;
						}
					}
				}
			}
			return false;
		}
		else {
			return super.remove(o);
		}
	}

	/**
	 * Unlike remove, it keeps scanning after a match, so every element with the same item id is
	 * removed. It returns true if at least one was removed.
	 */
	public boolean removeAny(Object o) {
		boolean pass = false;
		if ((o != null) && (o instanceof IItemHandle)) {
			Object[] a = super.toArray();
			for (int i = 0; i < a.length; i++) {
				Object t = a[i];
				if (t != null) {
					if (t instanceof IItemHandle) {
						if (((IItemHandle) t).sameItemId((IItemHandle) o)) {
							super.remove(t);
							pass = true;
						}
					}
				}
			}
			return pass;
		}
		else {
			return pass;
		}
	}

}
