package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.kanban;

import com.ibm.jdojo.base.dojo;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.AbstractBoardCellGadget;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.ResizeableColumnGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.ListenerCollection;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.NativeDragHelper;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableCell;

/**
 * Cell gadget for Kanban
 *
 */
public class KanbanCellGadget extends AbstractBoardCellGadget {

	/**
	 * Create a kanban cell gadget
	 * @param model
	 */
	public KanbanCellGadget(IPlanModel model) {
		super(model);
	}
	
	/**
	 * Return the kanban limit gadget associated with this kanban cell
	 * gadget. Each column is divided into two parts - the header and the
	 * cells. The header contains the limit gadget. This will return the
	 * limit gadget needed to specify limits on the column.
	 * @return the kanban limit gadget in the same column as this cell.
	 */
	public KanbanStateGroupHeaderGadget getKanbanLimitGadget() {
		// Return the limit gadget
		return (KanbanStateGroupHeaderGadget)((ResizeableColumnGadget)((TableCell)getParent()).getColumn()
				.getParentColumn().getGadget()).getGadget(); 
	}

	/**
	 * Return the kanban move helper
	 * @return the kanban move helper
	 */
	@Override
	protected KanbanMoveHelper getBoardMoveHelper() {
		return KanbanMoveHelper.INSTANCE;
	}
	
	/**
	 * Listen to drag events. While dragging over a kanban cell, an overlay shows either
	 * the reason why the drop is refused or a warning about the work in progress limit.
	 */
	@Override
	protected void addConnectionHandles(){
		// The old helper is destroyed first so the listeners are not registered twice.
		if(fDropHelper != null) {
			fDropHelper.destroy();
		}
		fDropHelper = new NativeDragHelper(this);
		// hitch binds each handler to this cell so it runs with the cell as this.
		fDropHelper.addListener(NativeDragHelper.NativeDragHelperEvents.ELEMENT_DRAG_ENTER, (ListenerCollection.IListener) dojo.hitch(this, onDragEnter));
		fDropHelper.addListener(NativeDragHelper.NativeDragHelperEvents.ELEMENT_DRAG_OVER,  (ListenerCollection.IListener) dojo.hitch(this, onKanbanBoardDragHover));
		fDropHelper.addListener(NativeDragHelper.NativeDragHelperEvents.ELEMENT_DRAG_LEAVE, (ListenerCollection.IListener) dojo.hitch(this, onDragLeave));
		fDropHelper.addListener(NativeDragHelper.NativeDragHelperEvents.ELEMENT_DROP, (ListenerCollection.IListener) dojo.hitch(this, onDrop));
	}
	
	/**
	 * A refusal takes precedence over a limit warning; the hover accepts the drop whenever nothing
	 * refuses it, even with a warning shown.
	 */
	protected boolean onKanbanBoardDragHover(NativeDragHelper.DragObject data){
		
		String cannotDropReason = getBoardMoveHelper().canDrop(this, data);
		String dropWarging;
		
		if(cannotDropReason != null){
			showOverlay(cannotDropReason, 0);
		} else if((dropWarging = getBoardMoveHelper().isKanbanDropWarning(this, data)) != null){
			showOverlay(dropWarging, 0);
		}

		return (cannotDropReason == null);
	}
	protected ListenerCollection.IListener<Boolean, NativeDragHelper.DragObject> onKanbanBoardDragHover;
	
}
