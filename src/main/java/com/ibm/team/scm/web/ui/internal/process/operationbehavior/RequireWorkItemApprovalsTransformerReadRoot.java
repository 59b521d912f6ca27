/*
 * Read function that, run against the approvals editor's view model, returns the children of the
 * content domain's root entry, which form the rows of the main approvals table.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.RequireWorkItemApprovalEditor.RequireWorkItemApprovalsTransformer;

import java.util.List;

/**
 * A view model read function that is used to return the list of the children
 * of the main approvals table.
 * 
 */
class RequireWorkItemApprovalsTransformerReadRoot implements
IViewModelReadFunction<List<IViewEntry<?>>, RuntimeException> {
	
	final RequireWorkItemApprovalsTransformer transformer;

	RequireWorkItemApprovalsTransformerReadRoot(RequireWorkItemApprovalsTransformer transformer) {
		super();
		this.transformer = transformer;
	}

	public List<IViewEntry<?>> run(IViewModelReader readAccessor)
			throws RuntimeException {
		// Only direct children are returned, not deeper descendants, and the root entry itself is
		// not part of the list, so an approvals table with no rows gives the accessor's result for
		// a root without children.
		return readAccessor.getChildren(readAccessor.getRootEntry(IViewModel.Domain.Content));
	}


}
