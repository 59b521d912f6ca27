package com.ibm.team.apt.internal.ide.ui.common.model;

import java.util.Collection;
import java.util.List;

/**
 * Read-only view of the outline model; the read and update runnables hand it out while the model
 * lock is held.
 */
public interface IOutlineModelReader {

	/**
	 * @param includeFiltered <code>true</code> to include entries which are
	 *            filtered out
	 * @return a navigator to navigate all entries.
	 */
	public EntryNavigator getEntryNavigator(boolean includeFiltered);
	
	/**
	 * Returns an entry navigator which performs the provided filter in addition
	 * to any other, such as visibility filters.
	 * 
	 * @param extraFilter filter to apply in addition to any other builtin filters
	 * @return navigator
	 */
	public EntryNavigator getFilterEntryNavigator(EntryNavigator.IEntryFilter extraFilter);
	
	/**
	 * This is the only safe way to navigate the state of the rendered model
	 * which must remain constant during the entire execution of the visitor.
	 * Subnodes are only visited if all parent nodes signalled appropriately.
	 * 
	 * @param visitor
	 */
	public void accept(IEntryVisitor visitor);

	/**
	 * This is the only safe way to navigate the state of the rendered model
	 * which must remain constant during the entire execution of the visitor.
	 * Subnodes are only visited if all parent nodes signalled appropriately.
	 * 
	 * @param visitor
	 */
	public void accept(OutlineEntry<?> entry, IEntryVisitor visitor);

	/**
	 * @return the root entry, if set
	 */
	public OutlineEntry<?> getRootEntry();

	/**
	 * Looks up by element, not by entry.
	 */
	public boolean containsElement(Object element);
	
	/**
	 * One element can be shown by several entries, hence a collection.
	 */
	public <T> Collection<OutlineEntry<T>> getElementEntries(T element);

	/**
	 * Finds the parent of the specified entry
	 * @param entry
	 * @return the parent entry, <code>null</code> if not found.
	 */
	OutlineEntry<?> getParent(OutlineEntry<?> entry);

	/**
	 * @param entry
	 * @return an immutable view of the entry children. Callers should not remember this instance beyond the current scope. 
	 */
	List<OutlineEntry<?>> getChildren(OutlineEntry<?> entry);
	
	/**
	 * Runs the runnable with the model lock released (see ModelUnlockedRunnable), passing on its
	 * result and letting its exception type E through.
	 */
	public <V, E extends Exception> V executeUnlocked(ModelUnlockedRunnable<V, E> runnable) throws E;

}
