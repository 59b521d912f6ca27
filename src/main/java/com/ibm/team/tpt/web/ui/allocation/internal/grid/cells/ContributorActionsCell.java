/*
 * Builds the toolbar of actions for a grouping row in the allocation grid. The constructor picks
 * the actions once. Every row except the unassigned contributor gets an add-allocation action, and
 * contributor rows whose contributor belongs to the plan owner also get a remove-user action.
 * Rendering is left to the toolbar base class.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.grid.cells;

import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ToolbarCell;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.AbstractGroupingElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.AllocationRootElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.ContributorElement;
import com.ibm.team.tpt.web.ui.allocation.internal.tab.actions.AddAllocationAction;
import com.ibm.team.tpt.web.ui.allocation.internal.tab.actions.RemoveUserAction;

public class ContributorActionsCell extends ToolbarCell {

	/**
	 * Field initializers run after the super constructor returns, so fRowEntry is already set
	 * here.
	 */
	AbstractGroupingElement fGroupingElement = (AbstractGroupingElement) fRowEntry.getElement();
	AllocationRootElement fRootElement;
	
	public ContributorActionsCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		super(column, rowEntry, viewer);
		
		fRootElement = (AllocationRootElement) ((AllocationRootElement) fViewer.getViewModel().getInput());

		ContributorElement contributor = null;
		if(fGroupingElement instanceof ContributorElement){
			contributor = (ContributorElement) fGroupingElement;
			// The unassigned contributor row returns before any action or display class is added,
			// which leaves an empty toolbar.
			if(ContributorElement.isUnassignedContributor(contributor)){
				return;
			}
		}
		
		addAction(new AddAllocationAction(fGroupingElement, fViewer, fRootElement));
		// contributor stays null for non-contributor rows, so those rows never get the remove
		// action.
		if(contributor!=null && contributor.isPartOfPlanOwner(fRootElement)){
			addAction(new RemoveUserAction(fRowEntry));
		}
		
		addDisplayClasses(new String[]{"actions"});
	}
	
	/**
	 * @param {HTMLElement} cellContainer
	 * @protected
	 */
	@Override
	protected void doCreateCellContent(HTMLElement cellContainer) {
		super.doCreateCellContent(cellContainer);
	}
}
