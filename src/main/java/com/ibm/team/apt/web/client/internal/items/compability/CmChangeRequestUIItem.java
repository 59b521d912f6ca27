/*
 * Adapts a plain Item to the IUIItem and ICmChangeRequest interfaces with fixed answers: the type
 * is always CmChangeRequest, there is no state id or icon, it is never new or archived, and its
 * label is the item id.
 */
package com.ibm.team.apt.web.client.internal.items.compability;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.client.ICmChangeRequest;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.rtc.foundation.web.ui.items.model.Item;

public class CmChangeRequestUIItem extends DojoObject implements IUIItem, ICmChangeRequest {

	private final Item fItem;

	public CmChangeRequestUIItem(Item item) {
		fItem = item;
	}

	public Item getItem() {
		return fItem;
	}

	@Override
	public String getItemId() {
		return fItem.getItemId();
	}

	public ItemType getItemType() {
		return ItemType.CmChangeRequest;
	}

	public String getStateId() {
		return null;
	}

	public boolean isNew() {
		return false;
	}

	public boolean isArchived() {
		return false;
	}

	@Override
	public String getLabel() {
		return getItemId();
	}

	public String getIconUri() {
		return null;
	}
}
