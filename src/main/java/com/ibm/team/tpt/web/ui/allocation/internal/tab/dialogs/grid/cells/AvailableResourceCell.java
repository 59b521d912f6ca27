/*
 * Renders one cell of the available-resources grid: rows whose element is an
 * AvailableContributorElement get a tree twistie, a photo and the contributor's name, and other
 * rows stay empty. The constructor creates the twistie only for those rows, and
 * doCreateCellContent repeats the same type check before using it.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.tab.dialogs.grid.cells;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.GadgetUtility;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.TreeTwistie;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.ContributorElement;
import com.ibm.team.tpt.web.ui.allocation.internal.tab.dialogs.grid.elements.AvailableContributorElement;

public class AvailableResourceCell extends
		CellGadget {

	private HTMLElement fCellContent;
	protected final String fAttribute;
	/**
	 * Stays null for rows that are not contributor rows.
	 */
	private TreeTwistie fTreeTwistie;
	
	public AvailableResourceCell(IPropertyColumn columnEntry,
			IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		super(columnEntry, rowEntry, viewer);
		fAttribute = columnEntry.getLabel() ;
		if (fRowEntry.getElement() instanceof AvailableContributorElement) {
			// The indent level comes from the row's depth measured against ContributorElement, and
			// the twistie is registered as this cell's child gadget.
			fTreeTwistie = (TreeTwistie) registerChild(new TreeTwistie(GadgetUtility.getTreeLevel(rowEntry, ContributorElement.class), rowEntry, (GridViewer) fViewer));
		}
	}
	
	@Override
	protected void doCreateCellContent(
			HTMLElement cellContainer) {
											
		// Same test as the constructor, so fTreeTwistie is non-null below.
		if (!(fRowEntry.getElement() instanceof AvailableContributorElement)) {
			return; // only contributor rows show a name
		}
				
		dojo.place(fTreeTwistie.createGadget(), cellContainer);
		// The twistie comes first, then a container holding the photo followed by the name.
		HTMLElement parentDiv = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("nameContainer"), cellContainer);
		AvailableContributorElement searchResourceElement = (AvailableContributorElement) fRowEntry.getElement();
		dojo.create(HTMLTags.IMG, new HTMLImageElement.HTMLImageElementAttrs().src(searchResourceElement.getPhotoUri()).className("photo"), parentDiv) ;
		fCellContent = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("nameCellContent"), parentDiv) ;
		// The name goes in as a text node, so it is shown literally and never parsed as markup.
		dojo.place(dojo.doc.createTextNode(getAttributeValue()), fCellContent);
	}
	

	/**
	 * Casts without checking, so callers must ensure the row is a contributor row, as
	 * doCreateCellContent does.
	 */
	protected String getAttributeValue(){
		AvailableContributorElement searchResourceElement = (AvailableContributorElement) fRowEntry.getElement();
		return searchResourceElement.getName();
	}
	
}
