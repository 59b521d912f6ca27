package com.ibm.team.apt.web.ui.internal.editor.items.snapshots.compare;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

/**
 * Draws a compare-grid column header with two spans: the column label, and a lighter timestamp
 * label taken from the column's CompareColumns descriptor. The comparison and modified-items
 * columns get the fillComparison style; all others use fill.
 */
class CompareColumnHeaderGadget extends ColumnHeaderGadget {

	public CompareColumnHeaderGadget(IPropertyColumn columnEntry, GridViewer viewer) { 
		super(columnEntry,viewer);
	}
	
	private HTMLElement fLabelContainer;
	private HTMLElement fLabelContainer1;
	@Override
	protected void doCreateCellContent(HTMLElement cellContainer) {
		HTMLElement fillContainer = null;		
		
		if (fColumn.getId() == CompareColumnEnum.COMPARISON_ID.getId() || fColumn.getId() == CompareColumnEnum.MODIFIED_ITEMS.getId())
		{
			fillContainer = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("fillComparison"), cellContainer);
		} else {
			fillContainer = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("fill"), cellContainer);
		}

		fLabelContainer = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("label"), fillContainer);
		fLabelContainer1 = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("labelLight"), fillContainer);
		
		fillContainer.appendChild(fLabelContainer);
		fillContainer.appendChild(fLabelContainer1);
	
		dojo.place(dojo.doc.createTextNode(fColumn.getLabel()), fLabelContainer);
		// The column's property descriptor must be a CompareColumns, because it is the only source
		// of the timestamp text.
		CompareColumns compareColumns = (CompareColumns) ((IPropertyColumn) fColumn).getPropertyDescriptor();
		dojo.place(dojo.doc.createTextNode(compareColumns.getTimestampLabel()), fLabelContainer1);
	}
}
