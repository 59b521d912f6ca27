/*
 * Base class for the grid cells of the plan mode configuration editor. The constructor takes the
 * editor's PlanModeEditData from the viewer's model input and unwraps the row element into fItem.
 * Subclasses then fill a "gadget" div that is attached to the cell.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.web.ui.internal.util.MappableObject;
import com.ibm.team.apt.web.ui.internal.util.MappableUIItem;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

abstract class AbstractGadget extends CellGadget {

	protected final PlanModeConfigWidget.PlanModeEditData fInput;
	/**
	 * The unwrapped row value: the UI item of a MappableUIItem, the value of a MappableObject, or
	 * otherwise the element itself.
	 */
	protected final Object fItem;

	public AbstractGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		super(column, (IViewEntry) rowEntry, viewer);
		// The viewer's model input must be PlanModeEditData; any other input makes this cast
		// throw.
		fInput = (PlanModeConfigWidget.PlanModeEditData) viewer.getViewModel().getInput();
		if (rowEntry.getElement() instanceof MappableUIItem) {
			fItem = ((MappableUIItem) rowEntry.getElement()).getUIItem();
		} else if (rowEntry.getElement() instanceof MappableObject) {
			fItem = ((MappableObject) rowEntry.getElement()).value;
		} else {
			fItem = rowEntry.getElement();
		}
	}

	@Override
	protected void doCreateCellContent(HTMLElement cellContainer) {
		HTMLElement container = (HTMLElement) dojo.create(HTMLTags.DIV, null);
		dojo.addClass(container, "gadget");
		// The subclass fills the div before it is attached to the cell container.
		doFillCellContent(container);
		cellContainer.appendChild(container);
	}

	protected abstract void doFillCellContent(HTMLElement container);

}
