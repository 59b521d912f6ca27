/*
 * Navigates the view model tree through a model reader, answering parent, child, sibling and
 * ancestor questions both as entries and as their elements. Element-returning methods call the
 * matching entry method and unwrap the result through EntryUtils or doGetElements. An optional
 * navigator filter hides entries: child and sibling lists and tag or subtree lookups drop entries
 * it rejects. Parent walks, type searches and indexOf go straight through the reader unfiltered.
 */
package com.ibm.team.apt.internal.ide.ui.common.model;

import com.ibm.team.apt.internal.ide.ui.common.structure.PrimaryLocationTag;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryTag;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;

/**
 * The EntryNavigator class implements an entry oriented API for navigating the viewer's model tree.
 * This class provides both element oriented and entry oriented methods.
 */
public class EntryNavigator implements IViewModelNavigator
{
	/**
	 * Source of parent, child and element-to-entry lookups; every tree walk goes through it.
	 */
	private final IViewModelReader fReadAccessor;
	/**
	 * May be null, in which case every entry counts as included.
	 */
	private IViewModelNavigator.IViewModelNavigatorFilter fEntryFilter;
	
	/**
	 * Constructor.
	 */
	EntryNavigator(IViewModelReader aReadAccessor, IViewModelNavigator.IViewModelNavigatorFilter entryFilter)
	{
		fReadAccessor = aReadAccessor;
		fEntryFilter = entryFilter;
	}
	
	public <T> IViewEntry<T> findPrimaryEntry(T element)
	{
		// Of all entries showing the element, returns the first included one carrying the primary
		// location tag, or null.
		return firstEntryWithTag(fReadAccessor.getElementEntries(element), PrimaryLocationTag.INSTANCE);
	}
	
	public <T> IViewEntry<T> findIncludedEntry(T element)
	{
		return null;
	}
	
	public <T> IViewEntry<T> findFirstEntryWithTag(T element, IViewEntryTag<?> tag)
	{
		return firstEntryWithTag(fReadAccessor.getElementEntries(element), tag);
	}
	
	public  <T> IViewEntry<T> findFirstEntryInSubtree(T element, IViewEntry<?> subtree)
	{
		// Matches the first included entry of the element whose ancestor chain reaches subtree,
		// counting the entry itself, so subtree itself or any entry below it qualifies.
		for (IViewEntry<T> entry : fReadAccessor.getElementEntries(element))
		{
			if (isIncluded(entry) && startsWith(entry, subtree))
				return entry;
		}
		return null;
	}
	
	public Object parentElement(IViewEntry<?> entry)
	{
		return EntryUtils.element(parentEntry(entry));
	}	

	public Object parentElement(IViewEntry<?> entry, int levels)
	{
		return EntryUtils.element(parentEntry(entry, levels));
	}	
	
	public List<Object> children(IViewEntry<?> parent)
	{
		return doGetElements(childEntries(parent));
	}
	
	public List<Object> siblings(IViewEntry<?> child)
	{
		return doGetElements(siblingEntries(child));
	}
	
	public Object firstSibling(IViewEntry<?> entry)
	{
		return EntryUtils.element(firstSiblingEntry(entry));
	}

	public Object lastSibling(IViewEntry<?> entry)
	{
		return EntryUtils.element(lastSiblingEntry(entry));
	}

	public Object predecessor(IViewEntry<?> entry)
	{
		return EntryUtils.element(predecessorEntry(entry));
	}	
	
	public Object successor(IViewEntry<?> entry)
	{
		return EntryUtils.element(successorEntry(entry));
	}	
	
	public IViewEntry<?> parentEntry(IViewEntry<?> entry)
	{
		return fReadAccessor.getParent(entry);
	}

	public IViewEntry<?> parentEntry(IViewEntry<?> entry, int levels)
	{
		// Zero levels returns the entry itself; once the reader returns no parent the loop stops
		// and null is returned.
		if (levels < 0) throw new IndexOutOfBoundsException();
		IViewEntry<?> parent = entry;
		for (int i = levels; parent != null && i > 0; --i)
		{
			parent = fReadAccessor.getParent(parent);
		}
		return parent;
	}
	
	public <T> IViewEntry<T> parentEntryOfType(IViewEntry<?> child, Class<T> parentType)
	{
		// Starts at the child itself, so a child whose element already has the type is returned;
		// otherwise it climbs unfiltered parents until a match or null.
		IViewEntry<?> parent = child;
		while (parent != null)
		{
			if (parentType.isInstance(parent.getElement()))
				return (IViewEntry<T>)parent;
			parent = fReadAccessor.getParent(parent);
		}
		return null;
	}	
	
	public List<IViewEntry<?>> childEntries(IViewEntry<?> entry)
	{
		List<IViewEntry<?>> children = fReadAccessor.getChildren(entry);
		return filterInvisible(children);
	}
	
	public List<IViewEntry<?>> siblingEntries(IViewEntry<?> entry)
	{
		IViewEntry<?> parent = fReadAccessor.getParent(entry);
		// The list holds the entry itself when the filter keeps it; an entry with no parent gets
		// null rather than an empty list.
		return parent != null ? filterInvisible(fReadAccessor.getChildren(parent)) : null;
	}
	
	public IViewEntry<?> firstSiblingEntry(IViewEntry<?> entry)
	{
		List<IViewEntry<?>> siblings = siblingEntries(entry);
		// Requires at least one included sibling, since get(0) is called on the filtered list.
		return siblings != null ? siblings.get(0) : null;
	}
	
	public IViewEntry<?> lastSiblingEntry(IViewEntry<?> entry)
	{
		List<IViewEntry<?>> siblings = siblingEntries(entry);
		return siblings != null ? siblings.get(siblings.size() - 1) : null;
	}
	
	public IViewEntry<?> predecessorEntry(IViewEntry<?> entry)
	{
		List<IViewEntry<?>> siblings = siblingEntries(entry);
		if (siblings != null && !siblings.isEmpty())
		{
			// The entry must be among its own filtered siblings or the assertion fails; index 0
			// has no predecessor.
			int index = siblings.indexOf(entry);
			Assert.isTrue(index != -1);
			if (index > 0)
				return siblings.get(index-1);
		}
		return null;
	}	
	
	public IViewEntry<?> successorEntry(IViewEntry<?> entry)
	{
		List<IViewEntry<?>> siblings = siblingEntries(entry);
		if (siblings != null && !siblings.isEmpty())
		{
			int index = siblings.indexOf(entry);
			Assert.isTrue(index != -1);
			// The last sibling has no successor; for example index 2 of 3 siblings falls through
			// to null.
			if (index < siblings.size()-1)
				return siblings.get(index+1);
		}
		return null;
	}		

	public int index(IViewEntry<?>entry)
	{
		// A non-null entry must have a parent, because its sibling list is searched; an entry
		// hidden by the filter yields -1.
		return entry != null ? siblingEntries(entry).indexOf(entry) : -1;
	}
	
	public boolean startsWith(IViewEntry<?> entry, IViewEntry<?> prefix)
	{
		// True when prefix is the entry or one of its ancestors, compared by identity.
		IViewEntry<?> currentEntry = entry;
		while (currentEntry != null)
		{
			if (currentEntry ==  prefix)
				return true;
			currentEntry = fReadAccessor.getParent(currentEntry);
		}
		return false;
	}
	
	public boolean isFirst(IViewEntry<?> entry)
	{
		// Compared by identity with the first filtered sibling; a parentless entry compares with
		// null and answers false.
		if (entry == firstSiblingEntry(entry))
			return true;
		return false;
	}
	
	public boolean isLast(IViewEntry<?> entry)
	{
		if (entry == lastSiblingEntry(entry))
			return true;
		return false;
	}

	public int indexOf(IViewEntry<?> firstEntry, Class<?> elementClass)
	{
		// Counts steps up from firstEntry to the nearest entry whose element has the class: 0 if
		// firstEntry matches, 1 for its parent, -1 if none does.
		int result = 0;
		IViewEntry<?> entry = firstEntry;
		while (entry != null)
		{
			if (elementClass.isInstance(entry.getElement()))
				return result;
			entry = fReadAccessor.getParent(entry);
			++result;
		}
		return -1;
	}	
	
	private boolean isIncluded(IViewEntry<?> entry)
	{
		if (fEntryFilter != null && !fEntryFilter.select(entry))
		{
			return false;
		}
		return true;
	}
		
	private List<IViewEntry<?>> filterInvisible(List<IViewEntry<?>> entries)
	{
		// Without a filter the reader's own list is returned as is.
		if (fEntryFilter == null)
			return entries;
		List<IViewEntry<?>> result = new ArrayList<IViewEntry<?>>(entries.size());
		for (IViewEntry<?> entry : entries)
		{
			if (isIncluded(entry))
				result.add(entry);
		}
		return result;
	}
	
	private static List<Object> doGetElements(List<IViewEntry<?>> entries)
	{
		List<Object> result = new ArrayList<Object>(entries.size());
		for (IViewEntry<?> entry : entries)
		{
			result.add(entry.getElement());
		}
		return result;
	}	
	
	private <T> IViewEntry<T> firstEntryWithTag(List<IViewEntry<T>> entries, IViewEntryTag<?> tag)
	{
		// Entries are checked in the reader's order, so the first included tagged one wins.
		for (IViewEntry<T> entry : entries)
		{
			if (isIncluded(entry) && entry.hasTag(tag))
				return entry;
		}
		return null;
	}
}
