package com.ibm.team.apt.api.client.internal;

import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemCollection;
import com.ibm.team.apt.api.common.IUIItemHandle;

public interface IPlanningItemStore
{
	/**
	 * Results arrive through the future rather than a return value. Flags such as Refresh or
	 * IgnoreNotFoundItem are passed through as varargs.
	 */
	public <T extends IUIItem> void withItem(IUIItemHandle<T> handle, IFuture<T, Object> future, Flag... flags);

	public <T extends IUIItem> void withItems(IUIItemHandle<T>[] handles, IFuture<T[], Object> future, Flag... flags);
	
	/**
	 * Unlike withItem and withItems, this method takes no flags.
	 */
	public <T extends IUIItem> void withItemCollections(IUIItemHandle<IUIItemCollection<T>>[] collectionHandles, final IFuture<T[], Object> future);

	/**
	 * This method returns the object from the store synchronously. It should only be used where it can be
	 * guaranteed that the item is available in the store.
	 * 
	 * @param <T> the type of the element loaded
	 * @param handle the handle to use to load
	 * @return the element
	 */
	public <T extends IUIItem> Object getItemFromStore(IUIItemHandle<T> handle);
}
