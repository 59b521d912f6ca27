/*
 * Renders the label column of a process area row inside a single content div. It holds a tree
 * twistie, the process area icon and label, and a line of closed and open item counts. The counts
 * line shows the values of the two count fields at the time the content is built. The twistie
 * level is fixed at construction.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.grid.cells;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.GadgetUtility;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.TreeTwistie;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.AllocationElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.ProcessAreaElement;

public class ProcessAreaCell extends CellGadget {

	private TreeTwistie fTreeTwistie;

	/** runtime property : number of open items for the process area element */
	private int fOpenCount = 0;
	/** runtime property : number of closed items for the process area element */
	private int fClosedCount = 0;
	

	public ProcessAreaCell(IPropertyColumn column,
			IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		super(column, rowEntry, viewer);
		// Tree depth is measured relative to AllocationElement, unlike the contributor cell, which
		// measures against ContributorElement.
		fTreeTwistie = new TreeTwistie(GadgetUtility.getTreeLevel(rowEntry,
				AllocationElement.class), rowEntry, (GridViewer) fViewer);
	}

	/**
	 * @param {HTMLElement}
	 *            cellContainer
	 * @protected
	 */
	protected void doCreateCellContent(HTMLElement cellContainer) {
		// The twistie and labels all go into this content div, so they share one parent inside the
		// cell.
		HTMLElement contentDiv = (HTMLElement) dojo.create(HTMLTags.DIV,
				new HTMLElement.HTMLElementAttrs().className("content"),
				cellContainer);
		dojo.place(fTreeTwistie.createGadget(), contentDiv);

		// Assumes the row element is a ProcessAreaElement; other element types fail this cast.
		ProcessAreaElement element = (ProcessAreaElement) fRowEntry
				.getElement();

		HTMLElement labelContainer = (HTMLElement) dojo.create(HTMLTags.DIV,
				new HTMLElement.HTMLElementAttrs().className("labelContainer"),
				contentDiv);

		HTMLElement title = (HTMLElement) dojo.create(HTMLTags.DIV,
				new HTMLElement.HTMLElementAttrs().className("title"),
				labelContainer);
		// The icon goes inside the title div, ahead of the label text.
		dojo.create(HTMLTags.IMG, new HTMLImageElement.HTMLImageElementAttrs()
				.src(element.getIconUri()).className("icon"), title);
		// The two leading spaces separate the label from the icon.
		dojo.place(dojo.doc.createTextNode("  " + element.getLabel()), title); //$NON-NLS-1$

		// counts
		HTMLElement counts = (HTMLElement) dojo.create(HTMLTags.DIV,
				new HTMLElement.HTMLElementAttrs().className("counts"),
				labelContainer);
		// With both fields at 0, this reads "Closed Items: 0 | Open Items: 0".
		dojo.place(
				dojo.doc.createTextNode(NLS.bind(
						"Closed Items: ${0} | Open Items: ${1}", //$NON-NLS-1$
						Integer.valueOf(this.fClosedCount),
						Integer.valueOf(this.fOpenCount))), counts);
	}

}
