/*
 * Builds autocomplete combo entries for categories supplied by the filtered value-set provider
 * handed to the base class. Each category becomes a QueryableComboAction carrying its item id,
 * label, parent id and id, with match information computed from the label against the typed
 * filter; selecting the entry completes the target with that same action.
 */
package com.ibm.team.workitem.web.mvvm.view.queryable.combo.providers;

import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.ui.views.autocomplete.IAutoCompleteTarget;
import com.ibm.team.rtc.foundation.web.ui.views.autocomplete.MatchInformation;
import com.ibm.team.workitem.web.model.Category;
import com.ibm.team.workitem.web.mvvm.model.providers.IFilteredDataProvider;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboAction;

public class CategoryProposalProvider extends ValueSetBasedProposalProvider<Category> {
    public CategoryProposalProvider(IFilteredDataProvider<Category[]> valueSetProvider) {
        super(valueSetProvider);
    }

    protected QueryableComboAction _createAction(final IAutoCompleteTarget<QueryableComboAction> target, Category value, String filter) {
        // The chained setters are applied to the new action before it is stored in result, so the
        // parent id and id end up on the object the callback later passes to the target.
        final QueryableComboAction result = new QueryableComboAction(value.getItemId(), value.getLabel())
                .setParentId(value.getParentId())
                .setId(value.getId());
        result.setMatchInformation(new MatchInformation(value.getLabel(), filter));
        // The callback closes over target and result, which is why both are final; it runs on
        // selection, not when the entry is built.
        result.onActionSelected(new CallBacks.INoArgsCallback() {
            public void invokeCallback() {
                target.complete(result, false);
            }
        });
        return result;
    }

    @Override
    protected String _getLabel(Category modelObject) {
        return modelObject.getLabel();
    }

    public String getName() {
        // Fixed name that tells this provider apart from the contributor and iteration providers.
        return "queryable-category";
    }
}
