package com.ibm.team.repository.rcp.ui.internal.parts;

import com.ibm.team.repository.rcp.common.ChangeListenerList;
import com.ibm.team.repository.rcp.common.IChangeListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.util.Util;

/**
 * The navigation history of a part: a list of entries, oldest first, with a current position in
 * it. Entries before the current one can be gone back to and entries after it gone forward to.
 * Pushing a new entry drops the forward entries, and the oldest entries are dropped once the list
 * holds more than its maximum size. Listeners are told of every change with this stack as the
 * source and {@link #PROP_CHANGED} as the property.
 */
public class UndoStack {

	/**
	 * The property reported to the listeners when the entries or the current position change.
	 */
	public static final Object PROP_CHANGED = new Object();

	private final int maxSize;

	private final List<Object> entries = new ArrayList<Object>();

	/**
	 * Index of the current entry in {@link #entries}, or -1 while the stack is empty.
	 */
	private int current = -1;

	private final ChangeListenerList<UndoStack, Object> listeners = new ChangeListenerList<UndoStack, Object>();

	/**
	 * @param maxSize
	 *            the most entries that the stack keeps, at least 1
	 */
	public UndoStack(int maxSize) {
		this.maxSize = Math.max(1, maxSize);
	}

	public void addListener(IChangeListener listener) {
		listeners.add(listener);
	}

	public void removeListener(IChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Makes the given entry the current one. If it already is, nothing changes. Otherwise the
	 * entries after the current one are dropped, the entry is added after it, and the oldest
	 * entries are dropped while the stack holds more than its maximum size.
	 */
	public void push(Object entry) {
		if (current >= 0 && Util.equals(entries.get(current), entry)) {
			return;
		}
		while (entries.size() > current + 1) {
			entries.remove(entries.size() - 1);
		}
		entries.add(entry);
		while (entries.size() > maxSize) {
			entries.remove(0);
		}
		current = entries.size() - 1;
		fireChanged();
	}

	/**
	 * Moves the current position to the given entry, keeping all entries. Does nothing if the
	 * stack does not hold the entry.
	 */
	public void moveTo(Object entry) {
		int index = indexOf(entry);
		if (index < 0 || index == current) {
			return;
		}
		current = index;
		fireChanged();
	}

	/**
	 * The entry at the given offset from the current one: -1 for the one before, 1 for the one
	 * after, 0 for the current one.
	 * 
	 * @return the entry, or null if there is none at that offset
	 */
	public Object getEntryAt(int offset) {
		int index = current + offset;
		if (current < 0 || index < 0 || index >= entries.size()) {
			return null;
		}
		return entries.get(index);
	}

	public boolean hasBackEntries() {
		return current > 0;
	}

	public boolean hasForwardEntries() {
		return current >= 0 && current < entries.size() - 1;
	}

	/**
	 * @return the entries before the current one, oldest first
	 */
	public List<Object> getBackEntries() {
		if (current <= 0) {
			return Collections.emptyList();
		}
		return new ArrayList<Object>(entries.subList(0, current));
	}

	/**
	 * @return the entries after the current one, nearest first
	 */
	public List<Object> getForwardEntries() {
		if (!hasForwardEntries()) {
			return Collections.emptyList();
		}
		return new ArrayList<Object>(entries.subList(current + 1, entries.size()));
	}

	/**
	 * @return all entries of the stack, oldest first
	 */
	public Collection<Object> getKnownEntries() {
		return new ArrayList<Object>(entries);
	}

	private int indexOf(Object entry) {
		for (int i = 0; i < entries.size(); i++) {
			if (Util.equals(entries.get(i), entry)) {
				return i;
			}
		}
		return -1;
	}

	private void fireChanged() {
		listeners.notifyListeners(this, PROP_CHANGED);
	}
}
