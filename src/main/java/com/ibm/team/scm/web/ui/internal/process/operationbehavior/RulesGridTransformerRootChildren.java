/*
 * Reads the top-level rows of a rules grid view model: run takes the root entry of the Content
 * domain and returns its direct children as given by the reader, without copying or filtering.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

import java.util.List;

class RulesGridTransformerRootChildren implements IViewModelReadFunction<List<IViewEntry<?>>, RuntimeException> {

    RulesGridTransformerRootChildren(ProtectFileTypeEditor.RulesGridTransformer rulesGridTransformer) {
    }

    @Override
    public List<IViewEntry<?>> run(IViewModelReader readAccessor) throws RuntimeException {
        return readAccessor.getChildren(readAccessor.getRootEntry(IViewModel.Domain.Content));
    }
}
