/*
 * Draws the checkbox column header as a "fill" div holding a "checkbox" span. The header does not
 * reflect or track any selection state.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.snapshots;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

class SnapshotCheckBoxColumnHeaderGadget extends ColumnHeaderGadget {
	public SnapshotCheckBoxColumnHeaderGadget(IColumn column, GridViewer viewer) {
		super(column, viewer);
	}

	@Override
	protected void doCreateCellContent(HTMLElement cellContainer) {
		/*
		 * TODO, need to know the current checkbox state
		 */
		HTMLElement fillContainer = dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("fill"), cellContainer);
		// Only markup is created; no click handling or checked state is attached here.
		dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("checkbox"), fillContainer);

	}
}
