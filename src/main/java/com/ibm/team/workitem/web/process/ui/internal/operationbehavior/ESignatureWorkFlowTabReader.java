/*
 * Read function that returns the top-level entries of the workflow action tab grid by fetching the
 * Content domain's root entry and listing that root's children.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

import java.util.List;

/**
 * 
 * This function does the initiation of reading the initial children with the
 * root entry.
 * 
 */
class ESignatureWorkFlowTabReader
		implements
		IViewModelReadFunction<List<IViewEntry<?>>, RuntimeException> {
	/**
	 * Kept from construction; run does not consult it.
	 */
	final ESignatureTabGridViewer.ESignatureWorkFlowTabTransformer transformer;

	ESignatureWorkFlowTabReader(
			ESignatureTabGridViewer.ESignatureWorkFlowTabTransformer transformer) {
		this.transformer = transformer;
	}

	@Override
	public List<IViewEntry<?>> run(IViewModelReader readAccessor)
			throws RuntimeException {
		// getChildren needs an entry, so the Content domain's root entry is resolved first.
		return readAccessor.getChildren(readAccessor
				.getRootEntry(IViewModel.Domain.Content));
	}
}
