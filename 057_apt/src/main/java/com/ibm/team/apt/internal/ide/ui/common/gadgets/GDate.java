/*
 * Status line item that shows a date attribute of a plan item and edits it through a pop-up date
 * picker. The constructor builds the text from the current value, disables the item for a
 * constraint date whose type is the "as soon as possible" literal, and then either attaches the
 * picker action (enabled) or greys the text with the no-content color (disabled). The picker
 * writes due dates through setDueDate and every other attribute through setAttributeValue, always
 * as a Timestamp.
 */
package com.ibm.team.apt.internal.ide.ui.common.gadgets;

import com.ibm.icu.text.MessageFormat;
import com.ibm.team.apt.internal.client.IPlanningAttribute;
import com.ibm.team.apt.internal.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.PlanOutlineResources;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Outline;
import com.ibm.team.jface.calendar.DatePicker;
import com.ibm.team.workitem.common.internal.model.ConfigurationItem;

import java.sql.Timestamp;
import java.util.Date;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class GDate extends GStatusLineItem {

	public static final int MAX_WIDTH = 100;
	/**
	 * Identifier of the constraint type literal for which the constraint date cannot be edited.
	 */
	public static final String AS_SOON_AS_POSSIBLE = "constraintEnum.literal.asap";

	private PlanItem fPlanItem;
	private IPlanningAttributeIdentifier fAttributeIdentifier;

	private class DateAction extends Action {
		public DateAction() {
		}

		/**
		 * Opens the picker at the gadget's bottom-right corner, converted from outline coordinates
		 * to the viewport and then to screen coordinates.
		 */
		public void run() {
			Outline outline = getOutline();
			Rectangle bounds = getBounds();
			Point point = new Point(bounds.x + bounds.width, bounds.y
					+ bounds.height);
			point = outline.toDisplay(getOutline().getTransformation()
					.toViewPort(point));

			DatePicker picker = new DatePicker(outline.getShell(), 2);
			picker.setLocation(point.x, point.y);
			Date date = (Date) fPlanItem.getAttributeValue(fAttributeIdentifier);
			if (date != null) {
				picker.setDate(date);
			}
			picker.open();
			
			// A null date means no date was picked, so nothing is written.
			if (picker.getDateObject() == null) return;
			
			// Due dates go through the plan item's own setter; every other date attribute is set
			// generically.
			if (PlanItem.DUE_DATE.equals(fAttributeIdentifier)) {
				fPlanItem.setDueDate(new Timestamp(picker.getDateObject()
						.getTime()));
			}
			else {
				fPlanItem.setAttributeValue(fAttributeIdentifier, new Timestamp(picker.getDateObject()
						.getTime()));
			}

		}
	}

	public GDate(GStatusLine parent, PlanItem planItem,
			IPlanningAttribute attribute,
			IPlanningAttributeIdentifier attributeIdentifier, int style) {
		super(parent, getLabel(attribute), getImage(parent),
				getText(planItem, attributeIdentifier), planItem,
				attributeIdentifier, attribute.isReadOnly(), style);
		fAttributeIdentifier = attributeIdentifier;
		fPlanItem = planItem;
		
		if (PlanItem.CONSTRAINT_DATE.equals(fAttributeIdentifier)) {
			// Assumes a constraint date item always has a constraint type value to compare.
			ConfigurationItem constraintType = (ConfigurationItem) fPlanItem.getAttributeValue(PlanItem.CONSTRAINT_TYPE);
			if (constraintType.getIdentifier().equals(AS_SOON_AS_POSSIBLE)) {
				setEnabled(false);
			}
		}

		// Depends on the enabled state set by the superclass from read-only, plus the constraint
		// check above.
		if (this.isEnabled())
			setAction(new DateAction());
		else
			setColor(((PlanOutlineResources) parent.getOutlineResources()).getNoContentColor());
	}

	private static String getLabel(IPlanningAttribute attribute) {
		return attribute.getDisplayName();
	}

	private static Image getImage(GStatusLine line) {
		return ((PlanOutlineResources) line.getOutlineResources()).getDueDateImage();
	}

	/**
	 * Shows a "not set" message for a null date; otherwise formats the date into the GDate_SET
	 * pattern.
	 */
	private static String getText(PlanItem planItem, IPlanningAttributeIdentifier attributeIdentifier) {
		Date date = (Date) planItem
				.getAttributeValue(attributeIdentifier);
		if (date == null) {
			return Messages.GDate_NOT_SET;
		}
		return MessageFormat.format(Messages.GDate_SET, new Object[] { date });
	}
}
