/*
 * A grid row for one view entry, adding hover highlighting, a collapsible setting and drop-target
 * behaviour to ViewEntryGadget. Mouse and keyboard hover are tracked with separate classes on the
 * content row, so the shared "hover" class survives while either source still points at the row. A
 * published topic clears mouse highlighting on every row. For drag and drop, the vertical pointer
 * position inside the row picks an ordered list of Before, Child and After locations. canDrop
 * returns a response for the first one the modification policy accepts, and drop applies it.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.base.dojo.Coordinates;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy.Location;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.DropEvent;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDropResponse;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDropTarget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.ModificationPolicyDropResponse;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.ViewEntryDragData;

import java.util.List;

public class GridRow extends ViewEntryGadget implements IMouseOverListener, IDropTarget {

	public static final String ITEM_CLASS = "item";
	public static final String GROUP_CLASS = "group";

	private static final String ROW_CONTENT_CLASS = "rowContent";
	private static final String HOVER_CLASS = "hover";

	private static final String KEYBOARD_HOVER_CLASS = "keyboardHover";
	private static final String MOUSE_HOVER_CLASS = "mouseHover";
	private static final String NONCOLLAPSIBLE_CLASS = "noncollapsible";

	private boolean fCollapsible = true;
	/**
	 * Held so that doDestroy can drop the topic subscription made in doCreate.
	 */
	private dojo.SubscribeHandle clearRowHighlightingSubscribeHandle;

	public GridRow(final IViewEntry<? extends IMappable> entry, final IEntryColumn entryColumn, final IViewModelReader readAccessor, final IGridGadgetFactory gadgetFactory,
			final GridViewer viewer) {
		super(entry, entryColumn, readAccessor, gadgetFactory, viewer);
	}

	@Override
	protected HTMLElement doCreate() {
		// The handler is named by string, so renaming _handleClearRowHighlighting silently breaks
		// this subscription.
		this.clearRowHighlightingSubscribeHandle=dojo.subscribe("rtc/foundation/web/gridviewer/clearRowHighlighting", this, "_handleClearRowHighlighting");
		return super.doCreate();
	}

	@Override
	protected void doDestroy() { 
		if (this.clearRowHighlightingSubscribeHandle != null)
			dojo.unsubscribe(this.clearRowHighlightingSubscribeHandle);
		super.doDestroy();
	}
	
	/**
	 * Clears the hover highlighting of the row upon event
	 */
    protected void _handleClearRowHighlighting() {
		// Only mouse-related classes are cleared; a keyboard hover class stays in place.
		dojo.removeClass(this.fContentRow, HOVER_CLASS);
		dojo.removeClass(this.fContentRow, MOUSE_HOVER_CLASS);
	}
    

	public void setCollapsible(final boolean collapsible) {
		this.fCollapsible = collapsible;
		// Before the node exists only the flag is stored; isAlwaysExpanded still reads it when
		// children are built.
		if (this.fGadgetNode != null) {
			dojo.toggleClass(this.fGadgetNode, NONCOLLAPSIBLE_CLASS, this.fCollapsible);
			// A row that cannot collapse is forced open through the viewer if it is currently
			// collapsed.
			if (!this.fCollapsible) {
				if (!isExpanded()) {
					this.fViewer.setExpandedState(this.fViewEntry, true);
				}
			}
		}
	}

	public void setHover(final boolean isHover, final boolean isMouse) {
		if (!isReadOnly()) {
			if (isHover) {
				dojo.addClass(this.fContentRow, HOVER_CLASS);
				dojo.addClass(this.fContentRow, isMouse ? MOUSE_HOVER_CLASS : KEYBOARD_HOVER_CLASS);
			} else {
				// The hover class is kept while the other source still hovers. A mouse leave keeps
				// it if keyboard hover is present or mouse hover was already gone; a keyboard
				// leave keeps it if mouse hover is present or keyboard hover was already gone. For
				// example, with both sources on the row, a mouse leave removes only "mouseHover".
				if (dojo.hasClass(this.fContentRow, MOUSE_HOVER_CLASS) ^ isMouse || dojo.hasClass(this.fContentRow, KEYBOARD_HOVER_CLASS) ^ !isMouse) {
					// we have been out and in
				} else {
					dojo.removeClass(this.fContentRow, HOVER_CLASS);
				}
				dojo.removeClass(this.fContentRow, isMouse ? MOUSE_HOVER_CLASS : KEYBOARD_HOVER_CLASS);
			}
		}
	}

	@Override
	protected boolean isAlwaysExpanded() {
		return !this.fCollapsible;
	}

	/*
	 * @see com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseOverListener#onMouseEnter(com.ibm.jdojo.dom.HTMLElement)
	 */

	public boolean onMouseEnter(final HTMLElement element) {
		// Only elements inside the content row count, so hovering nested child rows does not
		// highlight this row.
		if (!isReadOnly() && dojo.isDescendant(element, this.fContentRow)) {
			setHover(true, true);
		}
		return true;
	}

	/*
	 * @see com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseOverListener#onMouseLeave(com.ibm.jdojo.dom.HTMLElement)
	 */

	public boolean onMouseLeave(final HTMLElement element) {
		if (!isReadOnly() && dojo.isDescendant(element, this.fContentRow)) {
			setHover(false, true);
		} else if (this.fIsVirtual) {
			/*
			 * When we have "virtualized" grid rows, the cell gadgets will be destroyed when a user scrolls the viewport of grid viewer. Since we might have moved the mouse over to a grid row
			 * we have to check all cells because we wouldn't receive a 'mouse leave' when hovering another cell.
			 */
			for (final CellGadget cell : this.fCells) {
				if (cell.fGadgetNode != null && dojo.isDescendant(element, cell.fGadgetNode)) {
					setHover(false, true);
					return true;
				}
			}
		}
		return true;
	}

	/* **************************************************************************************************************
	 * IDropTarget interface implementation
	 **************************************************************************************************************/

	/*
	 * @see com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDropTarget#canDrop(com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.DropEvent)
	 */
	public IDropResponse canDrop(final DropEvent event) {
		// Only dragged view entries can land on a row; other drag data gets null, meaning no drop
		// here.
		if (!(event.dragData instanceof ViewEntryDragData))
			return null;
		final List<IViewEntry<?>> draggedEntries = ((ViewEntryDragData) event.dragData).getViewEntries();
		// Locations are tried in preference order, and the first one the policy allows to move to
		// wins.
		for (final Location candidateLocation : getCandidateLocationsForDrop(event)) {
			if (getModificationPolicy().canMove(draggedEntries, this.fViewEntry, candidateLocation))
				return new ModificationPolicyDropResponse(draggedEntries, this.fViewEntry, candidateLocation);
		}
		return null;
	}

	/**
	 * Filters the given locations by policy support while keeping their order.
	 */
	private Location[] getSupportedLocations(final Location... locations) {
		final JSArray<Location> result = new JSArray<Location>();
		for (final Location location : locations) {

			if (getModificationPolicy().isMoveToLocationSupported(location))
				result.push(location);
		}
		return (Location[]) result.toArray();
	}

	/**
	 * 
	 * @param event
	 * @return locations ordered by preference from highest to lowest
	 */
	protected Location[] getCandidateLocationsForDrop(final DropEvent event) {
		// handle before, after, child
		final Coordinates position = dojo.position(this.fContentElement);
		final Location[] locations;
		// Measured against the content element: with y=100 and h=24, clientY 102 prefers Before,
		// 110 prefers Child then Before, 121 prefers After, and 115 prefers Child then After.
		if (event.location.clientY - position.y < 4)
			locations = getSupportedLocations(Location.Before, Location.Child, Location.After);
		else if (event.location.clientY - position.y <= position.h / 2)
			locations = getSupportedLocations(Location.Child, Location.Before, Location.After);
		else if (position.y + position.h - event.location.clientY < 4)
			locations = getSupportedLocations(Location.After, Location.Child, Location.Before);
		else
			locations = getSupportedLocations(Location.Child, Location.After, Location.Before);
		/*
		 * if a group row is expanded only accept Location.Child else Location.After may result in dropping into the first group, after that group as shown would be below
		 */
		if (this.isExpanded() && this.hasVisibleChildren()) {
			// The array is edited in place by splice, so the caller sees the shortened list.
			final int afterLocation = JSArrays.indexOf(locations, Location.After);
			if (afterLocation != -1)
				JSArrays.splice(locations, afterLocation, 1);
		}
		return locations;
	}

	/*
	 * @see com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDropTarget#drop(com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDropResponse)
	 */

	public boolean drop(final IDropResponse dropResponse) {
		// Responses from other targets are refused with false, leaving the model unchanged.
		if (!(dropResponse instanceof ModificationPolicyDropResponse)) {
			return false;
		}
		((ModificationPolicyDropResponse) dropResponse).apply(getModificationPolicy());
		return true;
	}
}
