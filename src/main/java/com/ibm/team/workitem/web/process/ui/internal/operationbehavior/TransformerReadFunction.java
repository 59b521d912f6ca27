/*
 * Reads the direct children of the content domain's root entry and returns them as a list of view
 * entries.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

import java.util.List;

class TransformerReadFunction implements IViewModelReadFunction<List<IViewEntry<?>>, RuntimeException> {
	final ImpliedAttributesTabGridViewer.ImpliedAttributesTabTransformer transformer;

	TransformerReadFunction(ImpliedAttributesTabGridViewer.ImpliedAttributesTabTransformer transformer) {
		this.transformer = transformer;
	}

	/**
	 * The root is looked up through the accessor on every run and not cached, so each read sees
	 * the model as it is at that moment.
	 */
	public List<IViewEntry<?>> run(IViewModelReader readAccessor)
			throws RuntimeException {
		return readAccessor.getChildren(readAccessor
				.getRootEntry(IViewModel.Domain.Content));
	}
}
