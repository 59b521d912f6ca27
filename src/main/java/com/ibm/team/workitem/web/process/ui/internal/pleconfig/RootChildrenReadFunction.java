/*
 * Read function that returns the rows of a view model, taken as the children of the root entry in
 * the content domain.
 */
package com.ibm.team.workitem.web.process.ui.internal.pleconfig;

import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

import java.util.List;

class RootChildrenReadFunction implements IViewModelReadFunction<List<IViewEntry<?>>, RuntimeException> {
	
	final WorkItemsPLEMappingPage.LinkBindingTransformer transformer;
	
	RootChildrenReadFunction(WorkItemsPLEMappingPage.LinkBindingTransformer transformer) {
		this.transformer = transformer;
	}
	@Override
	public List<IViewEntry<?>> run(IViewModelReader readAccessor) throws RuntimeException {

		// Only the root's direct children are returned, not deeper descendants, so each entry is
		// one top-level row.
		final List<IViewEntry<?>> rows = readAccessor.getChildren(readAccessor.getRootEntry(IViewModel.Domain.Content));
		
		return rows;
	}
}
