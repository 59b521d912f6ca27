/*
 * Builds the outline row for a single plan item. A marker gadget sits in a leading column and a
 * link shows the work item ID in a trailing column. Clicking the link opens the work item in the
 * site's workbench page. Items that are resolved or auxiliary get a struck-out ID in the completed
 * colour. arrangeContent centres the marker, lets the superclass lay out the node content, and
 * then places the ID column relative to the content width.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.PlanOutlineResources;
import com.ibm.team.apt.internal.ide.ui.common.gadgets.GMarkerGadget;
import com.ibm.team.apt.internal.ide.ui.common.quickquery.ColorizeTag;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.ContentOutlineItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GLink;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Insets;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.workitem.common.text.WorkItemTextUtilities;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IWorkbenchSite;

public class MyWorkItemGadget extends GExpandableTreeNode<PlanItem, MyWorkItemNodeContent> {

	private GMarkerGadget fMarker;
    private GLink fId;
    
	public MyWorkItemGadget(final ContentOutlineItem outlineItem, IViewEntry<PlanItem> planItemEntry, final IWorkbenchSite site, List<ColorizeTag> colorTags) {
		super(outlineItem, planItemEntry.getElement(), colorTags);
        
        final PlanItem planItem = planItemEntry.getElement();
        // Worked out once at construction, so later changes to the item do not restyle the ID
        // here.
        boolean markResolved = markAsResolved(planItem);
        
        fMarker = new GMarkerGadget(this, planItemEntry, null);

        // Draft items show "--" instead of a work item ID.
        fId = new GLink(this, planItem.isDraftItem() ? "--" : WorkItemTextUtilities.getWorkItemId(planItem.getWorkItem(false)), 0); //$NON-NLS-1$
        fId.setReturnParentElement(true);
        // The action reads the site page and the work item handle when it runs, not when the row
        // is built.
        fId.setAction(new Action(){
            public void run() {
                WorkItemUI.open(site.getPage(), planItem.getWorkItemHandle());
            }});
        
        if (markResolved) {
        	fId.setStrikeOut(true);
        	fId.setColor(getPlanOutlineResources().getItemCompletedColor());
        }
     }
	
	/**
	 * Equivalent to isAuxiliaryPlanItem() || isResolved(), so auxiliary items are struck out even
	 * when unresolved.
	 */
	protected boolean markAsResolved(PlanItem item) {
        return !(!item.isAuxiliaryPlanItem() && !item.isResolved());
    }

    public PlanItem getPlanItem() {
	     return (PlanItem) getContent().getElement();
	}

	/**
	 * The marker starts at the content origin, dropped by the top inset. It is then shifted right
	 * by half the spare marker-column space: a column of 20 and a marker of 12 give a shift of 4.
	 * The ID column ends the ID spacing past the content width, so x = 0, content width 300,
	 * spacing 5 and column 40 put the ID at 265.
	 */
	protected Point arrangeContent(int location_x, int location_y, int whint, int hhint) {
	     PlanOutlineResources planOutlineResources= getPlanOutlineResources();
	     Insets insets= getContent().getInsets();

	     int locationY= location_y + insets.top();
	     fMarker.layout(location_x, locationY, whint, hhint);
	     int markerWidth= fMarker.getWidth();
	     fMarker.move((getMarkerColumnWidth() - markerWidth) / 2, 0);

	     Point size= super.arrangeContent(location_x, location_y, whint, hhint);

	     fId.layout(location_x+size.x+planOutlineResources.getIdSpacing()-getIdColumnWidth(), locationY, getIdColumnWidth(), hhint);

	     return size;
	 }

	/**
	 * Marker column plus the node's own minimum width plus the ID column.
	 */
	public int computeMinimalWidth() {
	     return getMarkerColumnWidth()+super.computeMinimalWidth()+getIdColumnWidth();
	}

	@Override
	public GLink getLink() {
	    return fId;
	}

	@Override
	public GMarkerGadget getMarkerGadget() {
	    return fMarker;
	}

}
