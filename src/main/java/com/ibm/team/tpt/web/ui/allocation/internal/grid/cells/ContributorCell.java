/*
 * Renders the label column of a contributor row: a tree twistie, the contributor photo, the label,
 * an optional warning marker and a line of closed and open item counts. The counts are recomputed
 * each time the content is built. This is done by walking the row's child work items and splitting
 * them on isResolved. The constructor fixes the twistie level and gets the root element from the
 * viewer input.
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
import com.ibm.team.tpt.web.ui.allocation.internal.AllocationUtils;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.AbstractGroupingElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.AllocationRootElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.ContributorElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.WorkItemElement;

public class ContributorCell extends CellGadget {
	
	private TreeTwistie fTreeTwistie;
	
	/** runtime property : number of open items for the contributor element*/
	private int fOpenCount = 0;
	/** runtime property : number of closed items for the contributor element*/
	private int fClosedCount = 0;
	/** this cell contains data about this grouping element */
	private AbstractGroupingElement fGroupingElement;
	
	AllocationRootElement fRootElement;
	
	public ContributorCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		super(column, rowEntry, viewer);
		// Tree depth is measured relative to ContributorElement, so the twistie indents this row
		// by its level under that type.
		fTreeTwistie = new TreeTwistie(GadgetUtility.getTreeLevel(rowEntry, ContributorElement.class), rowEntry, (GridViewer)fViewer);
		this.fGroupingElement = (AbstractGroupingElement)fRowEntry.getElement();
		
		fRootElement = (AllocationRootElement) ((AllocationRootElement) fViewer.getViewModel().getInput());
	}

	/**
	 * @param {HTMLElement} cellContainer
	 * @protected
	 */
	protected void doCreateCellContent(HTMLElement cellContainer) {

		dojo.addClass(cellContainer, "info");
		dojo.place(fTreeTwistie.createGadget(), cellContainer);

		// Assumes the row element is a ContributorElement. Any other element type fails this cast
		// after only the twistie has been added.
		ContributorElement element = (ContributorElement) fRowEntry.getElement();
		
		dojo.create(HTMLTags.IMG, new HTMLImageElement.HTMLImageElementAttrs().src(element.getPhotoUri()).className("photo"), cellContainer);

		HTMLElement labelContainer = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("labelContainer"), cellContainer);

		// The warning container is created empty before the title, so it sits first in the label
		// container. It only gets styling and a hover below.
		HTMLElement warningDiv = addWarningDiv(labelContainer);
		
		HTMLElement title= (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("title"), labelContainer);
		if(fGroupingElement instanceof ContributorElement){
			ContributorElement contributor = (ContributorElement) fGroupingElement;
			// Unassigned contributor rows never show the warning, even though they are not plan
			// owner members.
			if(!contributor.isPartOfPlanOwner(fRootElement) && !ContributorElement.isUnassignedContributor(contributor)){//contributor is not a member of the area that owns the plan
				dojo.addClass(warningDiv, "warningBackground");
				AllocationUtils.addHover(warningDiv, "User is not a member of the project or team area that owns the plan.");				
			}
		}
		dojo.place(dojo.doc.createTextNode(element.getLabel()), title);

		
		// Must run before the counts text is built, since that text reads the two count fields.
		updateResolvedCount();
		HTMLElement counts = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("counts"), labelContainer);
		// With 2 resolved and 1 unresolved child work item, this reads "Closed Items: 2 | Open
		// Items: 1".
		dojo.place(dojo.doc.createTextNode(NLS.bind("Closed Items: ${0} | Open Items: ${1}", Integer.valueOf(this.fClosedCount), Integer.valueOf(this.fOpenCount))), counts);
		
	}

	private HTMLElement addWarningDiv(HTMLElement cellContainer) { 
		HTMLElement warningDiv = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("warningContainer"), cellContainer);
		return warningDiv;
	}
	
	private void updateResolvedCount(){

		// Reset first, so rebuilding the content does not add to counts from an earlier pass.
		this.fClosedCount = 0;
		this.fOpenCount = 0;
		// Uses the row model's input rather than fRootElement. When that input is not an
		// allocation root, both counts stay 0.
		if(fRowEntry.getModel().getInput() instanceof AllocationRootElement){
			AllocationRootElement rootElement = (AllocationRootElement) fRowEntry.getModel().getInput();

			WorkItemElement[] allWorkItems = fGroupingElement.getChildWorkItems(rootElement);
			for (int i = 0; i < allWorkItems.length; i++) {
				if (allWorkItems[i].isResolved()) {
					this.fClosedCount++;
				}
				else {
					fOpenCount++;
				}
			}
		}
	}
	
}
