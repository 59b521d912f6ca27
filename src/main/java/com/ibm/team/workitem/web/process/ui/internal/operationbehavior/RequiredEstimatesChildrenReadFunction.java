/*
 * Returns the rows directly under the root of the Content domain of a view model: run asks the
 * reader for the root entry and then for that entry's children.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.RequiredEstimatesGridViewer.RequiredEstimatesTransformer;

import java.util.List;

class RequiredEstimatesChildrenReadFunction implements
		IViewModelReadFunction<List<IViewEntry<?>>, RuntimeException> {
	final RequiredEstimatesTransformer transformer;

	RequiredEstimatesChildrenReadFunction(
			RequiredEstimatesTransformer transformer) {
		this.transformer = transformer;
	}

	public List<IViewEntry<?>> run(IViewModelReader readAccessor)
			throws RuntimeException {
		// Only direct children of the root are returned. Deeper descendants are not walked.
		return readAccessor.getChildren(readAccessor.getRootEntry(IViewModel.Domain.Content));
	}
}
