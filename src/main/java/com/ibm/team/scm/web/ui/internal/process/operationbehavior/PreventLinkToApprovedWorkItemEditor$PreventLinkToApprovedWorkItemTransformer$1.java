/*
 * Read function that collects the rows currently shown in the editor. When it runs under a
 * view-model read, it finds the root entry of the content domain and returns that entry's children
 * as a list of view entries.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

import java.util.List;

class PreventLinkToApprovedWorkItemEditor$PreventLinkToApprovedWorkItemTransformer$1 implements
		IViewModelReadFunction<List<IViewEntry<?>>, RuntimeException> {
	final PreventLinkToApprovedWorkItemEditor.PreventLinkToApprovedWorkItemTransformer transformer;

	PreventLinkToApprovedWorkItemEditor$PreventLinkToApprovedWorkItemTransformer$1(
			PreventLinkToApprovedWorkItemEditor.PreventLinkToApprovedWorkItemTransformer target) {
		super();
		transformer = target;
	}

	/**
	 * Only RuntimeException is declared, so callers of the read need no checked-exception
	 * handling.
	 */
	@Override
	public List<IViewEntry<?>> run(IViewModelReader readAccessor) throws RuntimeException {
		// The list is exactly what the reader returns for the root's children, with no filtering
		// or copying here.
		return readAccessor.getChildren(readAccessor.getRootEntry(IViewModel.Domain.Content));
	}
}
