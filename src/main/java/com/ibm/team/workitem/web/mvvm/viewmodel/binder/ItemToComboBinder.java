/*
 * Maps a generic item to a queryable combo entry and back, carrying item id, label and icon URL.
 */
package com.ibm.team.workitem.web.mvvm.viewmodel.binder;

import com.ibm.team.rtc.foundation.web.api.model.Item;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboAction;

public class ItemToComboBinder extends AttributeViewModelBinder<QueryableComboAction, Item> {

	@Override
	public QueryableComboAction asViewValue(final Item attribute) {

		QueryableComboAction viewValuet =  new QueryableComboAction(attribute.getItemId(), attribute.getLabel());
		// The icon URL is copied only when present; asModelValue reads iconUrl back unchecked, so
		// it may be null.
		if (attribute.getIconUrl() != null) {
			viewValuet.iconUrl = attribute.getIconUrl();
		}
		return viewValuet;
	}

	@Override
	public Item asModelValue(QueryableComboAction viewValue) {
		return (new Item.ItemBuilder(viewValue.id)).label(viewValue.getLabel()).iconUrl(viewValue.iconUrl).build();
	}

}
