/*
 * Status line item for a plan item's constraint type. When the attribute has values, it adds a
 * drop-down of them, enabled only if the attribute is writable; otherwise the item is disabled.
 * Choosing a value through the drop-down also clears the constraint date.
 */
package com.ibm.team.apt.internal.ide.ui.common.gadgets;

import com.ibm.team.apt.internal.client.IPlanningAttribute;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineResources;

public class GConstraintType extends GStatusLineItem{
	
	private OutlineResources fOutlineResources;

	private class ConstraintTypeDropDownAction extends AttributeUtils.AttributeValueSetDropDownAction {
		private final IPlanningAttribute fAttribute;
		private final PlanItem fPlanItem;
		
		public ConstraintTypeDropDownAction(PlanItem planItem, 
				IPlanningAttribute<PlanItem, ?> attribute,
				OutlineResources outlineResources) {
			super(planItem, attribute, outlineResources);
			fPlanItem = planItem;
			fAttribute = attribute;
		}
		
		@Override
		protected void setValue(Object data) {
			// Sets the chosen constraint type, then clears CONSTRAINT_DATE so no date stays tied
			// to the previous type.
			fAttribute.setValue(fPlanItem, data);		
			fPlanItem.setAttributeValue(PlanItem.CONSTRAINT_DATE, null);
		}
	}

	public GConstraintType(GStatusLine statusLine, PlanItem planItem,
			IPlanningAttribute<PlanItem, ?> attribute, int state) {
		super(statusLine, null,
				AttributeUtils.getIcon(planItem, attribute, statusLine
						.getOutlineResources()), AttributeUtils.getLabel(
						planItem, attribute, statusLine.getParent()
								.getOutlineResources()), planItem, attribute,
						true, state);
		fOutlineResources = statusLine.getOutlineResources();
		// With an empty value set there is nothing to choose, so no action is attached.
		if (attribute.getValueSet().getValues().size() > 0) {
			setAction(new ConstraintTypeDropDownAction(planItem, attribute, fOutlineResources));
			setEnabled(!attribute.isReadOnly());
		} else {
			setEnabled(false);
		}
	}
}
