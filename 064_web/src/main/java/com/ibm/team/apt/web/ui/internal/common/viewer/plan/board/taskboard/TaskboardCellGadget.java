/*
 * Board cell gadget that records the plan element stored as its table row's data, so a card
 * dropped here can be parented to that row's story; drops go through the shared
 * TaskboardMoveHelper.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.taskboard;

import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.shared.client.internal.model.PlanElement;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.AbstractBoardCellGadget;
import com.ibm.team.rtc.foundation.web.IDestroyable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.IDropable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableCell;

public class TaskboardCellGadget extends AbstractBoardCellGadget implements IDestroyable, IDropable {

	private PlanElement fParentElement;

	public TaskboardCellGadget(IPlanModel model) {
		super(model);
	}

	public HTMLElement getHTMLElement() {
		if (null == fRootElement) {
			// Read only while fRootElement is null, and the casts require the parent to be a
			// TableCell whose row data is a PlanElement.
			fParentElement = (PlanElement)((TableCell)getParent()).getRow().getData();
		}

		return super.getHTMLElement();
	}

	public PlanElement getParentElement() {
		return fParentElement;
	}

	protected TaskboardMoveHelper getBoardMoveHelper() {
		return TaskboardMoveHelper.INSTANCE;
	}

}
