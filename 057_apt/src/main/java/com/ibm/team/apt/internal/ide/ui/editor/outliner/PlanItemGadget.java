/*
 * Outline row for one plan item, with a marker gadget in the marker column, the item's node
 * content in the middle and an id link in the id column. Clicking the link opens the work item on
 * the site's page. Items that are auxiliary or resolved are shown in the completed color; resolved
 * ones are also struck out. arrangeContent places the marker and the link around the content that
 * the base class lays out.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.LocationMarker;
import com.ibm.team.apt.internal.ide.ui.common.PlanOutlineResources;
import com.ibm.team.apt.internal.ide.ui.common.gadgets.GMarkerGadget;
import com.ibm.team.apt.internal.ide.ui.common.quickquery.ColorizeTag;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.ContentOutlineItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GLink;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GText;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.workitem.common.text.WorkItemTextUtilities;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IWorkbenchPartSite;

public class PlanItemGadget extends PlanElementGadget<PlanItem, IterationPlanItemNodeContent> {
	
	public final static String SUMMARY_ID= "summary"; //$NON-NLS-1$
	public final static String DESCRIPTION_ID= "description"; //$NON-NLS-1$
	
	private GMarkerGadget fMarker;
	private GLink fId;
	private IterationPlanItemNodeContent fNodeContent;
	
	public PlanItemGadget(ContentOutlineItem item, final IViewEntry<PlanItem> planItemEntry, final IWorkbenchPartSite site, List<ColorizeTag> colorTags, boolean placeholder, LocationMarker transferMarker) {
		// The placeholder flag becomes the PLACE_HOLDER style bit, and 0x80 is always added.
		super(item, planItemEntry.getElement(), colorTags, (placeholder ? PLACE_HOLDER : 0) | 0x80);
		final PlanItem planItem= planItemEntry.getElement();
		// This is computed once, because both the node content and the id link use it.
		boolean markResolved= markAsResolved(planItem);
		fMarker= new GMarkerGadget(this, planItemEntry, transferMarker);
		fNodeContent= new PlanItemNodeContent(this, planItem, planItemEntry, markResolved, placeholder);
		setContent(fNodeContent);
		// Draft items, whose id is -1, show a placeholder text instead of a work item id.
		fId= new GLink(this, planItem.getId() == -1 ? Messages.PlanItemGadget_DRAFT_ITEM_ID_PLACEHOLDER : WorkItemTextUtilities.getWorkItemId(planItem.getWorkItem(false)), SWT.NONE);
		fId.setReturnParentElement(true);
		fId.setAction(new Action() {
			public void run() {
				WorkItemUI.open(site.getPage(), planItem.getWorkItemHandle());
			}
		});
		// Auxiliary items that are not resolved get the completed color but no strike-out.
		if(markResolved) {
			if(planItem.isResolved()) {
				fId.setStrikeOut(true);
			}
			fId.setColor(getPlanOutlineResources().getItemCompletedColor());
		}
	}
	
	protected boolean markAsResolved(PlanItem planItem) {
		return planItem.isAuxiliaryPlanItem() || planItem.isResolved();
	}

	public GText getSummary() {
		return getContent().getSummary();
	}
	
	public GText getDescription() {
		return getContent().getDescription();
	}
	
	public PlanItem getPlanItem() {
		// The item is taken from the content's element, not from the field held by the base class.
		return (PlanItem) getContent().getElement();
	}
	
	protected Point arrangeContent(int x, int y, int wHint, int hHint) {
		PlanOutlineResources resources= getPlanOutlineResources();
		final int top= getContent().getInsets().top();
		fMarker.layout(x, y+top, wHint, hHint);
		int width= fMarker.getWidth();
		// The marker is centered in its column: column 16 and marker 10 move it 3 pixels right.
		fMarker.move((getMarkerColumnWidth() - width)/2, 0);
		Point parentSize= super.arrangeContent(x, y, wHint, hHint);
		// parentSize.x already includes the id column, so subtracting its width finds the column's
		// left edge, and the link is then indented by the id spacing.
		fId.layout(x + parentSize.x + resources.getIdSpacing() - getIdColumnWidth(), y+top, getIdColumnWidth(), hHint);
		return parentSize;
	}
	
	public int computeMinimalWidth() {
		// The minimal width adds both reserved columns around the content's own minimum.
		return getMarkerColumnWidth() + super.computeMinimalWidth() + getIdColumnWidth();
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
