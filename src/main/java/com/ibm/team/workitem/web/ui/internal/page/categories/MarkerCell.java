/*
 * Renders a row's marker cell. It always adds a div with class dirtyDiv holding "*". The extra
 * "dirty" class is added only when the row's element is a CategoryEntry reporting isDirty(), so
 * the class alone distinguishes modified rows.
 */
package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesModel.CategoryEntry;

public class MarkerCell extends CellGadget {
	public MarkerCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		super(column, (IViewEntry) rowEntry, viewer);
    }
	
	protected void doCreateCellContent(HTMLElement cellContainer) {
		dojo.addClass(cellContainer, "marker");	 //$NON-NLS-1$
		HTMLElement dirtyDiv; 
		dirtyDiv = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("dirtyDiv")); //$NON-NLS-1$
		dirtyDiv.appendChild(dojo.doc.createTextNode("*")); //$NON-NLS-1$
		cellContainer.appendChild(dirtyDiv);
		IMappable element = fRowEntry.getElement();

		// Rows whose element is not a CategoryEntry still get the marker, but never the dirty
		// class.
		if (element instanceof CategoryEntry) {
			CategoryEntry categoryRow = (CategoryEntry) element;
			if (categoryRow.isDirty())
				dojo.addClass(dirtyDiv, "dirty"); //$NON-NLS-1$
        }		
		
    }
}
