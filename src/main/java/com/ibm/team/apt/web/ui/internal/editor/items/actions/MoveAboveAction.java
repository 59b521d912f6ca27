/*
 * Moves the model's current selection so it sits just before a given target entry in the view
 * tree. The target is fixed at construction, while the selection is read from the target's model
 * each time the label, the check or the move needs it. canHandle asks the modification policy
 * within a read access whether the move is allowed, and handle performs it within an update
 * access.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.actions;

import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy.Location;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;

import java.util.List;

public class MoveAboveAction extends AbstractAction {

	/**
	 * Target entry that the selection is placed before; its model supplies both the selection and
	 * the modification policy.
	 */
	private final IViewEntry<?> fViewEntry;

	/**
	 * @param viewEntry
	 *            This viewEntry is used to determine which tree the operation will be performed on.
	 */
	public MoveAboveAction(IViewEntry<?> viewEntry) {
		fViewEntry = viewEntry;

		List<IViewEntry<?>> selection = fViewEntry.getModel().getSelectedEntries();
		setName(Messages.MoveAboveAction_LABEL);
		int selLen = selection.size();
		// The label is chosen once, when the action is built; with two or more selected entries it
		// shows the count, otherwise the plain label stays.
		if (selLen > 1)
			setName(NLS.bind(Messages.MoveAboveAction_MULTIPLESELECTIONLABEL, selLen));
		setIcon(ItemActionsImagePool.MOVE_ABOVE);
	}

	@Override
	public String getId() {
		return "move.moveAbove"; //$NON-NLS-1$
	}

	@Override
	public boolean canHandle() {
		if (!(fViewEntry.getElement() instanceof IPlanElement))
			return false;
		final List<IViewEntry<?>> selection = fViewEntry.getModel().getSelectedEntries();
		int selLen = selection.size();
		// An empty selection has nothing to move, so the action is disabled.
		if (selLen == 0)
			return false;
		return fViewEntry.getModel().readModel(new IViewModelReadFunction<Boolean, RuntimeException>() {
			@Override
			public Boolean run(IViewModelReader readAccessor) throws RuntimeException {
				IModificationPolicy modificationPolicy = fViewEntry.getModel().getModificationPolicy();
				return modificationPolicy.canMove(selection, fViewEntry, Location.Before);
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
				modificationPolicy.move(selection, fViewEntry, Location.Before);
				return null;
			}
		});
	}

	public int getStyle() {
		return 1;
	}
}
