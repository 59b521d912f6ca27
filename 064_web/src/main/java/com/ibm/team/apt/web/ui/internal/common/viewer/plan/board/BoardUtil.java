package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableColumn;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;

/**
 * This is the place where we hide all the dependencies between the viewer code structure and the plan-board feature structure
 */
public class BoardUtil extends DojoObject {

	/**
	 * @param viewModel the view model to check, may be <code>null</code>
	 * @return <code>true</code> if the view model is shown by a board viewer
	 */
	public static boolean isBoardView(IViewModel viewModel) {
		// A null model, or any IViewModel that is not a ViewModel, counts as not shown by a board.
		if (viewModel != null && Types.isInstance(viewModel, ViewModel.class)) {
			Object viewer = ((ViewModel) viewModel).getViewer();
			if (Types.isInstance(viewer, AbstractBoardViewer.class)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param viewModel the view model of the entry
	 * @param viewEntry the entry to check
	 * @return <code>true</code> if the entry is shown as a board column
	 */
	public static boolean isBoardColumn(IViewModel viewModel, IViewEntry<?> viewEntry) {
		/*
		 * To check if a given view entry is a column entry, we first check if the view model has a view of board type and if the entry is actually instance of TableColumn
		 */
		if (isBoardView(viewModel)) {
			// isBoardView has already checked both the ViewModel type and the AbstractBoardViewer
			// type, so these casts hold.
			AbstractBoardViewer viewer = ((AbstractBoardViewer) ((ViewModel) viewModel).getViewer());
			// An entry with no gadget yields false, because instanceof is false for null.
			return (viewer.getViewEntryGadget(viewEntry) instanceof TableColumn);
		}
		return false;
	}

}
