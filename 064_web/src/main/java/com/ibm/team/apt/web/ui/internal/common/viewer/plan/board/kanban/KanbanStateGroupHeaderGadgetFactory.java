/*
 * Builds KanbanStateGroupHeaderGadget instances from the current state group properties and
 * remembers the most recent one for getLastCreatedGadget.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.kanban;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.shared.ui.internal.columns.KanbanStateGroupColumnDescriptor;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.AbstractBoard;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory;

/**
 * Factory that instantiates and initializes the KanbanStateGroupHeaderGadget.
 */
public class KanbanStateGroupHeaderGadgetFactory extends DojoObject implements IHTMLGadgetFactory<KanbanStateGroupHeaderGadget> {

	private KanbanStateGroupHeaderGadget fLastCreatedGadget;

	private AbstractBoard.StateGroupProperties fStateGroupProperties;
	
	public KanbanStateGroupHeaderGadgetFactory(AbstractBoard.StateGroupProperties stateGroupProperties) {
		fStateGroupProperties = stateGroupProperties;
	}

	@Override
	public KanbanStateGroupHeaderGadget createGadget() {
		fLastCreatedGadget = new KanbanStateGroupHeaderGadget(fStateGroupProperties.stateGroup, fStateGroupProperties.excludedCount); 
		// Without a column descriptor the gadget gets no limit data and keeps its zero limit, so
		// no limit label appears.
		if (fStateGroupProperties.columnDescriptor != null) {
			// The double cast through Object converts the properties' descriptor type to the
			// Kanban descriptor without a compile-time check.
			fLastCreatedGadget.setColumnDescriptor((KanbanStateGroupColumnDescriptor)(Object) fStateGroupProperties.columnDescriptor);
			fLastCreatedGadget.setExcludedCount(fStateGroupProperties.excludedCount);
		}
		return fLastCreatedGadget;
	}

	public KanbanStateGroupHeaderGadget getLastCreatedGadget() {
		return fLastCreatedGadget;
	}

	/**
	 * Only gadgets created afterwards see the new properties; the last created gadget keeps the
	 * properties it was built from.
	 */
	public void setProperties(AbstractBoard.StateGroupProperties stateGroupProperties) {
		fStateGroupProperties = stateGroupProperties;
	}

}
