/*
 * Moves through the view model's entry tree for one reader: it finds an element's entries, walks
 * parents, and lists children and siblings, with an optional filter hiding entries. Parent links
 * come straight from the reader. Filtered child lists are cached per parent entry, so the sibling,
 * index and first/last queries all reuse one cached list. Methods that return elements map entries
 * to elements through EntryUtils.
 */
package com.ibm.team.rtc.foundation.web.ui.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryTag;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.tags.PrimaryLocationTag;

import java.util.ArrayList;
import java.util.List;

public class EntryNavigator extends DojoObject implements IViewModelNavigator {
	
	private final IViewModelReader fReadAccessor;
	/**
	 * When null, every entry counts as included.
	 */
	private IViewModelNavigatorFilter fEntryFilter;
	/**
	 * Maps a parent entry to its filtered child list; childEntries fills it lazily and entries are
	 * only ever added.
	 */
	private TypedJSMap<IViewEntry<?>, List<IViewEntry<?>>> fChildrenCache;
	
	EntryNavigator(IViewModelReader readAccessor, IViewModelNavigatorFilter filter) {
		fReadAccessor= readAccessor;
		fEntryFilter= filter;
		fChildrenCache= new TypedJSMap<IViewEntry<?>, List<IViewEntry<?>>>();
	}

	/**
	 * Returns the first included entry of the element that carries the primary-location tag, or
	 * null.
	 */
	public <T> IViewEntry<T> findPrimaryEntry(T element) {
		return firstEntryWithTag(fReadAccessor.getElementEntries(element), PrimaryLocationTag.INSTANCE);
	}

	public <T> IViewEntry<T> findIncludedEntry(T element) {
		List<IViewEntry<T>> entries= fReadAccessor.getElementEntries(element);
		for (IViewEntry<T> entry : entries) {
			if (isIncluded(entry)) {
				return entry;
			}
		}
		return null;
	}
	
	public <T> IViewEntry<T> findFirstEntryWithTag(T element, IViewEntryTag<?> tag) {
		return firstEntryWithTag(fReadAccessor.getElementEntries(element), tag);
	}
	
	/**
	 * Picks the first included entry that lies at or below searchRoot, as tested by startsWith.
	 */
	public <T> IViewEntry<T> findFirstEntryInSubtree(T element, IViewEntry<?> searchRoot) {
		List<IViewEntry<T>> entries= fReadAccessor.getElementEntries(element);
		for (IViewEntry<T> entry : entries) {
			if (isIncluded(entry) && startsWith(entry, searchRoot)) {
				return entry;
			}
		}
		return null;
	}
	
	public Object parentElement(IViewEntry<?> entry) {
		return EntryUtils.element(parentEntry(entry));
	}
	
	public List<Object> children(IViewEntry<?> entry) {
		return doGetElements(childEntries(entry));
	}
	
	public List<Object> siblings(IViewEntry<?> entry) {
		return doGetElements(siblingEntries(entry));
	}
	
	public Object firstSibling(IViewEntry<?> entry) {
		return EntryUtils.element(firstSiblingEntry(entry));
	}
	
	public Object lastSibling(IViewEntry<?> entry) {
		return EntryUtils.element(lastSiblingEntry(entry));
	}
	
	public Object predecessor(IViewEntry<?> entry) {
		return EntryUtils.element(predecessorEntry(entry));
	}
	
	public Object successor(IViewEntry<?> entry) {
		return EntryUtils.element(successorEntry(entry));
	}
	
	public IViewEntry<?> parentEntry(IViewEntry<?> entry) {
		return fReadAccessor.getParent(entry);
	}

	@SuppressWarnings("unchecked")
	public <T> IViewEntry<T> parentEntryOfType(IViewEntry<?> entry, Class<T> typeClass) {
		// The entry itself is checked first; for the chain leaf, folder, root with the folder's
		// class, the folder entry is returned.
		while (entry != null) {
			Object e= entry.getElement();
			if (Types.isInstance(e, typeClass)) {
				return (IViewEntry<T>)entry;
			}
			entry= fReadAccessor.getParent(entry);
		}
		return null;
	}
	
	public List<IViewEntry<?>> childEntries(IViewEntry<?> entry) {
		// A cached list is returned as is, so changing it would change every later result for this
		// parent; with no filter it is the reader's own list.
		List<IViewEntry<?>> result= fChildrenCache.get(entry);
		if (result == null) {
			result= filterInvisible(fReadAccessor.getChildren(entry));
			fChildrenCache.put(entry, result);
		}
		return result;
	}

	public List<IViewEntry<?>> siblingEntries(IViewEntry<?> entry) {
		IViewEntry<?> parent= fReadAccessor.getParent(entry);
		// A root entry has no parent, so it has no sibling list, and the sibling queries below
		// give null for it.
		return parent != null ? childEntries(parent) : null;
	}

	public IViewEntry<?> firstSiblingEntry(IViewEntry<?> entry) {
		List<IViewEntry<?>> siblings= siblingEntries(entry);
		return siblings != null ? siblings.get(0) : null;
	}

	public IViewEntry<?> lastSiblingEntry(IViewEntry<?> entry) {
		List<IViewEntry<?>> siblings= siblingEntries(entry);
		return siblings != null ? siblings.get(siblings.size() - 1) : null;
	}

	public IViewEntry<?> predecessorEntry(IViewEntry<?> entry) {
		List<IViewEntry<?>> siblings= siblingEntries(entry);
		if (siblings != null && ! siblings.isEmpty()) {
			// The position is looked up among the filtered siblings, so the entry is expected to
			// be visible; for siblings [a, b, c] and entry b the result is a.
			int index= siblings.indexOf(entry);
			assert index != -1;
			if (index > 0) {
				return siblings.get(index - 1);
			}
		}
		return null;
	}

	public IViewEntry<?> successorEntry(IViewEntry<?> entry) {
		List<IViewEntry<?>> siblings= siblingEntries(entry);
		if (siblings != null && ! siblings.isEmpty()) {
			int index= siblings.indexOf(entry);
			assert index != -1;
			// The last sibling has no successor: in [a, b, c], entry c gives null.
			if (index < siblings.size() - 1) {
				return siblings.get(index + 1);
			}
		}
		return null;
	}
	
	public int index(IViewEntry<?> entry) {
		return entry != null ? siblingEntries(entry).indexOf(entry) : -1;
	}

	public boolean startsWith(IViewEntry<?>  entry, IViewEntry<?> prefix) {
		// An entry counts as starting with itself, so a search root lies inside its own subtree.
		while (entry != null) {
			if (entry == prefix) {
				return true;
			}
			entry= fReadAccessor.getParent(entry);
		}
		return false;
	}

	public boolean isFirst(IViewEntry<?> entry) {
		if (entry == firstSiblingEntry(entry)) {
			return true;
		}
		return false;
	}

	public boolean isLast(IViewEntry<?> entry) {
		if (entry == lastSiblingEntry(entry)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Counts parent steps up to the nearest entry whose element is an elementClass instance, with
	 * 0 for the entry itself; leaf then folder with the folder's class gives 1, and no match gives
	 * -1.
	 */
	public int indexOf(IViewEntry<?> entry, Class<?> elementClass) {
		int result= 0;
		while (entry != null) {
			Object element= entry.getElement();
			if (Types.isInstance(element, elementClass)) {
				return result;
			}
			entry= fReadAccessor.getParent(entry);
			result++;
		}
		return -1;
	}

	// Implementation
	private boolean isIncluded(IViewEntry<?> entry) {
		if (fEntryFilter != null) {
			if (! fEntryFilter.select(entry)) {
				return false;
			}
		}
		return true;

	}
	
	/**
	 * With no filter, the reader's list is returned and then cached unchanged; with a filter, a
	 * new list keeps the included entries in their order.
	 */
	private List<IViewEntry<?>> filterInvisible(List<IViewEntry<?>> entries) {
		if (fEntryFilter == null) {
			return entries;
		}
		List<IViewEntry<?>> result= new ArrayList<IViewEntry<?>>();
		for (IViewEntry<?> entry : entries) {
			if (isIncluded(entry)) {
				result.add(entry);
			}
		}
		return result;
	}

	/**
	 * Always builds a new list, so changes to it leave the cached entry lists untouched.
	 */
	private static List<Object> doGetElements(List<IViewEntry<?>> entries) {
		List<Object> result= new ArrayList<Object>();
		for (IViewEntry<?> entry : entries) {
			result.add(entry.getElement());
		}
		return result;
	}
	
	private <T> IViewEntry<T> firstEntryWithTag(List<IViewEntry<T>> entries, IViewEntryTag<?> tag) {
		for (IViewEntry<T> entry : entries) {
			if (isIncluded(entry) && entry.hasTag(tag)) {
				return entry;
			}
		}
		return null;
	}

}
