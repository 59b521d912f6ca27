package com.ibm.team.apt.internal.ide.ui.common.model;

/**
 * Mutating view of the model, handed to ModelUpdateRunnable while the lock is held.
 */
public interface IOutlineModelUpdater extends IOutlineModelReader {

	/**
	 * The parent is located by a path of elements rather than by an entry.
	 */
	public <T> OutlineEntry<T> addEntry(Object[] parentPath, T element);

	public <T> OutlineEntry<T> reparentEntry(OutlineEntry<T> entry, Object[] parentPath);

	public void update(OutlineEntry<?> entry, String[] changed);

	public void setTag(OutlineEntry<?> entry, EntryTag<?> tag);

	public void clearTag(OutlineEntry<?> entry, EntryTag<?> tag);

	/**
	 * Move an entry in the parents list of children
	 * 
	 * @param entry
	 * @param index the index in the list of children.
	 */
	public void move(OutlineEntry<?> entry, int index);

	/**
	 * Request that children of this entry be sorted (asynchronously).
	 * 
	 * @param entry
	 * @param forceReorder signals true that items must be reordered even if the construction position already matches
	 */
	public void requestChildrenSort(OutlineEntry<?> entry, boolean forceReorder);

	public void removeEntry(OutlineEntry<?> entry);

	/**
	 * The runnable is deferred until the current update finishes instead of running at once.
	 */
	public void executeAfterUpdate(Runnable runnable);

	public boolean isModified(OutlineEntry<?> entry);
	
}
