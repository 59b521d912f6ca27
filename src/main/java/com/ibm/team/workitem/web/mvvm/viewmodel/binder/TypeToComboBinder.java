/*
 * Converts a work item type to a combo entry keyed by its identifier, and builds a new
 * WorkItemType from an entry's id, label and icon.
 */
package com.ibm.team.workitem.web.mvvm.viewmodel.binder;

import com.ibm.team.workitem.web.model.WorkItemType;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboAction;

public class TypeToComboBinder extends AttributeViewModelBinder<QueryableComboAction, WorkItemType> {

    @Override
    public QueryableComboAction asViewValue(WorkItemType attribute) {

        QueryableComboAction result = new QueryableComboAction(attribute.getIdentifier(), attribute.getLabel());
        // Unlike the radio variant, the icon is copied even when null, so a type without an icon
        // gives an entry with a null icon.
        result.iconUrl = attribute.getIconUrl();
        return result;
    }

    @Override
    public WorkItemType asModelValue(QueryableComboAction value) {
        return (WorkItemType) new WorkItemType(value.id, value.getLabel()).iconUrl(value.iconUrl);
    }
    
}
