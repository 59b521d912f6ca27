package com.ibm.team.git.service.internal.util;

import com.ibm.team.git.common.IncorrectItemTypeException;
import com.ibm.team.git.common.internal.util.StringUtils;
import com.ibm.team.git.service.internal.Messages;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;

import org.eclipse.osgi.util.NLS;

/**
 * <p>
 * This class provides utility methods for use by the Git server component for retrieving
 * and handling Jazz items.
 * </p>
 * <p>
 * Invalid arguments, missing items and items of an unexpected type are reported
 * through assertions that throw exceptions.
 * </p>
 *
 */
public class ItemUtils {
	
	/**
	 * Returns an item handle corresponding to the provided item ID, item handle class and
	 * item type, after checking that the item can be fetched and is of the expected type.
	 * <p>
	 * @param <H> - The IItemHandle class; must be a subclass of IItemHandle.
	 * @param baseService
	 * @param itemId
	 * @param itemHandleClass - e.g. IRepository.class
	 * @param itemType - e.g. IRepository.ITEM_TYPE
	 * @return Instance of item handle.
	 * @throws TeamRepositoryException 
	 * <p>
	 */
	public static <H extends IItemHandle> H FetchItemHandleFromItemId(AbstractService baseService, String itemId, Class<H> itemHandleClass, IItemType itemType) throws TeamRepositoryException {
		GitServiceUtils.Assert( (baseService != null && !StringUtils.IsNullOrEmpty(itemId) && 
				itemHandleClass != null && itemType != null),
				NLS.bind(Messages.getClientString("illegal.argument.method.message"),"ItemUtils.FetchItemHandleFromItemId()"), 
				IllegalArgumentException.class);
		// The handle is built locally from the UUID; nothing is read from the repository yet.
		IItemHandle hItem = itemType.createItemHandle(UUID.valueOf(itemId), null);
		// Checked before fetching, so a mismatch between itemType and itemHandleClass fails
		// without a repository call.
		GitServiceUtils.Assert( (hItem != null && itemHandleClass.isInstance(hItem)), 
												NLS.bind(Messages.getClientString("internal.error.message"),"ItemUtils.FetchItemHandleFromItemId(): item handle is null or invalid type"));
		// The fetch confirms the item exists and has the expected handle type. The locally built
		// handle is returned, not the fetched item's own handle.
		IItem item = ItemUtils.FetchItemFromHandle(baseService, hItem, IItem.class);
		GitServiceUtils.Assert( (itemHandleClass.isInstance(item.getItemHandle())), Messages.getClientString("incorrect.item.type.message"), IncorrectItemTypeException.class);
		// The unchecked cast rests on the isInstance check above.
		return (H)hItem;
	}
	
	
	
	/**
	 * Returns an instance of the retrieved item, reporting an error if (a) the item cannot be found
	 * (b) an internal error or another error occurred in processing the retrieve operation, or (c)
	 * the retrieved item is the wrong expected item type.
	 * <p>
	 * @param <R> - The IItem subclass that is being retrieved.
	 * @param baseService
	 * @param hItem  - Item handle referencing the underlying item.
	 * @param itemClass - The actual item sub class being retrieved, such as IMessage.class;
	 *                 the class provided has to subclass, i.e. be "a kind of", IItem.
	 * @return The item retrieved
	 * @throws TeamRepositoryException 
	 * <p>
	 */
	public static <R extends IItem> R FetchItemFromHandle(AbstractService baseService, IItemHandle hItem, Class<R> itemClass) throws TeamRepositoryException {
		GitServiceUtils.Assert( (baseService != null && hItem != null && itemClass != null),
				NLS.bind(Messages.getClientString("illegal.argument.method.message"),"ItemUtils.FetchItemFromHandle()"), 
				IllegalArgumentException.class);
		R result = null;
		IRepositoryItemService repoItemSvc = GitServiceUtils.GetService(baseService, IRepositoryItemService.class);
		
		// A null result is treated as an internal error, and an item of another class raises
		// IncorrectItemTypeException.
		IItem item = repoItemSvc.fetchItem(hItem, IRepositoryItemService.COMPLETE);
		GitServiceUtils.Assert( (item != null), 
							NLS.bind(Messages.getClientString("internal.error.message"),"ItemUtils.FetchItemFromHandle(): retrieved item is null"));
		GitServiceUtils.Assert( (itemClass.isInstance(item)), Messages.getClientString("incorrect.item.type.message"), IncorrectItemTypeException.class);
		// The unchecked cast rests on the isInstance check just above.
		result = (R)item;
		
		return result;
	}
	

	/**
	 * Returns the item for the specified item ID, from the following steps:
	 * <ol>
	 *    <li>Use the item type's createItemHandle() method to create an item handle
	 *        for the specified Jazz item ID (uuid) value.</li>
	 *    <li>Fetch the item via FetchItemFromHandle(), checking that it is an instance
	 *        of the item type's item class.</li>
	 * </ol>
	 * <p>
	 * @param <R> - The IItem subclass that is being retrieved.
	 * @param baseService
	 * @param itemId  - The Jazz item ID (uuid) of the item.
	 * @param itemType - The item type of the item being retrieved.
	 * @return Instance of the Jazz item.
	 * @throws TeamRepositoryException 
	 * <p>
	 */
	public static <R extends IItem> R FetchItemFromItemId(AbstractService baseService, String itemId, IItemType itemType) throws TeamRepositoryException {
		// A null service, an empty item ID or a null type is rejected before any repository
		// access.
		GitServiceUtils.Assert( (baseService != null && !StringUtils.IsNullOrEmpty(itemId) && itemType != null),
				NLS.bind(Messages.getClientString("illegal.argument.method.message"),"ItemUtils.FetchItemFromItemId()"), 
				IllegalArgumentException.class);
		IItemHandle hItem = itemType.createItemHandle(UUID.valueOf(itemId), null);
		GitServiceUtils.Assert( (hItem != null), 
										NLS.bind(Messages.getClientString("internal.error.message"),"ItemUtils.FetchItemFromItemId(): Error while creating item handle; null created"));
		// A new item of itemType is created only to obtain its class for the type check. R is not
		// checked against itemType, so a caller expecting another class gets a ClassCastException
		// where the result is assigned.
		return (R) FetchItemFromHandle(baseService, hItem, itemType.createItem().getClass());
	}	
}
