/*
 * Action that applies one card size to every plan-item note in the current view. handle runs
 * inside a model read. It records the size in the card size manager, marks itself checked, and
 * lets a board viewer update its own card size. It then visits each view entry and resizes the
 * note gadget of each plan element, choosing how to look up the gadget by the viewer's type.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.CardDisplaySize;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.TaskboardStickyNote2;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.AbstractBoardViewer;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.TaskNote;
import com.ibm.team.apt.web.ui.internal.util.CardSizeManager;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryVisitor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractIdAction;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;

public class StickyNoteDisplayModeAllAction extends AbstractIdAction {
	private final ViewModel fViewModel;
	private final CardDisplaySize fCardSize;
	private final CardSizeManager fCardSizeManager;
	
	public StickyNoteDisplayModeAllAction(final ViewModel viewModel, final CardDisplaySize cardSize, CardSizeManager cardSizeManager) {
		// The id joins a fixed prefix with the enum name, so LARGE gives "displayMode.allLARGE"
		// and each size has its own id.
		super("displayMode.all" + cardSize.name(), 1); //$NON-NLS-1$
		fViewModel = viewModel;
		fCardSize = cardSize;
		fCardSizeManager = cardSizeManager;
		
		// Only SMALL and LARGE have dedicated labels and icons; any other size uses the medium
		// ones.
		switch(cardSize){
		case SMALL: {
			setName("Show as Small Notes"); //$NON-NLS-1$
			setIcon(EditorActionsImagePool.STICKY_SET_SMALL_ALL);
		break;
		}
		case LARGE:
		{
			setName("Show as Large Notes"); //$NON-NLS-1$
			setIcon(EditorActionsImagePool.STICKY_SET_LARGE_ALL);
		break;
		}
		default: {
			setName("Show as Medium Notes"); //$NON-NLS-1$
			setIcon(EditorActionsImagePool.STICKY_SET_MEDIUM_ALL);
			break;
			}
		}
		
		setCanHandle(true);
	}
	
	/**
	 * Set all the current sub-items to be the same card size as this
	 */
	
	@Override
	public void handle() {
		fViewModel.readModel(new IViewModelReadFunction<Void, RuntimeException>()
		{

			@Override
			public Void run(IViewModelReader readAccessor) throws RuntimeException {
				
				// The manager gets the size first, with null as its first argument, before any
				// existing gadget is touched.
				fCardSizeManager.setCardSize(null,fCardSize);
				setChecked(true);
				if (fViewModel.getViewer() instanceof AbstractBoardViewer)
					((AbstractBoardViewer)fViewModel.getViewer()).setCardSize();
				
				readAccessor.accept(new IViewEntryVisitor()
				{

					@Override
					public boolean visit(IViewEntry<?> entry) {
						Object element = entry.getElement();
						
						if(element instanceof IPlanElement){
							// Under a grid viewer only TaskboardStickyNote2 gadgets are resized,
							// and under a board viewer only TaskNote gadgets; entries under any
							// other viewer are left alone.
							if(fViewModel.getViewer() instanceof com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer)
							{
								ViewEntryGadget viewEntryGadget = ((GridViewer) fViewModel.getViewer()).getViewEntryGadget(entry);
								
								//note that this could be null since it may not have been created yet.
								if(viewEntryGadget instanceof TaskboardStickyNote2){
									((TaskboardStickyNote2)viewEntryGadget).setCardSize(fCardSize);
								}
							}
							else if(fViewModel.getViewer() instanceof AbstractBoardViewer)
							{
								IHTMLGadget gadget=null;
								
								gadget = ((AbstractBoardViewer) fViewModel.getViewer()).getViewEntryGadget(entry);
								
								//note that this could be null since it may not have been created yet.
								if(gadget instanceof TaskNote){
									((TaskNote) gadget).setCardSize(fCardSize);
								}
							}
						}
						// Returns true for every entry, whether or not it was resized.
						return true;
					}
					
				}, null);
				return null;
			}
			
		});
		

	}
}
