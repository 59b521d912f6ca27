/*
 * Default cell factory for the taskboard: each createGadget call builds a new TaskboardCellGadget
 * bound to the single plan model given at construction.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.taskboard;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory;

public class TaskboardCellGadgetFactory extends DojoObject implements IHTMLGadgetFactory<TaskboardCellGadget> {

	/** set at construction and remains constant thereafter */
	private final IPlanModel fModel;

	public TaskboardCellGadgetFactory(IPlanModel model) {
		fModel = model;
	}

	@Override
	public TaskboardCellGadget createGadget() {
		return new TaskboardCellGadget(fModel);
	}

}
