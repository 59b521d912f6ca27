/*
 * Static helpers that read the elements held by view entries and filter lists of entries by
 * element type, by tag or by a predicate. Type tests call Types.isInstance on each entry's
 * element. The first and last variants scan from the front or the back and return null when
 * nothing matches. The element variants pass that result through the null-tolerant element().
 */
package com.ibm.team.rtc.foundation.web.ui.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryTag;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

import java.util.ArrayList;
import java.util.List;

public class EntryUtils extends DojoObject {
	public static boolean isType(IViewEntry<?> entry, Class<?> clazz) {
		return Types.isInstance(element(entry), clazz);
	}

	@SuppressWarnings("unchecked")
	public static <T> IViewEntry<T> cast(IViewEntry<?> entryObj, Class<T> clazz) {
		// The check runs only when assertions are enabled; otherwise the cast is unchecked and
		// does not fail here.
		assert isType(entryObj, clazz) : "Can't cast IViewEntry<?> to IViewEntry<" + Types.getName(clazz) + ">";
		return (IViewEntry<T>)entryObj;
	}

	public static <T> List<T> elements(List<IViewEntry<T>> entries) {
		final List<T> result = new ArrayList<T>();
		for (final IViewEntry<T> entry : entries)
			result.add(entry.getElement());
		return result;
	}

	/**
	 * A null entry gives null instead of throwing, which lets the first and last helpers chain on
	 * their null results.
	 */
	public static <T> T element(IViewEntry<T> entry) {
		return entry != null ? entry.getElement() : null;
	}

	@SuppressWarnings("unchecked")
	public static <T> T elementOfType(IViewEntry<?> entry, Class<T> clazz) {
		// Returns null instead of casting when the element is not an instance of clazz.
		return isType(entry, clazz) ? (T)cast(entry, clazz).getElement() : null;
	}

	public static <T> T firstElement(List<IViewEntry<T>> entries) {
		return element(firstEntry(entries));
	}

	public static <T> T lastElement(List<IViewEntry<T>> entries) {
		return element(lastEntry(entries));
	}

	public static <T> List<T> elementsOfType(List<IViewEntry<?>> entries, Class<T> clazz) {
		return elements(entriesOfType(entries, clazz));
	}

	public static <T> T firstElementOfType(List<IViewEntry<?>> entries, Class<T> clazz) {
		return element(firstEntryOfType(entries, clazz));
	}

	public static <T> T lastElementOfType(List<IViewEntry<?>> entries, Class<T> clazz) {
		return element(lastEntryOfType(entries, clazz));
	}

	/**
	 * An empty list gives null; the list itself must not be null.
	 */
	public static <T> IViewEntry<T> firstEntry(List<IViewEntry<T>> entries) {
		return entries.isEmpty() ? null : entries.get(0);
	}

	public static <T> IViewEntry<T> lastEntry(List<IViewEntry<T>> entries) {
		return entries.isEmpty() ? null : entries.get(entries.size() - 1);
	}

	public static <T> List<IViewEntry<T>> entriesWithTag(List<IViewEntry<T>> entries, IViewEntryTag<?> tag) {
		final List<IViewEntry<T>> result = new ArrayList<IViewEntry<T>>();
		for (final IViewEntry<T> entry : entries) {
			if (entry.hasTag(tag))
				result.add(entry);
		}
		return result;
	}

	public static <T> IViewEntry<T> firstEntryWithTag(List<IViewEntry<T>> entries, IViewEntryTag<?> tag) {
		for (final IViewEntry<T> entry : entries) {
			if (entry.hasTag(tag))
				return entry;
		}
		return null;
	}

	/**
	 * Scans from the end so that the match nearest the end wins; if entries at indexes 1 and 3
	 * carry the tag, index 3 is returned.
	 */
	public static <T> IViewEntry<T> lastEntryWithTag(List<IViewEntry<T>> entries, IViewEntryTag<?> tag) {
		for (int i = entries.size() - 1; i >= 0; i--) {
			final IViewEntry<T> entry = entries.get(i);
			if (entry.hasTag(tag))
				return entry;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static <T> List<IViewEntry<T>> entriesOfType(List<IViewEntry<?>> entries, Class<T> clazz) {
		final List<IViewEntry<T>> result = new ArrayList<IViewEntry<T>>();
		for (final IViewEntry<?> entry : entries) {
			if (Types.isInstance(entry.getElement(), clazz))
				result.add((IViewEntry<T>)entry);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public static <T> IViewEntry<T> firstEntryOfType(List<IViewEntry<?>> entries, Class<T> clazz) {
		for (final IViewEntry<?> entry : entries) {
			if (Types.isInstance(entry.getElement(), clazz))
				return (IViewEntry<T>)entry;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static <T> IViewEntry<T> lastEntryOfType(List<IViewEntry<?>> entries, Class<T> clazz) {
		for (int i = entries.size() - 1; i >= 0; i--) {
			final IViewEntry<?> entry = entries.get(i);
			if (Types.isInstance(entry.getElement(), clazz))
				return (IViewEntry<T>)entry;
		}
		return null;
	}

	/**
	 * Reads the parent inside the model's readModel callback and returns whatever the reader gives
	 * for this entry.
	 */
	public static IViewEntry<?> getParent(final IViewEntry<? extends IMappable> rowEntry) {
		return rowEntry.getModel().readModel(new IViewModelReadFunction<IViewEntry<?>, RuntimeException>() {
			public IViewEntry<?> run(IViewModelReader readAccessor) throws RuntimeException {
				return readAccessor.getParent(rowEntry);
			}
		});
	}

	public static interface Predicate<T> extends IJSFunction {
		public boolean applies(T entry);
	}

	/**
	 * Stops at the first entry the predicate accepts; an empty list gives false.
	 */
	public static boolean any(List<IViewEntry<?>> entries, Predicate<IViewEntry<?>> predicate) {
		for (final IViewEntry<?> entry : entries) {
			if (predicate.applies(entry))
				return true;
		}
		return false;
	}
}
