/*
 * Base tree node content for a plan item in the outline, which fades placeholder items, paints on
 * the outline's background and reports which plan item properties affect its label. Subclasses
 * supply the summary and description text gadgets. The property table is sorted once when the
 * class loads so isLabelProperty can use binary search.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.PlanOutlineResources;
import com.ibm.team.apt.internal.ide.ui.common.gadgets.GFadeableTreeNodeContent;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.CompositeGadget;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GText;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineResources;

import java.util.Arrays;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public abstract class IterationPlanItemNodeContent extends GFadeableTreeNodeContent implements IColumnBasedGadget {

	/**
	 * Ids of the plan item properties whose change affects the label; the static block sorts them,
	 * so new entries may be added in any order.
	 */
	private static final String[] LABEL_PROPERTIES= new String[] {
			PlanItem.DIRTY.getId(),
			PlanItem.ITEM_TYPE.getId(),
			PlanItem.SUMMARY.getId(),
			PlanItem.ID.getId(),
			PlanItem.DESCRIPTION.getId(),
			PlanItem.AUXILIARY_ITEM.getId(),
			PlanItem.DRAFT_ITEM.getId(),
			PlanItem.STATE.getId(),
			PlanItem.CHILDREN.getId(),
			PlanItem.PLANCHECK_REPORT.getId(),
			PlanItem.STATE.getId(),
			PlanItem.WORKFLOW_ACTION.getId()
		};
	static {
		Arrays.sort(LABEL_PROPERTIES);
	}
	
	private PlanItem fPlanItem;
	private boolean fIsPlaceholder;
	
	protected IterationPlanItemNodeContent(CompositeGadget parent, PlanItem planItem, boolean isPlaceholder) {
		super(parent);
		fPlanItem= planItem;
		fIsPlaceholder= isPlaceholder;
	}
	
	public abstract GText getSummary();
	
	public abstract GText getDescription();
	
	public Object getElement() {
		return fPlanItem;
	}
	
	protected PlanItem getPlanItem() {
		return fPlanItem;
	}
	
	@Override
	protected int getAlphaValue() {
		// Placeholders paint at alpha 125 out of 255, about half opacity, while real items are
		// fully opaque.
		return fIsPlaceholder ? 125 : 255;
	}
	
	@Override
	protected Color getBackgroundColor() {
		return getOutline().getBackground();
	}
	
	public boolean isPlaceholder() {
		return fIsPlaceholder;
	}
	
	@Override
	public boolean isLabelProperty(String property) {
		// binary search over the sorted label properties
		@SuppressWarnings("restriction")
		int idx= Arrays.binarySearch(LABEL_PROPERTIES, property);
		// binarySearch returns a non-negative index only on an exact match; a miss gives a
		// negative insertion point, so any other property is not a label property.
		if (idx >= 0) {
			return true;
		}
		return false;
	}
	
	@Override
	public void paint(GC gc, OutlineResources resources) {
		super.paint(gc, resources);
		// In debug layout mode the node's bounds are outlined after normal painting, with width
		// and height reduced by one so the rectangle stays inside the bounds.
		if (getOutlineResources().debugLayout) {
			Rectangle bounds= getTransformation().toViewPort(fBounds);
			gc.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
		}
	}
	
	protected PlanOutlineResources getPlanOutlineResources() {
		return (PlanOutlineResources) getOutlineResources();
	}
	
	protected IPlanOutlineSettings getPlanOutlineSettings() {
		// Assumes the owning outline is a PlanItemOutline; with any other outline the cast throws.
		return ((PlanItemOutline) getOutline()).getSettings();
	}
	
	protected int getImageWhiteSpace() {
		return 2;
	}
}
