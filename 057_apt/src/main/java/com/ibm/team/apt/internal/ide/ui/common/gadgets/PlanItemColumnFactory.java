/*
 * Picks the gadget to show in one column of a plan item's status line, based on the column's field
 * tag. The built-in STATE, OWNER and COMPLEXITY tags are matched case-insensitively by value.
 * Custom tags are resolved to a planning attribute and dispatched on its attribute type. The
 * fallbacks are an empty cell, a greyed "not available" label, or null. A single shared instance
 * is created on first use.
 */
package com.ibm.team.apt.internal.ide.ui.common.gadgets;

import com.ibm.team.apt.api.common.planning.PlanningAttributeType;
import com.ibm.team.apt.internal.client.IPlanningAttribute;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.PlanItemWorkItemAttribute;
import com.ibm.team.apt.internal.client.PlanningAttributeIdentifier;
import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.apt.internal.common.duration.IComplexityAttribute;
import com.ibm.team.apt.internal.ide.ui.common.PlanOutlineResources;
import com.ibm.team.apt.internal.ide.ui.common.structure.CustomFieldTag;
import com.ibm.team.apt.internal.ide.ui.common.structure.FieldTag;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.PlanItemOutline;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GLabel;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GProbability;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Gadget;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.workitem.common.model.IAttribute;

public class PlanItemColumnFactory
{
	private static PlanItemColumnFactory fgInstance;
		
	/**
	 * The instance is created on the first call and reused for all later calls.
	 */
	public static PlanItemColumnFactory getInstance() {
		if (fgInstance == null) {
			fgInstance = new PlanItemColumnFactory();
		}
		return fgInstance;
	}
	
	public Gadget createItem(FieldTag fieldTag, PlanItem planItem, IViewEntry<?> viewEntry, GStatusLine parent) {
		if (FieldTag.STATE.getValue().equalsIgnoreCase(fieldTag.getValue())) {
			// A state gadget is made only when the item has workflow info; otherwise the column
			// gets an empty cell.
			if (planItem.getWorkflowInfo() != null) {
				return new GState(parent, planItem, 16777216);
			}
			return new GEmptyCell(parent);
		} else if (FieldTag.OWNER.getValue().equalsIgnoreCase(fieldTag.getValue()))	{
			// The parent's outline must be a PlanItemOutline, and the check compares its settings
			// id.
			if("com.ibm.team.apt.ide.planmode.PersonalMode".equals(((PlanItemOutline)parent.getOutline()).getSettings().getId())) //$NON-NLS-1$
				return null; // suppress owner column for personal planning mode
			return new GOwner(parent, planItem, 16777216);
		} else if (FieldTag.COMPLEXITY.getValue().equalsIgnoreCase(fieldTag.getValue())) {
			// The plan must be a ResolvedIterationPlan. When the plan has no complexity attribute
			// configured, the cell stays empty.
			ResolvedIterationPlan plan = (ResolvedIterationPlan) planItem.getPlan();
			IComplexityAttribute complexity = plan.getComplexityAttribute();
			if (complexity == null) {
				return new GEmptyCell(parent);
			}
			IPlanningAttribute<PlanItem, ?> attribute = plan.findAttribute(PlanningAttributeIdentifier.create(complexity.getAttributeId()));
			// A gadget is built only when the attribute exists, supports plan items and is defined
			// for this item.
			if (attribute != null && attribute.isSupported(PlanItem.class) && attribute.isDefined(planItem)) {
				GPlanningAttribute item = new GPlanningAttribute(parent, planItem, attribute, 16777216);
				String label = item.getLabel();
				try {
					// Only whole-number labels get the unit appended, so "5" becomes "5" plus a
					// space plus the short display name. A label such as "3.5" fails parseLong and
					// is left unchanged.
					Long.parseLong(label);
					item.setLabel(label + ' ' + complexity.getShortDisplayName());
				} catch (NumberFormatException e) {
					// ignore
				}
				return item;
			}
			return new GEmptyCell(parent);
		} else if (fieldTag instanceof CustomFieldTag) {
			// For a custom tag, the tag value is the attribute id itself.
			String attributeId = fieldTag.getValue();
			IPlanningAttribute<PlanItem, ?> attribute = planItem.getPlan().findAttribute(PlanningAttributeIdentifier.create(attributeId));
			// A missing or unsupported attribute gets the "not available" label instead of an
			// empty cell.
			if ((attribute == null) || !attribute.isSupported(PlanItem.class)) {
				return createNotSupportedLabel(parent, attributeId, attribute);
			}
			if (attribute.getAttributeType() == PlanningAttributeType.DURATION) {
				// Top-level plan items get an empty duration cell; only nested items show a
				// duration gadget.
				if(!planItem.isTopLevelPlanItem()) {
					return new GDuration(parent, planItem, attribute, 16777216);
				} else {
					return new GEmptyCell(parent);
				}
			}
			if (attribute.getAttributeType() == PlanningAttributeType.REFERENCE) {
				return new GReferenceAttribute(parent, planItem, attribute);
			}
			if (attribute.getAttributeType() == PlanningAttributeType.DECIMAL) {
				return new GDecimal(parent, planItem, attribute, PlanningAttributeIdentifier.create(attributeId), 16777216);
			}
			if (attribute.getAttributeType() == PlanningAttributeType.TIMESPAN) {
				return createNotSupportedLabel(parent, attributeId, attribute);
			}
			// An undefined instant gets the "not available" label, while other undefined types
			// further down get an empty cell.
			if (attribute.getAttributeType() == PlanningAttributeType.INSTANT) {
				if (!attribute.isDefined(planItem)) {
					return createNotSupportedLabel(parent, attributeId, attribute);
				}
				return new GDate(parent, planItem, attribute, PlanningAttributeIdentifier.create(attributeId), 16777216);
			}
			// This check comes after the duration, reference and decimal branches, so those
			// gadgets are built even when the value is undefined.
			if (!attribute.isDefined(planItem)) {
				return new GEmptyCell(parent);
			}
			if("com.ibm.team.tempo.probability".equals(attributeId)) { //$NON-NLS-1$
				return new GProbability(parent, planItem, attribute, 16777216);
			} else if (PlanItem.CONSTRAINT_TYPE.equals(PlanningAttributeIdentifier.create(attributeId))) {
				new GConstraintType(parent, planItem, attribute, 16777216);
			} else {
				if (attribute instanceof PlanItemWorkItemAttribute) {
					PlanItemWorkItemAttribute workItemAttribute= (PlanItemWorkItemAttribute) attribute;
					IAttribute attributeDefinition = workItemAttribute.getAttribute();
					// Work-item attributes of type "deliverable" are shown as "not available".
					if (attributeDefinition.getAttributeType().equals("deliverable")) { //$NON-NLS-1$
						return createNotSupportedLabel(parent, attributeId, attribute);
					}
				}
				new GPlanningAttribute(parent, planItem, attribute, 16777216);
			}
		}
		// Falling through to here returns null, meaning the column gets no gadget.
		return null;
	}

	/**
	 * The tooltip names the attribute's display name when the attribute resolved, and the raw id
	 * otherwise. The label is coloured with the no-content colour.
	 */
	private Gadget createNotSupportedLabel(GStatusLine parent, String attributeId,
			IPlanningAttribute<PlanItem, ?> attribute) {
		GLabel label = new GLabel(parent, Messages.PlanItemColumnFactory_NOT_AVAILABLE, 0);
		label.setToolTipText(NLS.bind(Messages.PlanItemColumnFactory_NOT_AVAILABLE_TOOLTIP,
				(attribute != null ? attribute.getDisplayName() : attributeId)));
		label.setColor(((PlanOutlineResources)parent.getOutlineResources()).getNoContentColor());
		return label;
	}
}
