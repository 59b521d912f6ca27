/*
 * Renders the expand/collapse control of a tree row as a span indented by its tree level. When a
 * click lands on or inside that span, it toggles the row's expansion state in the viewer.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.CSS2Properties;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

public class TreeTwistie extends GridGadget implements IMouseClickHandler {

	private final IViewEntry<? extends IMappable> fRowEntry;
	private final int fTreeLevel;

	public TreeTwistie(int treeLevel, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		super(viewer);
		fTreeLevel= treeLevel;
		fRowEntry= rowEntry;
	}

	@Override
	protected HTMLElement doCreate() {
		// Indentation is 16 pixels per level, so level 3 gives a left margin of 48px and level 0
		// gives none.
		HTMLElement result= (HTMLElement)dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().
						className("twisty").
						title("+/-").
						style(new CSS2Properties.CSS2Attrs().
										marginLeft(fTreeLevel * 16 + "px")));
		return result;
	}

	public boolean onMouseClick(MouseEvent event) {
		// Only a click whose target is the twistie node or one of its descendants toggles the row;
		// any other click returns false and is left unhandled.
		if (dojo.isDescendant((Element)event.target, getGadgetNode())) {
			fViewer.toggleExpansionState(fRowEntry);
			return true;
		}
		return false;
	}
}
