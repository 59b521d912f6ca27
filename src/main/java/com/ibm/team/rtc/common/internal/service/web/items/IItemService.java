/*
 * Looks up item types by identifier and the attributes contributed for each, and exposes
 * reloadAttributeInfo; AttributeRegistryReader calls getItemType to resolve client-declared types.
 */
package com.ibm.team.rtc.common.internal.service.web.items;

import java.util.Collection;

/**
 * Associates attributes with an item
 */
public interface IItemService {

	public Collection<ItemType> getAllItemTypes();

	public ItemType getItemType(String identifier);

	public Collection<AttributeInfo> getAttributes(ItemType itemType);

	public AttributeInfo getAttribute(String identifier);

	public void reloadAttributeInfo();

}
