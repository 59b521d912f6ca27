package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

/**
 * Base grid gadget factory that supplies the root entry gadget.
 */
public abstract class AbstractGridGadgetFactory extends DojoObject implements IGridGadgetFactory {

	/**
	 * Create a root entry gadget.
	 * 
	 * @param viewEntry
	 * @param readOnlyViewModel
	 * @param gridViewer
	 * @return root entry gadget.
	 */
	public RootEntryGadget newRootEntryGadget(final IViewEntry<IViewModel.Domain> viewEntry, final IViewModelReader readOnlyViewModel, final GridViewer gridViewer) {
		// Hands this factory to the root gadget along with the viewer and the read-only model.
		return new RootEntryGadget(viewEntry, readOnlyViewModel, AbstractGridGadgetFactory.this, gridViewer);
	}
}
