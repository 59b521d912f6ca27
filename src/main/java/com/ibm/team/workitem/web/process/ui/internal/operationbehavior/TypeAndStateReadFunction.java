/*
 * Read function for the type and state grid: run by a view model reader, it returns the entries
 * that sit directly under the content domain's root entry.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.AbstractAttributesByTypeAndStateGridViewer.AttributesByTypeAndStateTransformer;

import java.util.List;

/**
 * Reads the direct children of the content root, which are the top-level type rows that the
 * transformer expands initially.
 */
class TypeAndStateReadFunction implements IViewModelReadFunction<List<IViewEntry<?>>, RuntimeException> {

	final AttributesByTypeAndStateTransformer transformer;

	TypeAndStateReadFunction(AttributesByTypeAndStateTransformer action) {
		transformer = action;
	}
	
	@SuppressWarnings("javadoc")
	@Override
	public List<IViewEntry<?>> run(IViewModelReader readAccessor) throws RuntimeException {
		// Only one level is read; entries nested under the returned ones are not included in the
		// list.
		return readAccessor.getChildren(readAccessor.getRootEntry(IViewModel.Domain.Content));
	}

}
