/*
 * Converts between a category model and a queryable combo entry; the view side carries item id,
 * label, parent id and id, while the model is rebuilt from the entry's id, label and icon URL.
 */
package com.ibm.team.workitem.web.mvvm.viewmodel.binder;

import com.ibm.team.workitem.web.model.Category;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboAction;

public class CategoryToComboBinder extends AttributeViewModelBinder<QueryableComboAction, Category> {
	@Override
	public QueryableComboAction asViewValue(final Category attribute) {

		// The combo entry is keyed by the category's item id, while its separate id field is set
		// from getId.
		QueryableComboAction viewValuet = new QueryableComboAction(attribute.getItemId(), attribute.getLabel());
		viewValuet.setParentId(attribute.getParentId());
		viewValuet.setId(attribute.getId());
		
		return viewValuet;
	}

	@Override
	public Category asModelValue(QueryableComboAction viewValue) {
		return (Category) (new Category.CategoryBuilder(viewValue.id)).label(viewValue.getLabel())
				.iconUrl(viewValue.iconUrl != null ? viewValue.iconUrl : null)
				.build();
	}
}
