/*
 * Turns contributors from the filtered value-set provider into autocomplete combo entries. Each
 * entry holds the contributor's item id and label, has both webUri and locationUri set to the
 * contributor's URL, and gets match information from the label against the typed filter. Unlike
 * the category and iteration entries, no parent id or id is set. Selecting an entry hands that
 * same action back to the autocomplete target.
 */
package com.ibm.team.workitem.web.mvvm.view.queryable.combo.providers;

import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.api.model.Contributor;
import com.ibm.team.rtc.foundation.web.ui.views.autocomplete.IAutoCompleteTarget;
import com.ibm.team.rtc.foundation.web.ui.views.autocomplete.MatchInformation;
import com.ibm.team.workitem.web.mvvm.model.providers.IFilteredDataProvider;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboAction;

public class ContributorProposalProvider extends ValueSetBasedProposalProvider<Contributor> {
    public ContributorProposalProvider(IFilteredDataProvider<Contributor[]> valueSetProvider) {
        super(valueSetProvider);
    }

    protected QueryableComboAction _createAction(final IAutoCompleteTarget<QueryableComboAction> target, Contributor value, String filter) {
        final QueryableComboAction result = new QueryableComboAction(value.getItemId(), value.getLabel());
        // Both URI fields are written directly from the one URL the contributor exposes, so they
        // always hold the same value.
        result.webUri = value.getUrl();
        result.locationUri = value.getUrl();
        result.setMatchInformation(new MatchInformation(value.getLabel(), filter));
        result.onActionSelected(new CallBacks.INoArgsCallback() {
            public void invokeCallback() {
                // The completed action is the one built here, so its URIs and match information
                // reach the target unchanged.
                target.complete(result, false);
            }
        });
        return result;
    }

    @Override
    protected String _getLabel(Contributor modelObject) {
        return modelObject.getLabel();
    }

    public String getName() {
        return "queryable-contributor";
    }
}
