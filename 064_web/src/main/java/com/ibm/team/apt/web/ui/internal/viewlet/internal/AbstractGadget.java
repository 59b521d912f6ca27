/*
 * Base class for the grid cells in the color filter table. The constructor takes the view model's
 * input as the shared ColorFiltersList and unwraps the row element into fItem. Cell creation wraps
 * whatever a subclass draws in a div with the gadget class, then attaches it to the cell.
 */
package com.ibm.team.apt.web.ui.internal.viewlet.internal;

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

	protected final ColorFiltersList fInput;
	protected final Object fItem;

	public AbstractGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		super(column, (IViewEntry) rowEntry, viewer);
		// Assumes the viewer's model input is a ColorFiltersList, which is what the dialog sets as
		// input.
		fInput= (ColorFiltersList) viewer.getViewModel().getInput();
		// A MappableUIItem yields its UI item and a MappableObject yields its value. Any other
		// element is kept as it is.
		if (rowEntry.getElement() instanceof MappableUIItem) {
			fItem= ((MappableUIItem) rowEntry.getElement()).getUIItem();
		} else if (rowEntry.getElement() instanceof MappableObject) {
			fItem= ((MappableObject) rowEntry.getElement()).value;
		} else
			fItem= rowEntry.getElement();
	}

	protected void doCreateCellContent(HTMLElement cellContainer) {
		HTMLElement container= dojo.create(HTMLTags.DIV, null);
		dojo.addClass(container, "gadget");
		doFillCellContent(container);
		cellContainer.appendChild(container);
	}

	protected abstract void doFillCellContent(HTMLElement container);

}
