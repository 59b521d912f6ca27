/*
 * Read access handed to read and update callbacks: navigators over all, visible or filtered
 * entries, visitor traversal, a root entry per domain, the root column, and lookup of entries by
 * element, path and parent. IViewModelUpdater extends it, so every updater can also read.
 */
package com.ibm.team.rtc.foundation.api.ui.model;

import java.util.List;

public interface IViewModelReader {
	
	public IViewModelNavigator getEntryNavigator(boolean onlyVisible);
	public IViewModelNavigator getFilterEntryNavigator(IViewModelNavigator.IViewModelNavigatorFilter entryFilter);
	public void accept(IViewEntryVisitor visitor, IViewEntry<?> rootEntry);
	
	public IViewEntry<?> getRootEntry(IViewModel.Domain domain);
	
	public IEntryColumn getRootColumn();
	
	public boolean containsElement(Object element);
	public <T> List<IViewEntry<T>> getElementEntries(T element);
	public <T> IViewEntry<T> getElementEntry(IViewModel.Domain domain, Object[] path, T element);
	public IViewEntry<?> getParent(IViewEntry<?> entry);
	public List<IViewEntry<?>> getChildren(IViewEntry<?> entry);
	
	public <V, E extends Exception> V executeUnlocked(final IUnlockedViewModelFunction<V, E> func) throws E;
}
