/*
 * Static helpers that read the elements held by view entries and filter entry collections by
 * element type or by tag. Type tests use Class.isInstance on the entry's element, so a null
 * element never matches any type. The first and last lookups follow the collection's iterator
 * order and return null when nothing matches. The filtering methods return new lists in the same
 * order and leave the input unchanged.
 */
package com.ibm.team.apt.internal.ide.ui.common.model;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Utilities for managing {@link IViewEntry} instances.
 *
 */
public class EntryUtils {

	/**
	 * A null entry yields a null element, so the result is false, as it is for an entry whose
	 * element is null.
	 */
	public static boolean isType(IViewEntry<?> entry, Class<?> type) {
		return type.isInstance(element(entry));
	}

	@SuppressWarnings("unchecked")
	public static <T> IViewEntry<T> cast(IViewEntry<?> entry, Class<T> type) {
		// Only the element is tested. The returned value is the same entry object under an
		// unchecked generic cast.
		if (!isType(entry, type)) {
			throw new ClassCastException(NLS.bind("Can't cast IViewEntry<?> to IViewEntry<{0}>", type.getName(), new Object[0])); //$NON-NLS-1$
		} else {
			return (IViewEntry<T>)entry;
		}
	}

	/**
	 * The new list has the same size and order as the input, and null elements are kept.
	 */
	public static <T> List<T> elements(Collection<IViewEntry<T>> entries) {
		List<T> result= new ArrayList<T>(entries.size());
		for (IViewEntry<T> entry : entries) {
			result.add(entry.getElement());
		}
		return result;
	}

	public static <T> T element(IViewEntry<T> entry) {
		return entry != null ? entry.getElement() : null;
	}

	/**
	 * Returns null both when the element has another type and when the element itself is null.
	 */
	public static <T> T element(IViewEntry<?> entry, Class<T> type) {
		return isType(entry, type)
				? cast(entry, type).getElement()
				: null;
	}

	/**
	 * Returns null for an empty collection, but also when the first entry's element is null, so
	 * null alone does not mean the collection is empty.
	 */
	public static <T> T firstElement(Collection<IViewEntry<T>> entries) {
		return element(firstEntry(entries));
	}

	public static <T> T lastElement(Collection<IViewEntry<T>> entries) {
		return element(lastEntry(entries));
	}

	public static <T> List<T> elementsOfType(Collection<IViewEntry<?>> entries,	Class<T> typeClass) {
		return elements(entriesOfType(entries, typeClass));
	}

	public static <T> T firstElementOfType(Collection<IViewEntry<?>> entries, Class<T> typeClass) {
		return element(firstEntryOfType(entries, typeClass));
	}

	public static <T> T lastElementOfType(Collection<IViewEntry<?>> entries, Class<T> typeClass) {
		return element(lastEntryOfType(entries, typeClass));
	}

	public static <T> IViewEntry<T> firstEntry(Collection<IViewEntry<T>> entries) {
		Iterator<IViewEntry<T>> entryIterator= entries.iterator();
		return entryIterator.hasNext() ? entryIterator.next() : null;
	}

	/**
	 * A Collection offers no direct access to its last item, so this walks every entry; it returns
	 * null when the collection is empty.
	 */
	public static <T> IViewEntry<T> lastEntry(Collection<IViewEntry<T>> entries) {
		Iterator<IViewEntry<T>> entryIterator= entries.iterator();
		IViewEntry<T> result= null;
		while (entryIterator.hasNext()) {
			result= entryIterator.next();
		}
		return result;
	}

	public static <T> Collection<IViewEntry<T>> entriesWithTag(Collection<IViewEntry<T>> entries, EntryTag<?> tag) {
		List<IViewEntry<T>> result= new ArrayList<IViewEntry<T>>();
		Iterator<IViewEntry<T>> entryIterator= entries.iterator();
		while (entryIterator.hasNext()) {
			IViewEntry<T> entry= entryIterator.next();
			if (entry.hasTag(tag)) {
				result.add(entry);
			}
		}
		return result;
	}

	public static <T> IViewEntry<T> firstEntryWithTag(Collection<IViewEntry<T>> entries, EntryTag<?> tag) {
		Iterator<IViewEntry<T>> entryIterator= entries.iterator();
		while (entryIterator.hasNext()) {
			IViewEntry<T> entry= entryIterator.next();
			if (entry.hasTag(tag)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Walks all entries and keeps the latest match, so the result is the last tagged entry in
	 * iteration order.
	 */
	public static <T> IViewEntry<T> lastEntryWithTag(Collection<IViewEntry<T>> entries, EntryTag<?> tag) {
		IViewEntry<T> result= null;
		Iterator<IViewEntry<T>> entryIterator= entries.iterator();
		while (entryIterator.hasNext()) {
			IViewEntry<T> entry= entryIterator.next();
			if (entry.hasTag(tag)) {
				result= entry;
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public static <T> List<IViewEntry<T>> entriesOfType(Collection<IViewEntry<?>> entries,	Class<T> typeClass) {
		List<IViewEntry<T>> result= new ArrayList<IViewEntry<T>>();
		Iterator<IViewEntry<?>> entryIterator= entries.iterator();
		while (entryIterator.hasNext()) {
			IViewEntry<?> entry= entryIterator.next();
			if (typeClass.isInstance(entry.getElement())) {
				result.add((IViewEntry<T>)entry);
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public static <T> IViewEntry<T> firstEntryOfType(Collection<IViewEntry<?>> entries, Class<T> typeClass) {
		Iterator<IViewEntry<?>> entryIterator= entries.iterator();
		while (entryIterator.hasNext()) {
			IViewEntry<?> entry= entryIterator.next();
			if (typeClass.isInstance(entry.getElement())) {
				return (IViewEntry<T>)entry;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static <T> IViewEntry<T> lastEntryOfType(Collection<IViewEntry<?>> entries, Class<T> typeClass) {
		IViewEntry<T> result= null;
		Iterator<IViewEntry<?>> entryIterator= entries.iterator();
		while (entryIterator.hasNext()) {
			IViewEntry<?> entry= entryIterator.next();
			if (typeClass.isInstance(entry.getElement())) {
				result= (IViewEntry<T>)entry;
			}
		}
		return result;
	}

}
