/*
 * Turns iterations from the filtered value-set provider into autocomplete combo entries carrying
 * parent id, id, icon URL and the Iteration itself as the model value. Selecting an entry
 * completes the autocomplete target with that action.
 */
package com.ibm.team.workitem.web.mvvm.view.queryable.combo.providers;

import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.api.process.model.Iteration;
import com.ibm.team.rtc.foundation.web.ui.views.autocomplete.IAutoCompleteTarget;
import com.ibm.team.rtc.foundation.web.ui.views.autocomplete.MatchInformation;
import com.ibm.team.workitem.web.mvvm.model.providers.IFilteredDataProvider;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboAction;

public class IterationProposalProvider extends ValueSetBasedProposalProvider<Iteration> {
    public IterationProposalProvider(IFilteredDataProvider<Iteration[]> valueSetProvider) {
        super(valueSetProvider);
    }

    protected QueryableComboAction _createAction(final IAutoCompleteTarget<QueryableComboAction> target, Iteration value, String filter) {
        // The first constructor argument is the item id with the literal suffix "_hack" appended,
        // so an item id "X" becomes "X_hack"; the label goes through _getLabel, which returns the
        // same getLabel() value used for matching below.
        final QueryableComboAction result = new QueryableComboAction(value.getItemId() + "_hack", _getLabel(value))
                .setParentId(value.getParentId())
                .setId(value.getId())
                .setIconUrl(value.getIconUrl());
        result.setMatchInformation(new MatchInformation(value.getLabel(), filter));
        result.onActionSelected(new CallBacks.INoArgsCallback() {
            public void invokeCallback() {
                target.complete(result, false);
            }
        });
        // The Iteration is attached before the action is returned, so it is already set by the
        // time a selection can trigger the callback.
        result.setModelValue(value);
        return result;
    }

    @Override
    protected String _getLabel(Iteration modelObject) {
        return modelObject.getLabel();
    }

    public String getName() {
        // Fixed name that tells this provider apart from the category and contributor providers.
        return "queryable-iteration";
    }
}
