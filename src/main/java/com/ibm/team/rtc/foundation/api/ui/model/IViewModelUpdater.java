package com.ibm.team.rtc.foundation.api.ui.model;

/**
 * Extends the reader, so every read query is also available during an update.
 */
public interface IViewModelUpdater extends IViewModelReader {

	/**
	 * domain and path locate the entry in the same way as getElementEntry and removeElement.
	 */
	public <T> IViewEntry<T> addEntry(IViewModel.Domain domain, Object[] path, T element);
	public <T> IViewEntry<T> reparentEntry(IViewEntry<T> entry, Object[] newPath);
	public void update(IViewEntry<?> entry, String[] properties);
	
	/** Sets the tag on the given entry.<br>
	 * <br>
	 * @param entry the entry whose tags are to be updated.
	 * @param tag an updated status tag.
	 */
	public void setTag(IViewEntry<?> entry, IViewEntryTag<?> tag);
	public void clearTag(IViewEntry<?> entry, IViewEntryTag<?> tag);
	
	public void move(IViewEntry<?> entry, int toIndex);
	
	public void requestChildrenSort(IViewEntry<?> entry, boolean onlyIfParentVisible);
	
	public void removeEntry(IViewEntry<?> viewEntry);
	public boolean removeElement(IViewModel.Domain domain, Object[] path, Object element);
	
	public void executeAfterUpdate(IViewModelFunction updateFinishedCallback);
	
	public boolean isModified(IViewEntry<?> entry);
	public void acceptModified(IViewEntryVisitor visitor, IViewEntry<?> entry);
}
