/*
 * Reads the direct children of the root entry in the view model's Content domain and returns them
 * as a list. The children are looked up through the reader the model passes to run, so the class
 * only has to be handed to the model's read call.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

import java.util.List;

/**
 * Read accessor to get all the children of the root content entry.
 */
class ComponentsPermissionTransfomerChildrenReader implements IViewModelReadFunction<List<IViewEntry<?>>, RuntimeException> {

	final StreamComponentsPermissionEditor.ComponentsPermissionTransfomer _transfomer;
	
	ComponentsPermissionTransfomerChildrenReader(StreamComponentsPermissionEditor.ComponentsPermissionTransfomer transfomer) {
		_transfomer = transfomer;
	}

	
	public List<IViewEntry<?>> run(IViewModelReader readAccessor) throws RuntimeException {
		// The children come straight from the reader and are returned without copying or
		// filtering.
		List<IViewEntry<?>> ret = readAccessor.getChildren(readAccessor.getRootEntry(IViewModel.Domain.Content));
		return ret;
	}
}
