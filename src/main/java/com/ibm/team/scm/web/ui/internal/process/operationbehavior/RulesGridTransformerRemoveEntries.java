/*
 * Removes a single match-rule model entry from a rules grid view model when run through a view
 * model updater. The entry is fixed at construction, and run looks up all view entries that
 * display it and removes each one.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

import java.util.List;

class RulesGridTransformerRemoveEntries implements IViewModelUpdateFunction<Void, RuntimeException> {

    private final ProtectFileTypeEditorModel.MatchRuleModelEntry modelEntry;

    RulesGridTransformerRemoveEntries(ProtectFileTypeEditor.RulesGridTransformer rulesGridTransformer,
            ProtectFileTypeEditorModel.MatchRuleModelEntry modelEntry) {
        this.modelEntry = modelEntry;
    }

    @Override
    public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {

        // One model entry can map to several view entries; all of them are removed, and an empty
        // list leaves the view unchanged.
        List<IViewEntry<ProtectFileTypeEditorModel.MatchRuleModelEntry>> viewEntries = updateAccessor.getElementEntries(this.modelEntry);

        for (IViewEntry<ProtectFileTypeEditorModel.MatchRuleModelEntry> viewEntry : viewEntries) {
            updateAccessor.removeEntry(viewEntry);
        }

        // Void result, so null is the only value returned.
        return null;
    }
}
