package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.CSS2Properties;
import com.ibm.jdojo.dom.CSSAttributeName;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojox.util.OrderedMap;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.common.workitem.IWorkflowState;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.GroupHeaderContainerGadget;
import com.ibm.team.rtc.foundation.web.IDestroyable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.AbstractDojoObjectHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.IDropable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.ListenerCollection;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.NativeDragHelper;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.Table;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableCell;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableColumn;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableRow;

public abstract class AbstractBoardCellGadget extends AbstractDojoObjectHTMLGadget implements IDestroyable, IDropable {

	protected JSMap<IWorkflowState> fStates;
	
	protected GroupHeaderContainerGadget fGroup;
	
	protected final IPlanModel fModel;
	
	/**
	 * The task notes shown in this cell, by identifier.
	 */
	protected final OrderedMap<TaskNote> fTaskNotesByIdentifier;
	
	private static final String CLASS_NAME = "com-ibm-team-apt-web-ui-internal-common-viewer-plan-board-AbstractBoardCellGadget"; //$NON-NLS-1$
	
	/**
	 * The css class for a element created to show the invalid drop overlay.
	 */
	public static final String INVALID_OVERLAY_CSS_CLASS = "invalid-overlay"; //$NON-NLS-1$
	
	/**
	 * The distance from the bottom of the overlay to the bottom of the containing div used to allow the cell gadget
	 * to be scrolled even when an overlay is present.
	 */
	private static final int OVERLAY_BOTTOM_MARGIN = 10;
	
	/**
	 * The minimum distance in pixels the overlay has to move before it is repositioned.
	 */
	private static final double REPOSITION_THRESHOLD = 1.0;
	
	/**
	 * The amount of clearance to leave between the overlay and the bottom of the viewport.
	 */
	private static final int VIEWPORT_CLEARANCE = 40;

	/**
	 * The amount of clearance to leave between the overlay and the pointer.
	 */
	private static final int POINTER_CLEARANCE = 10;
	
	/**
	 * The helper used to assist with HTML5 drops.
	 */
	protected NativeDragHelper fDropHelper;
	
	/**
	 * The current offset of the overlay from the bottom of the containing div.
	 */
	private int fBottomOffset = -1;
	
	protected ListenerCollection.IListener<Boolean, NativeDragHelper.DragObject> onDragEnter;
	protected ListenerCollection.IListener<Boolean, NativeDragHelper.DragObject> onDragHover;
	protected ListenerCollection.IListener<Boolean, NativeDragHelper.DragObject> onDragLeave;
	protected ListenerCollection.IListener<Boolean, NativeDragHelper.DragObject> onDrop;
	
	/**
	 * The overlay element shown to signal an invalid drop.
	 */
	protected HTMLElement fInvalidOverlay;
	
	public AbstractBoardCellGadget(IPlanModel model) {
		fModel = model;
		fTaskNotesByIdentifier = new OrderedMap<TaskNote>();
	}

	@Override
	public HTMLElement getHTMLElement() {
		// Built lazily on first call. The parent must already be a TableCell, whose column data
		// supplies the states and whose table supplies the group header.
		if ( fRootElement == null ) {
			fStates = (JSMap<IWorkflowState>) ((TableCell)getParent()).getColumn().getData();
			fGroup = (GroupHeaderContainerGadget) ((TableCell)getParent()).getTable().getGroupHeader();
			fRootElement = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(CLASS_NAME));
			addConnectionHandles();
			
			// Append the task notes already added to this cell
			for (TaskNote note : (TaskNote[]) fTaskNotesByIdentifier.getValueArray()) {
				fRootElement.appendChild(note.getHTMLElement());
			}
		}
		return fRootElement;
	}
	
	/**
	 * Sets up the drag and drop listeners on the root element.
	 */
	protected void addConnectionHandles() {
		// Add event listeners for the drop zone
		if (fDropHelper != null)
			fDropHelper.destroy();
		
		fDropHelper = new NativeDragHelper(this);
		
		// dojo.hitch binds each handler to this gadget, so overriding methods run with the cell as
		// "this".
		fDropHelper.addListener(NativeDragHelper.NativeDragHelperEvents.ELEMENT_DRAG_ENTER, (ListenerCollection.IListener<Boolean, NativeDragHelper.DragObject>)dojo.hitch(this, onDragEnter));
		fDropHelper.addListener(NativeDragHelper.NativeDragHelperEvents.ELEMENT_DRAG_OVER, (ListenerCollection.IListener<Boolean, NativeDragHelper.DragObject>)dojo.hitch(this, onDragHover));
		fDropHelper.addListener(NativeDragHelper.NativeDragHelperEvents.ELEMENT_DRAG_LEAVE, (ListenerCollection.IListener<Boolean, NativeDragHelper.DragObject>)dojo.hitch(this, onDragLeave));
		fDropHelper.addListener(NativeDragHelper.NativeDragHelperEvents.ELEMENT_DROP, (ListenerCollection.IListener<Boolean, NativeDragHelper.DragObject>)dojo.hitch(this, onDrop));

	}
	
	
	/**
	 * Adds a task to this cell.  This basically adds the HTML.
	 * 
	 * @param taskNote the task to add
	 * @param position the position to place the task, null will place it at the end
	 */
	public void addTask(TaskNote taskNote, Integer position) {
		// The map is keyed by task identifier, and position is an index into that order.
		if ( position == null )	
			fTaskNotesByIdentifier.addElementAtEnd(taskNote.getIdentifier(), taskNote);
		else 
			fTaskNotesByIdentifier.addElementAtIndex(taskNote.getIdentifier(), taskNote, position);
		
		taskNote.setParent(this);
		// Once the element exists, the note's element is appended at the end of the cell.
		if ( fRootElement != null ) 
			fRootElement.appendChild(taskNote.getHTMLElement());
	}
	
	public void setCellHeight() {
		// Runs only on IE. Every cell in the row gets the same min-height, taken from the tallest
		// content in that row.
		if ( dojo.isIE() ) {
			TableCell cell = (TableCell) getParent();
			Table table = cell.getTable();
			AbstractBoard board = (AbstractBoard) table.getParent();
			TableColumn[] columns = table.getColumns(null);
			TableRow row = cell.getRow();
			int maxHeight = 0;
			
			// Find the largest size
			for ( TableColumn column : columns ) {
				AbstractBoardCellGadget acg = board.getCellGadget(column, row);
				HTMLElement rootElement = acg.getHTMLElement();
				
				// Find the last displayed item in this cell 
				Node lastValidChild = rootElement.lastChild;
				// Node type 1 is an element node in the DOM standard. Trailing text and comment
				// nodes are skipped because they have no margin box.
				int ELEMENT_NODE = 1;
				while ( lastValidChild != null && lastValidChild.nodeType != ELEMENT_NODE ) 
					lastValidChild = lastValidChild.previousSibling;
				
				if ( lastValidChild != null ) {
					dojo.Box childMarginBox = dojo.marginBox((Element) lastValidChild);
					// Calc the position of the last element and its height and add them up -- if the current max is less than that, the new max
					int newHeight = childMarginBox.t+childMarginBox.h;
					if ( maxHeight < newHeight ) {
						maxHeight = newHeight;
					}
				}
			}

			// If no cell has element children, the heights are left unchanged.
			if ( maxHeight > 0 ) {
				for (TableColumn column : columns) {
					IHTMLGadget gadget = board.getCellGadget(column, row);
					dojo.style(gadget.getHTMLElement(), CSSAttributeName.MIN_HEIGHT, maxHeight+"px"); //$NON-NLS-1$
				}
			}
		}
	}
	
	/**
	 * Removes a task from this cell.
	 * 
	 * @param taskNote the task to remove
	 */
	public void removeTask(TaskNote taskNote) {
		fTaskNotesByIdentifier.removeElementByIdentifier(taskNote.getIdentifier());
		setCellHeight();
	}
	
	public TaskNote[] getTasks() {
		return (TaskNote[]) fTaskNotesByIdentifier.getValueArray();
	}
	
	public IWorkflowState[] getStates() {
		return (IWorkflowState[]) fStates.values();
	}
	
	public IWorkflowState getState(String identifier) {
		// Returns undefined until getHTMLElement has read the states from the column.
		if ( fStates == null ) return (IWorkflowState) Undefined.VALUE();
		
		return (IWorkflowState) fStates.get(identifier);
	}
	
	public GroupHeaderContainerGadget getGroup() {
		return this.fGroup;
	}
	
	public IPlanModel getModel() {
		return fModel;
	}
	
	/**
	 * Gets the board move helper used for the specific column type.
	 * 
	 * @return the helper
	 */
	protected abstract BoardMoveHelper getBoardMoveHelper();
	
	public boolean canDrop( NativeDragHelper.DragObject data ) {
		String failureReason = getBoardMoveHelper().canDrop(this, data);
		// A null failure reason from the move helper means the drop is allowed. Any text is the
		// reason shown in the overlay.
		return (failureReason == null);
	}

	protected boolean onDragEnter(NativeDragHelper.DragObject dragObject) {
		// We need to ensure we have the greatest height -- reset it to be sure
		setCellHeight();
		// -1 forces the next showOverlay call to reposition, since any new offset is at least 10.
		fBottomOffset = -1;
		return true;
		
	}

	protected void showOverlay(String invalidReason, int clientY) {
		if (fInvalidOverlay == null) {
			fInvalidOverlay = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(INVALID_OVERLAY_CSS_CLASS),
					fRootElement);
			
			// The reason text is set only when the overlay is created.
			fInvalidOverlay.appendChild(dojo.doc.createTextNode(invalidReason));
		}
		
		dojo.Coordinates cellCoords = dojo.position(fRootElement);
		dojo.Coordinates coords = dojo.position(fInvalidOverlay);
		
		dijit.ViewportDescription viewport = dijit.getViewport();
		
		int cellBottom = cellCoords.y + cellCoords.h;
		// Example: a cell at y=500 with h=300 in a 700px viewport has cellBottom 800, which is 100
		// below the viewport. Step a then gives max(10, 100+40) = 140.
		int bottomOfCellBelowViewport = cellBottom - viewport.h;
		
		/*
		 * We want to find the best place to position the overlay at the bottom of
		 * the cell.  Cases:
		 * 
		 * a. The cell is at or near the bottom of the viewport
		 * b. The pointer conflicts with the ideal overlay location
		 * c. The overlay is pushed off the top of the cell
		 * 
		 * Additionally, we can't go less than the bottom margin.
		 */
		
		
		// a. The bottom border of the cell is at the bottom of the viewport or below
		int newBottomOffset = JSMath.max(
				OVERLAY_BOTTOM_MARGIN, 
				bottomOfCellBelowViewport + VIEWPORT_CLEARANCE);
		
		// b. The ideal position of the overlay would conflict with the pointer position
		if (clientY > (cellBottom - newBottomOffset - coords.h - POINTER_CLEARANCE)) {
			// Moves the overlay to sit 10px below the pointer's position, measured from the cell
			// bottom.
			newBottomOffset = cellBottom - clientY + POINTER_CLEARANCE;
		}
		
		// c. we are at the bottom of the viewport and the overlay is getting pushed off the top of the cell
		if (newBottomOffset + coords.h > cellCoords.h) {
			// Pins the overlay to the top of the cell. This can go below OVERLAY_BOTTOM_MARGIN
			// when the cell is shorter than the overlay plus margin.
			newBottomOffset = cellCoords.h - coords.h;
		}
		
		// Don't re-render if we don't need to
		if (JSMath.abs(newBottomOffset - fBottomOffset) >= REPOSITION_THRESHOLD) {
			fBottomOffset = newBottomOffset;
			dojo.style(fInvalidOverlay, new CSS2Properties.CSS2Attrs().bottom(newBottomOffset + "px")); //$NON-NLS-1$
		}
	} 
	
	protected boolean onDragHover(NativeDragHelper.DragObject dragObject) {
		String failureReason = getBoardMoveHelper().canDrop(this, dragObject);
		if (failureReason != null) {
			// The pointer position is passed as 0 here, so step b in showOverlay applies only when
			// the overlay's top would be above 0.
			showOverlay(failureReason, 0);
		}
		
		return (failureReason == null);
	}
	
	protected boolean onDragLeave(NativeDragHelper.DragObject dragObject) {
		// Remove the invalid overlay if it is present
		if (fInvalidOverlay != null) {
			fRootElement.removeChild(fInvalidOverlay);
			fInvalidOverlay = null;
		}
		return true;
	}
	
	protected boolean onDrop(NativeDragHelper.DragObject dragObject) {
		
		// Remove the invalid overlay if it is present
		if (fInvalidOverlay != null) {
			fRootElement.removeChild(fInvalidOverlay);
			fInvalidOverlay = null;
		}

		// Notify the move helper that we are dropping
		getBoardMoveHelper().onDragEnd(this, dragObject);
		
		// Check if it is invalid
		if ( canDrop(dragObject) ) {
			getBoardMoveHelper().onDrop(this, dragObject);
			return true;
		}
		return false;
	}
	
	public HTMLElement getDropHTMLElement() {
		return fRootElement;
	}
	
	@Override
	public void destroy() {
		// Destroys the notes this cell holds and its drop helper.
		for (TaskNote note : (TaskNote[]) fTaskNotesByIdentifier.getValueArray()) note.destroy();
		if ( fDropHelper != null ) fDropHelper.destroy();
	}

}
