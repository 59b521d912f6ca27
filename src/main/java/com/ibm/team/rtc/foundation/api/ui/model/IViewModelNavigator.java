package com.ibm.team.rtc.foundation.api.ui.model;

import com.ibm.jdojo.lang.IJSFunction;

import java.util.List;

/**
 * Two families of queries. Element-based ones return model elements as Object, and entry-based
 * ones return IViewEntry. Use the family matching what the caller holds.
 */
public interface IViewModelNavigator {
	/**
	 * Passed to IViewModelReader.getFilterEntryNavigator to limit which entries the navigator
	 * considers.
	 */
	public static interface IViewModelNavigatorFilter extends IJSFunction {
		public boolean select(final IViewEntry<?> entry);
	}

	public <T> IViewEntry<T> findPrimaryEntry(T element); // original element-based
	public <T> IViewEntry<T> findIncludedEntry(T element); // all element-based
	public <T> IViewEntry<T> findFirstEntryWithTag(T element, IViewEntryTag<?> tag);
	public <T> IViewEntry<T> findFirstEntryInSubtree(final T element, final IViewEntry<?> root);	// entry-based
	
	/** Returns the element that references this entry
	 * @param entry
	 * @return element of the entry's parent or the model's root element if
	 *         entry is a top-level element
	 */
	public Object parentElement(IViewEntry<?> entry); // element based
	/**
	 * Returns elements. childEntries returns the entries for the same children.
	 */
	public List<Object> children(IViewEntry<?> entry); // element based
	/**
	 * Element-based, like children. siblingEntries is the entry-based form.
	 */
	public List<Object> siblings(IViewEntry<?> entry);
	public Object firstSibling(IViewEntry<?> entry); // element based
	public Object lastSibling(IViewEntry<?> entry); // element based
	public Object predecessor(IViewEntry<?> entry); // element based
	public Object successor(IViewEntry<?> entry); // element based

	public IViewEntry<?> parentEntry(IViewEntry<?> entry);	// entry-based
	public <T> IViewEntry<T> parentEntryOfType(IViewEntry<?> entry, Class<T> type);	// entry-based
	public List<IViewEntry<?>> childEntries(IViewEntry<?> entry);	// entry-based
	public List<IViewEntry<?>> siblingEntries(IViewEntry<?> entry);	// entry-based
	public IViewEntry<?> firstSiblingEntry(IViewEntry<?> entry);	// entry-based
	public IViewEntry<?> lastSiblingEntry(IViewEntry<?> entry);	// entry-based
	public IViewEntry<?> predecessorEntry(IViewEntry<?> entry);	// entry-based
	public IViewEntry<?> successorEntry(IViewEntry<?> entry);	// entry-based

	public int index(IViewEntry<?> entry);
	public boolean startsWith(final IViewEntry<?> originEntry, final IViewEntry<?> otherEntry);
	
	public boolean isFirst(final IViewEntry<?> entry);
	public boolean isLast(final IViewEntry<?> entry);
	
	public int indexOf(IViewEntry<?> entry, Class<?> clazz);
}
