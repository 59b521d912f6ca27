/*
 * Moves the model's current selection to become children of a given target entry in the view tree.
 * Unlike placing before or after, the target here may be a group as well as a plan item. canHandle
 * checks the target's type and a non-empty selection, then asks the modification policy within a
 * read access; handle performs the move within an update access.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.actions;

import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.ui.structure.IGroupElement;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy.Location;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;

import java.util.List;

public class MoveIntoAction extends AbstractAction {

	/**
	 * Target entry that receives the selection as children; its model supplies the selection and
	 * the policy.
	 */
	private final IViewEntry<?> fViewEntry;

	/**
	 * @param viewEntry
	 *            This viewEntry is used to determine which tree the operation will be performed on.
	 */
	public MoveIntoAction(IViewEntry<?> viewEntry) {
		fViewEntry = viewEntry;
		List<IViewEntry<?>> selection = fViewEntry.getModel().getSelectedEntries();
		setName(Messages.MoveIntoAction_LABEL);
		int selLen = selection.size();
		// A count appears in the label only for two or more selected entries, and it is fixed at
		// construction.
		if (selLen > 1)
			setName(NLS.bind(Messages.MoveIntoAction_MULTIPLESELECTIONLABEL, selLen));
		setIcon(ItemActionsImagePool.MOVE_INTO);
	}

	@Override
	public String getId() {
		return "move.moveInto"; //$NON-NLS-1$
	}

	@Override
	public boolean canHandle() {
		Object element = fViewEntry.getElement();
		// A target that is neither a plan item nor a group rules the action out before the model
		// is read.
		if (!(element instanceof IPlanElement) && !(element instanceof IGroupElement))
			return false;
		final List<IViewEntry<?>> selection = fViewEntry.getModel().getSelectedEntries();
		int selLen = selection.size();
		// With nothing selected there is nothing to move.
		if (selLen == 0)
			return false;
		return fViewEntry.getModel().readModel(new IViewModelReadFunction<Boolean, RuntimeException>() {
			@Override
			public Boolean run(IViewModelReader readAccessor) throws RuntimeException {
				IModificationPolicy modificationPolicy = fViewEntry.getModel().getModificationPolicy();
				return modificationPolicy.canMove(selection, fViewEntry, Location.Child);
			}
		});
	}

	@Override
	public void handle() {
		final List<IViewEntry<?>> selection = fViewEntry.getModel().getSelectedEntries();
		fViewEntry.getModel().updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
			@Override
			public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
				IModificationPolicy modificationPolicy = fViewEntry.getModel().getModificationPolicy();
				modificationPolicy.move(selection, fViewEntry, Location.Child);
				return null;
			}
		});
	}

	public int getStyle() {
		return 1;
	}
}
