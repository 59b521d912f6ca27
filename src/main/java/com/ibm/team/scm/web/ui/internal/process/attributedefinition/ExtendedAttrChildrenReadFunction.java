/*
 * Read function that lists the top-level entries of a view model's Content domain. run asks the
 * reader for that domain's root entry and returns the root's children, reading only through the
 * reader it is given.
 */
package com.ibm.team.scm.web.ui.internal.process.attributedefinition;

import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

import java.util.List;

class ExtendedAttrChildrenReadFunction implements IViewModelReadFunction<List<IViewEntry<?>>, RuntimeException> {
	final ScmExtendedAttributePage.ExtendedAttrTransfomer transfomer;
		
	ExtendedAttrChildrenReadFunction(ScmExtendedAttributePage.ExtendedAttrTransfomer transfomer) {
		this.transfomer = transfomer;
			
	}

	/**
	 * The returned list comes straight from getChildren.
	 */
	public List<IViewEntry<?>> run(IViewModelReader readAccessor) throws RuntimeException {
		return readAccessor.getChildren(readAccessor.getRootEntry(IViewModel.Domain.Content));
	}
}
