/*
 * Wraps a plain string as a combo entry whose id and label are both that string, and reads back
 * only the id.
 */
package com.ibm.team.workitem.web.mvvm.viewmodel.binder;

import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboAction;

public class StringToComboBinder extends AttributeViewModelBinder<QueryableComboAction, String> {

    @Override
    public QueryableComboAction asViewValue(String attribute) {
        QueryableComboAction result = new QueryableComboAction(attribute, attribute);
        return result;
    }

    @Override
    public String asModelValue(QueryableComboAction value) {
        // The label is ignored, so an entry whose label differs from its id still yields the id.
        return value.id;    // TODO should do a look-up here
    }

}
