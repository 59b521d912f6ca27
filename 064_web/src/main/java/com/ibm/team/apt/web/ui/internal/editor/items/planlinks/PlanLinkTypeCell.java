package com.ibm.team.apt.web.ui.internal.editor.items.planlinks;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.team.apt.api.ui.structure.IGroupElement;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.GadgetUtility;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseClickHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.TreeTwistie;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

/**
 * Gadget implementation for cells in the link type column. It will draw the plan link type icon, 
 * plan link name and basic expand function.
 * 
 */
public class PlanLinkTypeCell extends CellGadget implements IMouseClickHandler {

	/**
	 * Created in the constructor, placed on each content creation and destroyed in doDestroy. It
	 * is set to null afterwards so a second destroy does nothing.
	 */
	private TreeTwistie fTreeTwistie;
	
	/**
	 * Constructor.
	 * 
	 * @param columnEntry The column entry.
	 * @param rowEntry The row entry (the link type).
	 * @param viewer The grid viewer.
	 * @param planEditor The plan editor. The editor is not used.
	 */
	public PlanLinkTypeCell(IPropertyColumn columnEntry, IViewEntry<? extends IGroupElement> rowEntry,
			GridViewer viewer, PlanEditor planEditor) {
		// The raw cast lets the wildcard-typed entry reach the parent constructor.
		super(columnEntry, (IViewEntry) rowEntry, viewer);

		// Built once per cell; its tree level is computed from the row entry with
		// PlanLinkTypeElement as the type argument.
		fTreeTwistie = new TreeTwistie(GadgetUtility.getTreeLevel(rowEntry, PlanLinkTypeElement.class), (IViewEntry) rowEntry, (GridViewer) fViewer);
	}
	
	/**
	 * Defined by parent type.
	 */
	@Override
	protected void doCreateCellContent(HTMLElement cellContainer) {
		
		dojo.addClass(cellContainer, "info"); //$NON-NLS-1$
		// Children go into this container in order: twistie, icon, then label. This order gives
		// the left-to-right layout.
		HTMLElement innerLinkCellContainer = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("innerLinkCellContainer"), cellContainer); //$NON-NLS-1$
		
		// Add the twistie.
		dojo.place(fTreeTwistie.createGadget(), innerLinkCellContainer);
		
		// The row element must be a PlanLinkTypeElement; this cell is meant only for link type
		// rows.
		PlanLinkTypeElement element = (PlanLinkTypeElement) fRowEntry.getElement();
		
		// Add the link type icon.
		Sprites.create(ImageSource.fromIconUri(element.getIconURL()), new HTMLImageElement.HTMLImageElementAttrs().className("icon"), innerLinkCellContainer); //$NON-NLS-1$
		
		// Add the link type name.
		HTMLElement labelContainer = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("labelContainer"), innerLinkCellContainer); //$NON-NLS-1$
		// A text node keeps the label from being parsed as HTML.
		dojo.place(dojo.doc.createTextNode(element.getLabel()), labelContainer);
		
		cellContainer.appendChild(innerLinkCellContainer);
	}

	/**
	 * Defined by parent interface. When the mouse is pressed, set the expanded state to be the opposite
	 * of the current state. If expanded then it will be collapsed and vice versa.
	 */
	public boolean onMouseClick(MouseEvent event) {
		// A click anywhere in the cell toggles the row, not only a click on the twistie. Without a
		// viewer the click is ignored.
		if (fViewer != null) {
			fViewer.toggleExpansionState(fRowEntry);
		}
		// Always reports the click as handled, even when no viewer was present.
		return true;
	}
	
	/**
	 * Releases the owned twistie first, then lets the parent destroy the cell.
	 */
	@Override
	protected void doDestroy() {
		if (fTreeTwistie != null) {
			fTreeTwistie.destroy();
			fTreeTwistie = null;
		}
		super.doDestroy();
	}

}
