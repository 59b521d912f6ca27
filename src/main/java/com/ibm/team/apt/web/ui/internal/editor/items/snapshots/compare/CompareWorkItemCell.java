package com.ibm.team.apt.web.ui.internal.editor.items.snapshots.compare;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.team.apt.web.client.internal.dto.CompareSnapshotWorkItemMemberDTO;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.CommonPlanImagePool;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.workitem.web.client.WorkItemUtil;

/**
 * Displays the corresponding cell based on a given property column and a view entry of the work item
 */
public class CompareWorkItemCell extends CellGadget {
		
	/**
	 * Set once from the column; it selects which of the row's three work items this cell shows.
	 */
	protected final String fColumnId;

	/**
	 * Initializes the super class with the given parameters
	 * @param modelColumn the column info for each work item
	 * @param modelEntry the compare element (work item) to be displayed
	 * @param gridViewer the current grid viewer
	 */
	public CompareWorkItemCell(IPropertyColumn modelColumn, IViewEntry<CompareWorkItemElement> modelEntry, GridViewer gridViewer) {
		super(modelColumn, modelEntry, gridViewer);
		fColumnId= modelColumn.getId();
	}

	@SuppressWarnings("nls")
	@Override
	protected void doCreateCellContent(HTMLElement cellContent) {
		dojo.addClass(cellContent, "workitem");
		
		HTMLElement label = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("label"), cellContent); //$NON-NLS-1$
		
		//Initial values filled when creating the cell
		String summary = Messages.CompareCell_UNSET_VALUE;
		CompareWorkItemElement workItemElement = (CompareWorkItemElement) fRowEntry.getElement();
		CompareSnapshotWorkItemMemberDTO workItem = null;

		// the column ID indicates which work item category the cell shows
		if (fColumnId.compareTo(CompareColumnEnum.ADDED_ITEMS.getId()) == 0) {
			workItem = workItemElement.getAddedWI();
		}
		else if (fColumnId.compareTo(CompareColumnEnum.REMOVED_ITEMS.getId()) == 0) {
			workItem = workItemElement.getRemovedWI();
		}
		else if (fColumnId.compareTo(CompareColumnEnum.MODIFIED_ITEMS.getId()) == 0) {
			dojo.addClass(cellContent, "fillComparison");
			workItem = workItemElement.getModifiedWI();
		}
		
		HTMLAnchorElement workItemLink= null;
		if( workItem != null ) {
			HTMLElement container = label;
			// A closed item gets the "resolved" class and its own typeContainer div, which then
			// holds the icon and link in place of the label span.
			if (workItem.isClosed) {
				dojo.addClass(cellContent, "resolved"); //$NON-NLS-1$
				
				// container for type decorations (type icon (if any) and type decoration)
				container= (HTMLElement) dojo.create(HTMLTags.DIV,
						new HTMLElement.HTMLElementAttrs().className("typeContainer"), cellContent);
					
				Sprites.create(CommonPlanImagePool.COMPLETE_OVR_URL, 
						new HTMLElement.HTMLElementAttrs().className("typeDecoration"), container);
			}

			summary = workItem.workitem.label;

			String iconURL= workItem.workitem.iconURL;  
			dojo.create(HTMLTags.IMG, new HTMLImageElement.HTMLImageElementAttrs().src(iconURL).className("icon typeIcon"), container);

			String id = workItem.workItemId;
			workItemLink = (HTMLAnchorElement) dojo.create(HTMLTags.A, new HTMLAnchorElement.HTMLAnchorElementAttrs().
					 						href(WorkItemUtil.getViewWorkItemUri(JSNumbers.parseInt(id))).className("label"), container); 
			
		}
			
		// The summary goes inside the link when there is one, otherwise straight into the label
		// span.
		if (workItemLink != null) {
			workItemLink.appendChild(dojo.doc.createTextNode(summary));
		}
		else {
			dojo.place(dojo.doc.createTextNode(summary), label);
		}
	}

}
