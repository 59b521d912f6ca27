/*
 * Creates a new KanbanCellGadget for each call, and every cell shares the one plan model given at
 * construction.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.kanban;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory;

public class KanbanCellGadgetFactory extends DojoObject implements IHTMLGadgetFactory<KanbanCellGadget>  {

	private final IPlanModel fModel;

	public KanbanCellGadgetFactory(IPlanModel model) {
		fModel = model;
	}
	
	@Override
	public KanbanCellGadget createGadget() {
		return new KanbanCellGadget(fModel);
	}
}
