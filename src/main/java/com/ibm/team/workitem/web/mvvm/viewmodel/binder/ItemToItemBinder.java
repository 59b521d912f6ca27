/*
 * Passes the same Item object between view and model in both directions, without conversion.
 */
package com.ibm.team.workitem.web.mvvm.viewmodel.binder;

import com.ibm.team.rtc.foundation.web.api.model.Item;

public class ItemToItemBinder extends AttributeViewModelBinder<Item, Item> {

	@Override
	public Item asViewValue(Item input) {
		return input;
	}
	
	@Override
	public Item asModelValue(Item value) {
		return value;
	}
}
