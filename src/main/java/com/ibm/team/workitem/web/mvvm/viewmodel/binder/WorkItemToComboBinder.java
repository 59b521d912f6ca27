/*
 * Converts a work item to a combo entry keyed by its item id, and back to a minimal WorkItem
 * holding only the id, an empty summary and the icon.
 */
package com.ibm.team.workitem.web.mvvm.viewmodel.binder;

import com.ibm.team.rtc.foundation.web.text.XMLString;
import com.ibm.team.workitem.web.model.WorkItem;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboAction;

public class WorkItemToComboBinder extends AttributeViewModelBinder<QueryableComboAction, WorkItem> {


    @Override
    public QueryableComboAction asViewValue(WorkItem data) {
        
        if (data != null) {
            return new QueryableComboAction(data.getItemId(), data.getLabel());
        }
        // A null work item yields an entry with empty id and label instead of failing.
        return new QueryableComboAction("", "");
    }

    @Override
    public WorkItem asModelValue(QueryableComboAction value) {
        // The entry's label is not carried over; only id and icon reach the new WorkItem.
        return new WorkItem.WorkItemBuilder(value.id).summary(XMLString.EMPTY)
                .iconUrl((value.iconUrl != null) ? value.iconUrl : null).build();  // TODO should do a look-up here
    }

    
    
}
