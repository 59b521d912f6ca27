/*
 * Maps a deliverable to a queryable combo entry and back.
 */
package com.ibm.team.workitem.web.mvvm.viewmodel.binder;

import com.ibm.team.workitem.web.model.Deliverable;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboAction;

public class DeliverableToComboBinder extends AttributeViewModelBinder<QueryableComboAction, Deliverable> {

	@Override
	public QueryableComboAction asViewValue(final Deliverable attribute) {

		QueryableComboAction viewValue =  new QueryableComboAction(attribute.getItemId(), attribute.getLabel());
		// The icon URL is copied only when present, leaving the entry's default otherwise.
		if (attribute.getIconUrl() != null) {
			viewValue.iconUrl = attribute.getIconUrl();
		}
		return viewValue;
	}

	@Override
	public Deliverable asModelValue(QueryableComboAction viewValue) {
		// The model is rebuilt from the entry's id and label, with its icon URL taken from the
		// entry's webUri field rather than iconUrl.
		return (Deliverable) (new Deliverable.DeliverableBuilder(viewValue.id)).label(viewValue.getLabel())
				.iconUrl(viewValue.webUri != null ? viewValue.webUri : null)
				.build();
	}
}
