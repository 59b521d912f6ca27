/*
 * Moves the model's current selection so it follows a given target entry in the view tree. The
 * target is set once in the constructor, and the selection is re-read from the target's model for
 * the label, the check and the move. canHandle asks the modification policy, inside a read access,
 * whether placing the selection after the target is allowed; handle carries out that move inside
 * an update access.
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

public class MoveBelowAction extends AbstractAction {

	/**
	 * Target entry that the selection is placed after; its model also provides the selection and
	 * the modification policy.
	 */
	private final IViewEntry<?> fViewEntry;

	/**
	 * @param viewEntry
	 *            This viewEntry is used to determine which tree the operation will be performed on.
	 */
	public MoveBelowAction(IViewEntry<?> viewEntry) {
		fViewEntry = viewEntry;
		List<IViewEntry<?>> selection = fViewEntry.getModel().getSelectedEntries();
		setName(Messages.MoveBelowAction_LABEL);
		int selLen = selection.size();
		// Only a selection of more than one entry switches to the counted label, so two entries
		// give "Move 2 Plan Items Below Current"; the label is not refreshed if the selection
		// changes later.
		if (selLen > 1)
			setName(NLS.bind(Messages.MoveBelowAction_MULTIPLESELECTIONLABEL, selLen));
		setIcon(ItemActionsImagePool.MOVE_BELOW);
	}

	@Override
	public String getId() {
		return "move.moveBelow"; //$NON-NLS-1$
	}

	@Override
	public boolean canHandle() {
		if (!(fViewEntry.getElement() instanceof IPlanElement))
			return false;
		final List<IViewEntry<?>> selection = fViewEntry.getModel().getSelectedEntries();
		int selLen = selection.size();
		if (selLen == 0)
			return false;
		return fViewEntry.getModel().readModel(new IViewModelReadFunction<Boolean, RuntimeException>() {
			@Override
			public Boolean run(IViewModelReader readAccessor) throws RuntimeException {
				IModificationPolicy modificationPolicy = fViewEntry.getModel().getModificationPolicy();
				return modificationPolicy.canMove(selection, fViewEntry, Location.After);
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
				modificationPolicy.move(selection, fViewEntry, Location.After);
				return null;
			}
		});
	}

	public int getStyle() {
		return 1;
	}
}
