/*
 * View model read function that returns the direct children of the root entry in the content
 * domain; since components are added with an empty parent path, these are the component rows of
 * the protect versionable view.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.ProtectVersionableGridViewer.ProtectVersionableTransformer;

import java.util.List;

class ProtectVersionableTransformerReadRootChildren implements
IViewModelReadFunction<List<IViewEntry<?>>, RuntimeException> {
	
	final ProtectVersionableTransformer transformer;

	ProtectVersionableTransformerReadRootChildren(ProtectVersionableTransformer transformer) {
		super();
		this.transformer = transformer;
	}
	
	public List<IViewEntry<?>> run(IViewModelReader readAccessor)
			throws RuntimeException {
		// Only direct children come back, not the file entries beneath them, and the root entry
		// itself is not part of the list.
		return readAccessor.getChildren(readAccessor.getRootEntry(IViewModel.Domain.Content));
	}

}
