/*
 * Action that changes the card size of the note for one selected plan item. The constructor picks
 * the name and icon from the requested size. computeCanHandle enables the action only when the
 * selection is a single plan item. handle asks the grid viewer for the entry's gadget and sets its
 * size when that gadget is a sticky note or a task note.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.CardDisplaySize;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.TaskboardStickyNote2;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.TaskNote;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;

public class StickyNoteDisplayModeAction extends PlanSelectionAction {

	/**
	 * The action id for this action
	 */
	
	public static final String ID = Types.getName(StickyNoteDisplayModeAction.class);
	private final ViewModel fViewModel;
	private final CardDisplaySize fCardSize;

	public StickyNoteDisplayModeAction(IViewEntry<?> viewEntry, ViewModel viewModel, CardDisplaySize cardSize) {
		super(viewEntry);
		fViewModel = viewModel;
		fCardSize = cardSize;
		// SMALL and LARGE get their own label and icon; every other size falls through to the
		// medium ones.
		switch(cardSize){
		case SMALL: {
			setName("Show as Small Note"); //$NON-NLS-1$				
			setIcon(EditorActionsImagePool.STICKY_SET_SMALL);
			break;
			}
		case LARGE: 
		{
			setName("Show as Large Note"); //$NON-NLS-1$				
			setIcon(EditorActionsImagePool.STICKY_SET_LARGE);
			break;
		}
		default: {
			setName("Show as Medium Note"); //$NON-NLS-1$
			setIcon(EditorActionsImagePool.STICKY_SET_MEDIUM);
			break;
			}
		}
	}
	
	@Override
	public String getId() {
		return ID;
	}
	
	public int getStyle() {
		return 2;
	}
	
	@Override
	protected boolean computeCanHandle() {
		// Enabled only when exactly one element is selected and it is a plan item; a null, empty
		// or multiple selection disables the action.
		JSArray<IPlanElement> planElements = getSelectedElements();
		if (planElements == null || planElements.length != 1)
			return false;
		
		// we can only handle plan items.
		if (!allPlanItems(planElements))
			return false;
		
		return true;
	}
	
	@Override
	public void handle() {
		JSArray<IViewEntry<?>> viewEntries = getSelectedEntries();
		
		for(int i=0;i<viewEntries.length;i++)
		{
			IViewEntry<?> viewEntry = viewEntries.get(0);
			Object gadget= null;

			gadget = ((GridViewer) fViewModel.getViewer()).getViewEntryGadget(viewEntry);

			// Gadgets of any other type, or no gadget at all, are left unchanged.
			if(gadget != null && gadget instanceof TaskboardStickyNote2){

				((TaskboardStickyNote2)gadget).setCardSize(fCardSize);	
				
			}
			else if(gadget instanceof TaskNote){
				((TaskNote) gadget).setCardSize(fCardSize);
			}
		}
	}

}
